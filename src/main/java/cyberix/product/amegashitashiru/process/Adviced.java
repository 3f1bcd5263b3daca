/*
 * Runs an action only after the actor's advisors have weighed in. The first run stores this in the
 * static action field and fills the advisors queue from object0 by type. With one advisor it
 * executes at once; otherwise it posts a counsel message. Each later run takes the next advisor,
 * who approves or opposes through advices, and the last advisor chooses through decisions to
 * execute or retract. The player gets these as options, while others take the higher-scoring
 * choice. All consultation state sits in static fields shared by every Adviced instance.
 */
package cyberix.product.amegashitashiru.process;

import java.util.ArrayList;
import java.util.LinkedList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;

public abstract class Adviced extends Action {
	public static final int
		ADVICED_BY_CLAN = 0,
		ADVICED_BY_STAFFS = 1,
		ADVICED_BY_COURTIERS = 2;
	protected static Adviced action;
	protected static Man advisor;
	protected static final LinkedList<Man> advisors = new LinkedList<Man>();
	protected static final ArrayList<Man> approvers = new ArrayList<Man>();
	protected static final ArrayList<Man> opposers = new ArrayList<Man>();
	protected static final Action[] advices = new Action[] {
		new Action(R.string.actionApprove, 0) {
			@Override public float calculate() {
				// Approval adds the action's own value for the advisor to their leaning toward
				// those who already approved; opposing scores only the leaning toward opposers.
				return action.calculate(advisor, action.object0, action.object1, action.object2) + AI.influences(advisor, approvers);
			}
			@Override public void process() {
				remove();
				action.approve();
				approvers.add(advisor);
			}
		},
		new Action(R.string.actionOppose, 0) {
			@Override public float calculate() {
				return AI.influences(advisor, opposers);
			}
			@Override public void process() {
				remove();
				action.oppose();
				opposers.add(advisor);
			}
		}
	};
	protected static final Action[] decisions = new Action[] {
		new Action(R.string.actionExecute, 0) {
			@Override public float calculate() {
				return action.calculate(advisor, action.object0, action.object1, action.object2) + AI.influences(advisor, approvers);
			}
			@Override public void process() {
				remove();
				Main.main.agent.changePrestigeByProposal(action, action.object0, action.object1, action.object2);
				action.execute();
				// The puppet reaction is posted by object0 only when someone other than object0
				// proposed the action and it is visible.
				if (Main.main.agent != action.object0 && action.visible) {	
					Text.set((Man) action.object0, Main.main.agent);
					Game.postMessagePuppet((Man) action.object0, Text.get(R.string.reactionPuppet));	
				}
				if (!opposers.isEmpty()) {
					// Only when someone opposed: a prestige of 130 gives 130/20 = 6, doubled to 12
					// unless courtiers advised. The first approver gains at least 1 and the first
					// opposer loses the full amount, which is 0 below 20 prestige.
					final int prestige = Main.main.agent.getPrestige() / 20 * (action.type == ADVICED_BY_COURTIERS ? 1 : 2);
					if (!approvers.isEmpty()) {
						approvers.get(0).changePrestige(prestige != 0 ? prestige : 1);
					}
					opposers.get(0).changePrestige(-prestige);
				}
			}
		},
		new Action(R.string.actionRetract, 0) {
			@Override public float calculate() {
				return AI.influences(advisor, opposers);
			}
			@Override public void process() {
				remove();
				action.retract();
				// Retracting costs the agent the amount the execute branch computes, and the first
				// opposer gains at least 1.
				final int prestige = Main.main.agent.getPrestige() / 20 * (action.type == ADVICED_BY_COURTIERS ? 1 : 2);
				Main.main.agent.changePrestige(-prestige);
				if (!opposers.isEmpty()) {
					opposers.get(0).changePrestige(prestige != 0 ? prestige : 1);
				}
			}
		}
	};
	protected boolean visible;
	public final int type;
	public final int counselText;
	public final int approveText;
	public final int opposeText;
	public final int retractText;
	
