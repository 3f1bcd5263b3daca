/*
 * Static scoring helpers that rate how game actors regard one another and how attractive a
 * proposal or a new provincial ruler is. The three-argument relation is the hub: it takes a base
 * score from the Man-to-Man or Province-to-Man rules and then bends it by the observing subject's
 * likes, dislikes and traits. Most adjustments move the score toward +1 or -1 by a fraction of the
 * remaining gap, so stacked bonuses shrink as the score climbs. power, influence, influences,
 * proposal and rule all build on relation, with comp and eval turning pairs of raw quantities into
 * comparable ratios. The proposal offsets are read from game resources once, when the class is
 * loaded.
 */
package cyberix.product.amegashitashiru.object;

import java.util.ArrayList;
import java.util.LinkedList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.process.Action;

public abstract class AI {

	/**
	 * Read once at class load through Game.getFloat; proposal starts every score from this value.
	 */
	private static final float proposalOffset = Game.getFloat(R.fraction.proposalOffset);
	private static final float proposalOffsetWoman = Game.getFloat(R.fraction.proposalOffsetWoman);
	private static final float proposalOffsetGroup = Game.getFloat(R.fraction.proposalOffsetGroup);
	public static boolean internal;

	/**
	 * Signed relative difference in the range -1 to 1, returning 0 when both are zero so there is
	 * no division by zero; comp(30, 10) = 20 / 40 = 0.5 and comp(10, 30) = -0.5.
	 */
	static float comp(float v1, float v2) {
		return ((v1 == 0) && (v2 == 0))
		     ? 0
		     : ((v1 - v2) / (Math.abs(v1) + Math.abs(v2)));
	}

	/**
	 * Ratio of v1 to the pair's mean: eval(30, 10) = 60 / 40 = 1.5, a positive v1 against 0 scores
	 * 2, 0 against a positive v2 scores 0, and both zero gives 1. A negative v1 scores 0 unless v2
	 * is also negative, where the roles swap so eval(-3, -1) = 0.5; a negative v2 against a
	 * non-negative v1 scores 2.
	 */
	static float eval(float v1, float v2) {
		return (v1 < 0)
		     ? ((v2 < 0) ? (2 * v2 / (v1 + v2)) : 0)
		     : ((v2 < 0) ? 2 : ((v1 == 0) && (v2 == 0)) ? 1 : (2 * v1 / (v1 + v2)));
	}

	/**
	 * Scores how a1 stands toward a2 as seen by subject; the base comes from the Man-Man rule, or
	 * from the Province-Man rule on whichever side holds the province, and stays 0 for any other
	 * pairing.
	 */
	static float relation(Actor subject, Actor a1, Actor a2) {
		float r = 0;
		if (a1 instanceof Man) {
			if (a2 instanceof Man) {
				r = relation((Man) a1, (Man) a2);
			} else if (a2 instanceof Province) {
				r = relation((Province) a2, (Man) a1);
			}
		}
		if ((a1 instanceof Province) && (a2 instanceof Man)) {
			r = relation((Province) a1, (Man) a2);
		}
		// When the subject is one of the parties, its own like or dislike of the other moves the
		// score halfway toward +1 or -1, so a base of 0.2 becomes 0.6 when liked.
		if ((subject == a1) && (a2 instanceof Man)) {
			if (subject.likes((Man) a2)) {
				r += (1 - r) * 0.5f;
			} else if (subject.dislikes((Man) a2)) {
				r -= (1 + r) * 0.5f;
			}
		} else if ((subject == a2) && (a1 instanceof Man)) {
			if (subject.likes((Man) a1)) {
				r += (1 - r) * 0.5f;
			} else if (subject.dislikes((Man) a1)) {
				r -= (1 + r) * 0.5f;
			}
		} else if ((a1 instanceof Man) && (a2 instanceof Man)) {
			if (subject.likes((Man) a1)) {
				if (subject.likes((Man) a2)) {
					r += (1 - r) * 0.2f;
				} else if (subject.dislikes((Man) a2)) {
					r -= (1 + r) * 0.2f;
				}
			} else if (subject.dislikes((Man) a1)) {
				if (subject.likes((Man) a2)) {
					r -= (1 + r) * 0.2f;
				} else if (subject.dislikes((Man) a2)) {
					r += (1 - r) * 0.2f;
				}
			}
		}
		// An ambitious subject takes a tenth of the gap to 1 off the score, so 0.6 becomes 0.56.
		if (subject.traits.contains(Trait.AMBITIOUS)) {
			r -= (1 - r) * 0.1f;
		}
		// Charisma only counts when the subject is a party and the other side has the trait.
		if ((subject == a1) && a2.traits.contains(Trait.CHARISMATIC)) {
			r += (1 - r) * 0.2f;
		} else if ((subject == a2) && a1.traits.contains(Trait.CHARISMATIC)) {
			r += (1 - r) * 0.2f;
		}
		return r;
	}

