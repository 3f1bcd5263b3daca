/*
 * Runs one battle between an attacking Man and a defending Actor (a Man or a Province) on the
 * defender's location, as a chain of phase processes that share static state. set() records the
 * sides, their staff lists and the starting strengths, then pushes every phase in battlePhases.
 * Each phase removes itself, reads and changes the shared fields, and may post messages when
 * visible is true. Fire and Pincer raise flags on Result, and Detach leaves the chosen force for
 * Pincer. Result settles the outcome and Dispose clears the sides and the field. Only one battle
 * can be under way at a time because all state is static.
 */
package cyberix.product.amegashitashiru.process.military;

import java.util.ArrayList;
import java.util.LinkedList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Logic;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.object.Trait;
import cyberix.product.amegashitashiru.process.Process;
import cyberix.product.amegashitashiru.process.Selective;

/**
 * Holds no instances; every member is static, so set() must run before any phase reads type,
 * attacker, defender, field or the staff lists.
 */
public abstract class Battle
{
	/**
	 * Battle types: an interception and an intervention are field battles where field defense
	 * applies, while a storm is an assault on a castle where castle defense applies and several
	 * phases skip or change their rules.
	 */
	public static final int INTERCEPTION = 0;
	public static final int INTERVENTION = 1;
	public static final int STORM = 2;
	
	//the type of the battle
	static int type;
	//attacker
	static Man attacker;
	//defender
	static Actor defender;
	//original defender's strength
	static int dOriginalStr;
	//original attacker's strength
	static int aOriginalStr;
	//the field of the battle
	static Province field;
	//the groups of the men who are on attacker's side
	static final ArrayList<Man> aStaffs = new ArrayList<Man>();
	//the groups of the men who are on defender's side
	static final ArrayList<Man> dStaffs = new ArrayList<Man>();
	/**
	 * Whether this battle is visible for you.
	 * In order to determine this value, attacker and defender need to be set at the beginning of battle.
	 * If you or your staff are involved in this battle, this value will be true. 
	 */
	static boolean visible;
	
	/*processes*/
	//in this list, the processes are descending order.
	//that is, they are called in ascending order.
	static Process[] battlePhases = 
	{
		new SurpriseAttack(),
		new Detach(),
		new Fire(),
		new FirstStrike(),
		new Geste(),
		new Melee(),
		new Pincer(),
		new Pursuit(),
		new Result(),
		new Dispose()
	};
	
	/**
	 * The four getters expose the current battle to other code; after Dispose runs, field,
	 * attacker and defender are null and visible is false.
	 */
	public static boolean isVisible()
	{
		return visible;
	}
	public static Province getField()
	{
		return field;
	}
	public static Man getAttacker()
	{
		return attacker;
	}
	public static Actor getDefender()
	{
		return defender;
	}
	
