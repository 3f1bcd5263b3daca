/*
 * Scores how much a subject wants a lord to act on a province: move the seat there, or build a
 * bank, drainage, dungeon, extension, mine or port. Each builder adds a trait-based preference to
 * AI.relation(subject, lord) times a utility, so traits count in full even towards a disliked
 * lord. The private construct helper gives the cost-and-duration part of each building's utility.
 * Only relocation also weighs march targets, through AImilitary.
 */
package cyberix.product.amegashitashiru.object;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.process.demesne.Construct;

public final class AIdemesne extends AI {
	
	/**
	 * Scratch list reused by every relocation call; getMarchTargets fills it and the loop casts
	 * each entry to Province.
	 */
	private static final ArrayList<Object> targets = new ArrayList<Object>();
	private static final float relocationOffset = Game.getFloat(R.fraction.relocationOffset);
	private static final float relocationWeightMarch = Game.getFloat(R.fraction.relocationWeightMarch);
	
	
	public static float relocation(Actor subject, Man lord, Province dest) {
		float util = 0.0f;
		// The lord's first province is taken as the current seat, so the lord must hold at least
		// one province.
		Province loc = lord.provinces.get(0);
		util += AI.comp(dest.production(), loc.production());
		// neighbours of the destination count in favour, neighbours of the current seat against
		for (Route r : dest.routes) {
			Province p = r.end1 == dest ? r.end2 : r.end1;
			if (p.ruler != null) {
				util += AI.relation(subject, p.ruler, lord) / dest.routes.length;
			} else {
				// An unruled neighbour counts as a fixed 0.5 split over the routes: four routes
				// with four unruled neighbours add 4 × 0.125 = 0.5.
				util += 0.5f / dest.routes.length;
			}
		}
		for (Route r : loc.routes) {
			Province p = r.end1 == loc ? r.end2 : r.end1;
			if (p.ruler != null) {
				util -= AI.relation(subject, p.ruler, lord) / loc.routes.length;
			} else {
				util -= 0.5f / loc.routes.length;
			}
		}
		// Negative infinity means no target has been scored yet. If the branch is skipped or finds
		// no target, march stays there and the return adds nothing, because only a positive march
		// counts.
		float march = Float.NEGATIVE_INFINITY;
		if (subject.traits.contains(Trait.CLEAR_SIGHTED) || lord.rank == Man.GREAT_LORD) {
			// The target search and scoring sit between memorize and recover, so these two calls
			// must stay paired around them.
			Province.memorize();
			Province.Path.getMarchTargets(lord, dest, targets);
			for (Object o : targets) {
				Province p = (Province) o;
				float score;
				// A province the lord already rules is scored as relief of a siege, any other as
				// an invasion; only the best score is kept.
				if (p.ruler == lord) {
					score = AImilitary.intervention(subject, lord, p);
				} else {
					score = AImilitary.invasion(subject, lord, p);
				}
				if (score > march) {
					march = score;
				}
			}
			Province.recover();
		}
		return relocationOffset
		+ AI.relation(subject, lord) * util + (march > 0f ? relocationWeightMarch * march : 0f);
	}
	
	/**
	 * The power comparison is scaled by duration × 0.1, so a duration of 10 gives factor 1. The
	 * resource comparison is made against the whole outlay, cost × duration.
	 */
	private static float construct(Actor subject, Man lord, int cost, int duration) {
		float util = 0f;
		util += AI.comp(AI.power(subject, lord), lord.productionTotal) * duration * 0.1f;
		util += AI.comp(lord.resource, cost * duration);
		return util;
	}
	
	public static float bank(Actor subject, Man lord, Province loc) {
		float pref = 0f;
		if (subject.traits.contains(Trait.BUREAUCRAT)) {
			pref += 0.5f;
		}
		if (subject.traits.contains(Trait.CONFUSCIAN)) {
			pref += 0.5f;
		}
		// A bank passes duration 1, so its power term counts at one tenth and its cost only once.
		float util = construct(subject, lord, Construct.Bank.COST, 1);
		util += AI.eval(loc.production, lord.productionDirect);
		return pref + AI.relation(subject, lord) * util;
	}
	
