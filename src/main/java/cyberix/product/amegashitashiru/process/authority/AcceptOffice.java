/*
 * Resolves an appointee's answer to an office offer. In its feasibility form, calculate requires
 * an Integer office id, a living appointee and appointer, and an appointee who does not already
 * hold that office trait. Otherwise it returns the AI score. execute reports the acceptance, has
 * the appointer grant the office and writes one history record. The arguments arrive as appointee,
 * office id and appointer, the order AppointOfficer uses when it queues this issue.
 */
package cyberix.product.amegashitashiru.process.authority;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.History;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AIpolitics;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.object.Trait;
import cyberix.product.amegashitashiru.process.Adviced;
import cyberix.product.amegashitashiru.process.Main;

public final class AcceptOffice extends Adviced {
	
	public static final AcceptOffice acceptOffice = new AcceptOffice();
	
	public AcceptOffice() {
		super("AcceptOffice", R.string.groupClan, ADVICED_BY_COURTIERS);
	}
	
	public float calculate(Actor actor, Object object1, Object object2, Object object3) {
		// Feasibility check
		if (actor == null) {
			// The instanceof test comes first, so the Integer cast after it cannot fail; a
			// non-Integer office is infeasible.
			return
				object2 instanceof Integer
				&& ((Man) object1).isAlive()
				&& ((Man) object3).isAlive()
				&& !((Man) object1).hasTrait(((Integer) object2).intValue()) ?
						0 :
						Float.NEGATIVE_INFINITY;
		}
		// AI
		else {
			// AI
			return
				AIpolitics.office(actor, (Man) object3, (Man) object1, (Integer) object2)
				+ AI.influences(actor, this, object1, object2, object3);
		}
	}
	
	public void map() {
		Text.map("APPOINTEE", object0);
		Text.map("OFFICE", object1);
		// map runs before appointOffice in execute, so EX_OFFICER names the holder before the
		// change.
		Text.map("EX_OFFICER", Trait.holder((Integer) object1));
		Text.map("APPOINTER", object2);
	}
	
	public void execute() {
		Man agent = Main.main.agent;
		
		map();
		Game.postMessage(null, Text.get(R.string.reportAcceptOffice));
		
		if (visible) {
			Text.set(agent, agent);
			Game.postMessage(agent, Text.get(R.string.executeAcceptOffice));
		}
		
		((Man) object2).appointOffice((Man) object0, (Integer) object1);
		// 履歴
		History.write("Office");
		// The record holds Office, the appointer id, the appointee id and the office name.
		History.write(((Man) object2).id);
		History.write(((Man) object0).id);
		History.writeln(Game.resources().getString((Integer) object1));
	}
}