	/**
	 * Starts a battle: the sides and the field must be fixed before strengths and staff are
	 * gathered, and visible must be computed only after both staff lists are filled.
	 */
	static void set(int newType, Man newAttacker, Actor newDefender)
	{
		type = newType;
		attacker = newAttacker;
		defender = newDefender;
		field = newDefender.getLocation();
		newAttacker.resetStrength();
		newDefender.resetStrength();
		// Original strengths include every member, defeated or not, and are kept for the victory
		// rate in Result.
		aOriginalStr = Battle.getTotalStrength(attacker, false, false);
		dOriginalStr = Battle.getTotalStrength(defender, false, false);
		// In a storm the defender's starting strength is scaled by the castle defense, so a strong
		// castle counts as a larger force when Result compares losses.
		if(type == STORM)dOriginalStr *= field.getCastleDefense(null);
		newAttacker.getStaffs(aStaffs);
		// A Province defender has no staff, so dStaffs is emptied to drop the previous battle's
		// men.
		if(newDefender instanceof Man)((Man)newDefender).getStaffs(dStaffs);
		else dStaffs.clear();
		visible = newAttacker == Man.pc()
			|| newDefender == Man.pc()
			|| aStaffs.contains(Man.pc())
			|| dStaffs.contains(Man.pc());
		if(visible)
		{
			Text.map("ATTACKER", newAttacker);
			Text.map("DEFENDER", newDefender);
			Text.map("LOCATION", field);	
		}
		// Pushed from the last phase back to the first, so SurpriseAttack is on top and Dispose
		// runs last.
		for(int i = battlePhases.length - 1; i >= 0; i--)battlePhases[i].push();
	}
	/**
	 * Sums the strength of a side: the actor itself, in a storm the castle garrison when a Man
	 * defends it, and every staff member. For example, with exceptDefeated true, a defeated actor
	 * of 300 and two live staff of 200 and 100 give 300.
	 */
	static int getTotalStrength(Actor actor, boolean exceptDefeated, boolean exceptDetached)
	{
		int strength = 0;
		if(!exceptDefeated || !actor.isDefeated())strength += actor.getStrength();
		// The province's own strength counts only when a Man holds it in a storm; when the
		// Province itself is the defender, its strength is already counted as the actor's.
		if(type == STORM && actor == defender && actor instanceof Man)
			if(!exceptDefeated || !field.isDefeated())strength += field.getStrength();
			
		// Staff are chosen by identity: only the attacker gets aStaffs, and any other actor,
		// including the pursued defender, gets dStaffs. exceptDetached only takes effect when
		// exceptDefeated is also true.
		for(Man s : actor == attacker ? aStaffs : dStaffs)
			if(!exceptDefeated || (!s.isDefeated() && (!exceptDetached || s != Detach.detached)))strength += s.getStrength();
		return strength;
	}
	/**
	 * Spreads each side's incoming power over its members in proportion to their share of the
	 * side's strength. For example, an attacker member with 300 of aStrength 1000 facing dPower
	 * 200 takes 60 before defense. Callers must pass nonzero strengths.
	 */
	static void damage(int aPower, int aStrength, int dPower, int dStrength)
	{
		float power = attacker.getStrength() * dPower / aStrength;
		// Outside storms, both sides divide their damage by the field defense. In a storm, the
		// attacker takes full damage and the defender divides by the castle defense.
		if(type != STORM)power /= field.getFieldDefense(attacker);
		attacker.getDamaged(power);
		for(Man s : aStaffs)
		{
			power = s.getStrength() * dPower / aStrength;
			if(type != STORM)power /= field.getFieldDefense(s);
			s.getDamaged(power);
		}
		// A Province defender takes all attacking power against its own strength, always reduced
		// by castle defense. It has no staff to share the damage.
		if(defender instanceof Province)
		{
			((Province)defender).getDamaged(defender.getStrength() * aPower / dStrength / field.getCastleDefense(defender));
		}
		else
		{
			power = defender.getStrength() * aPower / dStrength;
			if(type == STORM)power /= field.getCastleDefense(defender);
			else power /= field.getFieldDefense(defender);
			((Man)defender).getDamaged(power);
			for(Man s : dStaffs)
			{
				power = s.getStrength() * aPower / dStrength;
				if(type == STORM)power /= field.getCastleDefense(s);
				else power /= field.getFieldDefense(s);
				s.getDamaged(power);
			}
		}
	}
	
	/**
	 * The process.
	 * Outside of storms, the weaker side may take the stronger side by surprise, lowering its morale.
	 */
	static final class SurpriseAttack extends Process
	{
		/**
		 * Set when a surprise happens in the current battle; Detach reads it and offers no
		 * detachment after a surprise.
		 */
		static boolean occurrence;
		
		/**
		 * The weaker side (the attacker on a tie) surprises the stronger one. The chance is 1 -
		 * 0.9^rate. For example, 900 against 300 gives rate 3, sqrt 1.732, and with equal tactics
		 * 0.9^1.732 ≈ 0.83, so there is about a 17% chance of the surprise.
		 */
		@Override
		public void process()
		{
			remove();
			occurrence = false;
			// Storms are excluded, and the casts below rely on the defender being a Man in the
			// other types.
			if(type == STORM)return;
			final int aStr = Battle.getTotalStrength(attacker, false, false);
			final int dStr = Battle.getTotalStrength(defender, false, false);
			final Man surpriser;
			final Man surprised;
			float rate = 1f;
			if(aStr > dStr)
			{
				surpriser = (Man)defender;
				surprised = attacker;
				// A zero-strength side leaves rate at 1, which avoids division by zero.
				if(dStr != 0)rate = aStr / dStr;
			}
			else
			{
				surpriser = attacker;
				surprised = (Man)defender;
				if(aStr != 0)rate = dStr / aStr;
			}
			rate = (float)Math.sqrt(rate);
			rate += Logic.tactics(surpriser) - Logic.tactics(surprised);
			if(Math.pow(0.9, rate) < Game.random.nextDouble())
			{
				occurrence = true;
				surprised.changeMorale(-.5f);
				final ArrayList<Man> staffs = surprised == attacker ? aStaffs : dStaffs;
				// Every staff member of the surprised side loses the same morale as its leader.
				for(int i = 0, size = staffs.size(); i < size; i++)staffs.get(i).changeMorale(-.5f);
				if(visible)
				{
					Text.map("SURPRISER", surpriser);
					Text.map("SURPRISED", surprised);
					Text.set(surprised, surpriser);
					Game.postMessage(surprised, Text.get(R.string.maneuverSurpriseAttacked));
					Text.set(surpriser, surprised);
					Game.postMessage(surpriser, Text.get(R.string.maneuverSurpriseAttack));
				}
			}
		}
	}
	
