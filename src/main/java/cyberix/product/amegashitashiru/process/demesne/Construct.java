/*
 * Runs the demesne construction projects that courtiers advise on: bank, drainage, dungeon,
 * extension, mine and port. Each kind's calculate serves two roles: with a null actor it is the
 * rule check, returning 0 when allowed and negative infinity when forbidden; with an actor it is
 * an AI score. getObjects1 uses the rule check to list the titular's eligible provinces. execute
 * stores a delayed Act on the chosen province, and each construct(act) call on that Act later
 * charges the cost, rolls against DIFFICULTY raised to an administration-based efficiency, and
 * then finishes, fails or stops the project.
 */
package cyberix.product.amegashitashiru.process.demesne;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.History;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AIdemesne;
import cyberix.product.amegashitashiru.object.Act;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Logic;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Adviced;
import cyberix.product.amegashitashiru.process.Initial;
import cyberix.product.amegashitashiru.process.Main;

public abstract class Construct extends Adviced {
	/**
	 * String resource ids for this kind's advisor texts, looked up by name in the constructor.
	 */
	final int executeText, proposeText;
	
	public Construct(String id) {
		super(id, R.string.groupDemesne, ADVICED_BY_COURTIERS);
		// For id "Bank" these look up the string resources named executeBank and proposeBank;
		// getIdentifier returns 0 when no resource has that name.
		executeText = Game.resources().getIdentifier("execute"+id, "string", Game.packageName());
		proposeText = Game.resources().getIdentifier("propose"+id, "string", Game.packageName());
	}
	/**
	 * Prepare string decorations for Text. 
	 */
	@Override
	public void map() {
		// object0 is the titular and object1 the chosen province, so report texts can substitute
		// both.
		Text.map("TITULAR", object0);
		Text.map("LOCATION", object1);
	}
	/**
	 * Filter possible objects.
	 * Not only for player input but also for AI decision.
	 */
	@Override
	public ArrayList<Object> getObjects1(ArrayList<Object> objects) {
		// The caller's list is cleared and refilled, not copied; it ends up empty when the titular
		// has no province that passes both checks.
		objects.clear();
		Man t = (Man) object0;
		for (int i = 0, size = t.getProvincesSize(); i < size; i++) {
			Province p = t.getProvince(i);
			if (p.isConstructible()) {
				// A null actor selects the rule check, so any province scored 0 qualifies and one
				// scored negative infinity is dropped.
				if (calculate(null, object0, p, null) > Float.NEGATIVE_INFINITY) {objects.add(p);}
			}
		}
		return objects;
	}
	/**
	 * Starts the construction in the province as a delayed Act.
	 */
	@Override
	public void execute() {
		// The proposer is stored in the Act so construct can later pick the efficiency and split
		// prestige; a null proposer means the guardian carries the project alone.
		Man proposer = Main.main.agent.getProposer(this, object0, object1, object2);
		if (visible) {
			Text.set(advisor, (Man) object0);
			Game.postMessage(advisor, Text.get(executeText));
		}
		((Province) object1).setConstruction(new Act(this, object0, object1, object2, proposer));
	}
	/**
	 * Delayed proceeding is packaged as an Act.
	 */
	public abstract void construct(Act act);
	
	/**
	 * Unlike the other kinds, a bank has no duration: one construct call charges COST once,
	 * removes the construction and settles the outcome with a single roll.
	 */
	public static final class Bank extends Construct {
		public static final int COST = Game.resources().getInteger(R.integer.costBank);
		public static final float DIFFICULTY = Game.getFloat(R.fraction.difficultyBank);
		public static final Bank bank = new Bank();
		public Bank() {super("Bank");}
		
		@Override
		public float calculate(Actor actor, Object object0, Object object1, Object object2) {
			float s;
			if (actor == null) {
				Province p = (Province) object1;
				// Allowed only on a river province that has no bank yet, and only while the
				// titular holds at least COST.
				s = p.hasTrait(R.string.traitRiver) && !p.hasTrait(R.string.traitBank) && ((Man) object0).getResource() >= COST ? 0 : Float.NEGATIVE_INFINITY;
			} else {
				s = AIdemesne.bank(actor, (Man) object0, (Province) object1);
				s += AI.influences(actor, this, object0, object1, object2);
			}
			return s;
		}
	
