/*
 * Scores how strongly an actor favours each political act (donations, war, peace and mediation,
 * vassalage, marriage, divorce, pending demands, court offices and provincial governorships) as
 * one float preference. Each method builds utilities for the parties involved, multiplies each by
 * relation(subject, party), and adds fixed offsets and trait adjustments; every weight is read
 * from game resources once, when the class initialises. Several methods apply the act to shared
 * Man state (wars lists, liege, court, husband and guardian), measure power, then undo each change
 * before returning. That state must therefore not be read by other code while these methods run.
 */
package cyberix.product.amegashitashiru.object;

import java.util.ArrayList;
import java.util.LinkedList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.process.clan.AcceptConfiscation;
import cyberix.product.amegashitashiru.process.clan.Legislate;

/**
 * All methods are static and rely on the inherited flag internal and the helpers eval, comp,
 * relation and power, so the class keeps no per-instance state.
 */
public final class AIpolitics extends AI {

	/**
	 * These are static initialisers, so Game.getFloat must already answer for resource ids when
	 * this class is first touched.
	 */
	private static final float donationOffset               = Game.getFloat(R.fraction.donationOffset         );	
	private static final float donationWeightResource       = Game.getFloat(R.fraction.donationWeightResource );
	private static final float donationWeightPrestige       = Game.getFloat(R.fraction.donationWeightPrestige );
	
	/**
	 * War weights and trait offsets; the Pacification offset is applied only when the war breaks a
	 * liege's peace among its vassals.
	 */
	private static final float warOffset                    = Game.getFloat(R.fraction.warOffset              );	
	private static final float warWeightProduction          = Game.getFloat(R.fraction.warWeightProduction    );
	private static final float warWeightPrestige            = Game.getFloat(R.fraction.warWeightPrestige      );
	private static final float warWeightRelation            = Game.getFloat(R.fraction.warWeightRelation      );
	private static final float warWeightLegitimacy          = Game.getFloat(R.fraction.warWeightLegitimacy    );
	private static final float warOffsetWarrior             = Game.getFloat(R.fraction.warOffsetWarrior       );	
	private static final float warOffsetSuki                = Game.getFloat(R.fraction.warOffsetSuki          );	
	private static final float warOffsetPacification        = Game.getFloat(R.fraction.warOffsetPacification  );	
	private static final float warOffsetConquest            = Game.getFloat(R.fraction.warOffsetConquest      );	
	
	/**
	 * peaceOffset is used for peace types 0 and 1, and mediationOffset for every higher type.
	 */
	private static final float peaceOffset                  = Game.getFloat(R.fraction.peaceOffset            );	
	private static final float mediationOffset              = Game.getFloat(R.fraction.mediationOffset        );	
	private static final float peaceWeightPower             = Game.getFloat(R.fraction.peaceWeightPower       );
	private static final float peaceWeightPrestige          = Game.getFloat(R.fraction.peaceWeightPrestige    );
	
	/**
	 * The Ambitious, Legitimist and Confuscian offsets apply only when the vassal already has a
	 * liege to leave.
	 */
	private static final float vassalageOffset              = Game.getFloat(R.fraction.vassalageOffset           );
	private static final float vassalageWeightPower         = Game.getFloat(R.fraction.vassalageWeightPower      );
	private static final float vassalageWeightLegitimacy    = Game.getFloat(R.fraction.vassalageWeightLegitimacy );
	private static final float vassalageOffsetAmbitious     = Game.getFloat(R.fraction.vassalageOffsetAmbition   );	
	private static final float vassalageOffsetLegitimist    = Game.getFloat(R.fraction.vassalageOffsetLegitimist );
	private static final float vassalageOffsetConfuscian    = Game.getFloat(R.fraction.vassalageOffsetConfuscian );
	private static final float vassalageOffsetSuperiority   = Game.getFloat(R.fraction.vassalageOffsetSuperiority);
	private static final float vassalageOffsetNoble         = Game.getFloat(R.fraction.vassalageOffsetNoble      );	
	private static final float vassalageOffsetNotable       = Game.getFloat(R.fraction.vassalageOffsetNotable    );	
	private static final float vassalageOffsetConquest      = Game.getFloat(R.fraction.vassalageOffsetConquest   );	

	private static final float vassalageAllOffset           = Game.getFloat(R.fraction.vassalageAllOffset        );
	private static final float vassalageAllOffsetAmbitious  = Game.getFloat(R.fraction.vassalageAllOffsetAmbitious  );	
	private static final float vassalageAllOffsetLegitimist = Game.getFloat(R.fraction.vassalageAllOffsetLegitimist );
	private static final float vassalageAllOffsetConquest   = Game.getFloat(R.fraction.vassalageAllOffsetConquest   );	
	
