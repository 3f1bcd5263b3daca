/*
 * An action that always scores 0. Running it takes the step off the queue and gives the current
 * agent the REST trait.
 */
package cyberix.product.amegashitashiru.process;

import static cyberix.product.amegashitashiru.object.Trait.REST;

import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.Actor;

public final class Rest extends Action {

	private Rest() {
		super(R.string.actionRest, 0);
	}
	
	public static final Rest rest = new Rest();

	@Override
	public float calculate(Actor actor, Object object0, Object object1,
			Object object2) {
		return 0f;
	}

	@Override
	public void process() {
		remove();
		Main.main.agent.addTrait(REST);
	}

}