		@Override
		public void construct(Act act) {
			Man m = (Man) act.object0;
			Province p = (Province) act.object1;
			Man r = act.proposer;
			// If the province changed hands since the Act was stored, the project is dropped
			// without charging cost or changing prestige.
			if (p.getRuler() != m) {
				p.removeConstruction();
				return;
			}
			m.changeResource(-COST);
			p.removeConstruction();
			float e;
			// Efficiency e is the proposer's administration, or half the guardian's when nobody
			// proposed; a guardian with administration 6 gives e = 3.
			if (r == null) {e = Logic.administration(m.getGuardian())/2f;}
			else {e = Logic.administration(r);}
			// Success needs DIFFICULTY^e below a uniform draw in [0,1); with DIFFICULTY 0.5 and e
			// = 3 the power is 0.125, so about 87.5% of rolls succeed.
			if (Math.pow(DIFFICULTY, e) < Game.random.nextDouble()) {
				p.addTrait(R.string.traitBank);
				// The guardian alone gains 50 prestige, or the guardian and the proposer gain 25
				// each.
				if (r == null) {
					m.getGuardian().changePrestige(50);
				} else {
					m.getGuardian().changePrestige(25);
					r.changePrestige(25);
				}
				// The report is posted only when m is the player character's titular.
				if (Man.pc().getTitular() == m) {
					Text.map("TITULAR", m);
					Text.map("LOCATION", p);
					Game.postMessage(null, Text.get(R.string.reportBankSuccess));
				}
				// Records the kind, the titular id and the province id on one history line.
				History.write("ConstructionBank");
				History.write(m.id);
				History.writeln(p.id);
			} else {
				if (r == null) {
					m.getGuardian().changePrestige(-50);
				} else {
					m.getGuardian().changePrestige(-25);
					r.changePrestige(-25);
				}
				if (Man.pc().getTitular() == m) {
					Text.map("TITULAR", m);
					Text.map("LOCATION", p);
					Game.postMessage(null, Text.get(R.string.reportBankFailure));
				}
			}
		}
	}
	
	/**
	 * Drainage charges a share of the province's production on every call and finishes by time
	 * alone once DURATION has passed since the Act's time; each earlier call risks a failure roll.
	 */
	public static final class Drainage extends Construct {
		public static final int DURATION = Game.resources().getInteger(R.integer.durationDrainage)*SEASONS;
		public static final float COST = Game.getFloat(R.fraction.costDrainage);
		public static final float DIFFICULTY = Game.getFloat(R.fraction.difficultyDrainage);
		public static final Drainage drainage = new Drainage();
		public Drainage() {super("Drainage");}
	
		@Override
		public float calculate(Actor actor, Object object0, Object object1, Object object2) {
			float s;
			if (actor == null) {
				Province p = (Province) object1;
				// Requires a marsh province and a treasury of at least COST times the province's
				// production.
				s = p.hasTrait(R.string.traitMarsh) && ((Man) object0).getResource() >= COST*p.production ? 0 : Float.NEGATIVE_INFINITY;
			} else {
				s = AIdemesne.drainage(actor, (Man) object0, (Province) object1);
				s += AI.influences(actor, this, object0, object1, object2);
			}
			return s;
		}
		@Override
		public void construct(Act act) {
			Man m = (Man) act.object0;
			Province p = (Province) act.object1;
			Man r = act.proposer;
			if (p.getRuler() != m) {
				p.removeConstruction();
				return;
			}
			// The per-call charge scales with production and is truncated toward zero: production
			// 7 with COST 0.5 gives -3.5, charged as -3.
			m.changeResource((int) (-p.production*COST));
			float e;
			if (r == null) {e = Logic.administration(m.getGuardian())/2f;}
			else {e = Logic.administration(r);}
			// Time is tested first, so a call at or after the due time always completes, with no
			// failure roll.
			if (Initial.time() >= act.time+DURATION) {
				p.removeConstruction();
				p.removeTrait(R.string.traitMarsh);
				if (r == null) {
					m.getGuardian().changePrestige(100);
				} else {
					m.getGuardian().changePrestige(50);
					r.changePrestige(50);
				}
				if (Man.pc().getTitular() == m) {
					Text.map("TITULAR", m);
					Text.map("LOCATION", p);
					Game.postMessage(null, Text.get(R.string.reportDrainageSuccess));
				}
				History.write("ConstructionDrainage");
				History.write(m.id);
				History.writeln(p.id);
			} else if (Math.pow(DIFFICULTY, e) > Game.random.nextDouble()) {
				p.removeConstruction();
				if (r == null) {
					m.getGuardian().changePrestige(-100);
				} else {
					m.getGuardian().changePrestige(-50);
					r.changePrestige(-50);
				}
				if (Man.pc().getTitular() == m) {
					Text.map("TITULAR", m);
					Text.map("LOCATION", p);
					Game.postMessage(null, Text.get(R.string.reportDrainageFailure));
				}
			} else if (m.getResource() == 0) {
				p.removeConstruction();
				if (Man.pc().getTitular() == m) {
					Text.map("TITULAR", m);
					Text.map("LOCATION", p);
					Game.postMessage(null, Text.get(R.string.reportDrainageStop));
				}
			}
		}
	}
	