	private static final float marriageOffset               = Game.getFloat(R.fraction.marriageOffset             );
	private static final float marriageWeightPower          = Game.getFloat(R.fraction.marriageWeightPower        );
	private static final float marriageWeightHusbandPrestige= Game.getFloat(R.fraction.marriageWeightHusbandPrestige );
	private static final float marriageWeightWifePrestige   = Game.getFloat(R.fraction.marriageWeightWifePrestige  );	
	private static final float marriageWeightSuccession     = Game.getFloat(R.fraction.marriageWeightSuccession   );
	
	/**
	 * Weights for each court office handled by the switch in office; an office id outside that
	 * switch gets no office weight at all.
	 */
	private static final float officeWeightKampaku          = Game.getFloat(R.fraction.officeWeightKampaku        ); 
	private static final float officeWeightShogun           = Game.getFloat(R.fraction.officeWeightShogun         ); 
	private static final float officeWeightPrimeMinister    = Game.getFloat(R.fraction.officeWeightPrimeMinister  );
	private static final float officeWeightLeftMinister     = Game.getFloat(R.fraction.officeWeightLeftMinister   );
	private static final float officeWeightRightMinister    = Game.getFloat(R.fraction.officeWeightRightMinister  );
	private static final float officeWeightKantoKubo        = Game.getFloat(R.fraction.officeWeightKantoKubo      );
	private static final float officeWeightKanrei           = Game.getFloat(R.fraction.officeWeightKanrei         );
	private static final float officeWeightKantoKanrei      = Game.getFloat(R.fraction.officeWeightKantoKanrei    );
	private static final float officeWeightPrestige         = Game.getFloat(R.fraction.officeWeightPrestige       );
	
	/**
	 * The status-quo offset rewards appointing someone who already holds the governed province and
	 * penalises removing a living holder who does.
	 */
	private static final float governmentWeightShugo        = Game.getFloat(R.fraction.governmentWeightShugo       );
	private static final float governmentWeightKokushi      = Game.getFloat(R.fraction.governmentWeightKokushi     );
	private static final float governmentWeightPrestige     = Game.getFloat(R.fraction.governmentWeightPrestige    );
	private static final float governmentOffsetStatusQuo    = Game.getFloat(R.fraction.governmentOffsetStatusQuo   );


	
	public static float donation(Actor subject, Man offerer, Man offered) {

		float utilOfferer = 0;
		// The weight multiplies only this resource term, because it is applied before the prestige
		// and production terms are added.
		utilOfferer -= eval(offerer.productionDirect, offerer.resource);
		utilOfferer *= donationWeightResource;
		utilOfferer += eval(offered.prestige, offerer.prestige) * donationWeightPrestige;
		utilOfferer += eval(offered.productionTotal, offerer.productionTotal);

		float utilOffered = 0;
		utilOffered += eval(offerer.resource, offered.resource) * donationWeightResource;
		utilOffered += eval(offerer.prestige, offered.prestige) * donationWeightPrestige;
		
		// The result is the offset plus each party's utility scaled by how much the subject cares
		// about that party.
		return donationOffset 
				+ utilOfferer     * relation(subject, offerer)
				+ utilOffered     * relation(subject, offered);
		
	}
	
	
	
