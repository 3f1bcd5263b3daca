/*
 * Puts a prepared plot before the council of the agent's liege and settles it one advisor at a
 * time. process is called repeatedly. The first call collects the liege's advisors for the plotted
 * action's type and seeds the shared approver and opposer lists. Each later call takes one
 * advisor, who votes to approve or oppose, until the last one decides whether to accept or resist.
 * The player picks through Game.setOptions, others take the higher weight; accepting executes the
 * adviced action, resisting retracts it and sets the approvers at war with the liege.
 */
package cyberix.product.amegashitashiru.process.intrigue;

import java.util.ArrayList;
import java.util.LinkedList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.History;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AIpolitics;
import cyberix.product.amegashitashiru.object.Act;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Action;
import cyberix.product.amegashitashiru.process.Adviced;
import cyberix.product.amegashitashiru.process.Main;

public class ExecutePlot extends Action {
    public static final ExecutePlot executePlot = new ExecutePlot();

    /**
     * Advisors still to speak, taken from the front; its emptiness tells process whether a council
     * must first be set up.
     */
    static final LinkedList<Man> advisors = new LinkedList<Man>();
    /**
     * Starts with the agent and gains each approving advisor; ForceSuccession.retract reads it,
     * and it is cleared only when the next council begins.
     */
    static final ArrayList<Man> approvers = new ArrayList<Man>();
    static final ArrayList<Man> opposers = new ArrayList<Man>();

    /**
     * Advisor currently speaking, read by the weights and messages of both votes and reactions.
     */
    static Man advisor;
    static Adviced action;
    /**
     * True when the player is the agent, his liege or one of the advisors; it decides whether
     * council messages are shown.
     */
    static boolean visible;

    /**
     * Options for every advisor except the last.
     */
    static final Action[] votes = new Action[] {
        new Action(R.string.actionApprove, 0) {
            @Override public float calculate() {
                Act.Plot plot = (Act.Plot) executePlot.object1;
                float weight = 
                    plot.action.calculate(advisor, plot.object0, plot.object1, plot.object2);
                // Approvers named so far add their influence on the advisor, so earlier approvals
                // count toward later ones.
                weight += AI.influences(advisor, approvers);
                weight += AIpolitics.war(advisor, advisor, advisor.getLiege());
                return weight;
            }

            @Override public void process() {
                remove();
                approvers.add(advisor);

                // Votes are announced only when the player sits in this council.
                if (visible) {
                    Text.set(advisor, advisor.getLiege());
                    Game.postMessage(
                        advisor, Text.get(action.approveText));
                }
            }
        }, 
        new Action(R.string.actionOppose, 0) {
            @Override public float calculate() {
                float weight = 0;
                weight += AI.influences(advisor, opposers);
                weight += AIpolitics.war(advisor, advisor.getLiege(), Main.main.agent);
                return weight;
            }

            @Override public void process() {
                remove();
                opposers.add(advisor);

                if (visible) {
                    Text.set(advisor, advisor.getLiege());
                    Game.postMessage(
                        advisor, Text.get(action.opposeText));
                }
            }
        }
    };