	/**
	 * The observer is also the first party here, so the likes, dislikes and charisma rules apply
	 * to him directly.
	 */
	public static float relation(Actor me, Man him) {
		return relation(me, me, him);
	}

	/**
	 * Kinship sets a base, then each tie adds a share of the gap to 1 and each conflict removes a
	 * share of the gap to -1; a man toward himself scores 1 and skips every other rule.
	 */
	static float relation(Man me, Man him) {
		float r = 0.0f;
		if (me == him) {
			r = 1.0f;
		} else {
			try {
				// getRelationTo yields a string resource id naming the kin term, and the cases
				// group those terms by closeness; anyone else of the same clan gets 0.1.
				switch (me.getRelationTo(him)) {
				case R.string.father, R.string.mother, R.string.son, R.string.daughter: // between parent and child
					r += 0.6f;
					break;
				case R.string.grandfather, R.string.grandmother, R.string.grandson, R.string.granddaughter: // between grandchild and grandparent
					r += 0.4f;
					break;
				case R.string.uncle, R.string.aunt, R.string.nephew, R.string.niece: // between nephew and uncle
					r += 0.2f;
					break;
				case R.string.elderBrother, R.string.youngerBrother, R.string.elderSister, R.string.youngerSister: // between siblings
					r += 0.4f;
					break;
				case R.string.wife, R.string.husband: // between spouses
					r += 0.6f;
					break;
				case R.string.fatherInLaw, R.string.motherInLaw, R.string.brotherInLaw, R.string.sisterInLaw, R.string.sonInLaw, R.string.daughterInLaw: // between parent and new child, between siblings-in-law
					r += 0.2f;
					break;
				default:
					if (me.clanName == him.clanName) {
						// between relatives
						r += 0.1f;
					}
					break;
				}
				// Example: a son toward his father who is also his liege starts at 0.6 and rises
				// by 0.4 of the 0.4 gap to 0.76.
				if (me.liege == him) {
					// favor to a liege
					r += (1 - r) * 0.4f;
				} else if (me == him.liege) {
					// favor to vassals
					r += (1 - r) * 0.2f;
				}
				if ((me.guardian == him) || (me == him.guardian)) {
					r += (1 - r) * 0.2f;
				}
				if (me.commander == him) {
					r += (1 - r) * 0.2f;
				} else if (me == him.commander) {
					r += (1 - r) * 0.1f;
				}
				if (me.successor == him) {
					r += (1 - r) * 0.2f;
				} else if (me == him.successor) {
					r += (1 - r) * 0.4f;
				} else if (me == him.successorPresumptive) {
					r += (1 - r) * 0.1f;
				} else if (me.successorPresumptive == him) {
					r += (1 - r) * 0.2f;
				}
				// permissive and tolerable to women 
				if ((me instanceof Woman) && (him instanceof Woman)) {
					r += (1 - r) * 0.1f;
				}
				// enemies hate each other
				if (me.wars.contains(him)) {
					r -= (1 + r) * 0.8f;
				}
				// enemies of liege become enemy
				if (me.wars.contains(him.liege)) {
					r -= (1 + r) * 0.4f;
				}
				// enemies of liege dislike the liege
				if (him.wars.contains(me.liege)) {
					r -= (1 + r) * 0.6f;
				}
				// lieges at war with each other
				if ((me.liege != null) && (me.liege.wars.contains(him.liege))) {
					r -= (1 + r) * 0.4f;
				}
				ArrayList<Man> myWars = me.wars;
				int mySize = myWars.size();
				ArrayList<Man> hisWars = him.wars;
				int hisSize = hisWars.size();
				// Every enemy the two share adds a tenth of the remaining gap to 1, once per
				// matching pair of list entries.
				for (int i = 0; i < mySize; i++) {
					Man myEnemy = myWars.get(i);
					for (int j = 0; j < hisSize; j++) {
						if (myEnemy == hisWars.get(j)) {
							// enemies of enemies become friends
							r += (1 - r) * 0.1f;
						}
					}
				}
				// This step and the province and opposed-belief cuts below subtract a fraction of
				// the gap to 1 rather than to -1, so the cut shrinks as the score nears 1.
				if (me.traits.contains(R.string.traitOnPacification)) {
					for (int i = 0; i < hisSize; i++) {
						if (hisWars.get(i).liege == me) {
							// at war with my vassals
							r -= (1 - r) * 0.4f;
						}
					}
				}
				// conflicts of interest
				if (hisSize > 2) {
					r -= (1 + r) * 0.1f;
					if (hisSize > 4) {
						r -= (1 + r) * 0.1f;
					}
				}
				// Each province one side holds that belongs to the other's clan lowers the score,
				// but only when the two are of different clans.
				ArrayList<Province> myProvs = me.provinces;
				mySize  = myProvs.size();
				for (int i = 0; i < mySize; i++) {
					Province p = myProvs.get(i);
					if ((p.clan == him.clanName) && (me.clanName != him.clanName)) {
						r -= (1 - r) * 0.2f;
					}
				}
				ArrayList<Province> hisProvs = him.provinces;
				hisSize  = hisProvs.size();
				for (int i = 0; i < hisSize; i++) {
					Province p = hisProvs.get(i);
					if ((p.clan == me.clanName) && (me.clanName != him.clanName)) {
						r -= (1 - r) * 0.2f;
					}
				}
				// regard heroes
				if (him.traits.contains(Trait.EMPEROR)) {
					r += (1 - r) * 0.4f;
				} else if (him.traits.contains(Trait.SHOGUN)) {
					r += (1 - r) * 0.2f;
				} else if (him.traits.contains(Trait.KAMPAKU)) {
					r += (1 - r) * 0.2f;
				}
				// Bishamon
				if ((me.traits.contains(R.string.traitBishamon) && (him.traits.contains(R.string.traitBishamon)))) {
					r += (1 - r) * 0.1f;
				}
				// Catholic
				if ((me.traits.contains(Trait.CHRISTIAN)) && (him.traits.contains(Trait.CHRISTIAN))) {
					r += (1 - r) * 0.4f;
				}
				// Confucianism
				if ((me.traits.contains(Trait.CONFUSCIAN)) && (him.traits.contains(Trait.CONFUSCIAN))) {
					r += (1 - r) * 0.1f;
				}
				// Dueling
				if ((me.traits.contains(Trait.DUELIST)) && (him.traits.contains(Trait.DUELIST))) {
					r += (1 - r) * 0.1f;
				}
				// Hachiman
				if ((me.traits.contains(R.string.traitHachiman) && (him.traits.contains(R.string.traitHachiman)))) {
					r += (1 - r) * 0.1f;
				}
				// Ikki
				if ((me.traits.contains(Trait.IKKI)) && (him.traits.contains(Trait.IKKI))) {
					r += (1 - r) * 0.2f;
				}
				// Ikkoshu
				if ((me.traits.contains(Trait.IKKOSHU)) && (him.traits.contains(Trait.IKKOSHU))) {
					r += (1 - r) * 0.4f;
				}
				// Kabuki
				if ((me.traits.contains(R.string.traitKabuki)) && (him.traits.contains(R.string.traitKabuki))) {
					r += (1 - r) * 0.2f;
				}
				// Legitimist
				if ((me.traits.contains(Trait.LEGITIMIST)) && (him.traits.contains(Trait.LEGITIMIST))) {
					r += (1 - r) * 0.1f;
				}
				// Monk
				if ((me.traits.contains(R.string.traitMonk)) && (him.traits.contains(R.string.traitMonk))) {
					r += (1 - r) * 0.1f;
				}
				// Noble
				if ((me.traits.contains(R.string.traitNoble)) && (him.traits.contains(R.string.traitNoble))) {
					r += (1 - r) * 0.2f;
				}
				// Notable
				if ((me.traits.contains(R.string.traitNotable)) && (him.traits.contains(R.string.traitNotable))) {
					r += (1 - r) * 0.1f;
				}
				// Priest
				if ((me.traits.contains(R.string.traitPriest)) && (him.traits.contains(R.string.traitPriest))) {
					r += (1 - r) * 0.2f;
				}
				// Shinto
				if ((me.traits.contains(R.string.traitShinto)) && (him.traits.contains(R.string.traitShinto))) {
					r += (1 - r) * 0.2f;
				}
				// Suki
				if ((me.traits.contains(Trait.SUKI)) && (him.traits.contains(Trait.SUKI))) {
					r += (1 - r) * 0.2f;
				}
				// Confucianism dislikes Kabuki
				if ((me.traits.contains(Trait.CONFUSCIAN)) && (him.traits.contains(R.string.traitKabuki))) {
					r -= (1 - r) * 0.1f;
				} else if ((me.traits.contains(R.string.traitKabuki)) && (him.traits.contains(Trait.CONFUSCIAN))) {
					r -= (1 - r) * 0.1f;
				}
				// Ambitious dislikes Legitimist
				if ((me.traits.contains(Trait.AMBITIOUS)) && (him.traits.contains(Trait.LEGITIMIST))) {
					r -= (1 - r) * 0.1f;
				} else if ((me.traits.contains(Trait.LEGITIMIST)) && (him.traits.contains(Trait.AMBITIOUS))) {
					r -= (1 - r) * 0.1f;
				}
				// Anti-catholic
				if ((me.traits.contains(R.string.traitAgainstChristianism))
					&& (him.traits.contains(Trait.CHRISTIAN))) {
					// The cut doubles to 0.4 when the target is the observer's own vassal, or in
					// the mirrored case the observer's liege.
					r -= (((him.liege == me) ? 0.4f : 0.2f) * (1 - r));
				} else if ((me.traits.contains(Trait.CHRISTIAN))
					&& (him.traits.contains(R.string.traitAgainstChristianism))) {
					r -= (((me.liege == him) ? 0.4f : 0.2f) * (1 - r));
				}
				// Anti-Ikkoshu
				if ((me.traits.contains(R.string.traitAgainstIkkoshu))
					&& (him.traits.contains(Trait.IKKOSHU))) {
					r -= (((him.liege == me) ? 0.4f : 0.2f) * (1 - r));
				} else if ((me.traits.contains(Trait.IKKOSHU))
					&& (him.traits.contains(R.string.traitAgainstIkkoshu))) {
					r -= ((me.liege == him) ? 0.4f : 0.2f) * (1 - r);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Game.save("AI.relation(" + me.id + ", " + him.id + ")");
			} catch (Error e) {
				e.printStackTrace();
				Game.save("AI.relation(" + me.id + ", " + him.id + ")");
			}
		}
		return r;
	}

	/**
	 * Scores how province p regards man m, starting from 0.2 if he rules it.
	 */
	static float relation(Province p, Man m) {
		float r = 0.0f;
		if (p.ruler == m) {
			r += 0.2f;
		}
		// besieged by him
		if (p.besieger == m) {
			r -= (1 + r) * 0.4f;
		}
		// regard relatives
		if (p.clan == m.clanName) {
			// Clan, shugo and kokushi ties add a tenth of 1 + r, so a ruling clansman goes from
			// 0.2 to 0.32.
			r += (1 + r) * 0.1f;
		}
		// relation to governors
		if (Province.shugos.get(p.provinceName) == m) {
			r += (1 + r) * 0.1f;
		}
		if (Province.kokushis.get(p.provinceName) == m) {
			r += (1 + r) * 0.1f;
		}
		// trait
		// Christian
		if (p.traits.contains(Trait.CHRISTIAN)) {
			if (m.traits.contains(Trait.CHRISTIAN)) {
				r += (1 - r) * 0.4f;
			}
			if (m.traits.contains(R.string.traitAgainstChristianism)) {
				// Hostility from the ruler himself counts double.
				r -= (1 + r) * ((p.ruler == m) ? 0.4f : 0.2f);
			}
		}
		// Ikki
		if (p.traits.contains(Trait.IKKI)) {
			if (m.traits.contains(R.string.traitAgainstArms)) {
				r -= (1 + r) * ((p.ruler == m) ? 0.2f : 0.1f);
			}
			if (m.traits.contains(R.string.traitAgainstGuild)) {
				r -= (1 + r) * ((p.ruler == m) ? 0.2f : 0.1f);
			}
		}
		// Ikkoshu
		if (p.traits.contains(Trait.IKKOSHU)) {
			if (m.traits.contains(Trait.IKKOSHU)) {
				r += (1 - r) * 0.4f;
			}
			if (m.traits.contains(R.string.traitAgainstIkkoshu)) {
				r -= (1 + r) * ((p.ruler == m) ? 0.4f : 0.2f);
			}
		}
		// ForeignTrade
		if (p.traits.contains(R.string.traitPort)
			&& m.traits.contains(R.string.traitAgainstForeignTrade)) {
			// A man opposed to foreign trade scores higher for holding the port himself, while a
			// port held by someone under him lowers the score.
			if (p.ruler == m) {
				r += (1 - r) * 0.2f;
			} else if ((p.ruler != null) && (p.ruler.isUnder(m))) {
				r -= (1 - r) * 0.2f;
			}
		}
		// Pottery
		if (p.traits.contains(R.string.traitPottery) && m.traits.contains(Trait.SUKI)) {
			r += (1 - r) * 0.1f;
		}
		// Silk
		if (p.traits.contains(R.string.traitSilk) && m.traits.contains(R.string.traitKabuki)) {
			r += (1 - r) * 0.1f;
		}
		// Swordsmith
		if (p.traits.contains(R.string.traitSwordsmith) && m.traits.contains(Trait.DUELIST)) {
			r += (1 - r) * 0.1f;
		}
		return r;
	}

	/**
	 * Strength of m's bloc: productionDirect times morale divided by the square root of the
	 * province count (1 when he has none), so 100 production at morale 1 over 4 provinces gives
	 * 50. Each adjacent lord's strength is added weighted by how subject sees that lord's relation
	 * to m, so hostile neighbours subtract.
	 */
	static float power(Actor subject, Man m) {
		float power = (float) ((m.productionDirect * m.getMorale()) / (m.provinces.isEmpty() ? 1 : Math.sqrt(m.provinces.size())));
		ArrayList<Man> lords = m.adjacentLords;
		int size = lords.size();
		for (int i = 0; i < size; i++) {
			Man l = lords.get(i);
			power = (float) ((relation(subject, l, m) * l.productionDirect * l.getMorale()) / (l.provinces.isEmpty() ? 1 : Math.sqrt(l.provinces.size())) + power);
		}
		return power;
	}

	public static float random(Actor subject) {
		// Difference of two uniform draws, so the noise falls between -1 and 1 and clusters near
		// 0.
		float r = Game.random.nextFloat() - Game.random.nextFloat();
		// Schemer
		if (subject.traits.contains(Trait.SCHEMER)) {
			// subject like to make machinations
			// ordinal AI can't predict plots of schemer 
			r *= 0.8f;
		}
		// Bureaucrat
		if (subject.traits.contains(Trait.BUREAUCRAT)) {
			// ordinal AI can't accord
			r *= 0.8f;
		}
		// ClearSighted
		if (subject.traits.contains(Trait.CLEAR_SIGHTED)) {
			// ordinal AI can't trick
			r *= 0.5f;
		}
		// Genius
		if (subject.traits.contains(Trait.GENIUS)) {
			// gem is built from pebble, appears out of common event
			r *= 0.5f;
		}
		// The trait factors compound, so a subject with all four keeps 0.8 × 0.8 × 0.5 × 0.5 =
		// 0.16 of the noise.
		return r;
	}

	/**
	 * Halves the relation and adds 0.5, then a prestige edge pulls the result toward 1 and a
	 * deficit scales it toward 0. Example: relation 0.4 gives 0.7; comp(300, 100) = 0.5 lifts it
	 * to 0.85, while comp(100, 300) = -0.5 drops it to 0.35.
	 */
	public static float influence(Actor subject, Man source, Man target) {
		// 0.0 - 0.5 - 1.0
		float base = relation(subject, source, target) * 0.5f + 0.5f;
		// target is influenced prestigious source
		float prestige = comp(source.prestige, target.prestige);
		if (prestige > 0) {
			base += (1 - base) * prestige;
		} else {
			base += base * prestige;
		}
		return base;
	}

	/**
	 * Sums the influence of every pending proposal in the target's acts that matches action a and
	 * its three arguments; a target that is not a Man gets 0.
	 */
	public static float influences(Actor target, Action a, Object o0, Object o1, Object o2) {
		float influences = 0;
		if (target instanceof Man) {
			LinkedList<Act> acts = ((Man) target).acts;
			int size = acts.size();
			for (int i = 0; i < size; i++) {
				// Each act is polled and re-added at the tail, so after size turns the queue is
				// back in its original order.
				Act act = acts.poll();
				if ((act instanceof Act.Proposal) && act.equals(a, o0, o1, o2)) {
					influences += influence(target, act.proposer, (Man) target);
				}
				acts.add(act);
			}
		}
		return influences;
	}

	/**
	 * Total pull of all sources on the target as the target sees it; an empty list gives 0.
	 */
	public static float influences(Man target, ArrayList<Man> sources) {
		float influences = 0.0f;
		int size = sources.size();
		for (int i = 0; i < size; i++) {
			influences += influence(target, sources.get(i), target);
		}
		return influences;
	}

	/**
	 * Starts from the base offset, adds how the subject sees his own sway over his liege, and adds
	 * the woman or group offset when one applies.
	 */
	public static float proposal(Man subject) {
		float pref  = proposalOffset;
		pref += influence(subject, subject, subject.liege);
		if (subject instanceof Woman) {
			pref += proposalOffsetWoman;
		} else if (subject instanceof Group) {
			pref += proposalOffsetGroup;
		}
		return pref;
	}

	/**
	 * Evaluate which ruler whom you obey will be fit for a province whom you control 
	 * 
	 * @param subject who sees province
	 * @param ruler prospective ruler
	 * @param province which is new ruler's domain
	 * @return preferability
	 */
	public static float rule(Actor subject, Man ruler, Province province) {
		// A candidate who already holds the province is compared with no rival, so every ex-ruler
		// term below is skipped.
		Man exRuler = (province.ruler == ruler) ? null : province.ruler;
		float utilityR = 0, utilityEx = 0;
		float legitimacy = 0;
		int prod = province.production();
		// eval rates the province's production against the ruler's own, so 30 against 10 scores
		// 1.5.
		utilityR += eval(prod, ruler.productionDirect);
		if (exRuler != null) {
			utilityEx += eval(prod, exRuler.productionDirect);
		}
		for (Route r : province.routes) {
			// Each route's far end is a neighbour; its ruler's relation to the candidate counts,
			// and an unruled neighbour adds a flat 0.5 to both sides.
			Province p = (r.end1 == province) ? r.end2 : r.end1;
			if (p.ruler != null) {
				utilityR += relation(p.ruler, ruler);
				if (exRuler != null) {
					utilityEx += relation(p.ruler, exRuler);
				}
			} else {
				// unprotected provinces
				utilityR += 0.5f;
				if (exRuler != null) {
					utilityEx += 0.5f;
				}
			}
		}
		// This turns each side's summed score into a per-route average, so the candidate and the
		// ex-ruler are scored on the same scale.
		utilityR /= province.routes.length;
		utilityEx /= province.routes.length;
		// legitimacy or power balance
		if ((province.clan == ruler.clanName)
			&& ((exRuler == null) || (ruler == exRuler) || (exRuler.clanName != province.clan))) {
			legitimacy += 1;
		}
		// legitimacy of emperor and shogun
		Man kokushi = Province.kokushis.get(province.provinceName);
		if ((kokushi == ruler) && ((exRuler == null) || (exRuler.liege != ruler)) && (Trait.holder(Trait.EMPEROR) != null)) {
			legitimacy += Trait.holder(Trait.EMPEROR).prestige * 0.001f;
		} else if (((kokushi == exRuler) || (ruler.liege != kokushi)) && (Trait.holder(Trait.EMPEROR) != null)) {
			legitimacy -= Trait.holder(Trait.EMPEROR).prestige * 0.001f;
		}
		// Same rule with the shugo and the shogun's prestige.
		Man shugo = Province.shugos.get(province.provinceName);
		if ((shugo == ruler) &&  ((exRuler == null) || (exRuler.liege != ruler)) && (Trait.holder(Trait.SHOGUN) != null)) {
			legitimacy += Trait.holder(Trait.SHOGUN).prestige * 0.001f;
		} else if (((shugo == exRuler) || (ruler.liege != shugo)) && (Trait.holder(Trait.SHOGUN) != null)) {
			legitimacy -= Trait.holder(Trait.SHOGUN).prestige * 0.001f;
		}
		float pref = 0;
		// Each side's utility is weighted by the subject's relation to that man, and both terms
		// are added.
		pref += relation(subject, ruler) * utilityR;
		if (exRuler != null) {
			pref += relation(subject, exRuler) * utilityEx;
		}
		// legitimacy
		if (subject.traits.contains(Trait.LEGITIMIST)) {
			legitimacy *= 2;
		}
		if (subject.traits.contains(Trait.AMBITIOUS)) {
			legitimacy *= 0.5f;
		}
		pref += legitimacy;
		return pref;
	}
}