	public static float war(Actor subject, Man declarer, Man declared) {

		float utilDeclarer = 0;
		float utilDeclared = 0;
		float legit = 0;
		float pref = warOffset;
		
		utilDeclarer += eval(declared.productionTotal, declarer.productionTotal) * warWeightProduction;
		utilDeclarer += eval(declared.prestige, declarer.prestige) * warWeightPrestige;
		// traits holds resource ids here, so this Conquest check compares against an R.string id
		// rather than a Trait constant.
		if (declarer.traits.contains(R.string.traitDeclareConquest)) utilDeclarer += warOffsetConquest;
		
		utilDeclared += eval(declarer.productionTotal, declared.productionTotal) * warWeightProduction;
		utilDeclared += eval(declarer.prestige, declared.prestige) * warWeightPrestige;
		
		float advantage = 0;
		
		boolean prohibited;
		// A war is "prohibited" when both men share a liege with the Pacification trait and the
		// declarer is not already fighting that liege. In that case declaring war also means war
		// with the liege.
		if (
				(declarer.liege != null)
			&&	(declarer.liege == declared.liege)
			&&	declarer.liege.traits.contains(R.string.traitOnPacification)
			&&	(!declarer.wars.contains(declarer.liege))
		   )
            prohibited = true;
		else
			prohibited = false;
		
		
		// When internal is set, advantage stays 0, so the relation-weighted advantage term below
		// adds nothing and both utilities stay unscaled.
		if (!internal) {
			
			// Only a war that does not yet exist is added and later removed, so an existing war is
			// left exactly as found.
			boolean newWar = !declarer.wars.contains(declared); 
			
			// temporarily put the wars in place to evaluate the resulting power balance
			if (newWar) {
				declarer.wars.add(declared);
				declared.wars.add(declarer);
			}
			
			// prohibited already implies no war with the liege, so this add and the matching
			// remove below are balanced.
			if (prohibited) {
				declarer.wars.add(declarer.liege);
				declarer.liege.wars.add(declarer);
			}
			
			float powerDeclarer = power(subject, declarer);
			float powerDeclared = power(subject, declared);
					
			advantage = comp(powerDeclarer, powerDeclared);
			// With advantage 0 both utilities are halved; with advantage 1 the declarer keeps the
			// full utility and the declared side gets 0.
			utilDeclarer *= 0.5f + 0.5f*advantage;
			utilDeclared *= 0.5f - 0.5f*advantage;
			
			if (newWar) {
				declarer.wars.remove(declared);
				declared.wars.remove(declarer);
			}
			
			// Both temporary changes are undone after the power readings and before the method
			// touches wars again, which keeps the wars lists symmetric.
			if (prohibited) {
				declarer.wars.remove(declarer.liege);
				declarer.liege.wars.remove(declarer);
			}
			
		}
		
		legit += comp(declarer.prestige, declared.prestige);

		ArrayList<Province> provs = declared.provinces;
		int size = provs.size();
		
		for (int i = 0; i < size; i++) {
			
			Province p = provs.get(i); 

			// Each of the declared side's provinces that names the declarer's clan, and not the
			// declared side's own, adds 1 to legitimacy.
			if ((p.clan != declared.clanName) && (p.clan == declarer.clanName)) legit += 1;
			
			Man kokushi = Province.kokushis.get( p.provinceName );			
			// Holding a province as kokushi gives a claim worth the Emperor's prestige times 0.001
			// (for example, prestige 500 adds 0.5), but never against one's own vassal.
			if ((kokushi == declarer) && (declared.liege != declarer) && (Trait.holder(Trait.EMPEROR) != null))
				legit += Trait.holder(Trait.EMPEROR).prestige * 0.001f;
				
			Man shugo = Province.shugos.get( p.provinceName );
			if ((shugo == declarer) && (declared.liege != declarer) && (Trait.holder(Trait.SHOGUN) != null))
				legit += Trait.holder(Trait.SHOGUN).prestige * 0.001f;
			
		}
		
		float relToDeclarer = relation(subject, declarer); 
		float relToDeclared = relation(subject, declared);
		
		pref += (
					advantage*relToDeclarer
				  - advantage*relToDeclared
			    ) * warWeightRelation;       
		pref += warWeightLegitimacy * legit;
		pref += relToDeclarer * utilDeclarer;
		pref += relToDeclared * utilDeclared;
		if (subject.traits.contains(Trait.WARRIOR)) pref += warOffsetWarrior;
		if (subject.traits.contains(Trait.SUKI   )) pref += warOffsetSuki;
		// Ambitious subjects ignore a broken pacification. Legitimist or Confuscian subjects apply
		// its offset twice, and all others apply it once.
		if ((prohibited) && (!subject.traits.contains(Trait.AMBITIOUS))) {
			pref += (warOffsetPacification * ((subject.traits.contains(Trait.LEGITIMIST) || subject.traits.contains(Trait.CONFUSCIAN)) ? 2 : 1));
		}
		
		return pref;
	
	}

	
	