	/**
	 * The process.
	 * One side may send one of its staff as a detached force, if it knows how to.
	 * If the commander is the player character, the player selects.
	 * Otherwise one is selected randomly. 
	 */
	static final class Detach extends Selective
	{
		/**
		 * commander, advisor and detached are reset by set(), so a battle without a detachment
		 * leaves detached null for Pincer.
		 */
		static Man commander;
		static Man advisor;
		static Man detached;
		
		Detach()
		{
			// The detachment is offered to at most one side, chosen in set() below.
			super(false);
		}
		
		@Override
		public void set(final LinkedList<Actor> actors)
		{
			commander = advisor = detached = null;
			actors.clear();
			if(type != STORM && !SurpriseAttack.occurrence && !field.isSea())
			{
				if(defender instanceof Man && Game.random.nextBoolean())actors.add(defender);
				else actors.add(attacker);
			}
		}
		@Override
		public boolean judge()
		{
			final ArrayList<Man> staffs = actor == attacker ? aStaffs : dStaffs;
			if(staffs.size() == 0)return false;
			if(actor.hasTrait(R.string.traitDetachedForce))return true;
			for(int i = 0, size = staffs.size(); i < size; i++)
			{
				final Man m = staffs.get(i);
				if(m.hasTrait(R.string.traitDetachedForce))
				{
					advisor = m;
					return true;
				}
			}
			return false;
		}
		@Override
		public void happen()
		{
			// The guardian of the side decides, and Pincer later compares this commander with
			// attacker and defender.
			commander = ((Man)actor).getGuardian();
			matrix.clear();
			matrix.addAll(actor == attacker ? aStaffs : dStaffs);
			// The matrix holds every staff member plus a cancel entry, so a computer commander
			// with three staff cancels one time in four.
			matrix.add(R.string.maneuverDetachCancel);
			if(visible)
			{
				Text.map("COMMANDER", commander);
				Text.map("ADVISOR", advisor);
			}
			// For the player, a separate process is pushed that offers the options when it runs,
			// after the messages below are posted; select() then resumes the chain with start().
			if(commander == Man.pc())
			{
				(new Process()
				{
					@Override
					public void process()
					{
						remove();
						Game.setOptions(Detach.this);						
					}
				}).push();
				if(advisor == null)
				{
					Text.set(commander, commander);
					Game.postMessage(commander, Text.get(R.string.maneuverDetachThinkUp));
				}
				else
				{
					Text.set(advisor, commander);
					Game.postMessage(advisor, Text.get(R.string.maneuverDetachPropose));
				}
			}
			else
			{
				// Other commanders pick at random, and the player hears the advisor's proposal
				// only when serving under that commander in the field with an advisor present.
				select(matrix.get(Game.random.nextInt(matrix.size())));
				if(commander == Man.pc().getCommander() && Man.pc().isMobilized() && advisor != null)
				{
					Text.set(advisor, commander);
					Game.postMessage(advisor, Text.get(R.string.maneuverDetachPropose));	
				}
			}
		}
		@Override
		public void select(Object obj)
		{
			// Only a Man choice sets detached; the cancel entry leaves it null, so Pincer does
			// nothing.
			if(obj instanceof Man)detached = (Man)obj;
			if(commander == Man.pc().getCommander() && Man.pc().isMobilized())
			{
				Text.map("COMMANDER", commander);
				Text.map("ADVISOR", advisor);
				Text.map("DETACHED", detached);
				if(obj instanceof Man)
				{
					Text.set(commander, (Man)obj);
					Game.postMessage(commander, Text.get(R.string.maneuverDetachOrder));
				}
				else if(advisor != null)
				{
					Text.set(commander, advisor);
					Game.postMessage(commander, Text.get(R.string.maneuverDetachGiveUp));
				}
			}
			// start() is called only on the player's path, where processing waited for the choice.
			if(commander == Man.pc())start();
		}
	}
	
