/*
 * Lets an emperor or shogun offer an office to a man, but the office is not granted here. execute
 * queues an AcceptOffice issue on the appointee, and AcceptOffice grants it. The feasibility check
 * only needs a living, titled appointer and a living appointee; whether the appointee already
 * holds the office is checked by AcceptOffice.
 */
package cyberix.product.amegashitashiru.process.authority;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AIpolitics;
import cyberix.product.amegashitashiru.object.Act;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.object.Trait;
import cyberix.product.amegashitashiru.process.Adviced;
import cyberix.product.amegashitashiru.process.Main;

public final class AppointOfficer extends Adviced {
	
	public static final AppointOfficer appointOfficer = new AppointOfficer();
	
	public AppointOfficer() {
		super("AppointOfficer", R.string.groupClan, ADVICED_BY_COURTIERS);
	}
	
	public float calculate(Actor actor, Object object1, Object object2, Object object3) {
		// Feasibility check
		if (actor == null) {
			// 将軍
			Man shogun = (Man) object1;
			
			return
				shogun.isAlive()
				// 将軍
				&& (shogun.hasTrait(Trait.EMPEROR.intValue()) || shogun.hasTrait(Trait.SHOGUN.intValue()))
				&& ((Man) object3).isAlive() ?
						0 :
						Float.NEGATIVE_INFINITY;
		}
		// AI
		else {
			// AI
			return
				AIpolitics.office(actor, (Man) object1, (Man) object3, (Integer) object2)
				+ AI.influences(actor, this, object1, object2, object3);
		}
	}
	
	public ArrayList<Object> getObjects1(ArrayList<Object> list) {
		return ((Man) object0).getAppointOfficerTargets1(list);
	}
	
	public ArrayList<Object> getObjects2(ArrayList<Object> list) {
		// The candidates depend on the office id picked through getObjects1.
		return ((Man) object0).getAppointOfficerTargets2(list, (Integer) object1);
	}
	
	public void map() {
		Text.map("TITULAR", object0);
		Text.map("OFFICE", object1);
		// Trait.holder gives the current holder of the office, who would be dismissed.
		Text.map("DISMISSED", Trait.holder((Integer) object1));
		Text.map("APPOINTEE", object2);
	}
	
	public void execute() {
		// The proposer is found before the issue is queued and goes with it as its sender. The
		// issue's arguments are appointee, office id, appointer.
		Man sender = Main.main.agent.getProposer(this, object0, object1, object2);
		
		// PC
		if (object2 == Man.pc() || object2 == Man.pc().getLiege()) {
			map();
			Game.postMessage(null, Text.get(R.string.reportAppointOfficer));
		}
		
		if (visible) {
			Text.set(Main.main.agent, Main.main.agent);
			Game.postMessage(Main.main.agent, Text.get(R.string.executeAppointOfficer));
		}
		
		// The appointee decides whether to accept the office
		((Man) object2).add(new Act.Issue(AcceptOffice.acceptOffice, object2, object1, object0, sender));
	}
}
