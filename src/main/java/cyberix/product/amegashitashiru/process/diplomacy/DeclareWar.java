/*
 * Declares war by object0 on object1. getObjects1 offers targets from object0. calculate allows a
 * player who can declare war and is not already at direct war with the target, and scores an AI
 * with AIpolitics.war plus influences. execute reports to the enemy's side or to important
 * parties, then applies the declaration and logs it. The persuasion hooks let others be talked
 * into or out of the act.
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

/** Declares war on another lord. **/
public final class DeclareWar extends Adviced.Plottable
implements Persuade.Persuadable
{
	public static final DeclareWar declareWar = new DeclareWar();
	
	public DeclareWar()
	{
		super("DeclareWar",
				R.string.groupDiplomacy, ADVICED_BY_CLAN);
	}
	
	@Override
	public ArrayList<Object> getObjects1(ArrayList<Object> result)
	{
		return ((Man)object0).getDeclareWarTargets(result, null);
	}
	
	@Override
	public float calculate(Actor agent, Object object0, Object object1, Object object2)
	{
		if(agent == null)/* player */
		{
			return ((((Man)object0).canDeclareWar()
					&& !((Man)object0).isAtDirectWarWith((Man)object1))
					? 0 : Float.NEGATIVE_INFINITY);
		}
		return (AIpolitics.war(agent, (Man)object0, (Man)object1)
				+ AI.influences(agent, this, object0, object1, object2));
	}
	
	@Override
	public void map()
	{
		// Besides the two names, map calls mapOffense on the enemy with the declarer each time a
		// report is built, as DemandVassalage also does.
		Text.map("TITULAR", object0);
		Text.map("ENEMY", object1);
		((Man)object1).mapOffense((Man)object0);
	}
	
	@Override
	public void execute()
	{
		// reportDeclareWar1 goes to the player when the player is the target or under it.
		// reportDeclareWar2 is sent only otherwise, so at most one report goes out.
		if(Man.pc() == (Man)object1 || Man.pc().isUnder((Man)object1))
		{
			map();
			Game.postMessage(null, Text.get(R.string.reportDeclareWar1));
		}
		else if(((Man)object0).isImportant() || ((Man)object1).isImportant())
		{
			map();
			Game.postMessage(null, Text.get(R.string.reportDeclareWar2));
		}
		if(visible)
		{
			Text.set(advisor, (Man)object0);
			Game.postMessage(advisor, Text.get(R.string.executeDeclareWar));
		}
		((Man)object0).declareWarAgainst((Man)object1);
		// History line: War, the declarer's id, then the target's id.
		History.write("War");
		History.write(((Man)object0).id);
		History.writeln(((Man)object1).id);
	}
	
	/** Guardian and courtiers who do not already hold this act. **/
	@Override
	public ArrayList<Object> getPersuadeTargets(Act mission, ArrayList<Object> result)
	{
		// The caller's list is reused. The guardian comes first, then courtiers, skipping anyone
		// who already holds the mission.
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
		Game.postMessage(persuader, Text.get(R.string.persuadeDeclareWar));
	}
	
	@Override
	public void accept(Man persuader, Man persuaded)
	{
		// Replies to persuasion speak as the persuaded man, who is set into Text ahead of the
		// persuader.
		Text.set(persuaded, persuader);
		Game.postMessage(persuaded, Text.get(R.string.acceptPersuasionDeclareWar));
	}
	
	@Override
	public void reject(Man persuader, Man persuaded)
	{
		Text.set(persuaded, persuader);
		Game.postMessage(persuaded, Text.get(R.string.rejectPersuasionDeclareWar));
	}
	
}