	public static float peace(Actor subject, Man offerer, Man offered, Man mediator, int type) {
		
		float utilOfferer = 0;
		float utilOffered = 0;
		float utilMediator = 0;
		
		// Each side's utility falls with comp of its war-time power against its production total,
		// and rises with the other side's prestige.
		utilOfferer -= peaceWeightPower    * comp(power(subject, offerer),offerer.productionTotal);
		utilOfferer += peaceWeightPrestige * comp(offered.prestige, offerer.prestige);
		utilOffered -= peaceWeightPower    * comp(power(subject, offered),offered.productionTotal);
		utilOffered += peaceWeightPrestige * comp(offerer.prestige, offered.prestige);
		// The war between offerer and offered is dropped for the measure, then put back if there
		// was one.
		if (mediator != null) {
			float powerMedNow = power(subject, mediator); 
			// remove reports whether a war existed, so the restore below re-adds it only in that
			// case.
			boolean atWar = offerer.wars.remove(offered);
			offered.wars.remove(offerer);
			float powerMedDone = power(subject, mediator); 
			if (atWar) {
				offerer.wars.add(offered);
				offered.wars.add(offerer);
			}
			utilMediator += peaceWeightPower    * comp(powerMedDone, powerMedNow);
			utilMediator += peaceWeightPrestige * eval(offerer.prestige + offered.prestige, mediator.prestige);
		}

		float chance = 1;
		
		// Types 2 to 5 read mediator.prestige, so they need a non-null mediator unless internal is
		// set. Type 1, and any type missing from the switch, keeps chance at 1.
		if (!internal) {

			switch (type) {
			
			case 0:
				// The acceptance chance ranges from 0.6 (comp 0) up to 1.0 (comp 1), depending on
				// how the offered side's gain compares with the offerer's.
				chance *= 0.4f*comp(utilOffered,utilOfferer) + 0.6f;
				break;
				
			case 2:
				chance *= 0.4f*comp(utilMediator,utilOfferer) + 0.6f;
				chance *= 0.4f*comp(mediator.prestige, offered.prestige) + 0.6f;
				break;
	
			case 3:
				// The side that gains less sets the base chance, and the mediator's prestige
				// against that same side fills part of the remaining gap.
				if (utilOfferer > utilOffered) {
					chance += comp(utilOffered,utilOfferer); 
					chance += (1 - chance) * comp(mediator.prestige, offered.prestige);
				} else {
					chance += comp(utilOfferer,utilOffered); 
					chance += (1 - chance) * comp(mediator.prestige, offerer.prestige);
				}
				break;

			case 4:
				chance *= 0.4f*comp(utilOffered,utilOfferer) + 0.6f;
				chance += (1 - chance) * comp(mediator.prestige, offered.prestige);
				break;
	
			case 5:
				chance *= 0.4f*comp(utilOffered,utilOfferer) + 0.6f;
				chance += (1 - chance) * comp(mediator.prestige, offered.prestige);
				break;
	
				
			}
			
		}

		// All utilities are scaled by the chance of acceptance. The mediator also loses
		// prestige-based utility in proportion to the chance of failure, (1 - chance).
		utilOfferer *= chance;
		utilOffered *= chance;
		utilMediator *= chance;
		if (mediator != null) utilMediator -= (1-chance) * eval(mediator.prestige, offerer.prestige + offered.prestige);
		
		float pref = 0;
		// Types 0 and 1 are direct offers; higher types are mediations and take the mediation
		// offset.
		if (type < 2) pref += peaceOffset;
		else          pref += mediationOffset;

		pref += relation(subject, offerer)  * utilOfferer;
		pref += relation(subject, offered)  * utilOffered;
		if (mediator != null) pref += relation(subject, mediator) * utilMediator;

		return pref;
	
	}
	
	
	
