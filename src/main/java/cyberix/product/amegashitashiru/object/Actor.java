package cyberix.product.amegashitashiru.object;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;

/**Actor in-game.*/
public abstract class Actor {
	private static final float VOLATILITY_OPINION = Game.getFloat(R.fraction.volatilityOpinion);
	private static final float WEIGHT_MORALE = Game.getFloat(R.fraction.weightMorale);
	/**ID of this Actor.*/
	public final String id;
	/**Traits of this Actor.*/
	final HashSet<Integer> traits = new HashSet<Integer>() {
		private static final long serialVersionUID = 1L;
		@Override
		public boolean add(Integer i) {
			// Rejects 0 and prints the call stack instead of storing it.
			if (i == 0) {
				System.out.println("Invalid value added to Actor.traits.");
				for (StackTraceElement t : Thread.currentThread().getStackTrace()) System.out.println(t.toString());
				return false;
			}
			// The holder is updated before the exclusion checks below, so this runs even when the
			// add is refused.
			if (Trait.holders.indexOfKey(i) >= 0) Trait.holders.put(i, (Man) Actor.this);
			// FIT/UNFIT and Premature/LateBloomer are mutually exclusive. Adding one while its
			// partner is held returns false.
			return !(this.contains(Trait.FIT) && i == Trait.UNFIT) && !(this.contains(Trait.UNFIT) && i == Trait.FIT)
				&& !(this.contains(R.string.traitPremature) && i == R.string.traitLateBloomer)
				&& !(this.contains(R.string.traitLateBloomer) && i == R.string.traitPremature)
				&& super.add(i);
		}
		@Override
		public boolean remove(Object o) {
			if (Trait.holders.indexOfKey((Integer) o) >= 0) Trait.holders.put((Integer) o, null);
			return super.remove(o);
		}
	};
	/**People that this guy likes.*/
	final HashSet<Man> likes = new HashSet<Man>();
	/**People that this guy dislikes.*/
	final HashSet<Man> dislikes = new HashSet<Man>();
	boolean noteworthy;
	/**Fluctuating strength of this Actor, used for AI purposes.*/
	int virtualStr;
	/**Actual combative strength of this Actor. 0 means defenseless.*/
	int realStr;
	/**Morale of this guy. Affects battle performances.*/
	float morale = 1f;
	static final boolean opinionMode = false;

	Actor(String newId) {
		this.id = newId;
	}

	void save(FileWriter w) throws Exception {
		if (!this.traits.isEmpty()) {
			w.write("\ttraits {\n");
			// Entry names are saved without "trait".
			for (Integer i : this.traits) w.write("\t\t" + Game.resources().getResourceEntryName(i).replace("trait", "") + "\n");
			w.write("\t}\n");
		}
		if (!this.likes.isEmpty()) {
			w.write("\tlikes {\n");
			for (Man m : this.likes) w.write("\t\t" + m.id + "\n");
			w.write("\t}\n");
		}
		if (!this.dislikes.isEmpty()) {
			w.write("\tdislikes {\n");
			for (Man m : this.dislikes) w.write("\t\t" + m.id + "\n");
			w.write("\t}\n");
		}
	}

	/**Get an Actor by its ID.*/
	public static Actor get(String s) {
		for (Actor a : Province.provinces) if (a.id.equals(s)) return a;
		ArrayList<Man> people = Man.people;
		for (int i = 0; i < people.size(); i++) if (people.get(i).id.equals(s)) return people.get(i);
		System.out.println("Cannot find actor " + s + ".");
		return null;
	}

	/**Determine if an Actor has a trait.*/
	public boolean hasTrait(int i) {return this.traits.contains(i);}

	public void addTrait(int i) {
		this.traits.add(i);
	}

	public void removeTrait(int i) {
		this.traits.remove(i);
	}

	/**Influence an Actor and mutate their opinion about a Man.
	 * @param man : The Man the Actor's opinion of of whom is to change.
	 * @param modifier : A value of this Actor for how much other people judge a Man.
	 * @return Whether the Actor's opinion is changed or not.*/
	public boolean impress(Man man, float modifier) {
		boolean changed = true;
		// Opinion moves one step: dislike to neutral to like, or the reverse. With volatility 0.5
		// and modifier 1, the first branch runs when the random value exceeds 0.5. The second
		// branch needs a value above 2, so it never runs.
		if (Math.pow(VOLATILITY_OPINION, modifier) < Game.random.nextFloat()) {
			if (this.dislikes.contains(man)) this.dislikes.remove(man);
			else this.likes.add(man);
		} else if (Math.pow(VOLATILITY_OPINION, -modifier) < Game.random.nextFloat()) {
			if (this.likes.contains(man)) this.likes.remove(man);
			else this.dislikes.add(man);
		} else changed = false;
		return changed;
	}

	/**Determine if an Actor likes a Man.*/
	public boolean likes(Man man) {
		return this.likes.contains(man);
	}

	/**Determine if an Actor dislikes a Man.*/
	public boolean dislikes(Man man) {
		return this.dislikes.contains(man);
	}

	public boolean isNoteworthy() {
		return this.noteworthy;
	}

	/**Reset the virtual strength of an Actor to its actual strength.*/
	public void resetStrength() {
		this.virtualStr = this.realStr;
	}

	/**Get the strength by proportionating the past change.*/
	public int getVirtualStrength() {
		// Moves a tenth of the way toward realStr: the gap left is nine tenths of the gap, cut
		// toward zero. Virtual 100 and real 0 give 90, then 81. Virtual 5 and real 10 give
		// 10 - 4 = 6, then 7, and reach 10.
		this.virtualStr = this.realStr - (this.realStr - this.virtualStr) * 9 / 10;
		return this.virtualStr;
	}

	public int getStrength() {
		return this.realStr;
	}

	public void getDamaged(float dmg) {
		// The lost fraction is capped at 1 and also lowers morale. Strength 200 with damage 50
		// gives 0.25, leaving strength 150 and morale lowered by 0.25.
		float f = dmg / this.realStr;
		if (f > 1f) f = 1f;
		this.changeMorale(- f);
		this.realStr *= 1f - f;
	}

	public int getPower() {
		return (int) (this.realStr * this.morale * WEIGHT_MORALE);
	}

	/**Get the morale as a level from 0 to 4.*/
	public int getMorale() {
		// Morale stays within 0.2 to 2. Here 0.2 maps to level 0, 1 to level 2 and 2 to level 4.
		int i = (int) ((this.morale + .25f) * 2f);
		if (i < 0) i = 0;
		else if (i > 4) i = 4;
		return i;
	}

	public void changeMorale(float f) {
		this.morale += f;
		if (this.morale < .2f) this.morale = .2f;
		else if (this.morale > 2f) this.morale = 2f;
	}

	public boolean isDefeated() {
		// The 0.25 threshold is above the 0.2 morale floor, so low morale alone can defeat an
		// Actor.
		return this.realStr == 0 || this.morale <= .25f;
	}

	/**To be overriden by Province and Man classes to accommodate various game mechanics.*/
	public abstract boolean isUnder(Man m);

	public abstract boolean isImportant();

	public abstract Province getLocation();

	public abstract int getTotalStrength();
}
