/*
 * Takes up a pending issue, an Act.Issue chosen from object0's list, and replays its original
 * action. The score is delegated to that action with the issue's own objects. process marks the
 * issue processed, loads those objects into the action and pushes it. While it runs, actions such
 * as OfferMediation test processIssue.equals(this) to learn they were started this way, and
 * offer() exposes the same issue.
 */
package cyberix.product.amegashitashiru.process.diplomacy;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.Act;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.process.Action;

public final class ProcessIssue extends Action
{
	public static final ProcessIssue processIssue = new ProcessIssue();
	
	public ProcessIssue()
	{
		super(R.string.actionProcessIssue, R.string.groupDiplomacy);
	}
	@Override
	public ArrayList<Object> getObjects1(ArrayList<Object> result)
	{
		return ((Man) object0).getProcessIssueTargets(result);
	}
	@Override
	public float calculate(Actor agent, Object object0, Object object1, Object object2)
	{
		Act offer = (Act) object1;
		// The issue is scored exactly as its action would score those three objects for this
		// agent.
		return offer.action.calculate(agent, offer.object0, offer.object1, offer.object2);
	}
	@Override
	public void process()
	{
		remove();
		Act.Issue offer = (Act.Issue) object1;
		offer.setProcessed();
		// The objects are copied in before the push, so the replayed action runs on the issue's
		// targets rather than on leftover ones.
		offer.action.setObjects(offer.object0, offer.object1, offer.object2);
		offer.action.push();
	}
	public boolean equals(Action action)
	{
		// This overload takes an Action and delegates to that action's equals with the current
		// issue from object1.
		return action.equals((Act) object1);
	}
	public static Act.Issue offer()
	{
		return (Act.Issue) processIssue.object1;
	}
	@Override
	public void map()
	{
		((Act.Issue) object1).map();
	}
	@Override
	public void propose()
	{
		((Act.Issue) object1).action.propose();
	}
}