	public Adviced(String name, int group, int type) {
		super(Game.resources().getIdentifier("action" + name, "string", Game.packageName()), group);
		this.type = type;
		this.counselText=Game.resources().getIdentifier("counsel" + name, "string", Game.packageName());if(counselText==0)System.out.println("Adviced.constructor():"+"counsel" + name);
		this.approveText=Game.resources().getIdentifier("approve" + name, "string", Game.packageName());if(approveText==0)System.out.println("Adviced.constructor():"+"approve" + name);
		this.opposeText=Game.resources().getIdentifier("oppose" + name, "string", Game.packageName());if(opposeText==0)System.out.println("Adviced.constructor():"+"oppose" + name);
		this.retractText=Game.resources().getIdentifier("retract" + name, "string", Game.packageName());if(retractText==0)System.out.println("Adviced.constructor():"+"retract" + name);
	}
	public abstract void execute();
	@Override public abstract void map();
	@Override public void process() {
		// An empty advisors queue marks a fresh consultation; the queue is filled here and drained
		// one advisor per run below.
		if (advisors.isEmpty()) {
			action = this; ((Man) object0).getAdvisors(advisors, type);
			visible = 
				Main.main.agent == Man.pc() || 
				Main.main.agent.getTitular() == Man.pc() || 
				advisors.contains(Man.pc());
			approvers.clear(); opposers.clear();
			if (advisors.size() == 1) {
				// With a single advisor there is no debate: this process is removed and the action
				// executes at once.
				advisor = advisors.poll(); remove();
				if (visible) {
					map();
					Text.map("APPROVERS", approvers);
					Text.map("OPPOSERS", opposers);
					Text.map("PROPOSER", Main.main.agent.getProposer(this, object0, object1, object2));
				}
				execute();
			}
			else {
				counsel();
			}
		}
		else {
			advisor = advisors.poll();
			// Only the last advisor decides. remove() is called only here, so until then this
			// process stays pending and handles the next advisor on each run.
			if (advisors.isEmpty()) {
				remove();
				if (advisor == Man.pc()) {
					Game.setOptions(decisions);
				}
				else {
					// Because the comparison is strict, ties go to the second entry: retract here
					// and oppose below.
					if (decisions[0].calculate() > decisions[1].calculate()) {
						decisions[0].push();
					}
					else {
						decisions[1].push();
					}
				}
			}
			else {
				if (advisor == Man.pc()) {
					Game.setOptions(advices);
				}
				else {
					if (advices[0].calculate() > advices[1].calculate()) {
						advices[0].push();
					}
					else {
						advices[1].push();
					}
				}
			}
		}
	}
	
	public void map(Object object0, Object object1, Object object2) {
		super.setObjects(object0, object1, object2);
		map();
	}
	
	public void setObjects(Object object0, Object object1, Object object2, boolean isVisible) {
		super.setObjects(object0, object1, object2); visible = isVisible;
	}
	
	public void counsel() {
		if (visible) {	
			map();
			Text.map("APPROVERS", approvers);
			Text.map("OPPOSERS", opposers);
			Text.map("PROPOSER", Main.main.agent.getProposer(this, object0, object1, object2));
			Text.set(Main.main.agent, (Man) object0);
			Game.postMessage(Main.main.agent, Text.get(counselText));
		}
	}
	
	public void approve() {
		if (visible) {
			Text.set(advisor, (Man) object0);
			Game.postMessage(advisor, Text.get(approveText));
		}
	}
	
	public void oppose() {
		if (visible) {
			Text.set(advisor, (Man) object0);
			Game.postMessage(advisor, Text.get(opposeText));
		}
	}
	
	public void retract() {
		// When the player retracts, they are put back at the front of Main's agent queue so they
		// choose again. If that queue had emptied, Main is first moved to the front of processes.
		if (Main.main.agent == Man.pc()) {
			if (Main.main.agents.isEmpty()) {
				Main.main.remove();
				processes.addFirst(Main.main);
			}
			Main.main.agents.addFirst(Man.pc());
		}
		if (visible) {
			Text.set(advisor, (Man) object0);
			Game.postMessage(advisor, Text.get(retractText));
		}
	}
	
	public static abstract class Plottable extends Adviced {
		public final int plotText;
		
		public Plottable(String name, int group, int type) {
			super(name, group, type);
			this.plotText=Game.resources().getIdentifier("plot" + name, "string", Game.packageName());
		}
	}
}