	public static float drainage(Actor subject, Man lord, Province loc) {
		float pref = 0f;
		if (subject.traits.contains(Trait.BUREAUCRAT)) {
			pref += 1f;
		}
		// The drainage cost scales with the province's production and is truncated to int before
		// construct multiplies it by the duration.
		float util = construct(subject, lord, (int) (loc.production * Construct.Drainage.COST), Construct.Drainage.DURATION);
		util += AI.eval(loc.production, lord.productionDirect);
		return pref + AI.relation(subject, lord) * util;
	}
	
	public static float dungeon(Actor subject, Man lord, Province loc) {
		float pref = 0f;
		if (subject.traits.contains(Trait.TACTICIAN)) {
			pref += 0.5f;
		}
		if (subject.traits.contains(R.string.traitFortification)) {
			pref += 1f;
		}
		float util = 0f;
		// Each neighbour lowers utility, by 0.5 if unruled or by the relation to its ruler, and
		// the sum is averaged over the routes.
		for (Route r : loc.routes) {
			Province p = r.end1 == loc ? r.end2 : r.end1;
			if (p.ruler == null) {
				util -= 0.5f;
			} else {
				util -= AI.relation(subject, p.ruler, lord);
			}
		}
		util /= loc.routes.length;
		util += AI.eval(loc.production, lord.productionDirect);
		util += construct(subject, lord, Construct.Dungeon.COST, Construct.Dungeon.DURATION);
		return pref + AI.relation(subject, lord) * util;
	}
	
	public static float extension(Actor subject, Man lord, Province loc) {
		float pref = 0f;
		if (subject.traits.contains(Trait.TACTICIAN)) {
			pref += 0.5f;
		}
		if (subject.traits.contains(R.string.traitFortification)) {
			pref += 0.5f;
		}
		if (subject.traits.contains(Trait.CONFUSCIAN)) {
			pref += 0.5f;
		}
		if (subject.traits.contains(Trait.BUREAUCRAT)) {
			pref += 0.5f;
		}
		float util = 0f;
		for (Route r : loc.routes) {
			Province p = r.end1 == loc ? r.end2 : r.end1;
			if (p.ruler == null) {
				util -= 0.5f;
			} else {
				util -= AI.relation(subject, p.ruler, lord);
			}
		}
		util /= loc.routes.length;
		util += AI.eval(loc.production, lord.productionDirect);
		util += AI.eval(loc.economy, lord.resource);
		util += construct(subject, lord, Construct.Extension.COST, Construct.Extension.DURATION);
		return pref + AI.relation(subject, lord) * util;
	}
	
	public static float mine(Actor subject, Man lord, Province loc) {
		float pref = 0f;
		if (subject.traits.contains(Trait.BUREAUCRAT)) {
			pref += 1f;
		}
		float util = construct(subject, lord, Construct.Mine.COST, Construct.Mine.DURATION);
		util += AI.eval(loc.production, lord.productionDirect);
		return pref + AI.relation(subject, lord) * util;
	}
	
	public static float port(Actor subject, Man lord, Province loc) {
		float pref = 0f;
		if (subject.traits.contains(Trait.BUREAUCRAT)) {
			pref += 0.5f;
		}
		if (subject.traits.contains(Trait.GENIUS)) {
			pref += 0.5f;
		}
		if (subject.traits.contains(R.string.traitMassiveFire)) {
			pref += 0.5f;
		}
		if (subject.traits.contains(R.string.traitFortification)) {
			pref += 0.5f;
		}
		float util = construct(subject, lord, Construct.Port.COST, Construct.Port.DURATION);
		// A port weighs the province's economy against its own production, not against anything of
		// the lord's.
		util += AI.eval(loc.economy, loc.production);
		return pref + AI.relation(subject, lord) * util;
	}
}
