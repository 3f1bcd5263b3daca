/*
 * Scores how strongly an actor (the subject) favours clan decisions: recruiting, moving fiefs from
 * a vassal to a liege, reassigning a commander's staff, choosing an heir, appointing a guardian,
 * and several laws. Each method is static and returns a float, where higher means more in favour.
 * The terms come from inherited helpers (relation, power, comp, eval) and the internal flag, which
 * switches off military and urgency terms. enfeoffment and organization change live game state for
 * a trial, measure power, and then restore it from static scratch collections, so each call must
 * finish before another one starts.
 */
package cyberix.product.amegashitashiru.object;

import java.util.ArrayList;
import java.util.HashMap;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.process.clan.Recruit;

/**
 * Holds only static scoring methods and their scratch state; no instance is needed.
 */
public final class AIclan extends AI {
	
	/**
	 * A Man of the recruiting clan starts at +1. A Man outside the clan who already serves the
	 * lord starts at -1. Any other actor starts at 0. Because the else binds to the inner if, the
	 * -1 applies only to men outside the clan.
	 */
	public static float recruit(Actor subject, Man lord, Recruit.Clan clan) {
		float pref = 0;
		if (subject instanceof Man)
			if (((Man)subject).clanName == clan.clan)
				pref +=  1;
			else if (((Man)subject).liege == lord)
				pref += -1; 
		float courtierSize = 0;
		ArrayList<Man> court = lord.court;
		int size = court.size();
		for(int i = 0; i < size; ++i) {
			Man c = court.get(i);
			// Counts only exact Man instances of courtier rank, so instances of any subclass are
			// not counted.
			if (c.rank == Man.COURTIER && c.getClass() == Man.class)
				++ courtierSize;
		}
		// The lord's province count and courtier count are combined with eval and weighted by how
		// the subject relates to the lord.
		pref += relation(subject, lord) * eval(lord.provinces.size(), courtierSize);
		return pref;
	}
	
