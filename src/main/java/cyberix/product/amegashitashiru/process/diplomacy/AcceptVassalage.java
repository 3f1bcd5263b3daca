/*
 * Lets object0 accept object1 as its liege. A player may do so only when object1 can be liege of
 * object0, while an AI gets an AIpolitics.vassalage score plus influences. execute posts a report
 * for the liege's side or for important parties, removes the act from object0, applies the
 * vassalage and logs it. map fills VASSAL and LIEGE, which the reports read, and the persuasion
 * methods follow the same pattern as the other acceptances.
 */
package cyberix.product.amegashitashiru.process.diplomacy;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.History;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AIpolitics;
import cyberix.product.amegashitashiru.object.Act;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Adviced;

/** Accepts a demand of vassalage. **/
public final class AcceptVassalage extends Adviced.Plottable
implements Persuade.Persuadable
{
	public static final AcceptVassalage acceptVassalage = new AcceptVassalage();
	
	public AcceptVassalage()
	{
		super("AcceptVassalage", 0, ADVICED_BY_CLAN);
	}
	
	@Override
	public float calculate(Actor agent, Object object0, Object object1, Object object2)
	{
		if(agent == null)/* player */
		{
			return (((Man)object1).canBeLiegeOf((Man)object0) ? 0 : Float.NEGATIVE_INFINITY);
		}
		// The last argument is 1 here, while DemandVassalage passes 0 with the same vassal and
		// liege order.
		return (AIpolitics.vassalage(agent, (Man)object0, /*liege:*/(Man)object1, 1)
				+ AI.influences(agent, this, object0, object1, object2));
	}
	
	@Override
	public void map()
	{
		Text.map("VASSAL", object0);
		Text.map("LIEGE", object1);
	}
	
	@Override
	public void execute()
	{
		// The player gets reportVassalage1 when the player is the new liege or under it. Only
		// otherwise can importance trigger reportVassalage2, so at most one report goes out.
		if(Man.pc() == (Man)object1 || Man.pc().isUnder((Man)object1))
		{
			map();
			Game.postMessage(null, Text.get(R.string.reportVassalage1));
		}
		else if(((Man)object0).isImportant() || ((Man)object1).isImportant())
		{
			map();
			Game.postMessage(null, Text.get(R.string.reportVassalage2));
		}
		if(visible)
		{
			Text.set(advisor, (Man)object0);
			Game.postMessage(advisor, Text.get(R.string.executeAcceptVassalage));
		}
		((Man)object0).remove (this, object0, object1, object2);
		((Man)object0).doVassalageTo((Man)object1);
		// History line: Vassalage, then the vassal's id, then the liege's id.
		History.write("Vassalage");
		History.write(((Man)object0).id);
		History.writeln(((Man)object1).id);
	}
	
	/** Guardian and courtiers who do not already hold this act. **/
	@Override
	public ArrayList<Object> getPersuadeTargets(Act mission, ArrayList<Object> result)
	{
		// Same targets as the other acts: guardian, then courtiers, skipping anyone who holds
		// the mission.
		result.clear();
		Man guardian = ((Man)mission.object0).getGuardian();
		if(!guardian.contains(mission))
		{
			result.add(guardian);
		}
		for(int i = 0, length = guardian.getCourtSize(); i < length; i ++)
		{
			Man courtier = guardian.getCourtier(i);
			if(!courtier.contains(mission))
			{
				result.add(courtier);
			}
		}
		return result;
	}
	
	@Override
	public void persuade(Man persuader, Man persuaded)
	{
		Text.set(persuader, persuaded);
		Game.postMessage(persuader, Text.get(R.string.persuadeAcceptVassalage));
	}
	
	@Override
	public void accept (Man persuader, Man persuaded)
	{
		// Accept and reject speak as the persuaded man, who is set into Text ahead of the
		// persuader.
		Text.set(persuaded, persuader);
		Game.postMessage(persuaded, Text.get(R.string.acceptPersuasionAcceptVassalage));
	}
	
	@Override
	public void reject (Man persuader, Man persuaded)
	{
		Text.set(persuaded, persuader);
		Game.postMessage(persuaded, Text.get(R.string.rejectPersuasionAcceptVassalage));
	}
	
}
