/*
 * Names every trait by its string resource ID, so the same value serves as the trait key and as
 * its display text. Alongside the grouped constants it keeps the lists of traits to show for a
 * person and for a province, and a table of offices mapped to their current holder. It also keeps
 * a list of policy traits passed to successors, and a birth table. addTraits reads that birth
 * table to roll each inherited trait for a newborn from its parents' traits.
 */
package cyberix.product.amegashitashiru.object;

import android.util.SparseArray;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;

/**
 * 特性。特性は文字列リソースの ID で表す。
 */
public final class Trait {
	
	/// 家督
	public static final Integer EMPEROR = R.string.traitEmperor;
	public static final Integer SHOGUN = R.string.traitShogun;
	public static final Integer KAMPAKU = R.string.traitKampaku;
	
	/// 一向宗
	public static final Integer IKKOSHU = R.string.traitIkkoshu;
	public static final Integer CHRISTIAN = R.string.traitChristian;
	public static final Integer IKKI = R.string.traitIkki;
	public static final Integer SUKI = R.string.traitSuki;
	
	/// 気質
	public static final Integer CONFUSCIAN = R.string.traitConfuscian;
	public static final Integer LEGITIMIST = R.string.traitLegitimist;
	public static final Integer GENIUS = R.string.traitGenius;
	public static final Integer AMBITIOUS = R.string.traitAmbitious;

	/// 能力
	public static final Integer WARRIOR = R.string.traitWarrior;
	public static final Integer SCHEMER = R.string.traitSchemer;
	public static final Integer BUREAUCRAT = R.string.traitBureaucrat;
	public static final Integer TACTICIAN = R.string.traitTactician;
	public static final Integer CLEAR_SIGHTED = R.string.traitClearSighted;
	public static final Integer DUELIST = R.string.traitDuelist;
	public static final Integer CHARISMATIC = R.string.traitCharismatic;
	
	/// 体力
	public static final Integer FIT = R.string.traitFit;
	public static final Integer UNFIT = R.string.traitUnfit;
	public static final Integer TIRED = R.string.traitTired;
	public static final Integer WOUNDED = R.string.traitWounded;
	public static final Integer SICK = R.string.traitSick;
	public static final Integer CRITICAL = R.string.traitCritical;
	
	/// 身体
	public static final Integer ONE_EYED = R.string.traitOneEyed;
	public static final Integer BLIND = R.string.traitBlind;
	public static final Integer ONE_ARMED = R.string.traitOneArmed;
	public static final Integer ONE_LEGGED = R.string.traitOneLegged;
	
	/// 精神
	public static final Integer DEPRESSED = R.string.traitDepressed;
	public static final Integer REST = R.string.traitRest;	

	/// 年齢
	public static final Integer LONG_LIFE = R.string.traitLongLife;
	public static final Integer SHORT_LIFE = R.string.traitShortLife;
	public static final Integer CHILD = R.string.traitChild;
	
	/**
	 * 個人の特性として表示するもの。
	 */
	public static final int[] toShowPersonal = {EMPEROR, SHOGUN, KAMPAKU, R.string.traitPrimeMinister, R.string.traitKanrei, R.string.traitKantoKubo, R.string.traitKantoKanrei,
		R.string.traitNoble, R.string.traitPriest, R.string.traitMonk, CHILD, R.string.traitAgainstChristianism, R.string.traitAgainstIkkoshu, R.string.traitForIkkoshu, R.string.traitAgainstMarriage, R.string.traitOnPacification, R.string.traitOnAssessment,
		R.string.traitAgainstArms, R.string.traitAgainstGuild, R.string.traitAgainstForeignTrade, R.string.traitDeclareConquest, IKKOSHU, CHRISTIAN, R.string.traitBishamon, R.string.traitHachiman, IKKI, SUKI, R.string.traitKabuki, CONFUSCIAN, LEGITIMIST, AMBITIOUS,
		WARRIOR, SCHEMER, TACTICIAN, BUREAUCRAT, CLEAR_SIGHTED, DUELIST, CHARISMATIC,
		R.string.traitInundation, R.string.traitFortification, R.string.traitDrainage, R.string.traitDetachedForce, R.string.traitMassiveFire, R.string.traitNinja, R.string.traitDragoon,
		FIT, UNFIT, TIRED, WOUNDED, SICK, CRITICAL,
		ONE_EYED, BLIND, ONE_ARMED, ONE_LEGGED,
		DEPRESSED};
	
	/**
	 * 領地の特性として表示するもの。
	 */
	public static final int[] toShowProvincial = {R.string.traitAssessed, R.string.traitDisarmed, R.string.traitSamuraiGathered, R.string.traitBank, R.string.traitMine, R.string.traitPort, R.string.traitMarsh, R.string.traitRiver, R.string.traitMountainous, R.string.traitExhausted, R.string.traitFlood, R.string.traitDrought, R.string.traitRainy, R.string.traitSnow,
		R.string.traitGunnery, R.string.traitSwordsmith, R.string.traitHorse, R.string.traitPottery, R.string.traitSilk, R.string.traitSalt, R.string.traitPapercraft, R.string.traitTradeWithChina, R.string.traitTradeWithEurope};
	
