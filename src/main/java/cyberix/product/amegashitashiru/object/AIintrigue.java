/*
 * Scores intrigue for a subject: whether a lord should have a target killed, and whether the
 * subject backs an agent plotting against a target. The assassination score mixes personal dislike
 * with what the subject and the lord would inherit. Weighted by the chance of failure, it also
 * counts the cost of war with the target and a prestige term.
 */
package cyberix.product.amegashitashiru.object;

import cyberix.product.amegashitashiru.R;

public final class AIintrigue extends AI {
	
	public static float assassination(Actor subject, Man lord, Man target, Man assassin) {
		float pref = 0f;
		// Dislike becomes a positive start, and the trait multipliers apply only to that positive
		// part. For example, relation -0.4 gives 0.4, a schemer doubles it to 0.8, and a warrior
		// halves it back to 0.4.
		pref -= relation(subject, target);
		if (pref > 0f) {
			if (subject.traits.contains(Trait.SCHEMER)) {
				pref *= 2f;
			}
			if (subject.traits.contains(R.string.traitNinja)) {
				pref *= 2f;
			}
			if (subject.traits.contains(Trait.WARRIOR)) {
				pref *= 0.5f;
			}
			if (subject.traits.contains(Trait.CONFUSCIAN)) {
				pref *= 0.5f;
			}
			if (subject.traits.contains(Trait.CHRISTIAN)) {
				pref *= 0.5f;
			}
			if (subject.traits.contains(R.string.traitPriest)) {
				pref *= 0.5f;
			}
		}		
		// With no assassin given, the lord's own chance is used. Inheritance gains below are
		// weighted by chance, war and prestige terms by 1 - chance.
		float chance = Logic.assassination(assassin == null ? lord : assassin, target);
		if (subject instanceof Man) {
			pref += assassination((Man) subject, target) * chance;
		}
		if (subject != lord) {
			pref += assassination(lord, target) * relation(subject, lord) * chance;
		}
		// War is weighed only against a target who holds provinces.
		if (!target.provinces.isEmpty()) {
			pref += AIpolitics.war(subject, lord, target) * (1f - chance);
		}
		pref -= eval(target.prestige, lord.prestige) * (1f - chance);
		return pref;
	}
	
	// gain for the agent if the target dies: direct succession, or a kinsman clearing the way to the liege's succession
	private static float assassination(Man agent, Man target) {
		if (target.successor == agent || target.successorPresumptive == agent) {
			return 0.25f * (eval(target.productionTotal, agent.productionTotal) + eval(target.prestige, agent.prestige));
		} else if (agent.liege != null && agent.liege == target.liege && (agent.liege.successor == target || agent.liege.successorPresumptive == target)) {
			// Only a brother, son or nephew of the shared liege gains; any other relation falls
			// through to zero.
			switch (agent.getRelationTo(agent.liege)) {
			case R.string.elderBrother:
			case R.string.youngerBrother:
			case R.string.son:
			case R.string.nephew:
				return 0.25f * (eval(agent.liege.productionTotal, agent.productionTotal) + eval(agent.liege.prestige, agent.prestige));
			}
		}
		return 0f;
	}
	
	public static float plot(Actor subject, Man agent, Man target) {
		float utilA = 0f;
		float utilT = 0f;
		float pref = 0f;
		utilA += eval(target.productionTotal, agent.productionTotal);
		utilA += eval(target.prestige, agent.prestige);
		utilT -= eval(target.productionTotal, agent.productionTotal);
		utilT -= eval(target.prestige, agent.prestige);
		if (target.traits.contains(Trait.WARRIOR) && !agent.traits.contains(Trait.WARRIOR)) {
			utilT -= 0.5f;
		}
		if (target.traits.contains(Trait.TACTICIAN) && !agent.traits.contains(Trait.TACTICIAN)) {
			utilT -= 0.5f;
		}
		if (target.traits.contains(Trait.CLEAR_SIGHTED) && !agent.traits.contains(Trait.CLEAR_SIGHTED)) {
			utilT -= 0.5f;
		}
		// Each missing trait lowers the preference by one, so a subject with none of the three
		// starts at -3.
		if (!subject.traits.contains(Trait.SCHEMER)) {
			pref -= 1f;
		}
		if (!subject.traits.contains(Trait.AMBITIOUS)) {
			pref -= 1f;
		}
		if (!subject.traits.contains(Trait.IKKI)) {
			pref -= 1f;
		}
		return relation(subject, agent) * utilA + relation(subject, target) * utilT + pref;
	}
}
