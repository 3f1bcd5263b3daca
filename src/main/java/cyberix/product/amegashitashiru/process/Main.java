/*
 * Picks and launches one agent's action per run. It keeps a queue of living people, refilled in
 * sorted order when empty, with observers added only when time modulo SEASONS is 0. On the
 * player's turn it saves the game and offers every action group as options. Any other agent scores
 * every candidate and pushes the best one, or Rest when Logic.activity is false. Each candidate's
 * calculate() leaves its chosen targets in the candidate, so pushing it runs with those targets.
 */
package cyberix.product.amegashitashiru.process;

import java.util.ArrayList;
import java.util.LinkedList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.Logic;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Observer;
import cyberix.product.amegashitashiru.object.Trait;
import cyberix.product.amegashitashiru.object.Woman;
import cyberix.product.amegashitashiru.process.authority.AppointGovernor;
import cyberix.product.amegashitashiru.process.authority.AppointOfficer;
import cyberix.product.amegashitashiru.process.authority.Donate;
import cyberix.product.amegashitashiru.process.clan.AppointSuccessor;
import cyberix.product.amegashitashiru.process.clan.ElectSuccessor;
import cyberix.product.amegashitashiru.process.clan.Enfeoff;
import cyberix.product.amegashitashiru.process.clan.Legislate;
import cyberix.product.amegashitashiru.process.clan.OrganizeArmy;
import cyberix.product.amegashitashiru.process.clan.Recruit;
import cyberix.product.amegashitashiru.process.demesne.Construct;
import cyberix.product.amegashitashiru.process.demesne.Relocate;
import cyberix.product.amegashitashiru.process.diplomacy.AskMediation;
import cyberix.product.amegashitashiru.process.diplomacy.DeclareWar;
import cyberix.product.amegashitashiru.process.diplomacy.DemandVassalage;
import cyberix.product.amegashitashiru.process.diplomacy.DemandVassalageAll;
import cyberix.product.amegashitashiru.process.diplomacy.OfferMarriage;
import cyberix.product.amegashitashiru.process.diplomacy.OfferMediation;
import cyberix.product.amegashitashiru.process.diplomacy.OfferPeace;
import cyberix.product.amegashitashiru.process.diplomacy.OfferVassalage;
import cyberix.product.amegashitashiru.process.diplomacy.Persuade;
import cyberix.product.amegashitashiru.process.diplomacy.ProcessIssue;
import cyberix.product.amegashitashiru.process.diplomacy.UrgeWar;
import cyberix.product.amegashitashiru.process.intrigue.Assassinate;
import cyberix.product.amegashitashiru.process.intrigue.ExecutePlot;
import cyberix.product.amegashitashiru.process.intrigue.MakePlot;
import cyberix.product.amegashitashiru.process.military.Inundate;
import cyberix.product.amegashitashiru.process.military.March;
import cyberix.product.amegashitashiru.process.military.Mobilize;
import cyberix.product.amegashitashiru.process.military.Retreat;
import cyberix.product.amegashitashiru.process.military.Storm;

public class Main extends Process {
	/**
	 * Set by the constructor to the latest instance; Action, Adviced and set() reach the current
	 * agent and agent queue through it.
	 */
	public static Main main;	
	public static boolean canReset = false;
	public Man agent;
	final LinkedList<Man> agents = new LinkedList<Man>();
	/**
	 * Groups of candidate actions; the same instances are scored for every agent and passed whole
	 * to Game.setOptions for the player.
	 */
	final Action[][] actions;
	
