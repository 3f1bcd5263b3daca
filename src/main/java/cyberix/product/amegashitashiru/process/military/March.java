/*
 * Lets a man move an army to a province. The army is his titular's when the man is the titular
 * himself or is mobilized; otherwise he marches alone. The two calculate methods rate each target.
 * execute moves the army, declares any needed war, pushes Intervention when the target is besieged
 * and Interception otherwise, logs the event and posts reports. For the player, select runs in two
 * steps: a null selection shows the march targets on the map, and the first target picked becomes
 * object1, pushes this process and starts processing.
 */
package cyberix.product.amegashitashiru.process.military;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.History;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AImilitary;
import cyberix.product.amegashitashiru.object.AIpolitics;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Logic;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Adviced;
import cyberix.product.amegashitashiru.process.Camera;
import cyberix.product.amegashitashiru.process.Process;

/**
 * Deploy armies toward targets.
 * 
 * Marching onto a besieged province starts an intervention, otherwise an
 * invasion of the province.
 * 
 * @see Man#marchTo(Province)
 * @see Intervention
 * @see Interception
 */
public final class March extends Adviced {

    public static final March march = new March();

    public March() {
	super(March.class.getSimpleName(), R.string.groupMilitary, ADVICED_BY_STAFFS);
    }

    @Override
    public final Man getObject0(final Man man) {
	// A titular marches as himself, and a mobilized man marches as his titular. Any other man
	// marches on his own.
	final Man titular = man.getTitular();
	return titular == man || man.isMobilized() ? titular : man;
    }

    @Override
    public final ArrayList<Object> getObjects1(final ArrayList<Object> out) {
	// Targets are searched from the marcher's current location.
	return Province.Path.getMarchTargets((Man) this.object0, ((Man) this.object0).getLocation(), out);
    }

    @Override
    public float calculate() {
	// Courtiers are never offered a march; every other rank goes through the normal advised
	// scoring.
	return ((Man) this.object0).rank() != Man.COURTIER ? super.calculate() : Float.NEGATIVE_INFINITY;
    }

    @Override
    public final float calculate(final Actor advisor, final Object titular, final Object target, final Object nil) {
	// Locking on the shared instance keeps each path search together with the read of its result,
	// because the search writes into province objects.
	synchronized (this) {
	    // With no advisor the result only says whether the march is possible: 0 if it is, negative
	    // infinity if not.
	    if (advisor == null) {
		final Province location = ((Man) titular).getLocation();
		if (location != null) {
		    // path search updates the lengths read from the provinces
		    Province.Path.findAll((Man) titular, (Province) target);
		    // After the search, a finite length on the starting location means the target can be
		    // reached from there. A man with no location never qualifies.
		    if (location.length() < Float.POSITIVE_INFINITY) {
			return 0;
		    }
		}
		return Float.NEGATIVE_INFINITY;
	    }
	    final float influence = AI.influences(advisor, this, titular, target, nil);
	    // For an unbesieged target the invasion score is used. A war score against the ruler is
	    // added only when a ruler exists and the titular is not yet at war with him.
	    if (((Province) target).getBesieger() == null) {
		final float invasion = influence + AImilitary.invasion(advisor, (Man) titular, (Province) target);
		final Man ruler = ((Province) target).getRuler();
		return ruler == null || ((Man) titular).isAtWarWith(ruler) ? invasion : invasion + AIpolitics.war(advisor, (Man) titular, ruler);
	    }
	    // A besieged target is scored as an intervention against the besieger.
	    return influence + AImilitary.intervention(advisor, (Man) titular, (Province) target);
	}
    }

    @Override
    public final void map() {
	Text.map("TITULAR", this.object0);
	Text.map("DESTINATION", this.object1);
	final Man besieger = ((Province) this.object1).getBesieger();
	Man ruler = ((Province) this.object1).getRuler();
	Text.map("BESIEGER", besieger);
	Actor defender = ((Province) this.object1).getDefender();
	// BESIEGED is filled only while the province is besieged and its defender is a Man; otherwise
	// it is mapped as null.
	defender = besieger != null && defender instanceof Man ? defender : null;
	Text.map("BESIEGED", defender);
	Text.map("RULER", ruler);
	// ENEMY is the besieger when there is one, else the ruler.
	ruler = besieger != null ? besieger : ruler;
	Text.map("ENEMY", ruler);
	Text.map("KOKUSHI", ((Province) this.object1).getKokushi());
	Text.map("SHUGO", ((Province) this.object1).getShugo());
	Text.map("CLAN", ((Province) this.object1).getClan());
    }

    @Override
    public final void execute() {
	final Man man = (Man) this.object0;
	final Province destination = (Province) this.object1;
	// Clears the man's siege target before he moves away.
	man.besiege(null);
	man.marchTo(destination);
	// Ruler and besieger are read after the move, and the branches below depend on them.
	final Man ruler = destination.getRuler(), besieger = destination.getBesieger();
	if (besieger != null) {
	    // War is declared only when the two are not already at direct war, so an existing war is
	    // not declared twice.
	    if (!man.isAtDirectWarWith(besieger)) {
		man.declareWarAgainst(besieger);
	    }
	    Logic.mercenary(man);
	    Intervention.intervention.push();
	    History.write("Intervention");
	    History.write(man.id);
	    History.write(destination.id);
	    History.writeln(besieger.id);
	} else {
	    // With no ruler no war is declared and no history line is written, but Interception is
	    // still pushed.
	    if (ruler != null && !man.isAtDirectWarWith(ruler)) {
		man.declareWarAgainst(ruler);
	    }
	    Logic.mercenary(man);
	    Interception.interception.push();
	    if (ruler != null) {
		History.write("Invasion");
		History.write(man.id);
		History.write(destination.id);
		History.writeln(ruler.id);
	    }
	}
	// Marches into a province with no ruler produce no report.
	if (ruler != null) {
	    // reportMarch1 goes to the player's own side, meaning himself or a subordinate not at war
	    // with him. Otherwise reportMarch2 is posted only when the ruler is important.
	    if (man == Man.pc() || man.isUnder(Man.pc()) && !man.isAtWarWith(Man.pc())) {
		map();
		Game.postMessage(null, Text.get(R.string.reportMarch1));
	    } else if (ruler.isImportant()) {
		map();
		Game.postMessage(null, Text.get(R.string.reportMarch2));
	    }
	}
	if (this.visible) {
	    Camera.set(destination.x, destination.y);
	    Text.set(this.advisor, man);
	    Game.postMessage(this.advisor, Text.get(R.string.executeMarch));
	}
    }

    @Override
    public final void select(final Object selected) {
	if (selected == null) {
	    this.object1 = this.object2 = null;
	    Game.setMapSingleSelect(this, getObjects1(this.list1));
	} else if (this.object1 == null) {
	    this.object1 = selected;
	    this.push();
	    Process.start();
	}
    }

    public Man getAttacker() {
	return (Man) this.object0;
    }

    public Actor getDefender() {
	return ((Province) this.object1).getDefender();
    }

    public Actor getBesieger() {
	return ((Province) this.object1).getBesieger();
    }
}