	public static float vassalage(Actor subject, Man vassal, Man liege, int type) {
		
		// The vassal's current liege is saved here because vassal.liege is overwritten during the
		// power measurement and must be restored from this value.
		Man exLiege = vassal.liege;
		
		// the liege stays the same: evaluated as a peace with the liege plus the pending demands
		if (liege == exLiege) {
			// This only prints a diagnostic; the method still goes on to score the case.
			if (!liege.wars.contains(vassal)) System.out.println("AIpolitics.vassalage: Liege equals ExLiege and in Peace.");
			// Peace type 1 leaves chance at 1, so the peace score is unscaled before the value of
			// the vassal's pending demands is added.
			return peace(subject, vassal, liege, null, 1) + demands(subject, liege, vassal);
		}
		
		float utilVassal  = 0;
		float utilLiege   = 0;
		float utilExLiege = 0;
		float legit = 0;
		float pref;
		
		// Powers are measured before the temporary change so that the comp calls below compare
		// "after" with "before".
		float powVassal = power(subject, vassal);
		float powLiege  = power(subject, liege);
		float powExLiege;
		if (exLiege == null)
			powExLiege = 0;
		else
			powExLiege = power(subject, exLiege);
		
		// The hypothetical switch of allegiance ends any war with the new liege and starts one
		// with the old liege unless it already exists. Each step is reversed after the
		// measurement.
		vassal.liege = liege;
		boolean warBetweenVassalAndLiege  =  vassal.wars.contains(liege);
		// With no exLiege this contains(null) is false, and the null checks below keep that case
		// from touching the wars lists.
		boolean warBetweenVassalAndExLiege =  vassal.wars.contains(exLiege);
		
		if (warBetweenVassalAndLiege) {
			vassal.wars.remove(liege);
			liege.wars.remove(vassal);
		}
		if ((!warBetweenVassalAndExLiege)&&(exLiege != null)) {
			vassal.wars.add(exLiege);
			exLiege.wars.add(vassal);
		}

		utilVassal  += comp(power(subject, vassal),  powVassal)  * vassalageWeightPower;
		utilLiege   += comp(power(subject, liege),   powLiege)   * vassalageWeightPower;
		utilExLiege += (exLiege == null) ? 0 : comp(power(subject, exLiege), powExLiege) * vassalageWeightPower;
        
		vassal.liege = exLiege;
		if (warBetweenVassalAndLiege) {
			vassal.wars.add(liege);
			liege.wars.add(vassal);
		}
		if ((!warBetweenVassalAndExLiege)&&(exLiege != null)) {
			vassal.wars.remove(exLiege);
			exLiege.wars.remove(vassal);
		}
		
		if (type == 0) {
			float chance = eval(vassal.prestige, liege.prestige);
			if (exLiege != null) chance -= eval(vassal.prestige, exLiege.prestige);
			// For example, a prestige gap of 2 toward the new liege (after subtracting the gap
			// toward the old one) gives chance 0.5 + 0.125 * 2 = 0.75.
			chance = 0.5f + 0.125f*chance;
			utilVassal *= chance;
			utilLiege  *= chance;
			utilExLiege *= chance;
		} 
		
		if (vassal.isSuperiorTo(liege)) legit -= vassalageOffsetSuperiority;
		
		if (vassal.traits.contains(R.string.traitNoble) && liege.traits.contains(Trait.EMPEROR))
			legit -= vassalageOffsetNoble;

		if (vassal.traits.contains(R.string.traitNotable) && liege.traits.contains(Trait.SHOGUN))
			legit -= vassalageOffsetNotable;
		
		legit += comp(liege.prestige, vassal.prestige);
		if (exLiege != null) legit -= comp(exLiege.prestige, vassal.prestige);
		
		ArrayList<Province> provs = vassal.provinces;
		int size = provs.size();
		
		for (int i = 0; i < size; i++) {
			
			Province p = provs.get(i); 

			Man kokushi = Province.kokushis.get( p.provinceName );			
			// For each of the vassal's provinces, an office the new liege holds there adds 0.001
			// of the office's source prestige, and one held by the old liege subtracts it.
			if		    ((kokushi == liege) && (Trait.holders.get(Trait.EMPEROR) != null))
				legit += Trait.holders.get(Trait.EMPEROR).prestige * 0.001f;
			else if ((kokushi == exLiege) && (Trait.holders.get(Trait.EMPEROR) != null))
				legit -= Trait.holders.get(Trait.EMPEROR).prestige * 0.001f;
				
			Man shugo = Province.shugos.get( p.provinceName );
			if		    ((shugo == liege) && (Trait.holders.get(Trait.SHOGUN) != null))
				legit += Trait.holders.get(Trait.SHOGUN).prestige * 0.001f;
			else if ((shugo == exLiege) && (Trait.holders.get(Trait.SHOGUN) != null))
				legit -= Trait.holders.get(Trait.SHOGUN).prestige * 0.001f;
			
		}
		
		// Legitimist or Confuscian doubles legitimacy only once, because of the else-if; an
		// Ambitious subject then halves it, so Legitimist plus Ambitious nets 1x.
		if (subject.traits.contains(Trait.LEGITIMIST)) {
			legit *= 2f;
		} else if (subject.traits.contains(Trait.CONFUSCIAN)) {
			legit *= 2f;
		}
		
		if (subject.traits.contains(Trait.AMBITIOUS)) {
			legit *= 0.5f;
		}
		
		// The Conquest bonus is added after the trait scaling, so it is never doubled or halved.
		if (liege.traits.contains(R.string.traitDeclareConquest))
			legit += vassalageOffsetConquest;
		
		if (
				vassal.traits.contains(R.string.traitDeclareConquest)
			||	((exLiege != null) && exLiege.traits.contains(R.string.traitDeclareConquest))
			)
			legit -= vassalageOffsetConquest;
		
		pref = vassalageOffset; 
		
		// Only leaving an existing liege triggers these loyalty offsets. Non-ambitious subjects
		// pay a cost, and the Legitimist and Confuscian offsets can both apply.
		if (exLiege != null) {
			if (!subject.traits.contains(Trait.AMBITIOUS)) pref -= vassalageOffsetAmbitious;
			if ( subject.traits.contains(Trait.LEGITIMIST)) pref += vassalageOffsetLegitimist;
			if ( subject.traits.contains(Trait.CONFUSCIAN)) pref += vassalageOffsetConfuscian;
		}
		
		pref += vassalageWeightLegitimacy * legit;
		
		pref += relation(subject, vassal) * utilVassal;
		pref += relation(subject, liege) * utilLiege;
		if (exLiege != null) pref += relation(subject, exLiege) * utilExLiege;
		
		return pref;
		
	}
	
	
	
