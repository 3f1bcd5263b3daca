/*
 * Runs a war council when a march is intercepted, choosing how the defender answers the attacker.
 * The first call (index -1) loads defender and attacker from March, fills staffs and maps texts.
 * Each later call has the staff member at index pick a tactic, and that tactic's process records
 * the proposal and advances index. Once every staff member has spoken, index goes back to -1 and
 * the defender chooses; the chosen tactic's process then sees -1 and concludes instead of
 * proposing. The nested tactics read the shared instance interception for all of this state.
 */
package cyberix.product.amegashitashiru.process.military;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AIintrigue;
import cyberix.product.amegashitashiru.object.AImilitary;
import cyberix.product.amegashitashiru.object.AIpolitics;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Process;

public final class Interception extends Process
{
	/**
	 * The nested tactics read this instance's fields rather than any state of their own.
	 */
	public static final Interception interception = new Interception();
	/**
	 * Typed Actor rather than Man because the defender may be a Province; Retreat, Sally and
	 * Surrender test for that.
	 */
	Actor defender;
	Man attacker;
	/**
	 * The member now choosing: a staff entry during proposals, or the defender for the final
	 * decision.
	 */
	Actor staff;
	/**
	 * -1 marks a new council or the final decision; any other value is the position in staffs of
	 * the next proposer.
	 */
	int index = -1;
	final ArrayList<Man> staffs = new ArrayList<Man>();
	/**
	 * Filled in step with staffs, so proposals.get(i) names the tactic proposed by staffs.get(i).
	 */
	final ArrayList<Integer> proposals = new ArrayList<Integer>();
	/**
	 * Scoring keeps the first tactic on a tie because it compares strictly, so this order breaks
	 * ties.
	 */
	final Tactics[] tactics =
	        {
	                new Sally(), new Defend(), new Retreat(), new Surrender()
	        };

