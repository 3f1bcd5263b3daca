/*
 * Runs the offer in which object0 mediates between object1 and object2, two parties at war. Both
 * parties come from object0's target lists, and the second list is filtered by the first. The same
 * singleton runs either when chosen directly or when replayed by ProcessIssue;
 * ProcessIssue.processIssue.equals(this) tells the two apart. That test changes the peace weight,
 * the ASKED flag, the report texts and whether offerMediationPassive or offerMediationActive is
 * called. As a Persuadable it also names whom a mediation mission can be pressed on and supplies
 * the persuasion messages.
 */
package cyberix.product.amegashitashiru.process.diplomacy;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AIpolitics;
import cyberix.product.amegashitashiru.object.Act;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Adviced;

public final class OfferMediation extends Adviced implements Persuade.Persuadable
{
	public static final OfferMediation offerMediation = new OfferMediation();
	
	public OfferMediation() 
	{
		super("OfferMediation", 0, ADVICED_BY_CLAN);
	}
	@Override
	public ArrayList<Object> getObjects1(ArrayList<Object> result)
	{
		return ((Man) object0).getOfferMediationTargets(result);
	}
	@Override
	public ArrayList<Object> getObjects2(ArrayList<Object> result)
	{	
		return ((Man) object0).getOfferMediationTargets(result, (Man) object1);
	}
	@Override
	public float calculate(Actor agent, Object object0, Object object1, Object object2)
	{
		// With a null agent this is only a validity test. object1 must be at direct war with
		// object2, and object0 must be at war with neither of them. Then the result is 0;
		// otherwise it is negative infinity.
		if (agent == null) return ((Man) object1).isAtDirectWarWith((Man) object2) && !((Man) object0).isAtWarWith((Man) object1)
				&& !((Man) object0).isAtWarWith((Man) object2) ? 0 : Float.NEGATIVE_INFINITY;
		// The run that comes from processing an issue passes 4 as the last peace argument, and a
		// direct offer passes 3.
		if (ProcessIssue.processIssue.equals(this)) return AIpolitics.peace(agent, (Man) object1, (Man) object2, (Man) object0, 4)
				+ AI.influences(agent, this, object0, object1, object2);
		else return AIpolitics.peace(agent, (Man) object1, (Man) object2, (Man) object0, 3)
				+ AI.influences(agent, this, object0, object1, object2);
	}
	@Override
	public void map()
	{
		Text.map("MEDIATOR", object0);
		// ASKED is true on the issue route and null on the direct route, so texts can tell whether
		// the mediation was requested.
		Text.map("ASKED", ProcessIssue.processIssue.equals(this) ? true : null);
		Text.map("MEDIATED_A", object1);
		Text.map("MEDIATED_B", object2);
	}
	@Override
	public void execute()
	{
		// Only the first matching branch posts a report: first the player on side A, then the
		// player on side B, then any important participant. Only the side-A texts also depend on
		// whether the run came from an issue.
		if (object1 == Man.pc() || Man.pc().isUnder((Man) object1))
		{
			map();
			if (ProcessIssue.processIssue.equals(this))
				if (Man.pc().isUnder((Man) object0))
					Game.postMessage(null, Text.get(R.string.reportOfferMediation5));
				else Game.postMessage(null, Text.get(R.string.reportOfferMediation1));
			else if (Man.pc().isUnder((Man) object0))
				Game.postMessage(null, Text.get(R.string.reportOfferMediation6));
			else Game.postMessage(null, Text.get(R.string.reportOfferMediation2));
		} 
		else if (object2 == Man.pc() || Man.pc().isUnder((Man) object2))
		{
			map();
			if (Man.pc().isUnder((Man) object0))
				Game.postMessage(null, Text.get(R.string.reportOfferMediation7));
			else Game.postMessage(null, Text.get(R.string.reportOfferMediation3));
		}	 
		else if (((Man) object0).isImportant() || ((Man) object1).isImportant() || ((Man) object2).isImportant())
		{
			map();
			Game.postMessage(null, Text.get(R.string.reportOfferMediation4));
		}
		if (visible)
		{
			Text.set(advisor, (Man) object0);
			Game.postMessage(advisor, Text.get(R.string.executeOfferMediation));
		}
		// The issue route calls offerMediationPassive, and a direct offer calls
		// offerMediationActive.
		if (ProcessIssue.processIssue.equals(this))
			((Man) object0).offerMediationPassive((Man) object1, (Man) object2);
		else ((Man) object0).offerMediationActive((Man) object1, (Man) object2);
	}
	@Override
	public ArrayList<Object> getPersuadeTargets(Act mission, ArrayList<Object> result)
	{
		// The result list is cleared and then filled with the guardian of mission.object0 first,
		// followed by that guardian's courtiers in court order.
		result.clear();
		Man target = ((Man) mission.object0).getGuardian();
		// Men for whom contains(mission) is true are skipped; Persuade's accept reaction adds the
		// mission with add.
		if (!target.contains(mission)) result.add(target);
		for (int i = 0, n = target.getCourtSize(); i < n; i++)
		{
			Man courtier = target.getCourtier(i);
			if (!courtier.contains(mission))
				result.add(courtier);
		}
		return result;
	}
	@Override
	public void persuade(Man persuader, Man persuaded)
	{
		// persuade binds the persuader first and posts as the persuader, while accept and reject
		// bind the persuaded first and post as the persuaded.
		Text.set(persuader, persuaded);
		Game.postMessage(persuader, Text.get(R.string.persuadeOfferMediation));
	}
	@Override
	public void accept(Man persuader, Man persuaded)
	{
		Text.set(persuaded, persuader);
		Game.postMessage(persuaded, Text.get(R.string.acceptPersuasionOfferMediation));
	}
	@Override
	public void reject(Man persuader, Man persuaded)
	{
		Text.set(persuaded, persuader);
		Game.postMessage(persuaded, Text.get(R.string.rejectPersuasionOfferMediation));
	}
}
