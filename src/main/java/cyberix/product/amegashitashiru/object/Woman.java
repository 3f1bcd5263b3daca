/*
 * Models a female person on top of Man, replacing the naming, location, surname and kinship logic,
 * and adding marriage and childbirth. marry links her to a husband, and that link gates
 * conception, her surname, the in-law relations and canMarry. reproduce runs as a two-stage state
 * machine on the baby field: first a conception roll creates the child. Later, on the turn whose
 * time equals the child's birth, delivery rolls decide whether the baby and the mother survive.
 * The static chances are read from Game resources when the class loads, so those resources must be
 * ready first.
 */
package cyberix.product.amegashitashiru.object;

import java.io.BufferedReader;
import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.process.Process;

/**
 * 女性の人物。
 */
public final class Woman extends Man {
	
	/// 妊娠の期間
	public static final int DURATION_CONCEPTION = 4;
	
	/// 人口の上限
	public static final int POPULATION = Game.resources().getInteger(R.integer.population);
	
	/// 妊娠確率
	public static final float CONCEPTION = Game.getFloat(R.fraction.conception);
	
	/// 出産時の生存率
	private static final float DELIVERY = Game.getFloat(R.fraction.delivery);
	
	/// 旦那の参照
	Man husband;
	
	/// 生まれたてほやほやのあかちゃん
	Man baby;

	/**
	 * 両親から生成する。
	 */
	public Woman(Man father, Woman mother) {
		super(father, mother);
		nicknameType = R.array.femaleNames;
		// Picks a uniform index into the female name array, and name() later reads that same array
		// at this index.
		nicknameIndex = Game.random.nextInt(Game.resources().getStringArray(R.array.femaleNames).length);
	}
	
	/**
	 * データから読み込んで生成する。
	 */
	public Woman(String id, int birth, BufferedReader reader) throws Exception {
		super(id, birth, reader);
		// A loaded woman who already has a husband is treated as an adult, so the child trait is
		// dropped.
		if (husband != null)
			traits.remove(R.string.traitChild);
		// A zero name type means the data gave her no name, so a random female name is assigned to
		// keep name() from returning an empty string.
		if (nicknameType == 0) {
			nicknameType = R.array.femaleNames;
			nicknameIndex = Game.random.nextInt(Game.resources().getStringArray(R.array.femaleNames).length);
		}
	}
	