	/**
	 * Dungeon has no failure roll: a lost roll only costs COST for that call, and the project
	 * continues until it succeeds or the treasury is empty.
	 */
	public static final class Dungeon extends Construct {
		public static final int COST = Game.resources().getInteger(R.integer.costDungeon);
		public static final int DURATION = Game.resources().getInteger(R.integer.durationDungeon)*SEASONS;
		public static final float DIFFICULTY = Game.getFloat(R.fraction.difficultyDungeon);
		public static final Dungeon dungeon = new Dungeon();
		/**
		 * Counts the provinces already dungeoned when this instance is created, then counts up
		 * with each success, so later dungeons earn less prestige.
		 */
		private int numberOfDungeon = 0; {
			for (Province p : Province.provinces) {
				if (p.hasTrait(R.string.traitDungeoned)) {numberOfDungeon++;}
			}
		}
		public Dungeon() {super("Dungeon");}
	
		@Override
		public float calculate(Actor actor, Object object0, Object object1, Object object2) {
			float s;
			if (actor == null) {
				Province p = (Province) object1;
				// Allowed on any province without a dungeon, with no terrain condition, while the
				// titular holds at least COST.
				s = !p.hasTrait(R.string.traitDungeoned) && ((Man) object0).getResource() >= COST ? 0 : Float.NEGATIVE_INFINITY;
			} else {
				s = AIdemesne.dungeon(actor, (Man) object0, (Province) object1);
				s += AI.influences(actor, this, object0, object1, object2);
			}
			return s;
		}
		@Override
		public void construct(Act act) {
			Man m = (Man) act.object0;
			Province p = (Province) act.object1;
			Man r = act.proposer;
			if (p.getRuler() != m) {
				p.removeConstruction();
				return;
			}
			m.changeResource(-COST);
			float e;
			if (r == null) {e = Logic.administration(m.getGuardian())/2f;}
			else {e = Logic.administration(r);}
			// Both conditions are needed: the duration must have passed and the roll must succeed
			// in the same call.
			if (Initial.time() >= act.time+DURATION && Math.pow(DIFFICULTY, e) < Game.random.nextDouble()) {
				p.removeConstruction();
				p.addTrait(R.string.traitDungeoned);
				// The count rises before it is used as a divisor, so it is at least 1; with two
				// dungeons already, it becomes 3 and the guardian alone gains 200/3 = 66, or each
				// party gains 100/3 = 33.
				numberOfDungeon++;
				if (r == null) {
					m.getGuardian().changePrestige(200/numberOfDungeon);
				} else {
					m.getGuardian().changePrestige(100/numberOfDungeon);
					r.changePrestige(100/numberOfDungeon);
				}
				if (Man.pc().getTitular() == m) {
					Text.map("TITULAR", m);
					Text.map("LOCATION", p);
					Game.postMessage(null, Text.get(R.string.reportDungeonSuccess));
				}
				History.write("ConstructionDungeon");
				History.write(m.id);
				History.writeln(p.id);
			} else if (m.getResource() == 0) {
				p.removeConstruction();
				if (Man.pc().getTitular() == m) {
					Text.map("TITULAR", m);
					Text.map("LOCATION", p);
					Game.postMessage(null, Text.get(R.string.reportDungeonStop));
				}
			}
		}
	}
	
