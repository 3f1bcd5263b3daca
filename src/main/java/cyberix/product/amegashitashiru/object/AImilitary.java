/*
 * Scores military choices for a subject: invading or relieving a province, mobilising, retreating,
 * and fighting in the field, storming, defending or besieging. Most scores take a strength or
 * supply advantage and multiply it by how much more the subject favours one side than the other.
 * Fixed trait preferences are then added unscaled. The invasion and intervention weights are read
 * once from game resources at class load. mobilization and the two-argument retreat share one
 * static staff list, passed to getStaffs before each read.
 */
package cyberix.product.amegashitashiru.object;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;

public final class AImilitary extends AI {
	
	private static final float invasionOffset = Game.getFloat(R.fraction.invasionOffset);
	private static final float invasionWeightStrength = Game.getFloat(R.fraction.invasionWeightStrength);
	private static final float invasionWeightMorale = Game.getFloat(R.fraction.invasionWeightMorale);
	private static final float invasionWeightDistance = Game.getFloat(R.fraction.invasionWeightDistance);
	private static final float invasionWeightRule = Game.getFloat(R.fraction.invasionWeightRule);
	
	private static final float interventionOffset = Game.getFloat(R.fraction.interventionOffset);
	private static final float interventionWeightStrength = Game.getFloat(R.fraction.interventionWeightStrength);
	private static final float interventionWeightMorale = Game.getFloat(R.fraction.interventionWeightMorale);
	private static final float interventionWeightDistance = Game.getFloat(R.fraction.interventionWeightDistance);
	private static final float interventionWeightRule = Game.getFloat(R.fraction.interventionWeightRule);
	
	public static float invasion(Actor subject, Man attacker, Province dest) {
		float pref = invasionOffset;
		pref += comp(attacker.getTotalStrength(), dest.getTotalStrength()) * invasionWeightStrength;
		pref += comp(attacker.getMorale(), dest.getDefender().getMorale()) * invasionWeightMorale;
		pref -= eval(dest.length, 18f) * invasionWeightDistance;
		// The relation gap scales everything added so far. Favouring the attacker at 0.8 and the
		// ruler at 0.3 gives factor 0.5, while an unruled province leaves the full attacker
		// relation.
		pref *= relation(subject, attacker) - (dest.ruler != null ? relation(subject, dest.ruler) : 0);
		// The Emperor and Group penalties come after the scaling, so they apply in full whatever
		// the relations.
		if (attacker.traits.contains(Trait.EMPEROR)) {
			pref -= 5;
		} else if (dest.ruler != null && dest.ruler.traits.contains(Trait.EMPEROR)) {
			pref -= 2;
		}
		if (attacker instanceof Group) {
			pref -= 1;
		}
		return pref + rule(subject, attacker, dest) * invasionWeightRule;
	}
	
	public static float intervention(Actor subject, Man attacker, Province dest) {
		float pref = interventionOffset;
		// The besieger is read with no null check, so dest must be under siege.
		pref += comp(attacker.getTotalStrength(), dest.besieger.getTotalStrength()) * interventionWeightStrength;
		pref += comp(attacker.getMorale(), dest.besieger.getMorale()) * interventionWeightMorale;
		pref -= eval(dest.length, 18f) * interventionWeightDistance;
		pref *= relation(subject, attacker) - relation(subject, dest.besieger);
		if (attacker.traits.contains(Trait.EMPEROR)) {
			pref -= 2;
		}
		if (attacker instanceof Group) {
			pref -= 0.5f;
		}
		return pref + rule(subject, attacker, dest) * interventionWeightRule;
	}
	
	private static final ArrayList<Man> staffs = new ArrayList<Man>();
	public static float mobilization(Actor subject, Man commander, Man enemy) {
		float util = 0f;
		float pref = 0f;
		// Both comparisons use the enemy's total production as base; direct production counts
		// against the commander and total production for him.
		util -= comp(commander.productionDirect, enemy.productionTotal);
		util += comp(commander.productionTotal, enemy.productionTotal);
		commander.getStaffs(staffs);
		final int size = staffs.size();
		// Each staff term is divided by the staff count, averaging them; with no staff the loop
		// does not run, so nothing is divided by zero.
		for (int i = 0; i < size; i++) {
			Man s = staffs.get(i);
			util += relation(subject, s, commander) / size;
			util -= relation(subject, s, enemy) / size;
			util += comp(s.getMorale(), 1f) / size;
			util += comp(s.resource, s.productionDirect) / size;
		}
		pref += relation(subject, commander) * util;
		return pref + AIpolitics.war(subject, commander, enemy);
	}
	