	/**
	 * The process.
	 * Both sides fire their guns.
	 * The gunner with the greatest massive-fire power is the protagonist of the maneuver. 
	 */
	static final class Fire extends Process
	{
		/**
		 * Sums gun power on each side: a member's power times its gun rate, doubled if it has
		 * massive fire. The largest doubled contribution decides the massive gunner named in the
		 * message.
		 */
		@Override
		public void process()
		{
			int aPower = (int)(attacker.getPower() * attacker.rateGuns());
			Man massiveGunner = null;
			int maxPower = 0;
			if(attacker.hasTrait(R.string.traitMassiveFire))
			{
				Result.massiveFireUsed = true;
				aPower *= 2;
				if(aPower > maxPower)
				{
					massiveGunner = attacker;
					maxPower = aPower;
				}
			}
			final ArrayList<Man> aStaffs = Battle.aStaffs;
			for(int i = 0, size = aStaffs.size(); i < size; i++)
			{
				final Man s = aStaffs.get(i);
				int p = (int)(s.getPower() * s.rateGuns());
				if(s.hasTrait(R.string.traitMassiveFire))
				{
					Result.massiveFireUsed = true;
					p *= 2;
					if(p > maxPower)
					{
						massiveGunner = s;
						maxPower = p;
					}
				}
				aPower += p;
			}
			// Defeated and detached members are left out of the strength that absorbs the fire.
			int aStrength = Battle.getTotalStrength(attacker, true, true);
			int dPower = 0;
			if(defender instanceof Man)
			{
				// A Province defender adds no gun power of its own; only staff could add power,
				// and it has none.
				dPower += (int)((float)defender.getPower() * ((Man)defender).rateGuns());
				if(defender.hasTrait(R.string.traitMassiveFire))
				{
					Result.massiveFireUsed = true;
					dPower *= 2;
					if(dPower > maxPower)
					{
						massiveGunner = (Man)defender;
						maxPower = dPower;
					}
				}
			}
			final ArrayList<Man> dStaffs = Battle.dStaffs;
			for(int i = 0, size = dStaffs.size(); i < size; i++)
			{
				final Man s = dStaffs.get(i);
				int p = (int)(s.getPower() * s.rateGuns());
				if(s.hasTrait(R.string.traitMassiveFire))
				{
					Result.massiveFireUsed = true;
					p *= 2;
					if(p > maxPower)
					{
						massiveGunner = s;
						maxPower = p;
					}
				}
				dPower += p;
			}
			int dStrength = Battle.getTotalStrength(defender, true, true);
			// gunsUsed needs only one side with strength, but damage is applied only when both
			// sides have some, which also keeps damage() from dividing by zero.
			if(aStrength != 0 || dStrength != 0)Result.gunsUsed = true;
			if(aStrength != 0 && dStrength != 0)
			{
				if(visible)
				{
					if(massiveGunner != null)
					{
						Text.set(massiveGunner, massiveGunner);
						Game.postMessage(massiveGunner, Text.get(R.string.maneuverFire));
					}
					else if(defender instanceof Man && aPower > dPower * 10)
					{
						Text.set(attacker, (Man)defender);
						Game.postMessage(attacker, Text.get(R.string.maneuverFire));
					}
					else if(defender instanceof Man && dPower > aPower * 10)
					{
						Text.set((Man)defender, attacker);
						Game.postMessage(defender, Text.get(R.string.maneuverFire));
					}
				}
				Battle.damage(aPower, aStrength, dPower, dStrength);
			}
			remove();
		}
	}
	
	/**
	 * The process.
	 * The attacker's staff with the highest combat ability strikes first
	 * and gains morale and prestige. 
	 */
	static final class FirstStrike extends Process
	{
		/**
		 * Only the attacker's staff compete. A combat value must exceed 0 to be chosen, and on a
		 * tie the earlier staff member keeps the strike.
		 */
		@Override
		public void process()
		{
			remove();
			Man striker = null;
			float speed = 0;
			final ArrayList<Man> aStaffs = Battle.aStaffs;
			for(int i = 0, size = aStaffs.size(); i < size; i++)
			{
				final Man s = aStaffs.get(i);
				final float combatSpeed = Logic.combat(s);
				if(combatSpeed > speed)
				{
					striker = s;
					speed = combatSpeed;
				}
			}
			if(striker != null)
			{
				striker.changeMorale(.25f);
				// A striker without provinces passes the same morale gain to his liege.
				if(!striker.hasProvinces() && striker.getLiege() != null)striker.getLiege().changeMorale(.25f);
				if(visible)
				{
					Text.set(striker, striker);
					Game.postMessage(striker, Text.get(R.string.maneuverFirstStrike));
				}
				striker.changePrestige(25);
			}
		}
	}
	
