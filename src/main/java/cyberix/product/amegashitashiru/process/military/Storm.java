/*
 * Lets a titular assault the province he is besieging by starting a STORM battle against its
 * defender. calculate takes the titular's current location as the target and scores it with the
 * acting agent. select ignores what was picked; it refreshes the target list and pushes the action
 * at once.
 */
package cyberix.product.amegashitashiru.process.military;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AImilitary;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Adviced;
import cyberix.product.amegashitashiru.process.Main;
import cyberix.product.amegashitashiru.process.Process;

/**
 * Assault the location besieged by the titular.
 * 
 * Not possible while the location is inundated.
 * 
 * @see Battle
 * @see Siege
 */
public final class Storm extends Adviced {

    public static final Storm storm = new Storm();

    public Storm() {
	super(Storm.class.getSimpleName(), R.string.groupMilitary, ADVICED_BY_STAFFS);
    }

    @Override
    public final float calculate() {
	this.object1 = ((Man) this.object0).getLocation();
	return this.calculate(Main.main.agent, this.object0, this.object1, this.object2);
    }

    @Override
    public final float calculate(final Actor advisor, final Object titular, final Object location, final Object nil) {
	// The storm is impossible when there is no location, when the location is not besieged by this
	// titular, or when it is inundated. Otherwise the score is 0 without an advisor, or the storm
	// score plus influences with one.
	return location == null || ((Province) location).getBesieger() != titular || ((Province) location).hasTrait(R.string.traitInundation) ? Float.NEGATIVE_INFINITY : advisor == null ? 0 : AImilitary.storm(advisor, (Man) titular,
		((Province) location).getDefender()) + AI.influences(advisor, this, titular, location, nil);
    }

    @Override
    public final void map() {
	Text.map("TITULAR", this.object0);
	Text.map("LOCATION", this.object1);
    }

    @Override
    public final void execute() {
	// The battle is set up before any report, so the message follows the scheduled battle.
	Battle.set(Battle.STORM, (Man) this.object0, ((Province) this.object1).getDefender());
	if (this.visible) {
	    Text.set(this.advisor, (Man) this.object0);
	    Game.postMessage(this.advisor, Text.get(R.string.executeStorm));
	}
    }

    @Override
    public final void select(final Object selected) {
	// The selection is ignored, because the target is always the titular's own location.
	this.getObjects1(this.list1);
	this.push();
	Process.start();
    }
}
