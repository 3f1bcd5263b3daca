/*
 * Base for a game action that scores target choices for the current agent and then runs as a
 * process. calculate() walks each first-target candidate from getObjects1 and, for each one, the
 * second-target candidates from getObjects2. It keeps the highest-scoring pair in object1 and
 * object2. select() steps a player through the same two lists, offering options until both targets
 * are known, then pushes and starts the process. object0 must be set before either path is used.
 */
package cyberix.product.amegashitashiru.process;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.Act;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;

public abstract class Action extends Process {
	protected Object object0;
	protected Object object1;
	protected Object object2;
	/**
	 * Adding an element that is already present is ignored and returns false, so subclasses can
	 * add candidates without checking for duplicates.
	 */
	protected final ArrayList<Object> list1 = new ArrayList<Object>() {
		private static final long serialVersionUID = 1L;
		@Override public boolean add(Object object) {
			if (!contains(object)) {
				return super.add(object);
			}
			return false;
		}
	};
	protected final ArrayList<Object> list2 = new ArrayList<Object>() {
		private static final long serialVersionUID = 1L;
		@Override public boolean add(Object object) {
			if (!contains(object)) {
				return super.add(object);
			}
			return false;	
		}
	};
	public final int name;
	public final int group;
	final int propose;
	
	public Action(int name, int group) {
		this.name = name;
		this.group = group;
		// String resource id found by replacing "action" with "propose" in the resource name of
		// name; propose() posts its text.
		propose = Game.resources().getIdentifier(Game.resources().getResourceName(name).replace("action", "propose"), "string", Game.packageName());
	}
	
	@Override public String toString() {
		return Text.get(name);
	}
	
	public Man getObject0(Man actor) {
		return actor.getTitular();
	}
	public ArrayList<Object> getObjects1(ArrayList<Object> objects) {
		objects.clear();
		// A single null means the action takes no target here: calculate() then scores once with a
		// null target, and select() goes straight to push() and start().
		objects.add(null);
		return objects;
	}
	public ArrayList<Object> getObjects2(ArrayList<Object> objects) {
		objects.clear();
		objects.add(null);
		return objects;
	}
	public void setObjects(Object object0, Object object1, Object object2) {
		this.object0 = object0;
		this.object1 = object1;
		this.object2 = object2;
	}
	public float calculate(Actor doer, Object object0, Object object1, Object object2) {
		return 0f;
	}
	public void map() {
		System.out.println(getClass().getSimpleName() + ".map:This must be overridden.");
	}
	
	public float calculate() {
		synchronized (this) {
			final Man actor = Main.main.agent; float priority = Float.NEGATIVE_INFINITY; Object best1 = null, best2 = null;
			final ArrayList<Object> objects1 = getObjects1(list1); final int length1 = objects1.size();
			for (int i1 = 0; i1 < length1; i1++) {
				// object1 is assigned before getObjects2 is called, so the second list may depend
				// on the first target.
				object1 = objects1.get(i1); final ArrayList<Object> objects2 = getObjects2(list2); final int length2 = objects2.size();
				for (int i2 = 0; i2 < length2; i2++) {
					object2 = objects2.get(i2); final float value = calculate(actor, object0, object1, object2);
					final float suggestion = value + AI.influences(actor, this, object0, object1, object2);
					// The strict comparison keeps the first pair found on ties. If getObjects1
					// returns an empty list, the result stays negative infinity and both targets
					// end up null.
					if (suggestion > priority) {
						priority = suggestion; best1 = objects1.get(i1); best2 = objects2.get(i2); 
					}
				}
			}
			object1 = best1; object2 = best2;
			return priority;
		}
	}
	
	public void propose() {
		Game.postMessage(Main.main.agent, Text.get(propose));
	}
	
	public void select(Object object) {
		if (object == null) {
		    object1 = null; object2 = null;
			final ArrayList<Object> objects1 = getObjects1(list1);
			if (objects1.get(0) != null) {
				// First-target candidates whose second list comes back empty are dropped, and i1
				// is stepped back after a removal so the element that shifted into its place is
				// not skipped.
				for (int i1 = 0; i1 < objects1.size(); i1++) {
					object1 = objects1.get(i1);
					final ArrayList<Object> objects2 = getObjects2(list2);
					if (objects2.isEmpty()) {
						objects1.remove(i1);
						i1--;
					}
				}
				object1 = null;
			    Game.setOptions(objects1); return;
			}
		} else if (object1 == null) {
		    object1 = object;
			final ArrayList<Object> objects2 = getObjects2(list2);
			if (objects2.get(0) != null) {
				Game.setOptions(objects2); return;	
			}	
		} else {
			object2 = object;
		}
		push(); start();
	}
	
	public boolean equals(Act act) {
		return act != null && act.action == this && act.object0 == object0 && act.object1 == object1 && act.object2 == object2;
	}
}
