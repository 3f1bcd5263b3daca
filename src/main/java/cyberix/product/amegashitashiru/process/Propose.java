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

/**
 * Lets the current agent propose one of the listed actions to the guardian of its liege.
 */
public final class Propose extends Action {

	public Propose() {
		super(R.string.actionPropose, 0);
	}

	Action action;

	@Override
	public synchronized float calculate() {
		float max = Float.NEGATIVE_INFINITY;
		Man a = Main.main.agent;
		// Proposing needs a liege whose guardian is someone else, no current mission, and no
		// direct war with that liege. Otherwise the score stays negative infinity.
		if (a.getLiege() != null && a.getLiege().getGuardian() != a
				&& a.mission() == null
				&& !a.isAtDirectWarWith(a.getLiege())) {
			for (Action i : actions) {
				// The listed actions are shared instances. Their targets are overwritten only for
				// scoring and are restored afterwards.
				Object o0 = i.object0, o1 = i.object1, o2 = i.object2;
				i.object0 = i.getObject0(Main.main.agent.getLiege());
				float f = i.calculate();
				// A strict comparison means that on a tie the earlier entry in actions wins. A
				// proposal already made with the same targets is skipped.
				if (f > max
						&& !a.hasProposed(i, i.object0, i.object1, i.object2)) {
					max = f;
					action = i;
					object0 = i.object0;
					object1 = i.object1;
					object2 = i.object2;
				}
				i.object0 = o0;
				i.object1 = o1;
				i.object2 = o2;
			}
			// If nothing qualified, negative infinity plus a finite bonus stays negative infinity.
			max += AI.proposal(a);
		}
		return max;
	}

	private final ArrayList<Object> list0 = new ArrayList<Object>();
	@Override
	public void select(Object o) {
		// Staged menu. null lists action names, an Integer picks the action, and later calls fill
		// object1 and then object2.
		if (o == null) {
			list0.clear();
			for (Action i : actions) {
				i.object0 = i.getObject0(Main.main.agent.getLiege());
				ArrayList<Object> objects1 = i.getObjects1(list1);
				for (int p1 = 0, s1 = objects1.size(); p1 < s1; p1++) {
					i.object1 = objects1.get(p1);
					ArrayList<Object> objects2 = i.getObjects2(list2);
					for (int p2 = 0, s2 = objects2.size(); p2 < s2; p2++) {
						i.object2 = objects2.get(p2);
						// Each name is listed once, as soon as any target combination scores above
						// negative infinity.
						if (!list0.contains(i.name)) {
							if (i.calculate(null, i.object0, i.object1,
									i.object2) > Float.NEGATIVE_INFINITY) {
								list0.add(i.name);
							}
						}
					}
				}
			}
			Game.setOptions(list0);
		} else if (o instanceof Integer) {
			for (Action i : actions) {
				if (i.name == (Integer) o) {
					action = i;
				}
			}
			object0 = Main.main.agent.getTitular().getLiege();
			object1 = null;
			object2 = null;
			action.object0 = object0;
			action.object1 = object1;
			action.object2 = object2;
			ArrayList<Object> objects1 = action.getObjects1(list1);
			// A null first option means no choice is needed, so the proposal is queued and the
			// worker thread restarted.
			if (objects1.get(0) == null) {
				push();
				Process.start();
			} else {
				Game.setOptions(objects1);
			}
		} else {
			// An unset object1 tells the first target pick apart from the second.
			if (action.object1 == null) {
				object1 = o;
				action.object1 = object1;
				ArrayList<Object> objects2 = action.getObjects2(list2);
				if (objects2.get(0) == null) {
					push();
					Process.start();
				} else {
					Game.setOptions(objects2);
				}
			} else {
				object2 = o;
				action.object2 = object2;
				push();
				Process.start();
			}
		}
	}

	@Override
	public void process() {
		Man a = Main.main.agent;
		Man lg = a.getLiege().getGuardian();
		// The proposal is recorded on the guardian whether or not the player is involved. Messages
		// appear only when the player is one of the two sides.
		lg.add(new Act.Proposal(action, object0, object1, object2, a));
		if (a == Man.pc() || lg == Man.pc()) {
			action.setObjects(object0, object1, object2);
			action.map();
			Text.set(lg, a);
			// The guardian's reaction depends only on whether its own score is above zero.
			if (action.calculate(lg, object0, object1, object2) > 0) {
				Game.postMessage(lg, Text.get(R.string.reactionProposePositive));
			} else {
				Game.postMessage(lg, Text.get(R.string.reactionProposeNegative));
			}
			// The text roles are swapped back to proposer and receiver before propose runs.
			Text.set(a, lg);
			action.propose();
		}
		remove();
	}

	/**
	 * The order here decides ties in calculate.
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