	/**
	 * The process.
	 * Each staff may distinguish himself during the battle.
	 * The higher his combat ability, the more likely his prestige and morale are to be increased. 
	 */
	static final class Geste extends Process
	{
		/**
		 * Every staff member on both sides rolls independently.
		 */
		@Override
		public void process()
		{
			remove();
			ArrayList<Man> staffs = Battle.aStaffs;
			for(int i = 0, size = aStaffs.size(); i < size; i++)judge(staffs.get(i));
			staffs = Battle.dStaffs;
			for(int i = 0, size = dStaffs.size(); i < size; i++)judge(staffs.get(i));
		}
		private static void judge(Man m)
		{
			// The chance is 1 - 0.95^combat. For example, combat 10 gives 0.95^10 ≈ 0.60, about a
			// 40% chance of distinction.
			if(Math.pow(0.95, Logic.combat(m)) < Game.random.nextDouble())
			{
				m.changeMorale(.1f);
				if(!m.hasProvinces() && m.getLiege() != null)m.getLiege().changeMorale(.1f);
				if(visible)
				{
					Text.set(m, m);
					Game.postMessage(m, Text.get(R.string.maneuverGeste));
				}
				m.changePrestige(10);
			}
		}
	}
	
	/**
	 * The process.
	 * Both sides fight hand to hand.
	 */
	static final class Melee extends Process
	{
		@Override
		public void process()
		{
			// Melee power is the raw power of every member, with no gun or horse rate. In a storm,
			// a Man defender adds the castle's power.
			int aPower = attacker.getPower();
			final ArrayList<Man> aStaffs = Battle.aStaffs;
			for(int i = 0, size = aStaffs.size(); i < size; i++)aPower += aStaffs.get(i).getPower();
			int aStrength = Battle.getTotalStrength(attacker, true, true);
			// A side whose every member is defeated or detached is treated as strength 1, so
			// damage() never divides by zero.
			if(aStrength == 0)aStrength = 1;
			int dPower = defender.getPower();
			if(type == STORM && defender instanceof Man)dPower += field.getPower();
			final ArrayList<Man> dStaffs = Battle.dStaffs;
			for(int i = 0, size = dStaffs.size(); i < size; i++)dPower += dStaffs.get(i).getPower();
			int dStrength = Battle.getTotalStrength(defender, true, true);
			if(dStrength == 0)dStrength = 1;
			Battle.damage(aPower, aStrength, dPower, dStrength);
			remove();
		}
	}
	
	/**
	 * The process.
	 * The detached force decided on Detach process attacks the opposing commander from behind.
	 * If the commander who sent it is defeated, the detached force gives up.
	 * Otherwise the opposing commander loses strength, morale and prestige.
	 */
	static final class Pincer extends Process
	{
		@Override
		public void process()
		{
			remove();
			// Without a detached force, including after a cancel or when no detachment was
			// offered, the phase ends.
			if(Detach.detached == null)return;
			if(visible)Text.map("DETACHED", Detach.detached);			
			if(Detach.commander.isDefeated())
			{
				if(visible)
				{
					Text.set(Detach.detached, Detach.detached);
					Game.postMessage(Detach.detached, Text.get(R.string.maneuverPincerGiveUp));
				}
				return;
			}
			Result.detachedForceUsed = true;
			// The target is the leader of the side opposed to the commander who sent the force.
			final Man target = Detach.commander == Battle.attacker ? (Man)Battle.defender : Battle.attacker;
			// The detached force strikes at double its power, reduced only by the target's field
			// defense.
			target.getDamaged(Detach.detached.getPower() * 2 / field.getFieldDefense(target));
			target.changeMorale(-0.5f);
			// A fifth of the target's prestige passes to the commander. For example, a target with
			// 100 loses 20 and the commander gains 20.
			Detach.commander.changePrestige(target.getPrestige() / 5);
			target.changePrestige(-target.getPrestige() / 5);
			if(visible)
			{
				Text.set(target, Detach.detached);
				Game.postMessage(target, Text.get(R.string.maneuverPincerAttacked));
				Text.set(Detach.detached, target);
				Game.postMessage(Detach.detached, Text.get(R.string.maneuverPincerCharge));
			}
		}
	}
	
