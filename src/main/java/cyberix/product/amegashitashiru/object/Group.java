package cyberix.product.amegashitashiru.object;

import java.io.BufferedReader;
import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;

public final class Group extends Man {
	/**Constructor when loading a game.*/
	public Group(String newId, BufferedReader br) throws Exception {
		super(newId, br);
	}

	/**Generate a Group.
	 * @param loc : The Province where the group's headquarters is situated.*/
	public Group(Province loc) {
		super("MAN_" + (Man.populationTotal + 1));
		this.nicknameType = R.array.provinceNames;
		this.nicknameIndex = loc.provinceName;
		// A headquarters-based Group gets -1 here.
		this.clanName = -1;
		// Ensures a new Group never holds CHILD after construction.
		this.traits.remove(Trait.CHILD);
	}

	/**Constructor when loading a game with a given birth.
	 * @param newId : String ID of the new Group.*/
	public Group(String newId, int birth, BufferedReader br) throws Exception {
		super(newId, birth, br);
		this.traits.remove(Trait.CHILD);
	}

	public String name() {
		// Returns "" unless the nickname comes from groupNames. Groups built from a Province use
		// provinceNames, so they get "".
		return this.nicknameType != R.array.groupNames ? "" : Game.resources().getStringArray(R.array.groupNames)[this.nicknameIndex];
	}

	public final int age() {
		return 20;
	}

	/**Groups don't marry.*/
	public final boolean canMarry() {
		return false;
	}

	Man getSuccessorPresumptive() {
		return null;
	}

	/**Destroy a Group instantly when it takes full damage.*/
	public void getDamaged(float dmg) {
		// Only damage of exactly 1 destroys the Group. Any other value leaves strength and morale
		// unchanged.
		if (dmg == 1f) this.die();
	}

	public int getWounded(float dmg, int disease, ArrayList<Man> corpses) {return 0;}
	public int getSick(float bonus) {return 0;}
	public void updateHealth() {}
	public void reproduce() {}
	/**
	 * Empties the caller's list and returns the same list.
	 */
	public ArrayList<Object> getPatrons(ArrayList<Object> a) {a.clear(); return a;}
}
