/*
 * Lets a commander call up his army against an enemy, then asks each army member in turn whether
 * to follow. calculate allows it only for a commander who is neither mobilized nor mobilizing.
 * execute mobilizes him and pushes Mobilization, which handles one advisor for each process call.
 * For each member, the courtiers give advice first and the guardian decides last. Mobilization and
 * its four actions share static state: the current advisor and member, the for and against lists,
 * and mobilize.object0 and object1, read as the mobilizer and the enemy.
 */
package cyberix.product.amegashitashiru.process.military;

import java.util.ArrayList;
import java.util.LinkedList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.History;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AImilitary;
import cyberix.product.amegashitashiru.object.AIpolitics;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Action;
import cyberix.product.amegashitashiru.process.Adviced;
import cyberix.product.amegashitashiru.process.Main;
import cyberix.product.amegashitashiru.process.Process;

/**
 * Mobilize the army of a commander against an enemy.
 * 
 * Each member of the army is asked in turn; its courtiers advise for or
 * against, and the member then accepts or refuses the mobilization.
 * 
 * @see AImilitary#mobilization(Actor, Man, Man)
 * @see AIpolitics#war(Actor, Man, Man)
 */
public final class Mobilize extends Adviced {

    public static final Mobilize mobilize = new Mobilize();

    /**
     * Accept gives the mobilizer the member's prestige divided by this value; a member with
     * prestige 50 adds 5.
     */
    public static final int BONUS_PRESTIGE_DIVIDER = 10;

    Mobilize() {
	super(Mobilize.class.getSimpleName(), R.string.groupMilitary, ADVICED_BY_STAFFS);
    }

    @Override
    public final ArrayList<Object> getObjects1(final ArrayList<Object> out) {
	return ((Man) this.object0).getMobilizeTargets(out);
    }

    @Override
    public final float calculate(final Actor advisor, final Object titular, final Object enemy, final Object nil) {
	final Man man = (Man) titular;
	// With no advisor the result only tests eligibility: 0 if eligible, negative infinity
	// otherwise.
	return !man.isMobilized() && !man.isMobilizing() && man.isCommander(false) ? advisor == null ? 0 : AImilitary.mobilization(advisor, (Man) titular, (Man) enemy) + AI.influences(advisor, this, titular, enemy, nil)
		: Float.NEGATIVE_INFINITY;
    }

    @Override
    public final void map() {
	Text.map("TITULAR", this.object0);
	Text.map("ENEMY", this.object1);
    }

    @Override
    public final void execute() {
	((Man) this.object0).mobilize();
	// Mobilization then collects the army's answers through its own process steps.
	Mobilization.mobilization.push();
	// The player gets a report when his own commander is the mobilizer.
	if (Man.pc().getCommander() == this.object0) {
	    this.map();
	    Game.postMessage(null, Text.get(R.string.reportMobilize));
	}
	if (this.visible) {
	    Text.set(this.advisor, (Man) this.object0);
	    Game.postMessage(this.advisor, Text.get(R.string.executeMobilize));
	}
	History.write("Mobilization");
	History.write(((Man) this.object0).id);
	History.writeln(((Man) this.object1).id);
    }

    static final class Mobilization extends Process {

	/**
	 * These hold the member being asked and the advisor whose turn it is; the actions read them in
	 * calculate and process.
	 */
	static Man advisor, member;

	static final Mobilization mobilization = new Mobilization();

	/**
	 * army queues the members still to ask. advisors queues the people still to speak for the
	 * current member.
	 */
	static final LinkedList<Man> army = new LinkedList<>(), advisors = new LinkedList<>();

	/**
	 * These collect the current member's advisors who approved and who opposed, and are cleared
	 * for each new member.
	 */
	static final ArrayList<Man> fors = new ArrayList<>(), againsts = new ArrayList<>();

	static final Action[] advices = { new Approve(), new Oppose() }, decisions = { new Accept(), new Refuse() };

	@Override
	public final void process() {
	    // The army is filled only on the first call after a finished round, from the titular of
	    // the acting agent.
	    if (army.isEmpty()) {
		final Man agent = Main.main.agent;
		final Man titular = agent.getTitular();
		titular.getArmy(army);
		// The trailing null marks the end: when it is polled, member becomes null and the process
		// removes itself.
		army.add(null);
		// Removes the enemy, so he is not asked to fight against himself, and removes the agent
		// when the agent is not the titular.
		army.remove(mobilize.object1);
		if (agent != titular) {
		    army.remove(agent);// exclude the agent
		}
	    }
	    if (advisors.isEmpty()) {
		member = army.poll();
		fors.clear();
		againsts.clear();
		if (member == null) {
		    this.remove();
		    return;
		}
		// Courtiers come first and the guardian last, so the guardian is always the final speaker
		// for each member.
		member.getCourtiers(advisors);
		advisors.add(member.getGuardian());
	    }
	    advisor = advisors.poll();
	    // The last advisor, the guardian, makes the decision; everyone before him only advises.
	    if (advisors.isEmpty()) {
		if (advisor == Man.pc()) {
		    Game.setOptions(decisions);
		} else {
		    // The comparison is strict, so a tie goes to Refuse.
		    if (decisions[0].calculate() > decisions[1].calculate()) {
			decisions[0].push();
		    } else {
			decisions[1].push();
		    }
		}
	    } else {
		if (advisor == Man.pc()) {
		    Game.setOptions(advices);
		} else {
		    // Likewise a tie goes to Oppose.
		    if (advices[0].calculate() > advices[1].calculate()) {
			advices[0].push();
		    } else {
			advices[1].push();
		    }
		}
	    }
	}

