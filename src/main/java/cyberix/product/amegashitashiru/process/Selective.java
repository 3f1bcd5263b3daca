/*
 * Base for steps that handle a batch of actors, one per pass. set refills the shared actors list
 * when it is empty, and each polled actor is tested by judge and, if that passes, handled by
 * happen.
 */
package cyberix.product.amegashitashiru.process;

import java.util.ArrayList;
import java.util.LinkedList;

import cyberix.product.amegashitashiru.object.Actor;

public abstract class Selective extends Process {

	protected final static LinkedList<Actor> actors = new LinkedList<Actor>();
	protected final static ArrayList<Object> matrix = new ArrayList<Object>();
	protected static Actor actor;
	
	public abstract void set(LinkedList<Actor> actors);
	public ArrayList<Object> matrix() {
		return matrix;
	}
	public abstract void select(Object object);
	public abstract boolean judge();
	public abstract void happen();

	private final boolean toRepush;

	public Selective(boolean toRepush) {
		this.toRepush = toRepush;
	}

	@Override
	public void process() {
		if (actors.isEmpty()) {
			set(actors);
		}
		// Once the last actor is taken, the step is repushed or removed. An empty batch yields a
		// null actor, and the step does nothing more.
		actor = actors.poll();
		if (actors.isEmpty()) {
			if (toRepush) {
				repush();
			} else {
				remove();
			}
			if (actor == null) {
				return;
			}
		}
		if (judge()) {
			happen();
		}
	}

}