	public static float vassalageOfAll(Actor subject, Man liege) {
	
		float pref = 0;
		// count starts at 1 so the divisor is never zero; three candidates give count 4, so the
		// sum is halved.
		int count = 1;
		
		ArrayList<Man> people = Man.people;
		int size = people.size();

		for (int i = 0; i < size; i++) {
			
			Man m = people.get(i);

			// A man is skipped when his own liege could become a vassal of liege, so only the
			// highest qualifying member of each chain is scored.
			if ((m.liege != null) && liege.canBeLiegeOf(m.liege)) continue;
			
			if (liege.canBeLiegeOf(m)) {
				
				pref += vassalage(subject, m, liege, 0);
				count++;
				
			}
			
		}
		
		pref /= Math.sqrt(count);
		
		// The averaged vassalage scores are then scaled by the subject's relation to the would-be
		// overlord before the trait offsets are added.
		pref *= relation(subject, liege);

		if (subject.traits.contains(Trait.AMBITIOUS)) pref += vassalageAllOffsetAmbitious;
		if (subject.traits.contains(Trait.LEGITIMIST)) pref += vassalageAllOffsetLegitimist;
		
		if (subject.traits.contains(R.string.traitDeclareConquest)) pref += vassalageAllOffsetConquest;  
		
		return pref + vassalageAllOffset; 
		
	}
	
	
	
	public static float marriage(Actor subject, Man husband, Woman wife, int type) {
		
		Man guardHusb = husband.getGuardian();
		Man guardWife = wife.getGuardian();
		
		float utilGH = 0;
		float utilGW = 0;
		
		// Guardian powers are taken before the marriage is applied, for comparison with the values
		// measured after it.
		float powGH = power(subject, guardHusb);
		float powGW = power(subject, guardWife);
		
		boolean atWar = guardHusb.wars.contains(guardWife);
		Man liege = wife.liege, wed = wife.husband;
		
		// temporarily apply the marriage to evaluate the resulting power of both guardians
		wife.husband = husband;
		wife.guardian = husband;
		if (atWar) {
			guardHusb.wars.remove(guardWife);
			guardWife.wars.remove(guardHusb);
		}
		// The wife moves between courts only when her liege is not the husband; otherwise she is
		// already in his court.
		if (liege != husband) { 
			liege.court.remove(wife);
			husband.court.add(wife);
		}
		
		utilGH += comp(power(subject, guardHusb), powGH) * marriageWeightPower; 
		utilGW += comp(power(subject, guardWife), powGW) * marriageWeightPower; 

		// Her husband, if any, and her guardian are restored from the values saved above.
		wife.husband = wed;
		wife.guardian = guardWife;
		if (atWar) {
			guardHusb.wars.add(guardWife);
			guardWife.wars.add(guardHusb);
		}
		if (liege != husband) {
			husband.court.remove(wife);
			liege.court.add(wife);
		}

		// Each guardian gains from the other's prestige, using the weight for the other side of
		// the match.
		utilGH += comp(     guardWife.prestige, guardHusb.prestige) * marriageWeightWifePrestige; 
		utilGW += comp(     guardHusb.prestige, guardWife.prestige) * marriageWeightHusbandPrestige; 

		// In an adoption the husband's guardian gains half the succession weight. Otherwise the
		// wife's guardian gains a quarter if the husband is the heir, or an eighth if he is only
		// presumptive heir.
		if (Man.isAdoption(husband,wife)) {
			
			utilGH += eval(guardWife.productionTotal, guardHusb.productionTotal) * 0.5f * marriageWeightSuccession; 
			
		} else {
			
			if (husband == guardHusb.successor)
				utilGW += eval(guardHusb.productionTotal, guardWife.productionTotal) * 0.25f * marriageWeightSuccession;
			else if (husband == guardHusb.successorPresumptive)
				utilGW += eval(guardHusb.productionTotal, guardWife.productionTotal) * 0.125f * marriageWeightSuccession;
					
		}
		
		// Type 0 scales by a chance driven by the wife's guardian's gain against the husband's
		// guardian's; type 1 reverses the two, and any other type stays unscaled.
		if (type == 0) {
			float chance = 0.4f*comp(utilGW,utilGH) + 0.6f;
			utilGW *= chance;
			utilGH *= chance;
		} else if (type == 1) {
			float chance = 0.4f*comp(utilGH,utilGW) + 0.6f;
			utilGW *= chance;
			utilGH *= chance;
		} 
		
		float pref = marriageOffset;
		if (husband.traits.contains(Trait.UNFIT)) pref -= 0.5f;
		if (wife.traits.contains(Trait.UNFIT)) pref -= 0.5f;
		// For example, a husband of 30 and a wife of 20 lose 0.10 for their age gap, 0.06 for his
		// distance from 24 and 0.04 for hers from 16, so 0.20 in total.
		pref -= Math.abs(husband.age() - wife.age()) * 0.01f;
		pref -= Math.abs(husband.age() - 24)         * 0.01f;
		pref -= Math.abs(wife.age() - 16)            * 0.01f;
		
		pref += relation(subject, husband) * relation(subject, wife);
		pref += relation(subject, guardHusb)  * utilGH;
		pref += relation(subject, guardWife)  * utilGW;
		
		return pref;
		
	}
	
	
	
