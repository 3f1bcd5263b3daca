/*
 * Scores, reports and carries out the acceptance of an offered marriage between object0 and
 * object1, and supplies the persuasion hooks for it. calculate lets a player (null agent) accept
 * only when canMarry holds, and scores an AI agent with AIpolitics.marriage plus influences.
 * execute posts the reports, removes the act from object0's guardian, applies the marriage and
 * logs it to History. The persuasion methods build the target list and post the dialogue lines.
 * map fills the Text keys that each report reads, so it must run before Text.get.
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
import cyberix.product.amegashitashiru.object.Woman;
import cyberix.product.amegashitashiru.process.Adviced;

/** Accepts an offered marriage. **/
public final class AcceptMarriage extends Adviced.Plottable
implements Persuade.Persuadable
{
	/**
	 * Single shared instance. object0 to object2, visible and advisor are not declared here and
	 * are read from the inherited state.
	 */
	public static final AcceptMarriage acceptMarriage = new AcceptMarriage();
	
	public AcceptMarriage()
	{
		super("AcceptMarriage", 0, ADVICED_BY_CLAN);
	}
	
	@Override
	public float calculate(Actor agent, Object object0, Object object1, Object object2)
	{
		if(agent == null)/* player */
		{
			// A player may accept only when object0 can marry object1: 0 allows the act and
			// negative infinity rules it out.
			return (((Man)object0).canMarry((Man)object1) ? 0 : Float.NEGATIVE_INFINITY);
		}
		// For an AI the pair is reordered so that a Woman in object0 goes into the Woman slot of
		// marriage and object1 goes into the Man slot. Both orders pass 2 as the last argument and
		// add AI.influences with the objects in their stored order.
		return (object0 instanceof Woman
				? AIpolitics.marriage(agent, (Man)object1, (Woman)object0, 2)
				  + AI.influences(agent, this, object0, object1, object2)
				: AIpolitics.marriage(agent, (Man)object0, (Woman)object1, 2)
				  + AI.influences(agent, this, object0, object1, object2));
	}
	
	@Override
	public void map()
	{
		Text.map("OFFERED_MATCH", object0);
		Text.map("OFFERED", ((Man)object0).getGuardian());
		Text.map("OFFERER_MATCH", object1);
		Text.map("OFFERER", ((Man)object1).getGuardian());
		// TO_ADOPT names the Man side of an adoption match, whichever slot holds the Woman. It is
		// mapped to null otherwise, so a value from an earlier map call is not reused in this
		// text.
		if(object0 instanceof Woman && Man.isAdoption((Man)object1, (Woman)object0))
		{
			Text.map("TO_ADOPT", object1);
		}
		else if(object1 instanceof Woman && Man.isAdoption((Man)object0, (Woman)object1))
		{
			Text.map("TO_ADOPT", object0);
		}
		else
		{
			Text.map("TO_ADOPT", null);
		}
	}
	
	@Override
	public void execute()
	{
		// The public report goes out only if either party is important. map runs just before it,
		// so the report reads this act's names.
		if(((Man)object0).isImportant() || ((Man)object1).isImportant())
		{
			map();
			Game.postMessage(null, Text.get(R.string.reportAcceptMarriage));
		}
		// The advisor's line is posted only when visible, after the advisor and object0's guardian
		// are set into Text.
		if(visible)
		{
			Text.set(advisor, ((Man)object0).getGuardian());
			Game.postMessage(advisor, Text.get(R.string.executeAcceptMarriage));
		}
		((Man)object0).getGuardian().remove (this, object0, object1, object2);
		((Man)object0).getGuardian().acceptMarriageOf((Man)object0, (Man)object1);
		// Writes one History line: the Marriage tag, then object0's id, then object1's id, ended
		// by writeln.
		History.write("Marriage");
		History.write(((Man)object0).id);
		History.writeln(((Man)object1).id);
	}

	/** Guardian and courtiers who do not already hold this act. **/
	@Override
	public ArrayList<Object> getPersuadeTargets(Act mission, ArrayList<Object> result)
	{
		// The caller's list is cleared and reused. The guardian comes first, then courtiers in
		// court order. Anyone already holding the mission is skipped, so the list may come back empty.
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
		Game.postMessage(persuader, Text.get(R.string.persuadeAcceptMarriage));
	}
	
	@Override
	public void accept (Man persuader, Man persuaded)
	{
		// The persuaded side is set first here because it speaks. In persuade the persuader is
		// set first.
		Text.set(persuaded, persuader);
		Game.postMessage(persuaded, Text.get(R.string.acceptPersuasionAcceptMarriage));
	}
	
	@Override
	public void reject (Man persuader, Man persuaded)
	{
		// Rejection sets the speakers in the same order as accept, with the persuaded side first.
		// Only the message differs.
		Text.set(persuaded, persuader);
		Game.postMessage(persuaded, Text.get(R.string.rejectPersuasionAcceptMarriage));
	}
	
}
