/*
 * Queues trait changes as triples of flag, actor and trait code. Each add or remove pushes this
 * step to the front, and each run applies one triple.
 */
package cyberix.product.amegashitashiru.process;

import java.util.LinkedList;

import cyberix.product.amegashitashiru.object.Actor;

public final class Trait extends Process {

	public static final Trait trait = new Trait();

	private static final LinkedList<Object> queue = new LinkedList<>();
	
	public static void add(Actor a, int trait) {
		queue.add(true);
		queue.add(a);
		queue.add(trait);
		Trait.trait.push();
	}

	public static void remove(Actor a, int trait) {
		queue.add(false);
		queue.add(a);
		queue.add(trait);
		Trait.trait.push();
	}

	@Override
	public void process() {
		remove();
		// An autoboxed true is Boolean.TRUE, so this identity check works.
		if (queue.poll() == Boolean.TRUE) {
			((Actor) queue.poll()).addTrait((Integer) queue.poll());
		} else {
			((Actor) queue.poll()).removeTrait((Integer) queue.poll());
		}
	}

}
