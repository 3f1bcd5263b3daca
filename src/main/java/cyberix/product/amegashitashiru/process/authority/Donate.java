/*
 * Lets a man give part of his resources to another. getObjects1 lists recipients, and calculate
 * requires a positive resource and no direct war with the recipient, or else scores the gift for
 * the AI. execute reports the gift and calls donate.
 */
package cyberix.product.amegashitashiru.process.authority;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AIpolitics;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Adviced;

public final class Donate extends Adviced {
	
	public static final Donate donate = new Donate();
	
	public Donate() {
		super("Donate", R.string.groupDiplomacy, ADVICED_BY_COURTIERS);
	}
	
	public ArrayList<Object> getObjects1(ArrayList<Object> list) {
		return ((Man) object0).getDonateTargets(list);
	}
	
	public float calculate(Actor actor, Object object1, Object object2, Object object3) {
		// Feasibility check
		if (actor == null) {
			// The resource test comes first, so a donor with zero or less is infeasible whatever
			// the war state.
			return
				// 余り
				((Man) object1).getResource() > 0
				// と交戦
				&& !((Man) object1).isAtDirectWarWith((Man) object2) ?
						0 :
						Float.NEGATIVE_INFINITY;
		}
		// AI
		else {
			// AI
			return
				// AI
				AIpolitics.donation(actor, (Man) object1, (Man) object2)
				+ AI.influences(actor, this, object1, object2, object3);
		}
	}
	
	public void map() {
		Text.map("OFFERER", object0);
		Text.map("OFFERED", object1);
		// AMOUNT is a fifth of the donor's current resources; for example, 100 gives 20. map runs
		// before donate, so the figure is taken before the transfer.
		Text.map("AMOUNT", ((Man) object0).getResource() / 5);
	}
	
	public void execute() {
		Man offerer = (Man) object0;
		Man offered = (Man) object1;
		
		// PC
		if (offered == Man.pc() || offered == Man.pc().getLiege()) {
			map();
			Game.postMessage(null, Text.get(R.string.reportDonate));
		}
		
		if (visible) {
			Text.set(offerer, offerer);
			Game.postMessage(offerer, Text.get(R.string.executeDonate));
		}
		
		offerer.donate(offered);
	}
}
