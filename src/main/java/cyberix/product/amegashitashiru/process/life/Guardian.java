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

/**
 * A boy over 5 whose guardian is a woman gets a new guardian chosen by that woman's own guardian.
 */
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
        	if (man.isAlive() && man.getClass() == Man.class) {
        		// instanceof is false for null, so boys with no guardian are skipped.
        		if (man.getGuardian() instanceof Woman && man.age() > 5) {
        			actors.add(man);
        		}
        	}
        }
	}

	@Override
	public boolean judge() {
		// Runs only when the chooser is at home.
		return ((Man)actor).getGuardian().getGuardian().isHome();
	}

	@Override
	public void happen() {
		final Man f = ((Man)actor).getGuardian().getGuardian();
		
		matrix.clear();
		// The chooser is always index 0, so the AI keeps him unless a courtier scores strictly
		// higher.
		matrix.add(f);
		for (int i = 0, N = f.getCourtSize(); i < N; i++) {
			Man c = f.getCourtier(i);
			if (c.getClass() == Man.class && c.isAlive() && !c.hasTrait(R.string.traitChild) && c.getGuardian() == c) {
				matrix.add(c);
			}
		}
		
		if (!matrix.isEmpty()) {
			if (f != Man.pc()) {
				float w = AIclan.guardian(f, (Man)matrix.get(0), (Man)actor);
				Object m = matrix.get(0);
				for (int i = 1, N = matrix.size(); i < N; i++) {
					float pref = AIclan.guardian(f, (Man)matrix.get(i), (Man)actor);
					// Strict > keeps the earlier entry on ties.
					if (pref > w) {
						w = pref;
						m = matrix.get(i);
					}
				}
				select(m);
			} else {
				new cyberix.product.amegashitashiru.process.Process() {
					@Override
					public void process() {
						remove();
						Game.setOptions(Guardian.this);
					}
				}.push();
				Text.set(f, (Man)actor);
				Game.postMessage(f, Text.get(R.string.appointGuardian1));
			}
		}
	}

	@Override
	public void select(Object o) {
		Man f = ((Man)actor).getGuardian().getGuardian();
		f.nominateGuardian((Man)actor, (Man)o);
		// Without the player involved, only an important chooser handing the boy to someone else
		// is reported.
		if (f != Man.pc() && (Man)o != Man.pc()) {
			if (f.isImportant() && f != o) {
				Text.map("FATHER", f);
				Text.map("CHILD", actor);
				Text.map("GUARDIAN", o);
				Game.postMessage(null, Text.get(R.string.reportGuardian));
			}
		} else {
			Text.map("FATHER", f);
			Text.map("CHILD", actor);
			Text.map("GUARDIAN", o);
			if (f == o) {
				Text.set((Man)actor, f);
				Game.postMessage(actor, Text.get(R.string.appointGuardian3));
				Text.set(f, (Man)actor);
				Game.postMessage(f, Text.get(R.string.appointGuardian2));
			} else {
				Text.set((Man)o, f);
				Game.postMessage(o, Text.get(R.string.appointGuardian5));
				Text.set(f, (Man)o);
				Game.postMessage(f, Text.get(R.string.appointGuardian4));
			}
		}
		// Only the player path opened the menu in happen().
		if (f == Man.pc()) start();
		// History records chooser, guardian and boy, only when the boy goes to someone other than
		// the chooser.
		if (f != o) {
			History.write("GUARDIAN");
			History.write(f.id);
			History.write(((Man)o).id);
			History.writeln(actor.id);
		}
	}
	
}