	public Main() {
		main = this;
		actions = new Action[][] {
			new Action[] {
				March.march,
				Mobilize.mobilize,
				Storm.storm,
				Retreat.retreat,
				Inundate.inundate
			},
			new Action[] {
				Donate.donate,
				OfferPeace.offerPeace,
				OfferMarriage.offerMarriage,
				OfferVassalage.offerVassalage,
				DemandVassalage.demandVassalage,
				DemandVassalageAll.demandVassalageAll,
				AskMediation.askMediation,
				OfferMediation.offerMediation,
				DeclareWar.declareWar,
				UrgeWar.urgeWar,
				AppointOfficer.appointOfficer,
				AppointGovernor.appointGovernor
			},
			new Action[] {
				ProcessIssue.processIssue
			},
			new Action[] {
				Relocate.relocate,
				Construct.Bank.bank,
				Construct.Mine.mine,
				Construct.Port.port,
				Construct.Drainage.drainage,
				Construct.Dungeon.dungeon,
				Construct.Extension.extension
			},
			new Action[] {
				Legislate.legislate,
				AppointSuccessor.appointSuccessor,
				ElectSuccessor.electSuccessor,
				Enfeoff.enfeoff,
				OrganizeArmy.organizeArmy,
				Recruit.recruit
			},
			new Action[] {
				MakePlot.makePlot,
				ExecutePlot.executePlot,
				Assassinate.assassinate
			},
			new Action[] {
				new Propose()
			},
			new Action[] {
				Persuade.persuade	
			},
			new Action[] {
				Rest.rest
			}
		};
	}
	
	@Override public void process() {
		if (agents.isEmpty()) {
			// people refers to Man.people itself, not a copy.
			final ArrayList<Man> people = Man.people; Man.sort(Man.SORT_FOR_MAIN, people);
			for (int i = 0, length = people.size(); i < length; i++) {
				final Man man = people.get(i);
				if (man.isAlive() && (!(man instanceof Observer) || time % SEASONS == 0)) {
					Man.updateInformation(man);
					agents.add(man);
				}
			}
		}
		// Agents are polled until one is alive, not critical and not a child, and an exhausted
		// queue ends this run. repush is called as soon as the queue becomes empty, so Main is
		// queued again to refill it.
		for (agent = agents.poll(); true; agent = agents.poll()) {
			if (agent == null) {
				return;
			}
			if (agents.isEmpty()) {
				repush();
			}
			if (agent.isAlive() && !agent.hasTrait(Trait.CRITICAL) && !agent.hasTrait(Trait.CHILD)) {
				break;
			}
		}
		// canReset is set only once the player's turn has been saved.
		if (agent == Man.pc()) {
			Game.save();
			canReset = true;
			set();
		}
		else {
			final boolean toMonitor = Game.isDebugMode() && Game.AI_GREAT_RESULT_REPORT_LOGCAT && agent.rank() == Man.GREAT_LORD && agent.hasProvinces();
			if (toMonitor) {
				System.out.println(agent.toString());
			}
			agent.updateActs();
			float priority = Float.NEGATIVE_INFINITY; Action action = null;
			if (Logic.activity(agent)) {
				for (final Action[] group : actions) {
					for (final Action candidate : group) {
						// Women skip Adviced actions. object0 must be set before calculate(),
						// which scores each target pair against it and leaves the best pair in
						// object1 and object2.
						if (!(candidate instanceof Adviced) || !(agent instanceof Woman)) {	
							candidate.object0 = candidate.getObject0(agent);
							final float value = candidate.calculate() + AI.random(agent);
							// Candidates scoring negative infinity are not printed; the printed
							// targets are the ones calculate() just chose.
							if (toMonitor && value > Float.NEGATIVE_INFINITY) {
								System.out.print(candidate.toString());
								System.out.print("(");
								if (candidate.object0 != null) {
									System.out.print(candidate.object0);
								}
								if (candidate.object1 != null) {
									System.out.print(",");
									System.out.print(candidate.object1);
								}
								if (candidate.object2 != null) {
									System.out.print(",");
									System.out.print(candidate.object2);
								}
								System.out.print("):");
								System.out.println(String.format("%.3f", value));
							}
							// The strict comparison keeps the earliest candidate in group order on
							// ties.
							if (value > priority) {
								priority = value; action = candidate;
							}
						}
					}
				}
			}
			else {
				action = Rest.rest;
			}
			action.push();
		}
	}
	
	/**
	 * Gives every action the player's object0 before offering all groups, since select and
	 * calculate rely on object0.
	 */
	public static void set() {
		for (final Action[] group : main.actions) {
			for (final Action action : group) {
				action.object0 = action.getObject0(Man.pc());
			}
		}
		Game.setOptions(main.actions);
		Game.focusPC();
	}
	
	public static boolean isMain() {
		return processes.peek() instanceof Main;
	}
}
