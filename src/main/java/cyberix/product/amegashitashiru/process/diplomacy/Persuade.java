/*
 * Lets the agent press another man to join his current mission, an Act whose action implements
 * Persuadable. calculate picks the target the agent influences most and adds the mission's worth.
 * process queues Persuasion, which either hands the player accept and reject options or lets the
 * AI choose between them. Both reactions read object0, object1 and visible from the Persuade
 * singleton, so those must stay as calculate and process left them until a reaction runs.
 */
package cyberix.product.amegashitashiru.process.diplomacy;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.Act;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Action;
import cyberix.product.amegashitashiru.process.Main;

public final class Persuade extends Action 
{
	public static final Persuade persuade = new Persuade();
	
	/**
	 * This is written in process and is true when the agent or the target is the player. The
	 * reactions read it to decide whether to post texts.
	 */
	boolean visible = false;
	final Action[] reactions = new Action[0];
	public Persuade() 
	{
		super(R.string.actionPersuade, R.string.groupDiplomacy);
	}
	@Override
	public ArrayList<Object> getObjects1(ArrayList<Object> result)
	{
		// object0 must be an Act whose action implements Persuadable, or the cast fails. calculate
		// checks this before calling here.
		Act mission = (Act) object0;
		return ((Persuade.Persuadable) mission.action).getPersuadeTargets(mission, result);
	}
	@Override
	public synchronized float calculate()
	{
		// The score starts at negative infinity, so with no mission, an invalid mission or no
		// targets the action is never picked.
		float result = Float.NEGATIVE_INFINITY;
		Man agent = Main.main.agent;
		// calculate writes object0 and object1 on the singleton as side effects, and process
		// relies on them.
		object0 = agent.mission();
		if (object0 != null && ((Act) object0).action instanceof Persuade.Persuadable && ((Act) object0).isValid())
		{
			ArrayList<Object> targets1 = getObjects1(this.list1);
			for (int i = 0, n = targets1.size(); i < n; i++)
			{
				Object object1 = targets1.get(i);
				float intermediary = calculate(agent, object0, object1, null);
				// A strict comparison keeps the first of equal scores. For example, influences 2,
				// 5, 5 choose the second target, with 5.
				if (intermediary > result)
				{
					this.object1 = object1;
					result = intermediary;
				}
			}
			// The mission's worth to the agent is added once, after the best target is found. For
			// example, influence 5 plus worth 3 gives 8.
			result += agent.mission().calculate(agent);
		}	
		return result;
	}
	@Override
	public float calculate(Actor agent, Object object0, Object object1, Object object2)
	{
		return AI.influence(agent, (Man) agent, (Man) object1);
	}
	@Override
	public void process()
	{
		visible = Main.main.agent == Man.pc() || object1 == Man.pc();
		// The target answers after the texts below, which are queued ahead of him.
		Persuasion.persuasion.push();
		if (visible)
		{
			((Act) object0).map();
			((Persuade.Persuadable) ((Act) object0).action).persuade(Main.main.agent, (Man) object1);
			Text.set((Man) object1, Main.main.agent);
			Game.postMessage(object1, Text.get(R.string.reactPersuasion));
		}
		remove();
	}
	/**
	 * Actions whose missions can be spread by persuasion implement this interface. It supplies the
	 * candidates and the three message hooks.
	 */
	public interface Persuadable
	{
		public abstract ArrayList<Object> getPersuadeTargets(Act mission, ArrayList<Object> result);
		public abstract void persuade(Man persuader, Man persuaded);
		public abstract void accept(Man persuader, Man persuaded);
		public abstract void reject(Man persuader, Man persuaded);
	}
	static final class Persuasion extends cyberix.product.amegashitashiru.process.Process
	{
		static final Persuasion persuasion = new Persuasion();
		
		/**
		 * Index 0 is accept and index 1 is reject, and process depends on that order.
		 */
		final Action[] reactions = 
		{
			new Action(R.string.actionAcceptPersuasion, 0)
			{
				@Override
				public float calculate()
				{
					Man agent = Main.main.agent;
					Act mission = (Act) Persuade.persuade.object0;
					Man persuader = (Man) Persuade.persuade.object1;
					// The accept score is the mission's worth to the man in object1 plus the
					// influence value computed for that man and the agent.
					return mission.calculate(persuader) + AI.influence(persuader, agent, persuader);
				}
				@Override
				public void process()
				{
					remove();
					Man agent = Main.main.agent;
					Act mission = (Act) Persuade.persuade.object0;
					Man persuader = (Man) Persuade.persuade.object1;
					// The man held in Persuade.persuade.object1 is the one given the mission.
					persuader.add(mission);
					if (Persuade.persuade.visible)
					{
						mission.map();
						Text.set(agent, persuader);
						Game.postMessage(agent, Text.get(R.string.reactAcceptPersuasion));
						((Persuade.Persuadable) mission.action).accept(agent, persuader);
					}
				}
			},
			new Action(R.string.actionRejectPersuasion, 0)
			{
				@Override
				public void process()
				{
					remove();
					Man agent = Main.main.agent;
					Act mission = (Act) Persuade.persuade.object0;
					Man persuader = (Man) Persuade.persuade.object1;
					// On rejection, the agent's impression of that man moves by minus the
					// mission's worth to the agent. A worth of 4 gives minus 4.
					agent.impress(persuader, -mission.calculate(agent));
					if (Persuade.persuade.visible)
					{
						mission.map();
						Text.set(agent, persuader);
						Game.postMessage(agent, Text.get(R.string.reactRejectPersuasion));
						((Persuade.Persuadable) mission.action).reject(agent, persuader);
					}
				}
			}
		};
		@Override
		public void process()
		{
			remove();
			// The player answers through the options shown. Any other target picks accept only
			// when its score is strictly higher, so a tie rejects.
			if (Persuade.persuade.object1 == Man.pc())
				Game.setOptions(reactions);
			else if (reactions[0].calculate() > reactions[1].calculate())
				reactions[0].push();
			else reactions[1].push();
		}
	}
}