	/**
	 * The process.
	 * Outside of storms, the undefeated side pursues the defeated one.
	 * A defeated defender is only pursued in an intervention.
	 */
	static final class Pursuit extends Process
	{
		/**
		 * A pursuit happens only when exactly one side is defeated. A beaten defender is pursued
		 * only in an intervention, and a beaten attacker is pursued in both field types.
		 */
		@Override
		public void process()
		{
			remove();
			if(type == STORM)return;
			Man pursuer = null;
			Man pursued = null;
			if(!attacker.isDefeated() && defender.isDefeated())
			{
				if(type == INTERVENTION)
				{
					pursuer = attacker;
					pursued = (Man)defender;
				}
			}
			else if(attacker.isDefeated() && !defender.isDefeated())
			{
				pursuer = (Man)defender;
				pursued = attacker;
			}
			if(pursuer == null)return;
			if(visible)
			{
				Text.set(pursuer, pursued);
				Game.postMessage(pursuer, Text.get(R.string.maneuverPursuit));
			}
			int power = 0;
			// At sea a navy trait doubles a member's power; on land, horses add their rate to a
			// factor of 1.
			if(field.isSea())power += pursuer.getPower() * (pursuer.hasTrait(R.string.traitNavy) ? 2f : 1f);
			else power += pursuer.getPower() * (1f + pursuer.rateHorses());
			for(final Man s : pursuer == attacker ? aStaffs : dStaffs)
			{
				if(field.isSea())power += s.getPower() * (s.hasTrait(R.string.traitNavy) ? 2f : 1f);
				else power += s.getPower() * (1f + s.rateHorses());
			}
			// Counts every member of the pursued side, since the detached exclusion only applies
			// when defeated ones are left out.
			int str = Battle.getTotalStrength(pursued, false, true);
			if(str == 0)str = 1;
			// Each pursued member loses half of its prestige before taking damage.
			pursued.changePrestige(-pursued.getPrestige() / 2);
			// Damage is spread by each member's share of strength and reduced by its own horses
			// and the field defense.
			pursued.getDamaged((int)(pursued.getStrength() * power / str / (1f + pursued.rateHorses()) / field.getFieldDefense(pursued)));
			for(final Man s : pursued == attacker ? aStaffs : dStaffs)
			{
				s.changePrestige(-s.getPrestige() / 2);
				s.getDamaged((int)(s.getStrength() * power / str / (1f + s.rateHorses()) / field.getFieldDefense(s)));
			}
		}
	}
	
	/**
	 * The process.
	 * In this process, the battle is settled.
	 */
	public static final class Result extends Process
	{
		/**
		 * Raised by Fire and Pincer during the battle, read in process() to grant traits, then
		 * reset there for the next battle.
		 */
		static boolean
		gunsUsed = false,
		massiveFireUsed = false,
		detachedForceUsed = false;
		
		/**
		 * Men put in this list die during process() after the outcome is applied, and the list is
		 * then emptied.
		 */
		public static ArrayList<Man> killed()
		{
			return killed;
		}
		
