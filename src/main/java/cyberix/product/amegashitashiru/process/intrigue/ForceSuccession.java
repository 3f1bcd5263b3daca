/*
 * Lets a plot install a pretender as the liege's successor, advised by the clan. calculate checks
 * validity when given no actor and otherwise scores the plot. execute makes the pretender succeed
 * and reports it. retract, used when the council resists, splits the pretender and the approvers
 * from the liege and changes the liege's impression of each opposer.
 */
package cyberix.product.amegashitashiru.process.intrigue;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.History;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AIclan;
import cyberix.product.amegashitashiru.object.AIintrigue;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Adviced;
import cyberix.product.amegashitashiru.process.Main;

public final class ForceSuccession extends Adviced.Plottable {
    public static final ForceSuccession forceSuccession = new ForceSuccession();

    public ForceSuccession() { super("ForceSuccession", 0, ADVICED_BY_CLAN); }

    @Override
    public float calculate(
            Actor actor, Object liege, Object successor, Object third) {
        float weight = 0;

        // With no actor only validity is checked: a dead pretender, or one no longer the liege's
        // vassal, gets negative infinity, below any finite weight; a valid one scores 0.
        if (actor == null) {
            if (!((Man) successor).isAlive() || ((Man) successor).getLiege() != liege)
                weight = Float.NEGATIVE_INFINITY;
        } else {
            // An actor weighs the succession itself plus a plot against his own liege.
            weight += AIclan.succession(actor, (Man) liege, (Man) successor);
            weight += AIintrigue.plot(
                actor, (Man) actor, (Man) liege);
        }

        return weight;
    }

    @Override
    public void map() {
        Text.map("INHERITEE", object0);
        // SUCCESSOR is the liege's current successor, shown beside the pretender.
        Text.map("SUCCESSOR", ((Man) object0).getSuccessor());
        Text.map("PRETENDER", object1);
        Text.map("PLOTTER", Main.main.agent);
    }

    @Override
    public void execute() {
        // visible comes from ExecutePlot through setObjects; a hidden plot is reported publicly
        // only when one of the three parties is important.
        if (visible) {
            Text.set(Main.main.agent, (Man) object1);
            Game.postMessage(
                Main.main.agent, Text.get(R.string.executeForceSuccession));
        } else if (((Man) object0).isImportant() 
            || ((Man) object1).isImportant()
            || Main.main.agent.isImportant()) {
            map();
            Text.map("GUARDIAN", Main.main.agent);
            Game.postMessage(
                null, Text.get(R.string.reportForceSuccession));
        }

        ((Man) object1).succeedTo((Man) object0);

        // If the plotter is not the pretender, the new heir names him his guardian.
        if (Main.main.agent != object1)
            ((Man) object1).nominateGuardian((Man) object1, Main.main.agent);

        History.write("ForceSuccession");
        History.write(Main.main.agent.id);
        History.write(((Man) object0).id);
        History.writeln(((Man) object1).id);
    }

	@Override
    public void retract() {
        Man liege = (Man) object0;
        Man successor = (Man) object1;

        // On failure the pretender breaks from the liege and the approvers follow him as vassals.
        // Then he goes to war with the liege unless already at direct war: a pretender still
        // without a vassal is a courtier, and a courtier who declares war dies by his own hand.
        successor.doVassalageTo(null);

        ArrayList<Man> voters = ExecutePlot.approvers;
        for (int i = 0, size = voters.size(); i < size;) {
            Man approver = voters.get(i++);
            if (approver != successor)
                approver.doVassalageTo(successor);
        }

        if (!successor.isAtDirectWarWith(liege))
            successor.declareWarAgainst(liege);

        // The plotter hears of the failure here, as of other plots through Adviced.retract.
        if (visible) {
            map();
            Text.map("PLOTTED", liege);
            Game.postMessage(null, Text.get(R.string.reportPlotFailure));
        }

        voters = ExecutePlot.opposers;
        for (int i = 0, size = voters.size(); i < size;) {
            Man opposer = voters.get(i++);
            // Each opposer's impression changes by the negative of the liege's own weight for this
            // succession: if the liege rates it -4, every opposer gets +4.
            liege.impress(
                opposer, -AIclan.succession(liege, liege, successor));
        }
    }
}