	@Override
	public void process()
	{
		if (index == -1)
		{
			staffs.clear();
			proposals.clear();
			defender = March.march.getDefender();
			attacker = March.march.getAttacker();
			// A Province defender has no staff, so staffs stays empty and the same call goes
			// straight to the final decision.
			if (defender instanceof Man)
				((Man) defender).getStaffs(staffs);
			Text.map("ATTACKER", attacker);
			Text.map("DEFENDER", defender);
			Text.map("STAFFS", staffs);
			Text.map("TACTICS", proposals);
			if (defender == Man.pc()
			        || (defender == Man.pc().getCommander() && Man.pc()
			                .isMobilized()))
				Game.setNavigation(Text.get(R.string.navigationWarCouncil));
			index = 0;
		}
		// Every staff member has proposed, so the defender decides.
		if (staffs.size() == index)
		{
			// Reset before pushing so that the chosen tactic's process concludes rather than
			// records a proposal.
			index = -1;
			staff = defender;
			if (defender != Man.pc())
			{
				// Each tactic scores its own calculate value plus the influence of every earlier
				// proposal naming it. Example: Defend at 2.0, backed by two proposals of influence
				// 0.5 each, scores 3.0 and beats Sally at 2.8.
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
							p += AI.influence(staff, staffs.get(i), (Man) staff);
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
			// The council ends once the final choice is made or offered.
			remove();
		}
		else
		{
			// A staff member's turn; index is advanced only by the tactic's process, not here.
			staff = staffs.get(index);
			if (staffs.get(index) != Man.pc())
			{
				// Uses the same scoring as the final decision, so a staff member leans toward
				// tactics already proposed.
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
							p += AI.influence(staff, staffs.get(i), (Man) staff);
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
	 * Holds out: scored by AImilitary.defence, and when chosen it pushes Siege and has the
	 * attacker besiege the defender's location.
	 */
	static final class Defend extends Tactics
	{
		public Defend()
		{
			super(R.string.tacticsInterceptionDefend);
		}

		@Override
		public float calculate()
		{
			return AImilitary.defence(interception.staff, interception.defender,
			        interception.attacker);
		}

		@Override
		public void propose()
		{
			Man m = interception.staffs.get(interception.index);
			// A proposal is shown only when it comes from the player, from a member under the
			// player, or from one under the player's commander while the player is mobilized.
			if (m == Man.pc() || m.getCommander() == Man.pc()
			        || (m.getCommander() == Man.pc().getCommander() && Man
			                .pc().isMobilized()))
			{
				Text.set(m, m.getCommander());
				Game.postMessage(m, Text
				        .get(R.string.proposeInterceptionDefend));
			}
		}

		@Override
		public void conclude()
		{
			Siege.siege.push();
			if (interception.attacker == Man.pc()
			        || (interception.attacker == Man.pc().getCommander() && Man
			                .pc().isMobilized()))
				Game.postMessage(null, Text
				        .get(R.string.reportInterceptionDefend));
			if (interception.defender == Man.pc()
			        || (interception.defender == Man.pc().getCommander() && Man
			                .pc().isMobilized()))
			{
				Man m = (Man) interception.defender;
				Text.set(m, m);
				Game.postMessage(m, Text
				        .get(R.string.concludeInterceptionDefend));
			}
			interception.attacker.besiege(interception.defender.getLocation());
		}

		@Override
		public void process()
		{
			// A -1 index means this tactic was the final choice. Otherwise it is one staff
			// member's proposal, recorded at the position that matches staffs, and index then
			// moves to the next member.
			if (interception.index == -1)
				conclude();
			else
			{
				propose();
				interception.proposals.add(name);
				interception.index++;
			}
			// Each run handles one step and is then removed.
			remove();
		}
	}

	static final class Retreat extends Tactics
	{
		public Retreat()
		{
			super(R.string.tacticsInterceptionRetreat);
		}

		@Override
		public float calculate()
		{
			// Ruled out for a Province defender; both the score and conclude treat the defender as
			// a Man.
			return interception.defender instanceof Province ? Float.NEGATIVE_INFINITY
			        : AImilitary.retreat((Man) interception.staff,
			                (Man) interception.defender);
		}

		@Override
		public void propose()
		{
			Man m = interception.staffs.get(interception.index);
			if (m == Man.pc() || m.getCommander() == Man.pc()
			        || (m.getCommander() == Man.pc().getCommander() && Man
			                .pc().isMobilized()))
			{
				Text.set(m, m.getCommander());
				Game.postMessage(m, Text
				        .get(R.string.proposeInterceptionRetreat));
			}
		}

		@Override
		public void conclude()
		{
			if (interception.attacker == Man.pc()
			        || (interception.attacker == Man.pc().getCommander() && Man
			                .pc().isMobilized()))
				Game.postMessage(null, Text
				        .get(R.string.reportInterceptionRetreat));
			if (interception.defender == Man.pc()
			        || (interception.defender == Man.pc().getCommander() && Man
			                .pc().isMobilized()))
			{
				Man d = (Man) interception.defender;
				Text.set(d, d);
				Game.postMessage(d, Text
				        .get(R.string.concludeInterceptionRetreat));
			}
			// The location is read from the defender before retreat is called, so the attacker
			// occupies the place the defender held.
			interception.attacker.occupy(interception.defender.getLocation());
			((Man) interception.defender).retreat();
		}

		@Override
		public void process()
		{
			if (interception.index == -1)
				conclude();
			else
			{
				propose();
				interception.proposals.add(name);
				interception.index++;
			}
			remove();
		}
	}

	static final class Sally extends Tactics
	{
		public Sally()
		{
			super(R.string.tacticsInterceptionSally);
		}

		@Override
		public float calculate()
		{
			// A Province defender cannot sally; only a Man defender is scored, by
			// AImilitary.battle.
			return interception.defender instanceof Province ? Float.NEGATIVE_INFINITY
			        : AImilitary.battle((Man) interception.staff,
			                interception.attacker, (Man) interception.defender);
		}

		@Override
		public void propose()
		{
			Man m = interception.staffs.get(interception.index);
			if (m == Man.pc() || m.getCommander() == Man.pc()
			        || (m.getCommander() == Man.pc().getCommander() && Man
			                .pc().isMobilized()))
			{
				Text.set(m, (Man) interception.defender);
				Game.postMessage(m, Text.get(R.string.proposeInterceptionSally));
			}
		}

		@Override
		public void conclude()
		{
			// Sallying starts a battle with the attacker. Intervention's Hold passes INTERVENTION here
			// instead.
			Battle.set(Battle.INTERCEPTION, interception.attacker, interception.defender);
			if (interception.attacker == Man.pc()
			        || (interception.attacker == Man.pc().getCommander() && Man
			                .pc().isMobilized()))
				Game.postMessage(null, Text
				        .get(R.string.reportInterceptionSally));
			if (interception.defender == Man.pc()
			        || (interception.defender == Man.pc().getCommander() && Man
			                .pc().isMobilized()))
			{
				Man m = (Man) interception.defender;
				Text.set(m, m);
				Game.postMessage(m, Text
				        .get(R.string.concludeInterceptionSally));
			}
		}

		@Override
		public void process()
		{
			if (interception.index == -1)
				conclude();
			else
			{
				propose();
				interception.proposals.add(name);
				interception.index++;
			}
			remove();
		}
	}

	static final class Surrender extends Tactics
	{
		public Surrender()
		{
			super(R.string.tacticsInterceptionSurrender);
		}

		@Override
		public float calculate()
		{
			// If the attacker may become the defender's liege, vassalage scores it. Otherwise plot
			// scores it when the defender is the attacker's liege, vassalage scores it when the
			// defender's liege is the attacker, and any other Man gets negative infinity. A
			// Province is scored by AI.rule.
			if (interception.defender instanceof Province)
				return AI.rule(interception.staff, interception.attacker,
				        (Province) interception.defender);
			else if (!interception.attacker
			        .canBeLiegeOf((Man) interception.defender))
				if (interception.attacker.getLiege() == interception.defender)
					return AIintrigue.plot(interception.staff,
					        interception.attacker,
					        (Man) interception.defender);
				else if (((Man) interception.defender).getLiege() != interception.attacker)
					return Float.NEGATIVE_INFINITY;
			return AIpolitics.vassalage(interception.staff,
			        (Man) interception.defender, interception.attacker, 1);
		}

		@Override
		public void propose()
		{
			Man m = interception.staffs.get(interception.index);
			if (m == Man.pc() || m.getCommander() == Man.pc()
			        || (m.getCommander() == Man.pc().getCommander() && Man
			                .pc().isMobilized()))
			{
				Text.set(m, m.getCommander());
				Game.postMessage(m, Text
				        .get(R.string.proposeInterceptionSurrender));
			}
		}

		@Override
		public void conclude()
		{
			if (interception.attacker == Man.pc()
			        || (interception.attacker == Man.pc().getCommander() && Man
			                .pc().isMobilized()))
				Game.postMessage(null, Text
				        .get(R.string.reportInterceptionSurrender));
			if (interception.defender == Man.pc()
			        || (interception.defender == Man.pc().getCommander() && Man
			                .pc().isMobilized()))
			{
				Text.set((Man) interception.defender,
				        (Man) interception.defender);
				Game
				        .postMessage((Man) interception.defender, Text
				                .get(R.string.concludeInterceptionSurrender));
			}
			// A Province is occupied. If the defender is the attacker's liege, the attacker calls
			// nominateGuardian with the defender and himself; otherwise the defender becomes the
			// attacker's vassal.
			if (interception.defender instanceof Province)
				interception.attacker.occupy((Province) interception.defender);
			else if (interception.attacker.getLiege() == interception.defender)
				interception.attacker.nominateGuardian((Man) interception.defender,
				        interception.attacker);
			else
				((Man) interception.defender).doVassalageTo(interception.attacker);
		}

		@Override
		public void process()
		{
			if (interception.index == -1)
				conclude();
			else
			{
				propose();
				interception.proposals.add(name);
				interception.index++;
			}
			remove();
		}
	}
}