	public static float divorce(Actor subject, Woman wife) {
		
		float utilH = 0, utilW = 0, pref = 0;
		
		// The husband's utility falls with his relation to the wife and with her prestige against
		// his.
		utilH -= relation(subject, wife.husband, wife);
		utilH -= eval(wife.prestige, wife.husband.prestige);

		ArrayList<Man> lords = wife.husband.adjacentLords;
		int size = lords.size();
		
		// Each adjacent lord of the husband weighs in through the three-way relation among
		// subject, wife and that lord, scaled by the lord's prestige against the husband's.
		for (int i = 0; i < size; i++) {
			Man l = lords.get(i);
			utilH -= relation(subject, wife, l) * eval(l.prestige, wife.husband.prestige);
		}
    
		utilW -= relation(subject, wife, wife.husband);
		utilW -= eval(wife.husband.prestige, wife.prestige);
		
		pref += relation(subject, wife.husband) * utilH;
		pref += relation(subject, wife)         * utilW;
		
		// The final score subtracts the subject's preference for war between the husband and his
		// liege.
		return pref - war(subject, wife.husband, wife.husband.liege);
		
	}
	
	
	
	public static float demands(Actor subject, Man liege, Man vassal)  {
		
		float pref = 0;
		
		LinkedList<Act> acts = vassal.acts;
		int size = acts.size();
		Act act;
		
		// rotate through the queue once so its order is left unchanged
		for (int i = 0; i < size; i++ ) {
			
			// Moving each head to the tail means the queue ends in its original order after size
			// steps.
			act = acts.poll();
			acts.add(act);
			
			// A divorce demand counts when the vassal is object0 and the liege object2, with the
			// wife in object1.
			if ((act.action == Legislate.Law.acceptDivorce) && (act.object0 == vassal) && (act.object2 == liege))
				pref += divorce(subject, (Woman)act.object1);
			else if ((act.action == AcceptConfiscation.acceptConfiscation) && (act.object0 == vassal) && (act.object1 == liege))
				pref += AIclan.enfeoffment(subject, (Man)act.object1, (Man)act.object0, (ArrayList<Province>)act.object2);
			
		}
		
		return pref;
		
	}
	
	
	