	// preference toward the enfeoffment of 'fiefs' from 'vassal' to 'liege'
	private static ArrayList<Province> provincesLiege = new ArrayList<Province>();
	/**
	 * These lists are shared across calls and hold copies of both province lists for the restore
	 * step; a nested or parallel call would overwrite them.
	 */
	private static ArrayList<Province> provincesVassal = new ArrayList<Province>();
	/**
	 * Tries the transfer on the real objects, measures both parties' power, rolls the change back,
	 * and then adds terms for legitimacy, confiscation risk and war.
	 */
	public static float enfeoffment(Actor subject, Man liege, Man vassal, ArrayList<Province> fiefs) {
		// record fiefs temporarily
		ArrayList<Province> provincesLiege = AIclan.provincesLiege;
		ArrayList<Province> provincesVassal = AIclan.provincesVassal;
		// The copies must be taken before the lists are changed below, because the restore at the
		// end rebuilds both lists from them.
		provincesLiege.clear();
		provincesLiege.addAll(liege.provinces); 
		provincesVassal.clear();
		provincesVassal.addAll(vassal.provinces); 
		// evaluate prospect of enfeoffment
		int size;
		float utilLiege = 0;
		float utilVassal = 0;
		float legit = 0;
		float pref = 0;
		float powLiege;
		float powVassal;
		// Power before the change is the baseline that comp compares against after the trial.
		powLiege = power(subject, liege);
		powVassal = power(subject, vassal);
		// Example: liege {A,B}, vassal {C,D}, fiefs {D}. The liege becomes {A,B,C,D} minus {D},
		// which is {A,B,C}, and the vassal becomes {D}. A fief the liege already held is removed
		// from the liege as well.
		liege.provinces.addAll(vassal.provinces); 
		liege.provinces.removeAll(fiefs);				// 'liege' takes all of 'vassal' except 'fiefs'
		vassal.provinces.clear();							// rebuild 'vassal' with 'fiefs'
		vassal.provinces.addAll(fiefs);
		// Each province's ruler field is reset to match its new owner while power is measured.
		size = liege.provinces.size();
		for(int i = 0; i < size; ++i)
			liege.provinces.get(i).ruler = liege;
		size = vassal.provinces.size();
		for(int i = 0; i < size; ++i)
			vassal.provinces.get(i).ruler = vassal;
		// compare power after the enfeoffment with the current one
		utilLiege += comp(power(subject, liege), powLiege);
		utilVassal += comp(power(subject, vassal), powVassal);
		// return to original situation
		liege.provinces.clear();
		liege.provinces.addAll(provincesLiege);
		size = provincesLiege.size();
		for(int i = 0; i < size; ++i)
			provincesLiege.get(i).ruler = liege;
		vassal.provinces.clear();
		vassal.provinces.addAll(provincesVassal);
		size = provincesVassal.size();
		for(int i = 0; i < size; ++i)
			provincesVassal.get(i).ruler = vassal;
		// evaluate motives
		boolean confiscate = false;
		// The copy is used here because it still holds the vassal's pre-trial provinces.
		size = provincesVassal.size();
		for(int i = 0; i < size; ++i) {
			Province p = provincesVassal.get(i);
			if (!fiefs.contains(p)) {		// to be confiscated
				// Taking a province whose clan is the vassal's, and not the liege's, costs 1
				// legitimacy. Every kept province of the vassal's clan adds 1.
				if (p.clan == vassal.clanName && p.clan != liege.clanName) {
					legit += -1;				
				}
				if (subject == liege)
					confiscate = true;
			} else {								// remaining with 'vassal'
				if (p.clan == vassal.clanName)
					legit += 1;				
			}
		}
		// confiscate immunity
		if (confiscate) {
			// When the subject is the liege and something is taken, chance weighs the liege's gain
			// against the risk of war. Example: if both comp terms are 0, then chance = (2+0)*.25
			// = .5, so half the liege's gain remains and half of the war preference is added.
			float chance = comp(utilVassal, utilLiege) + comp(liege.prestige, vassal.prestige);
			chance = (2 + chance) * .25f;
			utilLiege *= chance;
			pref += AIpolitics.war(subject, vassal, liege) * (1 - chance);
		}
		// the vassal side weighs a war against the liege
		if (subject == vassal || (subject instanceof Man && ((Man)subject).liege == vassal))
			pref -= AIpolitics.war(subject, vassal, liege);
		// collect all and multiply subject's utilities
		pref = pref + legit + relation(subject, liege) * utilLiege + relation(subject, vassal) * utilVassal;
		return pref;
	}
	
	/**
	 * Maps each courtier to the commander it had before the trial, so the restore loop can put it
	 * back; it is shared across calls.
	 */
	private static HashMap<Man, Man> commanders = new HashMap<Man, Man>(); 
	/**
	 * Moves staff members under the commander for a trial, compares each party's power before and
	 * after, restores the court, and weights both changes by relation.
	 */
	public static float organization(Actor subject, Man liege, Man commander, ArrayList<Man> staffs) {
		// record temporarily
		float powL = power(subject, liege);
		float powC = power(subject, commander);				
		commanders.clear();
		// evaluate the change of power
		float utilL;
		float utilC;
		ArrayList<Man> court = liege.court;
		int size = court.size();
		for(int i = 0; i < size; ++i) {
			Man m = court.get(i);
			// The old commander is saved before any reassignment.
			commanders.put(m, m.commander);
			// A member who leaves the commander's staff goes to the liege. If the commander is the
			// liege, that member gets no commander (null).
			if (m.commander == commander && !staffs.contains(m))		// obsolete; exclude
				m.commander = commander == liege ? null : liege;
			else if (staffs.contains(m))										// new appointee; include
				m.commander = commander;
		}
		utilL = comp(power(subject, liege), powL);
		utilC = comp(power(subject, commander), powC);
		// return to the original
		for(int i = 0; i < size; ++i) {
			Man m = court.get(i);
			m.commander = commanders.get(m);
		}
		return relation(subject, liege) * utilL + relation(subject, commander) * utilC;
	}
	
