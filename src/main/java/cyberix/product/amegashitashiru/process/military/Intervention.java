/*
 * Runs the same staged war council as Interception, but the defender is the man March reports as
 * besieger, and he may only hold or retreat. The first call takes the attacker and besieger from
 * March, gathers the defender's staffs and maps texts. Each staff member in turn picks Hold or
 * Retreat by score plus the influence of earlier matching proposals, and the tactic's process
 * records the choice and advances index. When all have spoken, index returns to -1, the defender
 * chooses, and the chosen tactic concludes.
 */
package cyberix.product.amegashitashiru.process.military;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AImilitary;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Process;

public final class Intervention extends Process
{
	public static final Intervention intervention = new Intervention();
	/**
	 * The besieger taken from March and cast to Man; unlike Interception, there is no Province
	 * case.
	 */
	Man defender;
	Man attacker;
	Man staff;
	final Tactics[] tactics =
	        {
	                new Hold(), new Retreat()
	        };
	/**
	 * -1 marks setup or the final decision; any other value is the next proposer's position in
	 * staffs.
	 */
	int index = -1;
	final ArrayList<Man> staffs = new ArrayList<Man>();
	/**
	 * proposals.get(i) holds the tactic proposed by staffs.get(i).
	 */
	final ArrayList<Integer> proposals = new ArrayList<Integer>();

	@Override
	public void process()
	{
		if (index == -1)
		{
			staffs.clear();
			proposals.clear();
			attacker = March.march.getAttacker();
			defender = (Man) March.march.getBesieger();
			defender.getStaffs(staffs);
			Text.map("ATTACKER", attacker);
			Text.map("DEFENDER", defender);
			Text.map("STAFFS", staffs);
			Text.map("TACTICS", proposals);
			if (defender == Man.pc()
			        || (defender == Man.pc().getCommander() && Man.pc().isMobilized()))
				Game.setNavigation(Text.get(R.string.navigationWarCouncil));
			index = 0;
		}
		// All staff have proposed; index is reset before the push so that the chosen tactic
		// concludes.
		if (staffs.size() == index)
		{
			index = -1;
			staff = defender;
			if (defender != Man.pc())
			{
				// Example: Hold scoring 1.0, plus one Hold proposal of influence 0.4, reaches 1.4
				// and beats Retreat at 1.2; a tie keeps Hold, which is listed first.
				float preference = Float.NEGATIVE_INFINITY;
				Tactics tactic = null;
				for (Tactics t : this.tactics)
				{
					float p = t.calculate();
					ArrayList<Man> staffs = this.staffs;
					ArrayList<Integer> proposals = this.proposals;
					int size = proposals.size();
					for (int i = 0; i < size; i++)
						if (proposals.get(i) == t.name)
							p += AI.influence(staff, staffs.get(i), staff);
					if (p > preference)
					{
						preference = p;
						tactic = t;
					}
				}
				tactic.push();
			}
			else
				Game.setOptions(tactics);
			remove();
		}
		else
		{
			staff = staffs.get(index);
			// A player staff member is offered both tactics instead of choosing automatically.
			if (staffs.get(index) != Man.pc())
			{
				float preference = Float.NEGATIVE_INFINITY;
				Tactics tactic = null;
				for (Tactics t : this.tactics)
				{
					float p = t.calculate();
					ArrayList<Man> staffs = this.staffs;
					ArrayList<Integer> proposals = this.proposals;
					int size = proposals.size();
					for (int i = 0; i < size; i++)
						if (proposals.get(i) == t.name)
							p += AI.influence(staff, staffs.get(i), staff);
					if (p > preference)
					{
						preference = p;
						tactic = t;
					}
				}
				tactic.push();
			}
			else
				Game.setOptions(tactics);
		}
	}

	/**
	 * Fights the attacker: scored from the defender's side with AImilitary.battle, and concluded
	 * by a Battle of kind INTERVENTION.
	 */
	static final class Hold extends Tactics
	{
		public Hold()
		{
			super(R.string.tacticsInterventionHold);
		}

		@Override
		public float calculate()
		{
			return AImilitary.battle(intervention.staff, intervention.defender,
			        intervention.attacker);
		}

		@Override
		public void propose()
		{
			Man m = intervention.staffs.get(intervention.index);
			if (m == Man.pc() || m.getCommander() == Man.pc()
			        || (m.getCommander() == Man.pc().getCommander() && Man
			                .pc().isMobilized()))
			{
				Text.set(m, m.getCommander());
				Game.postMessage(m, Text.get(R.string.proposeInterventionHold));
			}
		}

		@Override
		public void conclude()
		{
			Battle.set(Battle.INTERVENTION, intervention.attacker, intervention.defender);
			if (intervention.defender == Man.pc()
			        || (intervention.defender == Man.pc().getCommander() && Man
			                .pc().isMobilized()))
			{
				Text.set(intervention.defender, intervention.defender);
				Game.postMessage(intervention.defender, Text
				        .get(R.string.concludeInterventionHold));
			}
			if (intervention.attacker == Man.pc()
			        || (intervention.attacker == Man.pc().getCommander() && Man
			                .pc().isMobilized()))
				Game.postMessage(null, Text
				        .get(R.string.reportInterventionHold));
		}

		@Override
		public void process()
		{
			// A -1 index means final choice; otherwise the tactic records this staff member's
			// proposal and moves to the next.
			if (intervention.index == -1)
				conclude();
			else
			{
				propose();
				intervention.proposals.add(name);
				intervention.index++;
			}
			remove();
		}
	}

	/**
	 * Withdraws the defender without battle; unlike Interception's Retreat, the attacker occupies
	 * nothing.
	 */
	static final class Retreat extends Tactics
	{
		public Retreat()
		{
			super(R.string.tacticsInterventionRetreat);
		}

		@Override
		public float calculate()
		{
			return AImilitary.retreat(intervention.staff, intervention.defender);
		}

		@Override
		public void propose()
		{
			Man m = intervention.staffs.get(intervention.index);
			if (m == Man.pc() || m.getCommander() == Man.pc()
			        || (m.getCommander() == Man.pc().getCommander() && Man
			                .pc().isMobilized()))
			{
				Text.set(m, m.getCommander());
				Game.postMessage(m, Text
				        .get(R.string.proposeInterventionRetreat));
			}
		}

		@Override
		public void conclude()
		{
			if (intervention.defender == Man.pc()
			        || (intervention.defender == Man.pc().getCommander() && Man
			                .pc().isMobilized()))
			{
				Text.set(intervention.defender, intervention.defender);
				Game.postMessage(intervention.defender, Text
				        .get(R.string.concludeInterventionRetreat));
			}
			if (intervention.attacker == Man.pc()
			        || (intervention.attacker == Man.pc().getCommander() && Man
			                .pc().isMobilized()))
				Game.postMessage(null, Text
				        .get(R.string.reportInterventionRetreat));
			intervention.defender.retreat();
		}

		@Override
		public void process()
		{
			if (intervention.index == -1)
				conclude();
			else
			{
				propose();
				intervention.proposals.add(name);
				intervention.index++;
			}
			remove();
		}
	}
}