	public static float retreat(Actor subject, Man agent) {
		float pref = 0f;
		// The agent's own morale and supply comparisons are subtracted, and the besieged side's
		// terms added, before all of it is scaled by the relation to the agent.
		pref -= comp(agent.getMorale(), 1f);
		pref -= comp(agent.resource, agent.productionDirect);
		if (agent.siege != null) {
			int str = agent.siege.getTotalStrength();
			if (subject.traits.contains(Trait.TACTICIAN)) {
				// A tactician uses the castle's defence multiplier for its defender, truncated to
				// int; others assume a flat fourfold garrison advantage.
				str = (int) (str * agent.siege.getCastleDefense(agent.siege.getDefender()));
			} else {
				str *= 4;
			}
			pref += comp(agent.siege.getMorale(), 1f);
			pref += comp(str, agent.getTotalStrength());
		}
		pref *= relation(subject, agent);
		// Staff condition is applied after that scaling. Each staff member is weighted by the
		// subject's relation to them and averaged over the count.
		agent.getStaffs(staffs);
		final int size = staffs.size();
		for (int i = 0; i < size; i++) {
			Man s = staffs.get(i);
			pref -= relation(subject, s) * (comp(s.getMorale(), 1f) + comp(s.resource, s.productionDirect)) / size;
		}
		if (subject.traits.contains(Trait.WARRIOR)) {
			pref -= 1;
		}
		if (subject.traits.contains(R.string.traitHachiman) || subject.traits.contains(R.string.traitBishamon)) {
			pref -= 0.5f;
		}
		if (subject.traits.contains(Trait.SUKI)) {
			pref += 0.5f;
		}
		return pref;
	}
	
	public static float battle(Actor subject, Man attacker, Man defender) {
		float aStr = attacker.getTotalStrength();
		float dStr = defender.getTotalStrength();
		// A tactician scales both sides by the field defence of the defender's location; others
		// compare raw strength.
		if (subject.traits.contains(Trait.TACTICIAN)) {
			Province loc = defender.getLocation();
			aStr *= loc.getFieldDefense(attacker);
			dStr *= loc.getFieldDefense(defender);
		}
		float adv = comp(aStr, dStr);
		float rel = relation(subject, attacker) - relation(subject, defender);
		float pref = 0f;
		if (subject.traits.contains(Trait.WARRIOR)) {
			pref += 1f;
		}
		if (subject.traits.contains(Trait.CHRISTIAN)) {
			pref -= 0.5f;
		}
		if (subject.traits.contains(R.string.traitPriest)) {
			pref -= 0.5f;
		}
		if (subject.traits.contains(Trait.SUKI)) {
			pref -= 0.5f;
		}
		return adv * rel + pref;
	}
	
	public static float storm(Actor subject, Man attacker, Actor defender) {
		float aStr = attacker.getTotalStrength();
		// Only the defender's strength is raised, by the castle defence, and only for a tactician.
		float dStr = defender.getTotalStrength();
		if (subject.traits.contains(Trait.TACTICIAN)) {
			dStr *= defender.getLocation().getCastleDefense(defender);
		}
		float adv = comp(aStr, dStr);
		// The defender side uses the three-argument relation, as defence and siege also do.
		float rel = relation(subject, attacker) - relation(subject, subject, defender);
		float pref = 0f;
		if (subject.traits.contains(Trait.WARRIOR)) {
			pref += 1f;
		}
		if (subject.traits.contains(Trait.CHRISTIAN)) {
			pref -= 0.5f;
		}
		if (subject.traits.contains(R.string.traitPriest)) {
			pref -= 0.5f;
		}
		if (subject.traits.contains(Trait.SUKI)) {
			pref -= 0.5f;
		}
		return adv * rel + pref;
	}
	
	public static float defence(Actor subject, Actor defender, Man attacker) {
		float dStr = defender.getTotalStrength();
		float aStr = attacker.getTotalStrength();
		if (subject.traits.contains(Trait.TACTICIAN)) {
			dStr *= defender.getLocation().getCastleDefense(defender);
		} else {
			// Without tactics the defender is assumed four times as strong, the same flat
			// multiplier as in the two-argument retreat.
			dStr *= 4f;
		}
		// A second term, the attacker's strength compared with his resource, is added to the
		// defensive advantage.
		float adv = comp(dStr, aStr) + comp(aStr, attacker.resource);
		float rel = relation(subject, subject, defender) - relation(subject, attacker);
		float pref = 0f;
		if (subject.traits.contains(Trait.IKKI)) {
			pref += 2f;
		}
		return adv * rel + pref;
	}
	
	public static float siege(Actor subject, Man attacker, Actor defender) {
		float adv = comp(attacker.resource, attacker.getTotalStrength());
		adv += comp(power(subject, attacker), attacker.productionTotal);
		// The defender's relation counts at half weight here.
		float rel = relation(subject, attacker) - relation(subject, subject, defender) * 0.5f;
		float pref = 0f;
		if (subject.traits.contains(Trait.BUREAUCRAT)) {
			pref += 0.5f;
		}
		if (subject.traits.contains(R.string.traitAgainstArms)) {
			pref += 0.5f;
		}
		return adv * rel + pref;
	}
	
	public static float retreat(Actor subject) {
		// Here the constant comes first in the comparison, set against the subject's own morale.
		// The trait adjustments match the two-argument retreat.
		float pref = comp(1f, subject.morale);
		if (subject.traits.contains(Trait.WARRIOR)) {
			pref -= 1;
		}
		if (subject.traits.contains(R.string.traitHachiman) || subject.traits.contains(R.string.traitBishamon)) {
			pref -= 0.5f;
		}
		if (subject.traits.contains(Trait.SUKI)) {
			pref += 0.5f;
		}
		return pref;
	}
	
	public static float inundation(Actor subject, Man commander) {
		System.out.println("AImilitary.inundate: must implement");
		return 0f;
	}
}