		/**
		 * Grants traits, decides the winner, applies the type's outcome, shifts prestige and
		 * morale, kills the listed men and reports the battle.
		 */
		@Override
		public void process()
		{
			remove();
			final ArrayList<Man> people = Result.people;
			people.clear();
			people.add(attacker);
			if(defender instanceof Man)people.add((Man)defender);
			people.addAll(aStaffs);
			people.addAll(dStaffs);
			for(int i = 0, size = people.size(); i < size; i++)
			{
				final Man m = people.get(i);
				// A genius may learn guns-related traits from any gunfire and detached force in
				// any field battle. The 0.99 base with f = 1 gives 1%; a bureaucrat tactician with
				// f = 2.25 gives about 2.2%.
				if(m.hasTrait(Trait.GENIUS))
				{
					if(gunsUsed && !m.hasTrait(R.string.traitMassiveFire))
					{
						float f = 1f;
						if(m.hasTrait(Trait.BUREAUCRAT))f *= 1.5f;
						if(m.hasTrait(Trait.TACTICIAN))f *= 1.5f;
						if(Math.pow(0.99, f) < Game.random.nextDouble())
						{
							m.addTrait(R.string.traitMassiveFire);
							if(m == Man.pc())
							{
								Text.map("TRAIT", Text.get(R.string.traitMassiveFire));
								Game.postMessage(null, Text.get(R.string.reportTraitLearned));
							}
						}
					}
					if(gunsUsed && !m.hasTrait(R.string.traitFortification))
					{
						float f = 1f;
						if(m.hasTrait(Trait.BUREAUCRAT))f *= 1.5f;
						if(m.hasTrait(Trait.TACTICIAN))f *= 1.5f;
						if(Math.pow(0.99, f) < Game.random.nextDouble())
						{
							m.addTrait(R.string.traitFortification);
							if(m == Man.pc())
							{
								Text.map("TRAIT", Text.get(R.string.traitFortification));
								Game.postMessage(null, Text.get(R.string.reportTraitLearned));
							}
						}
					}
					if(type != STORM && !m.hasTrait(R.string.traitDetachedForce))
					{
						float f = 1f;
						if(m.hasTrait(Trait.SCHEMER))f *= 1.5f;
						if(m.hasTrait(Trait.TACTICIAN))f *= 1.5f;
						if(Math.pow(0.95, f) < Game.random.nextDouble())
						{
							m.addTrait(R.string.traitDetachedForce);
							if(m == Man.pc())
							{
								Text.map("TRAIT", Text.get(R.string.traitDetachedForce));
								Game.postMessage(null, Text.get(R.string.reportTraitLearned));
							}
						}
					}
				}
				// Seeing massive fire teaches it with base 0.95. A genius tactician has f = 3,
				// giving 1 - 0.95^3 ≈ 14%.
				if(massiveFireUsed && !m.hasTrait(R.string.traitMassiveFire))
				{
					float f = 1f;
					if(m.hasTrait(Trait.GENIUS))f *= 2;
					if(m.hasTrait(Trait.BUREAUCRAT))f *= 1.5f;
					if(m.hasTrait(Trait.TACTICIAN))f *= 1.5f;
					if(Math.pow(0.95, f) < Game.random.nextDouble())
					{
						m.addTrait(R.string.traitMassiveFire);
						if(m == Man.pc())
						{
							Text.map("TRAIT", Text.get(R.string.traitMassiveFire));
							Game.postMessage(null, Text.get(R.string.reportTraitLearned));
						}
					}
				}
				// Fortification can be learned in an intervention from a defender who has it; the
				// cast relies on an intervention defender being a Man.
				if(type == INTERVENTION && ((Man)defender).hasTrait(R.string.traitFortification) && !m.hasTrait(R.string.traitFortification))
				{
					float f = 1f;
					if(m.hasTrait(Trait.GENIUS))f *= 2;
					if(m.hasTrait(Trait.BUREAUCRAT))f *= 1.5f;
					if(m.hasTrait(Trait.TACTICIAN))f *= 1.5f;
					if(Math.pow(0.95, f) < Game.random.nextDouble())
					{
						m.addTrait(R.string.traitFortification);
						if(m == Man.pc())
						{
							Text.map("TRAIT", Text.get(R.string.traitFortification));
							Game.postMessage(null, Text.get(R.string.reportTraitLearned));
						}
					}
				}
				if(detachedForceUsed && !m.hasTrait(R.string.traitDetachedForce))
				{
					float f = 1f;
					if(m.hasTrait(Trait.GENIUS))f *= 2;
					if(m.hasTrait(Trait.SCHEMER))f *= 1.5f;
					if(m.hasTrait(Trait.TACTICIAN))f *= 1.5f;
					if(Math.pow(0.95, f) < Game.random.nextDouble())
					{
						m.addTrait(R.string.traitDetachedForce);
						if(m == Man.pc())
						{
							Text.map("TRAIT", Text.get(R.string.traitDetachedForce));
							Game.postMessage(null, Text.get(R.string.reportTraitLearned));
						}
					}
				}
			}
			// Flags are cleared before the outcome so the next battle starts without them.
			gunsUsed = false;
			massiveFireUsed = false;
			detachedForceUsed = false;
			final boolean attackerWon;
			final int aStr = Battle.getTotalStrength(attacker, true, false);
			final int dStr = Battle.getTotalStrength(defender, true, false);
			// A storm is won only by defeating the defender. A field battle is also won by having
			// strictly more undefeated strength left.
			if(defender.isDefeated() || (type != STORM && aStr > dStr))attackerWon = true;
			else attackerWon = false;
			switch(type)
			{
			case INTERCEPTION:
				if(attackerWon)
				{
					// In an interception, the attacker occupies the field if a Man defender is
					// dead. Otherwise the attacker besieges the defender's location and the siege
					// process is pushed.
					if(defender instanceof Man && !((Man)defender).isAlive())attacker.occupy(field);
					else
					{
						attacker.besiege(defender.getLocation());
						Siege.siege.push();
					}
				}
				else attacker.retreat();
				break;
			case INTERVENTION:
				// In an intervention, the attacker always retreats, and the defender also retreats
				// when beaten.
				attacker.retreat();
				if(attackerWon)((Man)defender).retreat();
				break;
			case STORM:
				if(attackerWon)attacker.occupy(field);
				else attacker.retreat();
				break;
			}
			if(!attackerWon)
			{
				// The loser loses prestige and morale scaled by the victory rate, and the winner
				// gains them. A beaten Province defender triggers no shift, since only the Man
				// branch handles an attacker's win.
				final float vRate = getVictoryRate(dOriginalStr, dStr, aOriginalStr, aStr);
				final int p = (int)((float)attacker.getPrestige() * vRate);
				attacker.changePrestige(-p);
				attacker.changeMorale(-vRate);
				for(final Man m : aStaffs)m.changeMorale(-vRate);
				if(defender instanceof Man)((Man)defender).changePrestige(p);
				defender.changeMorale(vRate);
				for(final Man m : dStaffs)m.changeMorale(vRate);
			}
			else if(defender instanceof Man)
			{
				final float vRate = getVictoryRate(aOriginalStr, aStr, dOriginalStr, dStr);
				final int p = (int)((float)((Man)defender).getPrestige() * vRate);
				((Man)defender).changePrestige(-p);
				((Man)defender).changeMorale(-vRate);
				for(final Man m : dStaffs)m.changeMorale(-vRate);
				attacker.changePrestige(p);
				attacker.changeMorale(vRate);
				for(final Man m : aStaffs)m.changeMorale(vRate);
			}
			// Deaths come after the outcome and prestige changes, so dying men are still counted
			// above.
			for(int i = 0, size = killed.size(); i < size; i++)killed.get(i).die();
			killed.clear();
			if(visible)
			{
				if(attackerWon)
				{
					Text.map("WINNER", attacker);
					Text.map("LOSER", defender);
				}
				else
				{
					Text.map("WINNER", defender);
					Text.map("LOSER", attacker);
				}
				// A won storm reports the occupation. Otherwise a report is posted unless the
				// attacker lost and is no longer alive.
				if(type == STORM && attackerWon)Game.postMessage(null, Text.get(R.string.reportOccupation));
				else if(attackerWon || attacker.isAlive())Game.postMessage(null, Text.get(R.string.reportBattleResult));
			}
		}
		