	/**
	 * 役職の特性からその保持者への参照。
	 */
	static final SparseArray<Man> holders = new SparseArray<Man>();
	
	/**
	 * 特性、親一人あたりの加算確率、基本確率の三つ組
	 */
	public static final int[] generation;
	
	/**
	 * 後継者に引き継がれる方針の特性
	 */
	public static final int[] successoral;
	static {
		// Every office key is seeded with a null holder, so the table lists all offices before
		// anyone holds them. The map is package-private, so classes in this package fill it in.
		holders.put(EMPEROR, null);
		holders.put(KAMPAKU, null);
		holders.put(R.string.traitPrimeMinister, null);
		holders.put(R.string.traitLeftMinister, null);
		holders.put(R.string.traitRightMinister, null);
		holders.put(SHOGUN, null);
		holders.put(R.string.traitKantoKubo, null);
		holders.put(R.string.traitKanrei, null);
		holders.put(R.string.traitKantoKanrei, null);
		
		// Flat table of triples: the trait, the bonus added per parent who has it, and the base
		// percent chance. For example, FIT, 25, 25 gives a child 25% with neither parent fit, 50%
		// with one and 75% with both. The length must stay a multiple of three, or addTraits reads
		// mismatched fields.
		generation = new int[] {
				/// 体力
				FIT, 25, 25,
				GENIUS, 2, 1,
				R.string.traitLateBloomer, 5, 20,
				LONG_LIFE, 25, 10,
				R.string.traitPremature, 5, 20,
				SHORT_LIFE, 25, 10,
				UNFIT, 25, 25,
				/// 容姿
				R.string.traitFaceShort, 40, 20,
				R.string.traitFaceLong, 40, 20,
				R.string.traitJawSquare, 30, 15,
				R.string.traitJawTriangle, 30, 15,
				R.string.traitJawInvertedTriangle, 30, 15,
				R.string.traitJawHeart, 30, 15,
				R.string.traitNoseAquiline, 30, 15,
				R.string.traitNoseSnub, 40, 20,
				R.string.traitNoseSmall, 30, 15,
				R.string.traitLipsLarge, 35, 15,
				R.string.traitLipsSmall, 35, 15,
				R.string.traitEyesUpward, 40, 20,
				R.string.traitEyesDownward, 30, 15,
				R.string.traitEyesRound, 20, 10,
				R.string.traitEyesCloseSet, 30, 15,
				R.string.traitEyesWideSet, 30, 15,
				R.string.traitIsLongLashed, 20, 10,
				R.string.traitEyebrowsUpward, 30, 15,
				R.string.traitEyebrowsDownward, 30, 15,
				R.string.traitHairThick, 30, 15,
				R.string.traitHairWhite, 30, 15,
				R.string.traitHairBald, 30, 15,
				R.string.traitSkinWhite, 20, 10,
				R.string.traitSkinBrown, 20, 10,
				R.string.traitTall, 20, 10,
				R.string.traitShort, 20, 10,
				R.string.traitFat, 20, 10
		};
		successoral = new int[] {R.string.traitAgainstArms, R.string.traitAgainstChristianism,
				R.string.traitAgainstForeignTrade, R.string.traitAgainstGuild, R.string.traitAgainstIkkoshu,
				R.string.traitAgainstMarriage, R.string.traitOnAssessment, R.string.traitOnPacification};
	}
	
	/**
	 * Returns null both for an office seeded in the static block that no one holds yet and for a
	 * key that was never seeded, since SparseArray.get gives null when a key is missing.
	 */
	public static Man holder(int key) {
		return holders.get(key);
	}
	
	/**
	 * 両親の特性を元に、子に特性を追加する。
	 */
	public static void addTraits(Man father, Woman mother, Man child) {
		
		// Number of whole triples; integer division drops any trailing incomplete entry.
		int length = generation.length / 3;
		for (int i = 0; i < length; i++) {
			// Starts from the base chance in the third slot of the triple.
			int chance = generation[i * 3 + 2];
			// Either parent may be null, for instance when one is unknown, and that parent then
			// adds nothing. Each parent holding the trait adds the bonus once.
			if (father != null && father.traits.contains(generation[i * 3]))
				chance = chance + generation[i * 3 + 1];
			if (mother != null && mother.traits.contains(generation[i * 3]))
				chance = chance + generation[i * 3 + 1];
			// nextInt(100) yields 0 to 99, so chance acts as a percent, and any value of 100 or
			// more always succeeds. Each trait is rolled on its own, so a child can receive
			// opposed traits such as both TALL and SHORT, or both FIT and UNFIT. For example,
			// GENIUS with no genius parent succeeds only on a roll of 0, which is 1%.
			if (Game.random.nextInt(100) < chance)
				child.traits.add(generation[i * 3]);
		}
	}
}