	/**
	 * A null object picks the best-scoring candidate; an empty candidate list yields negative
	 * infinity. An Integer scores 0, a Man is scored directly, and any other object prints a stack
	 * trace and scores negative infinity.
	 */
	public static float succession(Actor subject, Man inheritee, Object object) {
		float pref = 0;
		if (object == null) {
			// The candidates are collected into the shared static list, which is reused on every
			// call.
			ArrayList<Object> candidates = inheritee.getAppointSuccessorTargets(AIclan.candidates);
			int size = candidates.size();
			float p; pref = Float.NEGATIVE_INFINITY;
			for(int i = 0; i < size; ++i)
				if ((p = succession(subject, inheritee, (Man)candidates.get(i))) > pref)
					pref = p;
		} else if (object instanceof Integer) {
			pref = 0; 
		} else if (object instanceof Man) {
			// The cast makes Java select the Man overload instead of calling this method again.
			pref = succession(subject, inheritee, (Man)object);
		} else {
			System.out.println("AIclan.succession: invalid object = " + object);
			for(StackTraceElement ste : Thread.currentThread().getStackTrace())
				System.out.println(ste.toString());
			pref = Float.NEGATIVE_INFINITY;
		}
		return pref;
	}
	private static final ArrayList<Object> candidates = new ArrayList<Object>();
	/**
	 * Sums five terms: legitimacy by kinship and designation, virtue by age and traits compared
	 * with the inheritee, relative prestige, urgency from the inheritee's state, and the subject's
	 * personal relations.
	 */
	public static float succession(Actor subject, Man inheritee, Man successor) {
		float legit = 0;
		float power = 0;
		float urgency = 0;
		float pref = 0;
		int rel;
		// subject of succession is ----------------------------------------------------------------
		rel = successor.getRelationTo(inheritee);
		// A relation of 0 adds no legitimacy. Any other relation not listed adds .2.
		switch(rel) {
		case R.string.son         : legit += .8f; 				break;
		case R.string.grandson    : legit += .6f;				break;
		case R.string.elderBrother: legit += .4f;				break;
		case R.string.youngerBrother: legit += .4f;				break;
		case R.string.sonInLaw	 : legit += .4f;				break;
		case 0							: 									break;
		default								: legit += .2f;				break;
		}
		// Each designation closes half of the remaining gap to 1. Example: a son starts at .8,
		// goes to .9 as presumptive successor, and to .95 if also named successor; a Confuscian
		// subject then doubles this to 1.9.
		if (inheritee.successorPresumptive == successor)
			legit += (1-legit) * .5f;
		if (inheritee.successor == successor)
			legit += (1-legit) * .5f;
		if (subject.traits.contains(Trait.CONFUSCIAN))
			legit *= 2;
		if (subject.traits.contains(Trait.AMBITIOUS))
			legit *= .5f;
		// has high virtue and capability / healthy --------------------------------------------------
		float virtue = comp(Math.abs(inheritee.age() - 40), Math.abs(successor.age() - 40));	// select mature persons
		// A trait counts only when the successor has it and the inheritee lacks it. A blind
		// successor with a sighted inheritee loses a full 1.
		if (successor.traits.contains(Trait.FIT) && !inheritee.traits.contains(Trait.FIT)) 			virtue += .2f;
		if (successor.traits.contains(Trait.WARRIOR) && !inheritee.traits.contains(Trait.WARRIOR)) 		virtue += .2f;
		if (successor.traits.contains(Trait.TACTICIAN) && !inheritee.traits.contains(Trait.TACTICIAN))	virtue += .2f;
		if (successor.traits.contains(Trait.CLEAR_SIGHTED) && !inheritee.traits.contains(Trait.CLEAR_SIGHTED))	virtue += .2f;
		if (successor.traits.contains(Trait.BUREAUCRAT) && !inheritee.traits.contains(Trait.BUREAUCRAT)) 		virtue += .1f;
		if (successor.traits.contains(Trait.DUELIST) && !inheritee.traits.contains(Trait.DUELIST)) 			virtue += .1f;
		if (successor.traits.contains(Trait.UNFIT) && !inheritee.traits.contains(Trait.UNFIT)) 			virtue -= .2f;
		if (successor.traits.contains(Trait.ONE_ARMED) && !inheritee.traits.contains(Trait.ONE_ARMED))	virtue -= .2f;
		if (successor.traits.contains(Trait.ONE_LEGGED) && !inheritee.traits.contains(Trait.ONE_LEGGED))	virtue -= .2f;
		if (successor.traits.contains(Trait.ONE_EYED) && !inheritee.traits.contains(Trait.ONE_EYED))	virtue -= .2f;
		if (successor.traits.contains(Trait.BLIND) && !inheritee.traits.contains(Trait.BLIND)) 			virtue -= 1f;
		if (subject.traits.contains(Trait.CONFUSCIAN))
			virtue *= .5f;
		if (subject.traits.contains(Trait.AMBITIOUS))
			virtue *= 2;
		// have sufficient power / no crisis ----------------------------------------------------------
		power += comp(successor.prestige, inheritee.prestige);
		// Urgency is skipped when the internal flag is set. A dead inheritee adds 2.
		if (!internal) {
			if (!inheritee.isAlive()) urgency += 2;		// inheritee died
			if (inheritee.traits.contains(Trait.CRITICAL)) 	urgency += 1;		// inheritee has been severely injured
			if (inheritee.traits.contains(Trait.SICK)) 			urgency += .5f;		// inheritee has been diseased
			if (inheritee.traits.contains(Trait.WOUNDED)) 		urgency += .5f;		// inheritee has been wounded
		}		
		// toward 'subject' -----------------------------------------------------------------------
		pref += relation(subject, successor);	
		// For a living inheritee, the subject's attachment to them counts against a change. After
		// death, .25 is added for each unit of time since the death.
		if (inheritee.isAlive())
			pref -= relation(subject, inheritee);
		else
			pref += .25f * (cyberix.product.amegashitashiru.process.Process.time() - inheritee.death);		// grows with the time since death
		// collect all and multiply subject's utilities -------------------------------------------
		if (subject.traits.contains(Trait.AMBITIOUS)) {
			pref *= 2;
		}
		return legit + virtue + power + urgency + pref;
	}

// -------------------------------------------------------------------------------------------------
	public static float guardian(Actor subject, Man guardian, Man child) {
		// Without a father, utilG stays 0. It is doubled when the child is the father's
		// presumptive successor.
		float utilG = 0, utilC = 0, pref = 0;
		// candidate's quality toward child's ------------------------------------------
		Man father = child.father;
		if (father != null) {
			utilG += eval(father.prestige, guardian.prestige);
			if (father.successorPresumptive == child)
				utilG *= 2;
		}
		// Each of these four traits in the guardian adds .5, or 1 when the subject shares the
		// trait.
		if (guardian.traits.contains(Trait.WARRIOR)) 	utilC += .5f * (subject.traits.contains(Trait.WARRIOR) ? 2 : 1);
		if (guardian.traits.contains(Trait.DUELIST)) 		utilC += .5f * (subject.traits.contains(Trait.DUELIST) ? 2 : 1);
		if (guardian.traits.contains(Trait.TACTICIAN)) 	utilC += .5f * (subject.traits.contains(Trait.TACTICIAN) ? 2 : 1);
		if (guardian.traits.contains(Trait.BUREAUCRAT)) 	utilC += .5f * (subject.traits.contains(Trait.BUREAUCRAT) ? 2 : 1);
		// toward 'subject' ---------------------------------------------------------------------
		pref += relation(subject, guardian) * utilG;
		pref += relation(subject, child) * utilC;
		return pref;
	}

// -------------------------------------------------------------------------------------------------
	public static float abolition(Actor subject, Man legis) {
		// The base is -.5. Legitimist makes it -1, genius halves it, and both together give -.5.
		// Scaling by relation+1 turns a relation of -1 into 0.
		float pref = -.5f;
		if (subject.traits.contains(Trait.LEGITIMIST))
			pref *= 2;
		if (subject.traits.contains(Trait.GENIUS))
			pref *= .5f;
		pref *= relation(subject, legis) + 1;
		return pref;
			
	}

// -------------------------------------------------------------------------------------------------
	public static float lawAgainstReligion(Actor subject, Man legis, int religion, int law) {
		// religion and law are trait ids. Holding the religion costs 1 and already holding the law
		// adds .5. The total is doubled when the subject is under the legislator.
		float pref = 0;
		if (subject.traits.contains(religion))	pref += -1f;
		if (subject.traits.contains(law))		pref += .5f;
		// self preservation
		if (subject.isUnder(legis)) {
			pref *= 2;
		}
		// legis value
		Man l = legis;
		// A landed direct vassal of the legislator judges by its own domain instead of the
		// legislator's.
		if (subject instanceof Man && ((Man)subject).liege == legis && !((Man)subject).provinces.isEmpty())
			l = (Man)subject;
		float rel = relation(subject, l);
		if (l != null) {
			// military considerations
			if (!internal)
				pref += comp(power(subject, l), l.productionTotal) * rel;
			// outcasting
			int sumPrest = 0;
			int sumProd  = 0;
			ArrayList<Man> lords = l.adjacentLords;
			int size = lords.size(); 
			for(int i = 0; i < size; ++i) {
				Man m = lords.get(i);
				// Neighbours of the targeted religion count against the subject at full prestige,
				// or half if at war with l. Holders of the law count in favour at half or a
				// quarter. All other neighbours count at a fifth or a tenth.
				if (m.traits.contains(religion))		sumPrest +=  -1 * (m.prestige / (l.wars.contains(m) ? 2 : 1));
				else if (m.traits.contains(law))		sumPrest +=  1 * (m.prestige / (l.wars.contains(m) ? 4 : 2));
				else														sumPrest +=  1 * (m.prestige / (l.wars.contains(m) ? 10 : 5));
			}
			pref += comp(sumPrest, l.prestige) * rel;
			// immigration
			ArrayList<Province> provs = l.provinces; 
			size = provs.size(); 
			for(int i = 0; i < size; ++i) {
				Province p = provs.get(i);
				// Provinces of the religion subtract their production, twice over if IKKI, and all
				// others add a fifth. The sum is compared with a tenth of direct production.
				if (p.traits.contains(religion))		sumProd +=  -1 * p.production * (p.traits.contains(Trait.IKKI) ? 2 : 1);
				else														sumProd +=  1 * p.production / 5;
			}
			pref += comp(sumProd, l.productionDirect / 10) * rel;
		}
		// the liege already has the law
		if (!internal && subject instanceof Man && ((Man)subject).liege != null && ((Man)subject).liege.traits.contains(law)) {
			// Adds 2 when the subject's liege already holds the law, unless the internal flag is
			// set.
			pref += 2;		// either come along or protest
		}
		return pref;
	}
	
// -------------------------------------------------------------------------------------------------
	public static float lawAgainstArms(Actor subject, Man legis) {
		// IKKI costs .5. A province subject loses another .5. Any other subject gets trait
		// adjustments, and a Group loses .5.
		float pref = 0;
		if (subject.traits.contains(Trait.IKKI))	pref += -.5f;
		if (subject instanceof Province)
			pref += -.5f;
		else {
			if (subject instanceof Group)
				pref += -.5f;
			if (subject.traits.contains(Trait.CONFUSCIAN))					pref += .5f;
			if (subject.traits.contains(Trait.BUREAUCRAT))				pref += .25f;
			if (subject.traits.contains(Trait.SUKI))						pref += .25f;
			if (subject.traits.contains(R.string.traitKabuki))	pref += -.5f;
		}
		// self preservation
		if (subject.isUnder(legis)) {
			pref *= 2;
		}
		// legis value
		Man l = legis;
		if (subject instanceof Man && ((Man)subject).liege == legis && !((Man)subject).provinces.isEmpty())
			l = (Man)subject;
		float rel = relation(subject, l);
		if (l != null) {
			// military considerations
			if (!internal)
				pref += comp(power(subject, l), l.productionTotal) * rel;
			// outcasting
			int sumPrest = 0;
			int sumProd  = 0;
			ArrayList<Man> lords = l.adjacentLords;
			int size = lords.size(); 
			for(int i = 0; i < size; ++i) {
				Man m = lords.get(i);
				// IKKI neighbours and Group neighbours count against the law. Neighbours holding
				// traitAgainstArms count in favour at full or half prestige, and all others at
				// half or a quarter, depending on war with l.
				if (m.traits.contains(Trait.IKKI) || m instanceof Group)
														sumPrest +=  -1 * (m.prestige / (l.wars.contains(m) ? 2 : 1));
				else if (m.traits.contains(R.string.traitAgainstArms))
														sumPrest +=  1 * (m.prestige / (l.wars.contains(m) ? 2 : 1));
				else													sumPrest +=  1 * (m.prestige / (l.wars.contains(m) ? 4 : 2));
			}
			pref += comp(sumPrest, l.prestige) * rel;
			// immigration
			ArrayList<Province> provs = l.provinces; 
			size = provs.size(); 
			for(int i = 0; i < size; ++i) {
				Province p = provs.get(i);
				// IKKI provinces count at full production and all others at a quarter. The eval
				// result is subtracted, so an armed population in the domain weighs against the
				// law.
				if (p.traits.contains(Trait.IKKI))	sumProd +=  p.production;
				else														sumProd +=  p.production / 4;
			}
			pref -= eval(sumProd, l.productionDirect) * rel;		}
		// clan preservation
		if (!internal && subject instanceof Man && ((Man)subject).liege != null && ((Man)subject).liege.traits.contains(R.string.traitAgainstArms)) {
			// Adds 2 when the liege already holds traitAgainstArms, unless the internal flag is
			// set.
			pref += 2;		// either come along or protest
		}
		return pref;
	}
	
// -------------------------------------------------------------------------------------------------
	public static float lawAgainstForeignTrade(Actor subject, Man legis) {
		// A province ruled by the legislator starts at .2, one whose ruler is under the legislator
		// starts at -.2, and any other starts at 0.
		float pref = 0;
		if (subject instanceof Province) {
			if (((Province)subject).ruler == legis)
				pref = .2f; else
			if (((Province)subject).ruler.isUnder(legis))
				pref += -.2f;
			// A port doubles the value and each trade trait doubles it again. Example: the
			// legislator's port trading with both gives .2*2*2*2 = 1.6. A province with neither
			// the port nor the sea trait is zeroed.
			if (subject.traits.contains(R.string.traitPort)) { 
				pref *= 2;
				if (subject.traits.contains(R.string.traitTradeWithChina)) pref *= 2;
				if (subject.traits.contains(R.string.traitTradeWithEurope)) pref *= 2;
			} else if (!subject.traits.contains(R.string.traitSea))
				pref *= 0;
		} else {
			// Any subject that is not a Province must be a Man, or this cast fails.
			Man l = (Man) subject;
			// A landless direct vassal judges by the legislator's domain.
			if (l.liege == legis && l.provinces.isEmpty())
				l = legis;
			// antagonize legis
			boolean isLegislator = true;
			// l counts as a legislator unless it is someone other than the legislator and is under
			// or ranked below them.
			if (l != legis && (l.isUnder(legis) || l.rank < legis.rank))
				isLegislator = false;
			int affec = 0;
			int sum = 0;
			ArrayList<Province> provs = l.provinces; 
			int size = provs.size(); 
			for(int i = 0; i < size; ++i) {
				Province p = provs.get(i);
				// Economy affected by the law: trading provinces count in full, ports at half, and
				// sea provinces at a quarter.
				sum += p.economy;
				if (p.traits.contains(R.string.traitTradeWithChina) || p.traits.contains(R.string.traitTradeWithEurope))
					affec += p.economy;
				else
				if (p.traits.contains(R.string.traitPort)) 
					affec += p.economy / 2;
				else
				if (p.traits.contains(R.string.traitSea))
					affec += p.economy / 4;
			}
			if (isLegislator) {
				// is legislator itself
				pref += eval(affec, sum);
				int prod = 0;
				ArrayList<Man> court = l.court;
				int cSize = court.size();
				// The labelled continue counts each courtier's total production once, as soon as
				// one trading province is found.
				courtiers: for(int i = 0; i < cSize; ++i) {
					Man c = court.get(i);
					ArrayList<Province> cProvs = c.provinces;
					int pSize = cProvs.size();
					for(int j = 0; j < pSize; ++j) {
						Province p = cProvs.get(j);
						if (p.traits.contains(R.string.traitTradeWithChina) || p.traits.contains(R.string.traitTradeWithEurope)) {
							prod += c.productionTotal;
							continue courtiers;
						}
					}
				}
				// The legislator's gain is reduced by the share of production held by courtiers
				// with trade interests.
				pref -= eval(prod, l.productionTotal);
				// military considerations
				if (!internal)
					pref += comp(power(subject, l), l.productionTotal);
			} else {
				// law will affect economy
				pref -= eval(affec, sum);
			}
		}
		return pref;
	}
	
// -------------------------------------------------------------------------------------------------
	public static float lawAgainstGuild(Actor subject, Man legis) {
		float pref = 0;
		if (subject instanceof Province) {
			// evaluate the importance of the city toward the ruler
			pref += ((Province)subject).economy * .001f;
			if (subject.traits.contains(Trait.IKKI))	pref += -1f;
		} else if (subject instanceof Man) {
			// same criteria as the ones of Province, averaged over the provinces of legis
			ArrayList<Province> provs = legis.provinces;
			int size = provs.size();
			// The sum of the legislator's provinces is divided by their count to give the average.
			for(int i = 0; i < size; ++i) pref += provs.get(i).economy * .001f;
			pref /= size;
			if (subject.traits.contains(Trait.IKKI))		pref += -.5f;
			if (subject.traits.contains(Trait.LEGITIMIST))pref += -.5f;
			if (subject.traits.contains(Trait.CONFUSCIAN))	pref += -.5f;
			// The bureaucrat bonus applies only to a genius.
			if (subject.traits.contains(Trait.GENIUS)) {	pref += .5f;
				if (subject.traits.contains(Trait.BUREAUCRAT))	pref += 1f;
			}
			// Actors that are neither Province nor Man score 0.
			pref *= relation(subject, legis);
		}
		return pref;
	}
	
// -------------------------------------------------------------------------------------------------
	public static float lawAgainstMarriage(Actor subject, Man legis) {
		float pref = 0;
		float utilL = 0;
		ArrayList<Man> court = legis.court;
		int size = court.size();
		// Takes the negative average of the three-argument relation over the legislator's court;
		// an empty court leaves it at 0.
		for(int i = 0; i < size; ++i) utilL -= relation(subject, court.get(i), legis);
		if (size > 0) utilL /= size;
		if (!internal) {
			// military considerations
			utilL += comp(power(subject, legis), legis.productionTotal);
		}
		if (subject.traits.contains(Trait.CONFUSCIAN))	pref += .5f;
		// government officials will be forced to marry
		if (subject instanceof Man && ((Man)subject).liege == legis && !((Man)subject).provinces.isEmpty()) {
			pref += -1;
			if (subject.traits.contains(Trait.AMBITIOUS))	pref += -1f;
			if (subject.traits.contains(Trait.LEGITIMIST))		pref += -.5f;
		}
		
		return pref + (relation(subject, legis)) * utilL;
		
	}

// -------------------------------------------------------------------------------------------------
	private static final float lawDeclareConquestOffset 				= Game.getFloat(R.fraction.lawDeclareConquestOffset);
	private static final float lawDeclareConquestWeightProduction 	= Game.getFloat(R.fraction.lawDeclareConquestWeightProduction);
	private static final float lawDeclareConquestOffsetAmbitious 	= Game.getFloat(R.fraction.lawDeclareConquestOffsetAmbitious);
	private static final float lawDeclareConquestOffsetGenius 		= Game.getFloat(R.fraction.lawDeclareConquestOffsetGenius);
	public static float lawDeclareConquest(Actor subject, Man legis) {
		float pref = lawDeclareConquestOffset;
		float util = 0;
		float prodL = legis.productionTotal;
		// Only neighbours that have a liege are counted, both for production and for the trait
		// terms below.
		float prodA = 0;										// total production of the adjacent lords with a liege
		ArrayList<Man> lords = legis.adjacentLords;
		int size = lords.size(); 
		for(int i = 0; i < size; ++i) {
			Man l = lords.get(i);
			if (l.liege != null) {
				prodA  += l.productionTotal;
				// Each counted neighbour that lacks traitDeclareConquest lowers the score of a
				// subject without genius. Each counted neighbour with the trait raises the score
				// of an ambitious subject.
				if (!subject.traits.contains(Trait.GENIUS) && !l.traits.contains(R.string.traitDeclareConquest))
					pref -= lawDeclareConquestOffsetGenius;		// non-genius refrains from conquering   
				if (subject.traits.contains(Trait.AMBITIOUS) && l.traits.contains(R.string.traitDeclareConquest)) {
					pref += lawDeclareConquestOffsetAmbitious;		// ambitious one favours conquering   
				}
			}
		}
		util += comp(prodL, prodA) * lawDeclareConquestWeightProduction;			// ratio of production
		return pref + relation(subject, legis) * util;
	}

// -------------------------------------------------------------------------------------------------
	public static float lawOnPacification(Actor subject, Man legis) {
		float pref = 0;
		// care of daimyos servants
		float utilL = 0;
		ArrayList<Man> court = legis.court;
		int size = court.size();
		for(int i = 0; i < size; ++i) utilL -= relation(subject, court.get(i), legis);
		if (size > 0) utilL /= size;
		if (!internal) {
			// military considerations
			utilL += -comp(power(subject, legis), legis.productionDirect);
		}
		// For landed direct vassals of the legislator, every trait term below is doubled. Example:
		// an ambitious warrior gets -2 + -1 = -3.
		boolean underJurisdiction = subject instanceof Man && ((Man)subject).liege == legis && !((Man)subject).provinces.isEmpty();
		if (subject.traits.contains(Trait.AMBITIOUS))			pref += -1f * (underJurisdiction ? 2 : 1);
		if (subject.traits.contains(Trait.WARRIOR) || subject.traits.contains(Trait.DUELIST) || subject.traits.contains(Trait.TACTICIAN)   || subject.traits.contains(R.string.traitKabuki))	pref += -.5f * (underJurisdiction ? 2 : 1);
		if (subject.traits.contains(Trait.CHRISTIAN) || subject.traits.contains(R.string.traitPriest))	pref += .5f * (underJurisdiction ? 2 : 1);
		if (subject.traits.contains(Trait.SUKI))		pref += +.5f * (underJurisdiction ? 2 : 1);
		if (subject.traits.contains(Trait.CONFUSCIAN))		pref += +.5f * (underJurisdiction ? 2 : 1);
		return pref + relation(subject, legis) * utilL;
	}


// -------------------------------------------------------------------------------------------------
	public static float lawOnAssessment(Actor subject, Man legis) {
		float pref = 0;
		// A province subject loses another .5. Any other subject gets trait adjustments instead.
		if (subject.traits.contains(Trait.IKKI))	pref += -.5f;
		if (subject instanceof Province)
			pref += -.5f;
		else {
			if (subject instanceof Group)
				pref += -.5f;
			if (subject.traits.contains(Trait.CONFUSCIAN))					pref += .25f;
			if (subject.traits.contains(Trait.BUREAUCRAT))				pref += .5f;
		}
		// share of production of IKKI provinces
		int sumProd  = 0;
		ArrayList<Province> provs = legis.provinces;
		int size = provs.size();
		for(int i = 0; i < size; ++i) {
			Province p = provs.get(i);
			if (p.traits.contains(Trait.IKKI))	sumProd +=  p.production;
		}
		// The IKKI share of the legislator's production is passed through eval and weighted by
		// relation.
		return pref + eval(sumProd, legis.productionDirect) * relation(subject, legis);
	}

}