	static final class Approve extends Action {

	    public Approve() {
		super(R.string.actionMobilizationApprove, 0);
	    }

	    @Override
	    public final float calculate() {
		// Approve scores the same way as Accept, and Oppose the same as Refuse, so advice tracks
		// the decision it supports.
		return AImilitary.mobilization(advisor, (Man) mobilize.object0, (Man) mobilize.object1);
	    }

	    @Override
	    public final void process() {
		this.remove();
		fors.add(advisor);
		if (member == Man.pc()) {
		    Text.map("MOBILIZED", member);
		    Text.map("MOBILIZER", mobilize.object0);
		    Text.map("ENEMY", mobilize.object1);
		    Text.set(advisor, member);
		    Game.postMessage(advisor, Text.get(R.string.approveAcceptMobilization));
		}
	    }
	}

	static final class Oppose extends Action {

	    public Oppose() {
		super(R.string.actionMobilizationOppose, 0);
	    }

	    @Override
	    public final float calculate() {
		// Opposition is rated as the member's appetite for war against the mobilizer.
		return AIpolitics.war(advisor, member, (Man) mobilize.object0);
	    }

	    @Override
	    public final void process() {
		this.remove();
		againsts.add(advisor);
		if (member == Man.pc()) {
		    Text.map("MOBILIZED", member);
		    Text.map("MOBILIZER", mobilize.object0);
		    Text.map("ENEMY", mobilize.object1);
		    Text.set(advisor, member);
		    Game.postMessage(advisor, Text.get(R.string.opposeAcceptMobilization));
		}
	    }
	}

	static final class Accept extends Action {

	    public Accept() {
		super(R.string.actionMobilizationAccept, 0);
	    }

	    @Override
	    public final float calculate() {
		return AImilitary.mobilization(advisor, (Man) mobilize.object0, (Man) mobilize.object1);
	    }

	    @Override
	    public final void process() {
		// Removing the action first keeps it from running again in later processing.
		this.remove();

		((Man) mobilize.object0).changePrestige(Mobilization.member.getPrestige() / BONUS_PRESTIGE_DIVIDER);

		if (mobilize.object0 == Man.pc()) {
		    Text.map("MOBILIZED", member);
		    Text.map("MOBILIZER", mobilize.object0);
		    Text.map("ENEMY", mobilize.object1);
		    Game.postMessage(null, Text.get(R.string.reportMobilizationAccepted));
		}
		if (member == Man.pc()) {
		    Text.map("MOBILIZED", member);
		    Text.map("MOBILIZER", mobilize.object0);
		    Text.map("ENEMY", mobilize.object1);
		    Text.set(advisor, member);
		    Game.postMessage(advisor, Text.get(R.string.acceptMobilization));
		}
	    }
	}

	static final class Refuse extends Action {

	    public Refuse() {
		super(R.string.actionMobilizationRefuse, 0);
	    }

	    @Override
	    public final float calculate() {
		return AIpolitics.war(advisor, member, (Man) mobilize.object0);
	    }

	    @Override
	    public final void process() {
		this.remove();

		// A refusal puts the member at war with his own commander.
		member.declareWarAgainst(member.getCommander());

		History.write("MobilizationRefused");
		History.write(member.id);
		History.writeln(((Man) mobilize.object0).id);

		if (mobilize.object0 == Man.pc()) {
		    Text.map("MOBILIZED", member);
		    Text.map("MOBILIZER", mobilize.object0);
		    Text.map("ENEMY", mobilize.object1);
		    Game.postMessage(null, Text.get(R.string.reportMobilizationRefused));
		}
		if (member == Man.pc()) {
		    Text.map("MOBILIZED", member);
		    Text.map("MOBILIZER", mobilize.object0);
		    Text.map("ENEMY", mobilize.object1);
		    Text.set(advisor, member);
		    Game.postMessage(advisor, Text.get(R.string.refuseMobilization));
		}
	    }
	}
    }
}
