/*
 * Lets the current agent propose one of a fixed set of actions to the guardian of its liege.
 * calculate scores the best candidate that the agent has not already proposed. select takes the
 * player through choosing an action and up to two targets, then pushes this step and starts the
 * loop. process records the proposal on the guardian and, when the player is either party, shows
 * the guardian's reaction and calls the chosen action's propose.
 */
package cyberix.product.amegashitashiru.process;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.Act;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.clan.AppointSuccessor;
import cyberix.product.amegashitashiru.process.clan.Legislate;
import cyberix.product.amegashitashiru.process.demesne.Construct;
import cyberix.product.amegashitashiru.process.demesne.Relocate;
import cyberix.product.amegashitashiru.process.diplomacy.AskMediation;
import cyberix.product.amegashitashiru.process.diplomacy.DeclareWar;
import cyberix.product.amegashitashiru.process.diplomacy.DemandVassalage;
import cyberix.product.amegashitashiru.process.diplomacy.DemandVassalageAll;
import cyberix.product.amegashitashiru.process.diplomacy.OfferMarriage;
import cyberix.product.amegashitashiru.process.diplomacy.OfferPeace;
import cyberix.product.amegashitashiru.process.diplomacy.OfferVassalage;
import cyberix.product.amegashitashiru.process.diplomacy.ProcessIssue;
import cyberix.product.amegashitashiru.process.diplomacy.UrgeWar;
import cyberix.product.amegashitashiru.process.military.Inundate;
import cyberix.product.amegashitashiru.process.military.March;
import cyberix.product.amegashitashiru.process.military.Retreat;
import cyberix.product.amegashitashiru.process.military.Storm;

public final class Propose extends Action {

	public Propose() {
		super(R.string.actionPropose, 0);
	}

	Action action;

	@Override
	public synchronized float calculate() {
		// The result stays at negative infinity if the guard fails or no candidate qualifies.
		// Adding AI.proposal keeps it there, because negative infinity plus any finite value is
		// still negative infinity.
		float max = Float.NEGATIVE_INFINITY;
		Man agent = Main.main.agent;
		if (agent.getLiege() != null && agent.getLiege().getGuardian() != agent
				&& agent.mission() == null
				&& !agent.isAtDirectWarWith(agent.getLiege())) {
			for (Action candidate : actions) {
				// Candidates are shared instances, so their targets are saved here and restored
				// after scoring.
				Object o0 = candidate.object0, o1 = candidate.object1, o2 = candidate.object2;
				candidate.object0 = candidate.getObject0(Main.main.agent.getLiege());
				float value = candidate.calculate();
				// Because the test is a strict greater-than, a tie keeps the candidate that comes
				// earlier in the array.
				if (value > max
						&& !agent.hasProposed(candidate, candidate.object0, candidate.object1, candidate.object2)) {
					max = value;
					action = candidate;
					object0 = candidate.object0;
					object1 = candidate.object1;
					object2 = candidate.object2;
				}
				candidate.object0 = o0;
				candidate.object1 = o1;
				candidate.object2 = o2;
			}
			max += AI.proposal(agent);
		}
		return max;
	}

	private final ArrayList<Object> names = new ArrayList<Object>();
	@Override
	public void select(Object object) {
		// A null argument builds the first menu. It lists each candidate name once, if at least
		// one target combination scores above negative infinity.
		if (object == null) {
			names.clear();
			for (Action candidate : actions) {
				candidate.object0 = candidate.getObject0(Main.main.agent.getLiege());
				ArrayList<Object> objects1 = candidate.getObjects1(list1);
				for (int p1 = 0, s1 = objects1.size(); p1 < s1; p1++) {
					candidate.object1 = objects1.get(p1);
					ArrayList<Object> objects2 = candidate.getObjects2(list2);
					for (int p2 = 0, s2 = objects2.size(); p2 < s2; p2++) {
						candidate.object2 = objects2.get(p2);
						if (!names.contains(candidate.name)) {
							if (candidate.calculate(null, candidate.object0, candidate.object1,
									candidate.object2) > Float.NEGATIVE_INFINITY) {
								names.add(candidate.name);
							}
						}
					}
				}
			}
			Game.setOptions(names);
		} else if (object instanceof Integer) {
			for (Action candidate : actions) {
				// If several candidates have the same name, the last one in the array wins.
				if (candidate.name == (Integer) object) {
					action = candidate;
				}
			}
			object0 = Main.main.agent.getTitular().getLiege();
			object1 = null;
			object2 = null;
			action.object0 = object0;
			action.object1 = object1;
			action.object2 = object2;
			ArrayList<Object> objects1 = action.getObjects1(list1);
			// A null first option means no target needs choosing, so the step goes to the head of
			// the queue and the loop starts.
			if (objects1.get(0) == null) {
				push();
				Process.start();
			} else {
				Game.setOptions(objects1);
			}
		} else {
			// The first target the player picks fills object1, and a second pick fills object2 and
			// completes the proposal.
			if (action.object1 == null) {
				object1 = object;
				action.object1 = object1;
				ArrayList<Object> objects2 = action.getObjects2(list2);
				if (objects2.get(0) == null) {
					push();
					Process.start();
				} else {
					Game.setOptions(objects2);
				}
			} else {
				object2 = object;
				action.object2 = object2;
				push();
				Process.start();
			}
		}
	}

	@Override
	public void process() {
		Man agent = Main.main.agent;
		Man guardian = agent.getLiege().getGuardian();
		guardian.add(new Act.Proposal(action, object0, object1, object2, agent));
		if (agent == Man.pc() || guardian == Man.pc()) {
			action.setObjects(object0, object1, object2);
			action.map();
			Text.set(guardian, agent);
			// A score of exactly 0 gets the negative reaction.
			if (action.calculate(guardian, object0, object1, object2) > 0) {
				Game.postMessage(guardian, Text.get(R.string.reactionProposePositive));
			} else {
				Game.postMessage(guardian, Text.get(R.string.reactionProposeNegative));
			}
			Text.set(agent, guardian);
			action.propose();
		}
		remove();
	}

	/**
	 * The array's order sets the tie-breaks in calculate and the order of names in the menu.
	 */
	Action[] actions = { OfferPeace.offerPeace, OfferMarriage.offerMarriage,
			OfferVassalage.offerVassalage, DemandVassalage.demandVassalage,
			DemandVassalageAll.demandVassalageAll,
			AskMediation.askMediation, DeclareWar.declareWar,
			UrgeWar.urgeWar, ProcessIssue.processIssue, March.march,
			Storm.storm, Inundate.inundate, Retreat.retreat,
			Legislate.legislate, AppointSuccessor.appointSuccessor,
			Relocate.relocate, Construct.Bank.bank, Construct.Mine.mine, Construct.Port.port,
			Construct.Drainage.drainage, Construct.Dungeon.dungeon, Construct.Extension.extension };

}