		/**
		 * This function value is like following.
		 * arctan(winStr - loseStr) * (arctan(loseOriginal - winOriginal) + PI/2) / 20
		 * @param winnerOriginalStr the winner's original strength.
		 * @param winnerStr the winner's strength.
		 * @param loserOriginalStr the loser's original strength.
		 * @param loserStr the loser's strength.
		 * @return the rate of damage given the loser.
		 */
		private float getVictoryRate(int winnerOriginalStr, int winnerStr, int loserOriginalStr, int loserStr)
		{
			// Grows with the remaining strength gap and is larger when the winner started weaker.
			// For example, 500 against 200 left with equal starting strengths gives atan(300) ≈
			// 1.5675 times π/2, about 2.46, divided by 20, which is 0.123.
			return (float)(Math.atan(winnerStr - loserStr) * (Math.atan(loserOriginalStr - winnerOriginalStr) + Math.PI / 2)) / 20;
		}

		/**
		 * killed and people are reused for every battle; process() refills people each time and
		 * empties killed once its men have died.
		 */
		private static final ArrayList<Man> killed = new ArrayList<Man>();
		private static final ArrayList<Man> people = new ArrayList<Man>();
	}

	/**
	 * The process.
	 * Clears the state of the finished battle.
	 */
	static final class Dispose extends Process
	{
		@Override
		public void process()
		{
			// Only the sides, the field and visible are reset; the staff lists and type keep their
			// values until the next set() replaces them.
			remove();
			Battle.field = null;
			Battle.attacker = null;
			Battle.defender = null;
			visible = false;
		}
	}
}
