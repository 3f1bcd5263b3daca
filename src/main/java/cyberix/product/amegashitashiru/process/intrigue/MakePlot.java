/*
 * Starts a plot and asks one chosen man to join it. process runs twice: the first call builds the
 * plot from the chosen act and records the invited man. The second call lets him join or reveal
 * it, by the player's choice or by comparing weights. The plot and the invited man sit in static
 * fields shared with the two reaction options, which clear plot when done.
 */
package cyberix.product.amegashitashiru.process.intrigue;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AIintrigue;
import cyberix.product.amegashitashiru.object.Act;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Action;
import cyberix.product.amegashitashiru.process.Adviced;
import cyberix.product.amegashitashiru.process.Main;

public final class MakePlot extends Action {
    public static final MakePlot makePlot = new MakePlot();

    /**
     * Plot awaiting an answer; null means the next process call creates one.
     */
    static Act.Plot plot;
    static Man involved;

    /**
     * Options for the invited man: joining adds the plot to him, revealing passes it to reveal.
     */
    static final Action[] reactions = new Action[] {
        new Action(R.string.actionJoinPlot, 0) {
            @Override public float calculate() { 
                float weight = 0;
                weight += plot.calculate(involved);
                // The agent's influence over the invited man adds to the plot's value for him.
                weight += AI.influence(involved, Main.main.agent, involved);
                return weight;
            }

            @Override public void process() {
                if (Main.main.agent == Man.pc()
                    || involved == Man.pc()) {
                    plot.map();
                    Text.map("PLOTTER", Main.main.agent);
                    Text.map("PLOTTED", Main.main.agent.getLiege());
                    Text.map("INVOLVED", involved);
                    Text.set(involved, Main.main.agent);
                    Game.postMessage(
                        involved, Text.get(R.string.speachJoinPlot));
                }

                involved.add(plot);
                remove();
                // Clearing plot lets the next MakePlot begin a new one.
                plot = null;
            }
        }, 
        new Action(R.string.actionRevealPlot, 0) {
            // Revealing has a fixed weight of 0, so an AI joins only when the join weight is above
            // 0; a tie reveals.
            @Override public float calculate() { return 0f; }

            @Override public void process() {
                // When the player is neither plotter nor invited, the reveal is reported only if
                // the player is the plot's target.
                if (Main.main.agent != Man.pc()
                    && involved != Man.pc()) {
                    if (plot.target == Man.pc()) {
                        plot.map();
                        Text.map("PLOTTER", Main.main.agent);
                        Text.map("PLOTTED", Main.main.agent.getLiege());
                        Text.map("INVOLVED", involved);
                        Game.postMessage(
                            null, Text.get(R.string.reportPlotRevealed));
                    }
                } else {
                    plot.map();
                    Text.map("PLOTTER", Main.main.agent);
                    Text.map("PLOTTED", Main.main.agent.getLiege());
                    Text.map("INVOLVED", involved);
                    Text.set(involved, Main.main.agent);
                    Game.postMessage(
                        involved, Text.get(R.string.speachRevealPlot));
                }

                involved.reveal(plot);
                remove();
                plot = null;
            }
        }
    };

    public MakePlot() { super(R.string.actionMakePlot, R.string.groupIntrigue); }

    @Override
    public ArrayList<Object> getObjects1(ArrayList<Object> out) {
        return Main.main.agent.getMakePlotTargets1(out);
    }

    @Override
    public ArrayList<Object> getObjects2(ArrayList<Object> out) {
        // Candidates for the second object depend on the act chosen as object1, so that one is
        // picked first.
        return Main.main.agent.getMakePlotTargets2(out, (Act) object1);
    }

    @Override
    public float calculate(Actor actor, Object titular, Object act, Object involved) {
        float weight = ((Act) act).calculate(actor);
        // The plot weight is taken against the actor's own liege.
        weight += AIintrigue.plot(actor, (Man) actor, ((Man) actor).getLiege());
        return weight;
    }

    @Override
    public void process() {
        // First call creates the plot; the action is not removed here, so process runs again for
        // the answer.
        if (plot == null) {
            plot = Main.main.agent.makePlot((Act) object1);
            involved = (Man) object2;

            // Shown only when the player is plotter or invited: the invited man speaks, the
            // plotter gives the plotted action's text, then the invited man replies.
            if (Main.main.agent == Man.pc() || object2 == Man.pc()) {
                Text.set(involved, Main.main.agent);
                Game.postMessage(
                    involved, Text.get(R.string.speachMakePlot2));
                Text.set(Main.main.agent, involved);
                Game.postMessage(
                    Main.main.agent, Text.get(((Adviced.Plottable) plot.action).plotText));
                Text.set(involved, Main.main.agent);
                Game.postMessage(
                    involved, Text.get(R.string.speachMakePlot1));
            }
        } else {
            if (object2 == Man.pc())
                Game.setOptions(reactions);
            else if (reactions[0].calculate() > reactions[1].calculate())
                reactions[0].push();
            else reactions[1].push();

            // The action is removed once the answer is set up; when the player is to choose, the
            // chosen reaction later clears plot.
            remove();
        }
    }
}
