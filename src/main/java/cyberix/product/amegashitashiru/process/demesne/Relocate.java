/*
 * Moves a titular to another province of theirs, as a demesne process advised by staff. The rule
 * check allows a destination only if the titular rules it and no one besieges it. execute posts
 * the messages first, then moves the titular and writes a history line.
 */
package cyberix.product.amegashitashiru.process.demesne;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.History;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AIdemesne;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Adviced;

public final class Relocate extends Adviced {
	/**
	 * A single shared instance; the constructor is package-private.
	 */
	public static final Relocate relocate = new Relocate();
	Relocate() {super("Relocate", R.string.groupDemesne, ADVICED_BY_STAFFS);}

	/**
	 * Filter possible objects.
	 * Not only for player input but also for AI decision.
	 */
	@Override
	public ArrayList<Object> getObjects1(ArrayList<Object> objects) {
		// The target list comes from Man, which receives the caller's list to fill.
		return ((Man) object0).getRelocateTargets(objects);
	}

	/**
	 * Calculate the score of this event.
	 * Not only AI decision but also the global rule states.
	 */
	@Override
	public float calculate(Actor actor, Object object0, Object object1, Object object2) {
		float s;
		if (actor == null) {
			Province p = (Province) object1;
			// The null-actor rule check gives 0 only when the titular rules the province and it
			// has no besieger.
			s = p.getRuler() == object0 && p.getBesieger() == null ? 0 : Float.NEGATIVE_INFINITY;
		} else {
			s = AIdemesne.relocation(actor, (Man) object0, (Province) object1);
			s += AI.influences(actor, this, object0, object1, object2);
		}
		return s;
	}

	/**
	 * Prepare string decorations for Text.
	 */
	@Override
	public void map() {
		Text.map("TITULAR", object0);
		Text.map("DESTINATION", object1);
		// LOCATION and DANGER come from the titular's province at index 0, read when the mapping
		// is made.
		Text.map("LOCATION", ((Man) object0).getProvince(0));
		Text.map("DANGER", ((Man) object0).getProvince(0).getDanger());
	}

	/**
	 * This process changes the province of the titular.
	 */
	@Override
	public void execute() {
		// A public report for important titulars, posted apart from the advisor's message below.
		if (((Man) object0).isImportant()) {
			Text.map("TITULAR", object0);
			Text.map("DESTINATION", object1);
			Text.map("LOCATION", ((Man) object0).getProvince(0));
			Game.postMessage(null, Text.get(R.string.reportRelocate));
		}
		if (visible) {
			Text.set(advisor, (Man) object0);
			Game.postMessage(advisor, Text.get(R.string.executeRelocate));
		}
		((Man) object0).relocate((Province) object1);
		History.write("Relocation");
		History.write(((Man) object0).id);
		History.writeln(((Province) object1).id);
	}

}
