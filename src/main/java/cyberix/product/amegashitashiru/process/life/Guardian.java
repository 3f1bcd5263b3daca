/*
 * Reassigns guardianship of plain Man actors older than five who are in a woman's care. The
 * decision falls to that woman's own guardian, the chooser, who picks between himself and eligible
 * courtiers while he is at home. A non-player chooser takes the best-scoring candidate at once,
 * while a player chooser gets the candidates as options. select then records the nomination, posts
 * messages and logs any handover to History.
 */
package cyberix.product.amegashitashiru.process.life;

import java.util.ArrayList;
import java.util.LinkedList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.History;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AIclan;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.object.Woman;
import cyberix.product.amegashitashiru.process.Selective;

public final class Guardian extends Selective {

	public Guardian() {
		super(true);
	}
	
	@Override
	public void set(LinkedList<Actor> actors) {
		ArrayList<Man> people = Man.people;
        int N = people.size();
        for (int i = 0; i < N; i++) {
        	Man man = people.get(i);
        	// The exact-class check leaves out subclasses of Man.
        	if (man.isAlive() && man.getClass() == Man.class) {
        		if (man.getGuardian() instanceof Woman && man.age() > 5) {
        			actors.add(man);
        		}
        	}
        }
	}

	@Override
	public boolean judge() {
		// The event fires only while the current guardian's own guardian is home; that person is
		// the chooser in happen and select.
		return ((Man)actor).getGuardian().getGuardian().isHome();
	}

	@Override
	public void happen() {
		final Man chooser = ((Man)actor).getGuardian().getGuardian();
		
		matrix.clear();
		// The chooser always comes first. Courtiers join only if they are plain Man, alive, not
		// children and their own guardian.
		matrix.add(chooser);
		for (int i = 0, N = chooser.getCourtSize(); i < N; i++) {
			Man courtier = chooser.getCourtier(i);
			if (courtier.getClass() == Man.class && courtier.isAlive() && !courtier.hasTrait(R.string.traitChild) && courtier.getGuardian() == courtier) {
				matrix.add(courtier);
			}
		}
		
		if (!matrix.isEmpty()) {
			if (chooser != Man.pc()) {
				// Each candidate is scored with AIclan.guardian. The strict > keeps the earlier
				// entry on ties, so the chooser wins any tie with a courtier.
				float best = AIclan.guardian(chooser, (Man)matrix.get(0), (Man)actor);
				Object chosen = matrix.get(0);
				for (int i = 1, N = matrix.size(); i < N; i++) {
					float pref = AIclan.guardian(chooser, (Man)matrix.get(i), (Man)actor);
					if (pref > best) {
						best = pref;
						chosen = matrix.get(i);
					}
				}
				select(chosen);
			} else {
				// When it runs, the pushed step shows matrix as options and removes itself; the
				// prompt message is posted right after the push.
				new cyberix.product.amegashitashiru.process.Process() {
					@Override
					public void process() {
						remove();
						Game.setOptions(Guardian.this);
					}
				}.push();
				Text.set(chooser, (Man)actor);
				Game.postMessage(chooser, Text.get(R.string.appointGuardian1));
			}
		}
	}

	@Override
	public void select(Object guardian) {
		Man chooser = ((Man)actor).getGuardian().getGuardian();
		chooser.nominateGuardian((Man)actor, (Man)guardian);
		// With no player involved, a report is posted only when an important chooser hands the
		// child to someone else.
		if (chooser != Man.pc() && (Man)guardian != Man.pc()) {
			if (chooser.isImportant() && chooser != guardian) {
				Text.map("FATHER", chooser);
				Text.map("CHILD", actor);
				Text.map("GUARDIAN", guardian);
				Game.postMessage(null, Text.get(R.string.reportGuardian));
			}
		} else {
			Text.map("FATHER", chooser);
			Text.map("CHILD", actor);
			Text.map("GUARDIAN", guardian);
			// Self-appointment and appointing another use different message pairs, and the three
			// Text.map names are set for either.
			if (chooser == guardian) {
				Text.set((Man)actor, chooser);
				Game.postMessage(actor, Text.get(R.string.appointGuardian3));
				Text.set(chooser, (Man)actor);
				Game.postMessage(chooser, Text.get(R.string.appointGuardian2));
			} else {
				Text.set((Man)guardian, chooser);
				Game.postMessage(guardian, Text.get(R.string.appointGuardian5));
				Text.set(chooser, (Man)guardian);
				Game.postMessage(chooser, Text.get(R.string.appointGuardian4));
			}
		}
		if (chooser == Man.pc()) start();
		// Writes one History line of GUARDIAN, the chooser's id, the new guardian's id and the
		// child's id. Keeping the child with the chooser writes nothing.
		if (chooser != guardian) {
			History.write("GUARDIAN");
			History.write(chooser.id);
			History.write(((Man)guardian).id);
			History.writeln(actor.id);
		}
	}
	
}