	/**
	 * データから読み込んで生成する。
	 */
	public Woman(String id, BufferedReader reader) throws Exception {
		super(id, reader);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Province getLocation() {
		// A woman whose liege owns land is placed in the liege's first province; otherwise the
		// inherited rule decides her location.
		return (liege != null && !liege.provinces.isEmpty()) ?
				liege.provinces.get(0)
				:
				super.getLocation();
	}
	
	/**
	 * 世帯を考慮したメソッド。
	 */
	@Override
	public int getRelationTo(Man to) {
		
		// The result starts as grandmother, so the empty grandmother branch below keeps it. The
		// checks run in priority order, and the first match wins. Zero means herself or no known
		// tie, and canMarry(Man) depends on that zero.
		int result = R.string.grandmother;
		if (to == this)
			result = 0;
		else if (husband == to)
			result = R.string.wife;
		else if (to.mother == this)
			result = R.string.mother;
		else if ((to.father != null && to.father.mother == this) ||
				(to.mother != null && to.mother.mother == this)) {
			/// 祖母だった
		} else if ((to.father != null && to.father.father != null && to.father.father == father) ||
				(to.mother != null && to.mother.father != null && to.mother.father == father) ||
				(to.father != null && to.father.mother != null && to.father.mother == mother) ||
				(to.mother != null && to.mother.mother != null && to.mother.mother == mother)) {
			// She is an aunt when her own father or mother is a grandparent of the other person.
			result = R.string.aunt;
		} else if ((father != null && father == to.father) || (mother != null && mother == to.mother))
			result = birth <= to.birth ? R.string.elderSister : R.string.youngerSister;
		else if (father == to || mother == to)
			result = R.string.daughter;
		else if ((father != null && (father.father == to || father.mother == to)) ||
				(mother != null && (mother.father == to || mother.mother == to)))
			result = R.string.granddaughter;
		else if (father != null && ((to.father != null && father.father == to.father) ||
				(to.mother != null && father.mother == to.mother)))
			result = R.string.niece;
		else if (mother != null && ((to.father != null && mother.father == to.father) ||
				(to.mother != null && mother.mother == to.mother)))
			result = R.string.niece;
		else {
			// In-law ties are tried only after every blood relation has failed, and only through
			// her husband.
			result = 0;
			if (husband != null) {
				if (husband.father == to ||
						husband.mother == to)
					result = R.string.daughterInLaw;
				else if ((husband.father != null && husband.father == to.father) ||
						(husband.mother != null && husband.mother == to.mother))
					result = R.string.sisterInLaw;
				else if (to instanceof Woman && ((Woman)to).husband != null) {
					// The other woman's husband shares a parent with hers, which makes the two of
					// them sisters-in-law.
					Man toHusband = ((Woman)to).husband;
					if ((husband.father != null && husband.father == toHusband.father) ||
							(husband.mother != null && husband.mother == toHusband.mother))
						result = R.string.sisterInLaw;
				}
			}
		}
		return result;
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSurname() {
		
		// A negative clan name means she has no clan of her own, so she takes her husband's
		// surname.
		if (clanName < 0 && husband != null)
			return husband.getSurname();
		return super.getSurname();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String name() {
		
		String result = "";
		// With no name type set she is shown with an empty name, and her id is printed to help
		// trace the gap.
		if (nicknameType == 0)
			System.out.println(id + "'s nicknameType == 0");
		else
			result = Game.resources().getStringArray(nicknameType)[nicknameIndex];
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isActive() {

		// Because marry sets her guardian, a married woman stays inactive until her guardian is
		// cleared.
		return !traits.contains(R.string.traitChild) &&
				isAlive() &&
				guardian == null &&
				!provinces.isEmpty();
	}
	
	public Man getHusband() {
		
		return husband;
	}
	
	/**
	 * 女に取り巻きはいない
	 */
	@Override
	public ArrayList<Object> getPatrons(ArrayList<Object> result) {
		
		// The caller's list is emptied and returned, so any reused buffer comes back empty.
		result.clear();
		return result;
	}
	
	@Override
	public void reachAdulthood() {
		
		// Removing the child trait is all that adulthood does here, and it unlocks canMarry and
		// isActive.
		traits.remove(R.string.traitChild);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canMarry() {
		
		return isAlive() && !traits.contains(R.string.traitChild) && husband == null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canMarry(Man m) {
		
		// The man must be exactly of class Man, not a Woman. Both must be free to marry, and
		// getRelationTo must find no kinship between them.
		return canMarry() && m.getClass() == Man.class &&
				m.canMarry() && getRelationTo(m) == 0;
	}
	
	public void marry(Man man) {
		// She must first leave the current liege's court before liege is reassigned; otherwise she
		// would stay listed there. This also requires her liege to be non-null.
		liege.court.remove(this);
		liege = man;
		guardian = man;
		husband = man;
		liege.court.add(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reproduce() {
		
		// Conception and birth only happen while both spouses are alive; conception also needs
		// them in the same province, while a pending birth comes on its turn wherever he is.
		if (isAlive() && husband != null && husband.isAlive() && (baby != null || husband.getLocation() == getLocation())) {

			// A null baby means she is not pregnant, so only a conception roll can happen this
			// turn.
			if (baby == null) {
				if (judgeConception()) {
					// Each sex has an even chance.
					if (Game.random.nextBoolean())
						baby = new Man(husband, this);
					else
						baby = new Woman(husband, this);
					if (husband.isImportant()) {
						Text.map("FATHER", husband);	/// FATHER
						Text.map("MOTHER", this);		/// MOTHER
						// The report differs when the husband is the player or serves under the
						// player.
						if (husband == Man.pc() || Man.pc().isUnder(husband))
							Game.postMessage(null, Text.get(R.string.reportConception1));
						else
							Game.postMessage(null, Text.get(R.string.reportConception2));
					}
				}
			} else if (husband != null && baby.birth == Process.time()) {
				// Delivery happens only on the exact turn matching the baby's birth time; on any
				// other turn the pregnancy simply continues.
				if (judgeBabyAlive()) {
					if (husband == Man.pc()) {
						Text.set(husband, this);
						Text.map("FATHER", husband);	/// FATHER
						Text.map("MOTHER", this);		/// MOTHER
						Text.map("BABY", baby);		/// BABY
						Game.postMessage(husband, Text.get(R.string.nameBaby));
					}
					if (husband.isImportant()) {
						Text.map("FATHER", husband);	/// FATHER
						Text.map("MOTHER", this);		/// MOTHER
						Text.map("BABY", baby);		/// BABY
						if (husband == Man.pc())
							Game.postMessage(null, Text.get(baby instanceof Woman ? R.string.reportBirth2 : R.string.reportBirth1));
						else
							Game.postMessage(null, Text.get(baby instanceof Woman ? R.string.reportBirth4 : R.string.reportBirth3));
					}
					// A surviving baby joins the father's court with the father as liege, while
					// the mother becomes its guardian.
					husband.court.add(baby);
					baby.liege = husband;
					baby.guardian = this;
				}
				// The pending baby is cleared whether or not it survived, which lets her conceive
				// again. Her own survival is rolled afterwards.
				baby = null;
				if (!judgeMotherAlive())
					getWounded(1.0f, R.string.reportDeathInDelivery, null);
			}
		}
	}
	
	/**
	 * 妊娠の判定を行う。夫婦の年齢や健康、好悪、人口に影響されるっすよ。
	 */
	private boolean judgeConception() {

		boolean result = false;
		
		// No conception happens while the living population is above the cap.
		if (populationAlive <= POPULATION) {
			float probability = 0;
			// Outside these ages the probability stays at 0, and pow(x, 0) = 1 is never below
			// nextDouble, which is less than 1, so conception fails. Either spouse being a monk
			// zeroes it the same way.
			if (age() > 12 && husband.age() > 12 && age() < 50) {
				probability = Logic.health(this) * Logic.health(husband);
				if (age() > 30)
					probability *= 0.5f;
				if (age() > 40)
					probability *= 0.5f;
				if (husband.age() > 48)
					probability *= 0.5f;
				if (husband.age() > 60)
					probability *= 0.5f;
				/// 出家者は子を作らない
				if (traits.contains(R.string.traitMonk))
					probability *= 0;
				if (husband.traits.contains(R.string.traitMonk))
					probability *= 0;
				if (likes(husband))
					probability *= 2.0f;
				if (dislikes(husband))
					probability *= 0.5f;
				if (husband.likes(this))
					probability *= 2.0f;
				if (husband.dislikes(this))
					probability *= 0.5f;
				
			}
			// The chance is 1 − (1 − CONCEPTION)^probability. If CONCEPTION were 0.2 and
			// probability 2, that gives 1 − 0.64 = 0.36. Higher health and mutual liking raise the
			// exponent and so the chance.
			if (Math.pow(1.0f - CONCEPTION, probability) < Game.random.nextDouble())
				result = true;
		}
		return result;
	}
	
	/**
	 * 子が生きていれば true。
	 */
	private boolean judgeBabyAlive() {
		
		// The same form applies to the baby: the mother's health counts half and the baby's health
		// counts fully, so healthier pairs survive more often.
		return (Math.pow(1.0f - DELIVERY, Logic.health(this) * 0.5f + Logic.health(baby)) < Game.random.nextDouble());
	}

	/**
	 * 母が生きていれば true。
	 */
	private boolean judgeMotherAlive() {
		
		// The mother's survival depends on her health alone; a failed roll wounds her fatally.
		return (Math.pow(1.0f - DELIVERY, Logic.health(this)) < Game.random.nextDouble());
	}
}
