/*
 * Sends a titular back to his first province. calculate is allowed only when he has provinces and
 * is either away from the first one or still mobilizing. It stores that province as object1 and
 * scores with the acting agent. With no advisor the score is 0 or negative infinity. With an
 * advisor it is the retreat score plus influences. execute reports if visible, then calls retreat.
 */
package cyberix.product.amegashitashiru.process.military;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AImilitary;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Adviced;
import cyberix.product.amegashitashiru.process.Main;

/**
 * Retreat the titular to his first province.
 * 
 * @see March
 */
public final class Retreat extends Adviced {

    public static final Retreat retreat = new Retreat();

    Retreat() {
	super(Retreat.class.getSimpleName(), R.string.groupMilitary, ADVICED_BY_STAFFS);
    }

    @Override
    public float calculate() {
	final Man titular = (Man) this.object0;
	// For example, a titular standing in his first province who is not mobilizing cannot retreat.
	if (titular.hasProvinces() && (titular.getProvince(0) != titular.getLocation() || titular.isMobilizing())) {
	    this.object1 = titular.getProvince(0);
	    return this.calculate(Main.main.agent, this.object0, this.object1, this.object2);
	}
	return Float.NEGATIVE_INFINITY;
    }

    @Override
    public final float calculate(final Actor advisor, final Object titular, final Object nil1, final Object nil2) {
	// This repeats the feasibility test from calculate() for the case where no advisor is given.
	return advisor == null ? ((Man) titular).hasProvinces() && (((Man) titular).getProvince(0) != ((Man) titular).getLocation() || ((Man) titular).isMobilizing()) ? 0 : Float.NEGATIVE_INFINITY :
	AImilitary.retreat((Man) advisor, (Man) titular) + AI.influences(advisor, this, titular, nil1, nil2);
    }

    @Override
    public final void map() {
	final Man titular = ((Man) this.object0);
	Text.map("TITULAR", titular);
	Text.map("LOCATION", titular.getLocation());
	// DESTINATION is null for a titular without provinces.
	Text.map("DESTINATION", titular.hasProvinces() ? titular.getProvince(0) : null);
    }

    @Override
    public final void execute() {
	if (this.visible) {
	    Text.set(this.advisor, this.advisor);
	    Game.postMessage(this.advisor, Text.get(R.string.executeRetreat));
	}
	((Man) this.object0).retreat();
    }
}