	/**
	 * Extension follows the Dungeon scheme: COST is charged on every call, and completion needs
	 * both the elapsed duration and a won roll.
	 */
	public static final class Extension extends Construct {
		public static final int COST = Game.resources().getInteger(R.integer.costExtension);
		public static final int DURATION = Game.resources().getInteger(R.integer.durationExtension)*SEASONS;
		public static final float DIFFICULTY = Game.getFloat(R.fraction.difficultyExtension);
		public static final Extension extension = new Extension();
		public Extension() {super("Extension");}
	
		@Override
		public float calculate(Actor actor, Object object0, Object object1, Object object2) {
			float s;
			if (actor == null) {
				Province p = (Province) object1;
				// Any province that is neither mountainous nor already extended qualifies; this
				// rule check does not look at the treasury.
				s = p.hasTrait(R.string.traitMountainous) || p.hasTrait(R.string.traitExtended) ? Float.NEGATIVE_INFINITY : 0;
			} else {
				s = AIdemesne.extension(actor, (Man) object0, (Province) object1);
				s += AI.influences(actor, this, object0, object1, object2);
			}
			return s;
		}
		@Override
		public void construct(Act act) {
			Man m = (Man) act.object0;
			Province p = (Province) act.object1;
			Man r = act.proposer;
			if (p.getRuler() != m) {
				p.removeConstruction();
				return;
			}
			m.changeResource(-COST);
			float e;
			if (r == null) {e = Logic.administration(m.getGuardian())/2f;}
			else {e = Logic.administration(r);}
			// A lost roll or an early call only costs COST, and the project continues.
			if (Initial.time() >= act.time+DURATION && Math.pow(DIFFICULTY, e) < Game.random.nextDouble()) {
				p.removeConstruction();
				p.addTrait(R.string.traitExtended);
				if (r == null) {
					m.getGuardian().changePrestige(100);
				} else {
					m.getGuardian().changePrestige(50);
					r.changePrestige(50);
				}
				if (Man.pc().getTitular() == m) {
					Text.map("TITULAR", m);
					Text.map("LOCATION", p);
					Game.postMessage(null, Text.get(R.string.reportExtensionSuccess));
				}
				History.write("ConstructionExtension");
				History.write(m.id);
				History.writeln(p.id);
			} else if (m.getResource() == 0) {
				p.removeConstruction();
				if (Man.pc().getTitular() == m) {
					Text.map("TITULAR", m);
					Text.map("LOCATION", p);
					Game.postMessage(null, Text.get(R.string.reportExtensionStop));
				}
			}
		}
	}
	
	/**
	 * Mine pays a fixed COST on every call rather than one scaled by production.
	 */
	public static final class Mine extends Construct {
		public static final int DURATION = Game.resources().getInteger(R.integer.durationMine)*SEASONS;
		public static final int COST = Game.resources().getInteger(R.integer.costMine);
		public static final float DIFFICULTY = Game.getFloat(R.fraction.difficultyMine);
		public static final Mine mine = new Mine();
		public Mine() {super("Mine");}
	