	public static float office(Actor subject, Man appointer, Man appointee, int office) {

		// officer is the current holder of the office and can be null, in which case the prestige
		// and displacement terms for an incumbent are skipped.
		Man officer = Trait.holder(office);   
		
		float utilAr = 0;
		float utilAe = 0;
		float utilO  = 0;
		
		float pref = 0;
		
		switch (office) {
		// For every office handled, the appointer loses half the office weight, the appointee
		// gains the full weight, and the incumbent loses the full weight.
		case R.string.traitKampaku    : utilAr -= officeWeightKampaku * 0.5f;
                                        utilAe += officeWeightKampaku;
                                        utilO  -= officeWeightKampaku;
                                        break;
		case R.string.traitShogun     : utilAr -= officeWeightShogun  * 0.5f;
                                        utilAe += officeWeightShogun ;
                                        utilO  -= officeWeightShogun;
			break;
		case R.string.traitPrimeMinister: utilAr -= officeWeightPrimeMinister * 0.5f;
                                        utilAe += officeWeightPrimeMinister;
                                        utilO  -= officeWeightPrimeMinister;
                                        break;
		case R.string.traitLeftMinister : utilAr -= officeWeightLeftMinister  * 0.5f;
                                        utilAe += officeWeightLeftMinister ;
                                        utilO  -= officeWeightLeftMinister;
			break;
		case R.string.traitRightMinister: utilAr -= officeWeightRightMinister * 0.5f;
                                        utilAe += officeWeightRightMinister;
                                        utilO  -= officeWeightRightMinister;
                                        break;
		case R.string.traitKanrei       : utilAr -= officeWeightKanrei * 0.5f;
                                        utilAe += officeWeightKanrei;
                                        utilO  -= officeWeightKanrei;
			break;
		case R.string.traitKantoKubo    : utilAr -= officeWeightKantoKubo * 0.5f;
                                        utilAe += officeWeightKantoKubo;
                                        utilO  -= officeWeightKantoKubo;
			break;
		case R.string.traitKantoKanrei  : utilAr -= officeWeightKantoKanrei * 0.5f;
                                        utilAe += officeWeightKantoKanrei;
                                        utilO  -= officeWeightKantoKanrei;
			break;
		}
		// The scale is 0.5 plus the appointer's prestige times 0.001, so prestige 500 gives 1.0
		// and prestige 0 gives 0.5.
		utilAr *= 0.5f + appointer.prestige * 0.001f;
		utilAe *= 0.5f + appointer.prestige * 0.001f;
		utilO  *= 0.5f + appointer.prestige * 0.001f;
		
		utilAr += eval(appointee.prestige, appointer.prestige) * officeWeightPrestige;
		utilAe += eval(appointer.prestige, appointee.prestige) * officeWeightPrestige;
		
		if (officer != null) {
			utilAr -= eval(officer.prestige, appointer.prestige) * officeWeightPrestige;
			utilAe -= eval(officer.prestige, appointee.prestige) * officeWeightPrestige;
			utilO  -= eval(appointer.prestige + appointee.prestige, officer.prestige) * officeWeightPrestige;
		}
		
		pref += relation(subject, appointer) * utilAr;
		// The appointee's utility is subtracted, so the subject favours appointments that do not
		// enrich the appointee.
		pref -= relation(subject, appointee) * utilAe;
		if (officer != null) {
			// Displacing a living officer costs that officer utility, and costs Legitimist
			// subjects a further 0.5. The appointee's relation to the officer counts even if the
			// officer is dead.
			if (officer.isAlive()) { 
				pref += relation(subject, officer)  * utilO;
				if (subject.traits.contains(Trait.LEGITIMIST)) pref -= 0.5f;
			}
			pref += relation(appointee, officer);
		}
		
		return pref;
		
	}
	
	
	
	public static float government(Actor subject, Man appointer, Man appointee, Province.Government gov) {
		
		// An Emperor appoints the kokushi and anyone else appoints the shugo, which decides both
		// the weight used and which holder is looked up.
		boolean kokushi = appointer.traits.contains(Trait.EMPEROR);
		Man holder = kokushi ? Province.kokushis.get( gov.province ) : Province.shugos.get( gov.province );   
		
		float utilAr = 0;
		float utilAe = 0;
		float utilH  = 0;
		
		float pref = 0;
		
		// The scaling matches office: the appointer loses half the weight, the appointee gains it
		// and the holder loses it, each multiplied by 0.5 plus prestige times 0.001.
		utilAr -= (kokushi ? governmentWeightKokushi:governmentWeightShugo) * (0.5f + appointer.prestige * 0.001f) * 0.5f;
		utilAe += (kokushi ? governmentWeightKokushi:governmentWeightShugo) * (0.5f + appointer.prestige * 0.001f);
		utilH  -= (kokushi ? governmentWeightKokushi:governmentWeightShugo) * (0.5f + appointer.prestige * 0.001f);
		
		utilAr += eval(appointee.prestige, appointer.prestige) * governmentWeightPrestige;
		utilAe += eval(appointer.prestige, appointee.prestige) * governmentWeightPrestige;
		
		if (holder != null) {
			utilAr -= eval(holder.prestige, appointer.prestige) * governmentWeightPrestige;
			utilAe -= eval(holder.prestige, appointee.prestige) * governmentWeightPrestige;
			utilH  -= eval(appointer.prestige + appointee.prestige, holder.prestige) * governmentWeightPrestige;
		}
		
		pref += relation(subject, appointer) * utilAr;
		pref -= relation(subject, appointee) * utilAe;
	
		ArrayList<Province> provs = appointee.provinces; 
		int size = provs.size();
		// Each of the appointee's provinces matching the governed province adds the status-quo
		// offset once.
		for (int i = 0; i < size; i++) if (provs.get(i).provinceName  == gov.province) pref += governmentOffsetStatusQuo;
		
		if (holder != null) {
			
			if (holder.isAlive()) { 

			 	pref += relation(subject, holder)  * utilH;
			 	
			 	provs = holder.provinces; 
			 	size = provs.size();
				// Each of a living holder's provinces matching the governed province subtracts the
				// status-quo offset, so removing an incumbent who holds the land is penalised.
				for (int i = 0; i < size; i++) if (provs.get(i).provinceName  == gov.province) pref -= governmentOffsetStatusQuo;
			 	
			 	if (subject.traits.contains(Trait.LEGITIMIST)) pref -= 0.5f; 
			 	
			}

			pref += relation(appointee, holder);
			
		}
		
		
		return pref;
		
	}
	
	
	
}
