/*
 * Carries out an assassination by the acting man, alone or on a proposer's order, against a chosen
 * target. calculate scores the act for AI choice. process rolls success against
 * Logic.assassination and wounds the target on success. On failure it may reveal the attempt,
 * turning the target's kin against the titular and starting a war with the target's guardian. Each
 * branch fills Text placeholders before posting its message and writes a History line.
 */
package cyberix.product.amegashitashiru.process.intrigue;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.History;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AIintrigue;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Logic;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Action;
import cyberix.product.amegashitashiru.process.Main;

public final class Assassinate extends Action {
    /**
     * Damage passed to getWounded on a successful attempt, read once from the game resources when
     * the class loads.
     */
    private static final float ASSASSINATION_DAMAGE = Game.getFloat(R.fraction.assassinationDamage);

    /**
     * Shared instance used wherever this action is offered or pushed.
     */
    public static final Assassinate assassinate = new Assassinate();

    public Assassinate() { super(R.string.actionAssassinate, R.string.groupIntrigue); }

	@Override
    public Man getObject0(Man actor) { return actor; }

    @Override
    public ArrayList<Object> getObjects1(ArrayList<Object> out) {
        return Main.main.agent.getAssassinateTargets(out);
    }

    @Override
    public float calculate(Actor actor, Object titular, Object target, Object liege) {
        // A null proposer means no one ordered the act, so the agent is scored as the one behind
        // it.
        Man proposer = Main.main.agent.getProposer(this, titular, target, liege);

        return 
            AIintrigue.assassination
                (actor, (Man) titular, (Man) target, proposer == null ? Main.main.agent : proposer);
        }

    @Override
    public void process() {
        Man proposer = Main.main.agent.getProposer(this, object0, object1, object2);

        // Success when the chance exceeds a uniform draw in [0,1): a chance of 0.3 succeeds for
        // draws below 0.3, about three times in ten.
        if (Logic.assassination
                (proposer == null ? Main.main.agent : proposer, (Man) object1)
            > Game.random.nextFloat()) { // murder was successful
            int reason = 
                ((Man) object1).getWounded(
                    ASSASSINATION_DAMAGE, R.string.reportDeath, null);
            // When no player is titular or proposer, a message is posted only if the player is the
            // victim; otherwise the full report is given.
            if (object0 != Man.pc() && proposer != Man.pc()) {
                if (object1 == Man.pc()) {
                    Text.map("TARGET", object1);
                    Text.map("RESULT", reason);
                    Game.postMessage(
                        null, Text.get(R.string.reportAssassinatePC));
                }
            } else {
                Text.map("TITULAR", object0);
                Text.map("PROPOSER", proposer);
                Text.map("TARGET", object1);
                Text.map("RESULT", reason);
                if (proposer == null)
                    Game.postMessage(
                        null, Text.get(R.string.reportAssassinateSuccessful));
                else {
                    // With a proposer, the report is posted from the proposer to the titular
                    // instead of as a plain report.
                    Text.set(proposer, (Man) object0);
                    Game.postMessage(
                        proposer, Text.get(R.string.reportAssassinateProposedSuccessful));
                }
            }
            // The History tag depends on whether the target survived the wound.
            if (((Man) object1).isAlive())
                History.write("AssassinationInjury");
            else
                History.write("AssassinationDeath");
            History.write(((Man) object0).id);
            History.writeln(((Man) object1).id);
        } else if (Game.random.nextBoolean()) {  // murder was revealed
            AI.internal = true;
            // Man.relatives is shared, so it is cleared before the guardian refills it with his
            // relatives.
            Man.relatives.clear();
            ((Man) object1).getGuardian().setRelatives();
            // Each relative's impression of the titular uses the weight that relative would give
            // this same assassination.
            for (Actor actor : Man.relatives)
                actor.impress(
                    (Man) object0,
                    AIintrigue.assassination(
                        actor, (Man) object0, (Man) object1, 
                        proposer == null ? Main.main.agent : proposer));
            AI.internal = false;

            // War and the History record follow only if the agent is not the guardian himself and
            // not already at direct war with him.
            if (Main.main.agent != ((Man) object1).getGuardian()
                    && !Main.main.agent.isAtDirectWarWith(((Man) object1).getGuardian())) {
                Main.main.agent.declareWarAgainst(((Man) object1).getGuardian());
                if (object1 == Man.pc()) {
                    Text.map("TITULAR", Main.main.agent);
                    Text.map("TARGET", object1);
                    Game.postMessage(
                        null, Text.get(R.string.reportAssassinatePCRevealed));
                }
                History.write("AssassinationRevealed");
                History.write(((Man) object0).id);
                History.writeln(((Man) object1).id);
            }

            if (proposer == Man.pc() || Main.main.agent == Man.pc()
                || ((Man) object1).isPCs()) {
                Text.map("TARGET", object1);
                Game.postMessage(
                    null, Text.get(R.string.reportAssassinateRevealed));
            }
        }

        // Runs after either outcome, so an order given or received by the player is always shown.
        if (proposer != null
            && (Main.main.agent == Man.pc() || proposer == Man.pc())) {
            Text.map("TARGET", object1);
            Text.set(Main.main.agent, proposer);
            Game.postMessage(
                Main.main.agent, Text.get(R.string.orderAssassinate));
        }

        remove();
    }

    @Override
    public void map() { Text.map("TARGET", object1); }
}
