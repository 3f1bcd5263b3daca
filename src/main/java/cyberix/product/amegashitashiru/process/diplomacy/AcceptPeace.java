/*
 * Decides, reports and carries out a lord's acceptance of peace, either directly with object1 or
 * through object2 as mediator. calculate lets a player accept only a real direct war, with a
 * mediator at war with neither side, and scores an AI with a weight that depends on who offered.
 * execute picks at most one report for the player's side and encodes a role swap in the sign of
 * the resource id. It then removes the act from object0, applies peace or mediation and logs it to
 * History. The persuasion methods mirror those of the other diplomatic acts.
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

/** Accepts peace, directly or through a mediator. **/
public final class AcceptPeace extends Adviced.Plottable
implements Persuade.Persuadable
{
	public static final AcceptPeace acceptPeace = new AcceptPeace();
	
	public AcceptPeace()
	{
		super("AcceptPeace", 0, ADVICED_BY_CLAN);
	}
	
	@Override
	public float calculate(Actor agent, Object object0, Object object1, Object object2)
	{
		if(agent == null)/* player */
		{
			// When there is a mediator, the player is refused if the mediator is at direct war
			// with either side. After that check, object0 must be at direct war with object1.
			if(object2 != null && (((Man)object2).isAtDirectWarWith((Man)object0) || ((Man)object2).isAtDirectWarWith((Man)object1)))
			{
				return Float.NEGATIVE_INFINITY;/* mediator at war with either side */
			}
			return (((Man)object0).isAtDirectWarWith((Man)object1) ? 0 : Float.NEGATIVE_INFINITY);
		}
		// AI scores call AIpolitics.peace with a last argument of 1 when there is no mediator, 5
		// when one side has already offered peace, and 6 otherwise.
		if(object2 == null)
		{
			return (AIpolitics.peace(agent, (Man)object0, (Man)object1, (Man)object2, 1)
					+ AI.influences(agent, this, object0, object1, object2));
		}
		else if(((Man)object0).hasOfferedPeaceWith((Man)object1))
		{
			return (AIpolitics.peace(agent, (Man)object0, (Man)object1, (Man)object2, 5)
					+ AI.influences(agent, this, object0, object1, object2));
		}
		else if(((Man)object1).hasOfferedPeaceWith((Man)object0))
		{
			// When object1 made the offer, object0 and object1 are swapped in both calls, so the
			// offering side is always passed first.
			return (AIpolitics.peace(agent, (Man)object1, (Man)object0, (Man)object2, 5)
					+ AI.influences(agent, this, object1, object0, object2));
		}
		return (AIpolitics.peace(agent, (Man)object0, (Man)object1, (Man)object2, 6)
				+ AI.influences(agent, this, object0, object1, object2));
	}
	
	@Override
	public void map()
	{
		Text.map("OFFERED", object0);
		Text.map("OFFERER", object1);
		Text.map("MEDIATOR", object2);
	}
	
	@Override
	public void execute()
	{
		int showReport = 0;// resource ID, negated when offerer and offered are swapped
		
		// Each branch tests the player's side in a fixed order and keeps the first match. When
		// nothing matches, showReport stays 0 and no report is posted.
		if(object2 == null)/* no mediator */
		{
			if(Man.pc() == (Man)object1 || Man.pc().isUnder((Man)object1))
			{
				showReport = R.string.reportAcceptPeace1;
			}
			else if(((Man)object0).isImportant() || ((Man)object1).isImportant())
			{
				showReport = R.string.reportAcceptPeace2;
			}
		}
		else if(((Man)object0).hasOfferedPeaceWith((Man)object1))
		{
			if(Man.pc() == (Man)object1 || Man.pc().isUnder((Man)object1))
			{
				showReport = R.string.reportAcceptPeace3;
			}
			else if(Man.pc() == (Man)object2 || Man.pc().isUnder((Man)object2))
			{
				showReport = R.string.reportAcceptPeace4;
			}
		}
		else if(((Man)object1).hasOfferedPeaceWith((Man)object0))
		{
			if(Man.pc() == (Man)object0 || Man.pc().isUnder((Man)object0))
			{
				// Example: object1 offered peace to object0 and the player is under object0.
				// showReport becomes the negated reportAcceptPeace3. Below it is negated back, and
				// OFFERER and OFFERED are mapped to object0 and object1, so the same text reads
				// with the two roles swapped.
				showReport = -R.string.reportAcceptPeace3;
			}
			else if(Man.pc() == (Man)object2 || Man.pc().isUnder((Man)object2))
			{
				showReport = -R.string.reportAcceptPeace4;
			}
		}
		else
		{
			if(Man.pc() == (Man)object0 || Man.pc().isUnder((Man)object0))
			{
				showReport = R.string.reportAcceptPeace5;
			}
			else if(Man.pc() == (Man)object1 || Man.pc().isUnder((Man)object1))
			{
				showReport = R.string.reportAcceptPeace6;
			}
			else if(Man.pc() == (Man)object2 || Man.pc().isUnder((Man)object2))
			{
				showReport = R.string.reportAcceptPeace7;
			}
			else if(((Man)object0).isImportant() || ((Man)object1).isImportant() || ((Man)object2).isImportant())
			{
				showReport = R.string.reportAcceptPeace8;
			}
		}
		// The sign encoding needs every resource id to be positive, as generated Android resource
		// ids are, so that 0 can mean no report.
		if(showReport != 0)
		{
			map();
			if(showReport < 0)
			{
				showReport = -showReport;
				Text.map("OFFERER", object0);
				Text.map("OFFERED", object1);
				Text.map("MEDIATOR", object2);
			}
			else
			{
				map();
			}
			Game.postMessage(null, Text.get(showReport));
		}
		if(visible)
		{
			map();// the report above may have swapped OFFERER and OFFERED
			Text.set(advisor, (Man)object0);
			Game.postMessage(advisor, Text.get(R.string.executeAcceptPeace));
		}
		((Man)object0).remove (this, object0, object1, object2);
		// Direct peace logs Peace with object0's id and then object1's. Mediation logs Mediation
		// with the mediator's id first, then object0's and object1's.
		if(object2 == null)
		{
			((Man)object0).acceptPeaceWith((Man)object1);
			History.write("Peace");
			History.write(((Man)object0).id);
			History.writeln(((Man)object1).id);
		}
		else
		{
			((Man)object0).acceptMediation((Man)object1, (Man)object2);
			History.write("Mediation");
			History.write(((Man)object2).id);
			History.write(((Man)object0).id);
			History.writeln(((Man)object1).id);
		}
	}
	
	/** Guardian and courtiers who do not already hold this act. **/
	@Override
	public ArrayList<Object> getPersuadeTargets(Act mission, ArrayList<Object> result)
	{
		result.clear();
		// Targets come from the guardian of mission.object0. Each courtier is tested on its own,
		// so those holding the mission drop out and the rest keep court order.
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
		Game.postMessage(persuader, Text.get(R.string.persuadeAcceptPeace));
	}
	
	@Override
	public void accept (Man persuader, Man persuaded)
	{
		// Acceptance and rejection are posted under the persuaded man, with the persuaded side set
		// into Text first.
		Text.set(persuaded, persuader);
		Game.postMessage(persuaded, Text.get(R.string.acceptPersuasionAcceptPeace));
	}
	
	@Override
	public void reject (Man persuader, Man persuaded)
	{
		Text.set(persuaded, persuader);
		Game.postMessage(persuaded, Text.get(R.string.rejectPersuasionAcceptPeace));
	}
	
}