		@Override
		public float calculate(Actor actor, Object object0, Object object1, Object object2) {
			float s;
			if (actor == null) {
				Province p = (Province) object1;
				// Needs a gold or silver province without a mine yet, and at least COST in the
				// treasury.
				s = (p.hasTrait(R.string.traitGold) || p.hasTrait(R.string.traitSilver)) && !p.hasTrait(R.string.traitMine)&& ((Man) object0).getResource() >= COST ? 0 : Float.NEGATIVE_INFINITY;
			} else {
				s = AIdemesne.mine(actor, (Man) object0, (Province) object1);
				s += AI.influences(actor, this, object0, object1, object2);
			}
			return s;
		}
		@Override
		public void construct(Act act) {
			Man m = (Man) act.object0;
			Province p = (Province) act.object1;
			Man r = act.proposer;
			if (p.getRuler() != m) {
				p.removeConstruction();
				return;
			}
			m.changeResource(-COST);
			float e;
			if (r == null) {e = Logic.administration(m.getGuardian())/2f;}
			else {e = Logic.administration(r);}
			// Same order as Drainage: completion by time first, then a failure roll, then the stop
			// once the treasury is empty (changeResource stops at 0).
			if (Initial.time() >= act.time+DURATION) {
				p.removeConstruction();
				p.addTrait(R.string.traitMine);
				if (r == null) {
					m.getGuardian().changePrestige(100);
				} else {
					m.getGuardian().changePrestige(50);
					r.changePrestige(50);
				}
				if (Man.pc().getTitular() == m) {
					Text.map("TITULAR", m);
					Text.map("LOCATION", p);
					Game.postMessage(null, Text.get(R.string.reportMineSuccess));
				}
				History.write("ConstructionMine");
				History.write(m.id);
				History.writeln(p.id);
			} else if (Math.pow(DIFFICULTY, e) > Game.random.nextDouble()) {
				p.removeConstruction();
				if (r == null) {
					m.getGuardian().changePrestige(-100);
				} else {
					m.getGuardian().changePrestige(-50);
					r.changePrestige(-50);
				}
				if (Man.pc().getTitular() == m) {
					Text.map("TITULAR", m);
					Text.map("LOCATION", p);
					Game.postMessage(null, Text.get(R.string.reportMineFailure));
				}
			} else if (m.getResource() == 0) {
				p.removeConstruction();
				if (Man.pc().getTitular() == m) {
					Text.map("TITULAR", m);
					Text.map("LOCATION", p);
					Game.postMessage(null, Text.get(R.string.reportMineStop));
				}
			}
		}
	}

	/**
	 * Port follows the Mine pattern on sea provinces, with the same prestige amounts and the same
	 * success, failure and stop order.
	 */
	public static final class Port extends Construct {
		public static final int COST = Game.resources().getInteger(R.integer.costPort);
		public static final int DURATION = Game.resources().getInteger(R.integer.durationPort)*SEASONS;
		public static final float DIFFICULTY = Game.getFloat(R.fraction.difficultyPort);
		public static final Port port = new Port();
		public Port() {super("Port");}
	
		@Override
		public float calculate(Actor actor, Object object0, Object object1, Object object2) {
			float s;
			if (actor == null) {
				Province p = (Province) object1;
				// Allowed on a sea province that has no port yet, while the titular holds at least
				// COST.
				s = p.hasTrait(R.string.traitSea) && !p.hasTrait(R.string.traitPort) && ((Man) object0).getResource() >= COST ? 0 : Float.NEGATIVE_INFINITY;
			} else {
				s = AIdemesne.port(actor, (Man) object0, (Province) object1);
				s += AI.influences(actor, this, object0, object1, object2);
			}
			return s;
		}
		@Override
		public void construct(Act act) {
			Man m = (Man) act.object0;
			Province p = (Province) act.object1;
			Man r = act.proposer;
			if (p.getRuler() != m) {
				p.removeConstruction();
				return;
			}
			m.changeResource(-COST);
			float e;
			if (r == null) {e = Logic.administration(m.getGuardian())/2f;}
			else {e = Logic.administration(r);}
			if (Initial.time() >= act.time+DURATION) {
				p.removeConstruction();
				p.addTrait(R.string.traitPort);
				if (r == null) {
					m.getGuardian().changePrestige(100);
				} else {
					m.getGuardian().changePrestige(50);
					r.changePrestige(50);
				}
				if (Man.pc().getTitular() == m) {
					Text.map("TITULAR", m);
					Text.map("LOCATION", p);
					Game.postMessage(null, Text.get(R.string.reportPortSuccess));
				}
				History.write("ConstructionPort");
				History.write(m.id);
				History.writeln(p.id);
			} else if (Math.pow(DIFFICULTY, e) > Game.random.nextDouble()) {
				p.removeConstruction();
				if (r == null) {
					m.getGuardian().changePrestige(-100);
				} else {
					m.getGuardian().changePrestige(-50);
					r.changePrestige(-50);
				}
				if (Man.pc().getTitular() == m) {
					Text.map("TITULAR", m);
					Text.map("LOCATION", p);
					Game.postMessage(null, Text.get(R.string.reportPortFailure));
				}
			} else if (m.getResource() == 0) {
				p.removeConstruction();
				if (Man.pc().getTitular() == m) {
					Text.map("TITULAR", m);
					Text.map("LOCATION", p);
					Game.postMessage(null, Text.get(R.string.reportPortStop));
				}
			}
		}
	}
		
}