    /**
     * Options for the last advisor: accepting lets the plot go through, resisting makes it fail.
     */
    static final Action[] reactions = new Action[] {
        new Action(R.string.actionAcceptPlot, 0) {
            @Override public float calculate() {
                Act.Plot plot = (Act.Plot) executePlot.object1;
                float weight = 
                    plot.action.calculate(advisor, plot.object0, plot.object1, plot.object2);
                // Unlike the approve vote, no war term is added here.
                weight += AI.influences(advisor, approvers);
                return weight;
            }

            @Override public void process() {
                remove();

                // With the council hidden from the player, an important liege still gets a public
                // success report.
                if (!visible && Main.main.agent.getLiege().isImportant()) {
                    action.map();
                    Text.map("PLOTTER", Main.main.agent);
                    Text.map("PLOTTED", Main.main.agent.getLiege());
                    Game.postMessage(
                        null, Text.get(R.string.reportPlotSuccess));
                    Text.map("PLOTTER", null);
                }

                action.execute();

                // Any plot except a forced succession ends with the agent named guardian of his
                // liege and a CoupSuccess record.
                if (action != ForceSuccession.forceSuccession) {
                    Main.main.agent.nominateGuardian(
                        Main.main.agent.getLiege(), Main.main.agent);
                    History.write("CoupSuccess");
                    History.write(Main.main.agent.id);
                    History.write(Main.main.agent.getLiege().id);
                    History.writeln(executePlot.object1.toString());
                }

                if (visible) {
                    Text.map("PLOTTER", null);
                }

                ((Act.Plot) executePlot.object1).remove();
            }
        }, 
        new Action(R.string.actionResistPlot, 0) {
            @Override public float calculate() {
                float weight = 0;
                weight += AI.influences(advisor, opposers);
                weight += AIpolitics.war(advisor, advisor, Main.main.agent);
                return weight;
            }

			@Override public void process() {
                remove();
                Man agent = Main.main.agent;
                Man liege = agent.getLiege();
                // Every approver, the agent included since setup adds him first, goes to war with
                // the liege.
                for (int i = 0, size = approvers.size(); i < size;) approvers.get(i++).declareWarAgainst(liege);

                // retract runs while approvers still holds this council's voters, which
                // ForceSuccession.retract relies on.
                action.retract();

                if (visible) {
                    Text.map("PLOTTER", null);
                } else if (liege.isImportant()) {
                    action.map();
                    Text.map("PLOTTER", Main.main.agent);
                    Text.map("PLOTTED", liege);
                    Game.postMessage(
                        null, Text.get(R.string.reportPlotFailure));
                    Text.map("PLOTTER", null);
                }

                ((Act.Plot) executePlot.object1).remove();

                History.write("CoupFailure");
                History.write(Main.main.agent.id);
                History.write(liege.id);
                History.writeln(executePlot.object1.toString());
            }
        }
    };

    public ExecutePlot() { super(R.string.actionExecutePlot, R.string.groupIntrigue); }

    @Override
    public ArrayList<Object> getObjects1(ArrayList<Object> out) {
        return Main.main.agent.getExecutePlotTargets(out);
    }

    @Override
    public float calculate(Actor actor, Object agent, Object plot, Object third) {
        return ((Act.Plot) plot).calculate(actor);
    }

    @Override
    public void process() {
        // An empty queue means a new plot, so the council is set up instead of an advisor being
        // heard.
        if (advisors.isEmpty()) {
            Main.main.agent.getLiege().getAdvisors
                (advisors, ((Adviced) ((Act.Plot) object1).action).type);
            // The plotter does not vote on his own plot.
            advisors.remove(Main.main.agent);
            visible = Main.main.agent == Man.pc() 
                || Main.main.agent.getLiege() == Man.pc() || advisors.contains(Man.pc());

            Act.Plot plot = (Act.Plot) object1;
            action = (Adviced) plot.action;
            // The adviced action receives the plot's objects and the visibility before anyone
            // votes, so its map, execute and retract can use them.
            action.setObjects(plot.object0, plot.object1, plot.object2, visible);
            approvers.clear();
            approvers.add(Main.main.agent);
            opposers.clear();

            if (visible) {
                Text.map("PLOTTER", Main.main.agent);
                Text.map("PLOTTED", Main.main.agent.getLiege());
                Text.map("APPROVERS", approvers);
                Text.map("OPPOSERS", opposers);
                action.map();
                Text.set(Main.main.agent, Main.main.agent.getLiege());
                Game.postMessage(
                    Main.main.agent, Text.get(action.counselText));
            }
        } else {
            // Each call hears exactly one advisor; remove is called only when the last one is
            // reached, so the action stays until then.
            advisor = advisors.poll();

            // the last advisor decides the plot, the others only vote
            if (advisors.isEmpty()) {
                remove();
                // The player chooses from the options; any other advisor accepts only when that
                // weight is strictly higher, so a tie resists.
                if (advisor == Man.pc()) Game.setOptions(reactions);
                else if (reactions[0].calculate() > reactions[1].calculate()) reactions[0].push();
                else reactions[1].push();
            } else {
                // Same rule for a vote: a tie between the weights counts as opposing.
                if (advisor == Man.pc()) Game.setOptions(votes);
                else if (votes[0].calculate() > votes[1].calculate()) votes[0].push();
                else votes[1].push();
            }
        }
    }
}
