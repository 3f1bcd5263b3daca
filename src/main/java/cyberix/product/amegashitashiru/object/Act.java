package cyberix.product.amegashitashiru.object;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.process.Action;
import cyberix.product.amegashitashiru.process.Adviced;
import cyberix.product.amegashitashiru.process.clan.Legislate;
import cyberix.product.amegashitashiru.process.diplomacy.AcceptPeace;
import cyberix.product.amegashitashiru.process.diplomacy.DeclareWar;
import cyberix.product.amegashitashiru.process.diplomacy.OfferMediation;

/**
 * A pending action with up to three objects, its proposer and its creation time. compareTo orders
 * newer acts first.
 */
public class Act implements Comparable<Act> {
	public final Man proposer;
	public final int time;
	public final Action action;

	public Object object0;
	public Object object1;
	public Object object2;

	public Act(Action a, Object o0, Object o1, Object o2, Man p) {
		this.time = cyberix.product.amegashitashiru.process.Process.time();
		this.action = a;
		this.object0 = o0;
		this.object1 = o1;
		this.object2 = o2;
		this.proposer = p;
	}

	public Act(BufferedReader br) {
		int t = 0;
		Man p = null;
		Action a = null;
		Object[] o = new Object[3];
		try {
			// Reads up to the first line containing "}". If the stream ends first, readLine
			// returns null and the exception is caught below, leaving the remaining fields at
			// their defaults.
			for (String s; !(s = br.readLine()).contains("}");) {
				if (s.contains("time=")) t = Integer.parseInt(s.substring(s.indexOf('=') + 1));
				else if (s.contains("action=")) {
					Class<?> c = Class.forName(s.substring(s.indexOf("=") + 1));
					// The Action is the static field of the named class (of the class enclosing it,
					// when it is anonymous) whose value has exactly that class. Instance fields
					// throw on get(null) and are skipped by the empty catch.
					for (Field f : (c.isAnonymousClass() ? c.getEnclosingClass() : c).getDeclaredFields()) try {
						if (f.get(null).getClass() == c) {
							a = (Action) f.get(null);
							break;
						}
					} catch (Exception e) {}
				} else if (s.contains("proposer=")) p = Man.get(s.substring(s.indexOf('=') + 1));
				else if (s.contains("target=")) Plot.targetToSet = Man.get(s.substring(s.indexOf('=') + 1));
				else if (s.contains("array")) {
					ArrayList<Object> array = new ArrayList<Object>();
					while (!(s = br.readLine()).contains("}")) array.add(Act.search(s.trim()));
					// Plain lines and array blocks fill the first free object slot, so slots
					// follow the order of lines in the file.
					for (int i = 0; i < 3; i++) if (o[i] == null) {
						o[i] = array;
						break;
					}
				} else for (int i = 0; i < 3; i++) if (o[i] == null) {
					o[i] = search(s.trim());
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.time = t;
		this.action = a;
		this.proposer = p;
		this.object0 = o[0];
		this.object1 = o[1];
		this.object2 = o[2];
	}

	@SuppressWarnings("unchecked")
	public static void create(BufferedReader br) {
		try {
			for (String s; (s = br.readLine()) != null;) 
				if (s.contains("{")) {
					// A line with "{" names the Act subclass. Its public BufferedReader
					// constructor consumes lines up to the matching "}".
					Class<Act> c = (Class<Act>) Class.forName(s.replace("{", "").trim());
					Act.acts.add(c.getConstructor(new Class<?>[] {BufferedReader.class}).newInstance(br));
				}
			// An act among another act's objects was read as its "act=" line, since the act it
			// names may come later in the file; now that all are read, the line becomes that act.
			for (Act a : Act.acts) {
				a.object0 = act(a.object0);
				a.object1 = act(a.object1);
				a.object2 = act(a.object2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void save(File root) {
		// Rebuilt from every Man's acts and mission and every Province's construction. The list's
		// add drops nulls and anything already present; equals(Object) is not overridden, so
		// matching is by identity.
		Act.acts.clear();
		for (Man m : Man.people) {
			for (Act a : m.acts) Act.acts.add(a);
			Act.acts.add(m.mission);
		}
		for (Province p : Province.provinces) Act.acts.add(p.construction);
		try {
			File f = new File(root, "acts.txt");
			f.createNewFile();
			FileWriter w = new FileWriter(f);
			ArrayList<Act> a = Act.acts;
			for (int i = 0; i < a.size(); i++) a.get(i).save(w);
			w.flush();
			w.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void save(FileWriter w) {
		try {
			w.write(this.getClass().getName() + " {\n");
			w.write("\ttime=" + this.time + "\n");
			w.write("\taction=" + this.action.getClass().getName() + "\n");
			// Written only when present, so a loaded act without this line keeps a null proposer.
			if (this.proposer != null) w.write("\tproposer=" + this.proposer.id + "\n");
			if (this instanceof Plot) w.write("\ttarget=" + ((Plot) this).target.id + "\n");
			save(w, this.object0);
			save(w, this.object1);
			save(w, this.object2);
			w.write("}\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes Actors, Laws, lists of Actors, Integer resource ids, and Acts as their index in acts
	 * (an act not there yet is added, so it is written after this one). Null and any other type
	 * write nothing.
	 */
	private static void save(FileWriter w, Object o) {
		try {
			if (o instanceof Actor) w.write("\t" + ((Actor) o).id + "\n");
			else if (o instanceof Legislate.Law) w.write("\t" + Game.resources().getResourceEntryName(((Legislate.Law) o).id) + "\n");
			else if (o instanceof ArrayList) {
				w.write("\tarray {\n");
				for (Object o0 : (ArrayList<?>) o) w.write("\t\t" + ((Actor) o0).id + "\n");
				w.write("\t}\n");
			} else if (o instanceof Integer) w.write("\t" + Game.resources().getResourceEntryName((Integer) o) + "\n");
			else if (o instanceof Act) {
				Act.acts.add((Act) o);
				w.write("\tact=" + Act.acts.indexOf(o) + "\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Object search(String s) {
		if (s.startsWith("act=")) return s;
		// getIdentifier returns 0 when no string resource has this name. A nonzero id becomes the
		// matching Law, otherwise the bare Integer.
		int i = Game.resources().getIdentifier(s, "string", Game.packageName());
		if (i != 0) {
			for (Legislate.Law l : Legislate.legislate.laws) if (l.id == i) return l;
			return i;
		}
		for (Province p : Province.provinces) if (p.id.equals(s)) return p;
		for (int j = 0; j < Man.people.size(); j++) if (Man.people.get(j).id.equals(s)) return Man.people.get(j);
		System.out.println("Cannot find element " + s + ".");
		return null;
	}

	/** The act that an "act=" line names by its index in acts; any other object as it is. */
	private static Object act(Object o) {
		return o instanceof String ? Act.acts.get(Integer.parseInt(((String) o).substring(4))) : o;
	}

	public boolean equals(Action a, Object o0, Object o1, Object o2) {
		// All objects are compared by identity, not equals.
		return this.action == a && this.object0 == o0 && this.object1 == o1 && this.object2 == o2;
	}

	/**Check the legality of an Action by calculating its viability.*/
	public boolean isValid() {
		// NEGATIVE_INFINITY marks an illegal action. The check runs with no Actor.
		return this.action.calculate(null, this.object0, this.object1, this.object2) > Float.NEGATIVE_INFINITY;
	}

	/**Map text strings if the Action is Adviced.*/
	public void map() {
		if (this.action instanceof Adviced) {
			// Objects must be set before map so the Adviced text reflects this act.
			this.action.setObjects(this.object0, this.object1, this.object2);
			((Adviced) this.action).map();
		}
	}

	/**Calculate the for/against response of an Actor from the relevant information in the Act.*/
	public float calculate(Actor a) {
		return this.action.calculate(a, this.object0, this.object1, this.object2);
	}

	/**The act as its action's text, with this act's objects mapped for it.*/
	@Override
	public String toString() {
		map();
		return this.action.toString();
	}

	@Override
	public int compareTo(Act a) {return a.time - this.time;}
	public static final ArrayList<Act> acts = new ArrayList<Act>() {
		@Override
		public boolean add(Act a) {return !(a == null || this.contains(a)) && super.add(a);}
	};

	public static final class Proposal extends Act {
		public Proposal(Action a, Object o0, Object o1, Object o2, Man p) {super(a, o0, o1, o2, p);}
		public Proposal(BufferedReader br) {super(br);}
	}
	public static final class Issue extends Act {
		/**Flag showing if the Man has been already made to make a decision regarding the Issue.*/
		boolean processed = false;
		public Issue(Action a, Object o0, Object o1, Object o2, Man p) {super(a, o0, o1, o2, p);}
		public Issue(BufferedReader br) {super(br);}
		public void setProcessed() {processed = true;}
	}
	public static final class Plot extends Act {
		static final ArrayList<Man> supporters = new ArrayList<Man>();
		/**Target of a plot. The plot is invalid once the proposer's liege is no longer the target.*/
		public final Man target;
		static Man targetToSet;
		public Plot(Action a, Object o0, Object o1, Object o2, Man p) {
			super(a, o0, o1, o2, p);
			// Fixed at creation, so the plot goes stale once the proposer's liege changes.
			this.target = p.liege;
		}
		public Plot(BufferedReader br) {
			super(br);
			this.target = targetToSet;
		}
		@Override
		public boolean isValid() {
			return this.proposer.liege == this.target && this.proposer.isAlive() && this.target.isAlive()
				&& this.target.guardian != this.proposer && !this.proposer.wars.contains(this.target) && super.isValid();
		}
		@Override
		public float calculate(Actor a) {
			float f = super.calculate(a);
			// Each court member of the target who holds this plot in their acts adds that member's
			// influence.
			f += AIintrigue.plot(a, this.proposer, this.target);
			ArrayList<Man> court = this.target.court;
			for (int i = 0; i < court.size(); i++) {
				Man m = court.get(i);
				if (m.acts.contains(this)) f += AI.influence(a, this.proposer, m);
			}
			return f;
		}
		/**Map text strings for message displaying purposes.*/
		public void map() {
			super.map();
			Text.map("TARGET", this.target);
			// Shared static list, cleared and refilled on every map call.
			Plot.supporters.clear();
			ArrayList<Man> court = this.target.court;
			for (int i = 0; i < court.size(); i++) {
				Man m = court.get(i);
				if (m.acts.contains(this)) Plot.supporters.add(m);
			}
			Text.map("SUPPORTERS", Plot.supporters);
		}
		/**Remove a plot from plans.*/
		public void remove() {
			ArrayList<Man> people = Man.people;
			// Removes the plot from every Man's acts.
			for (int i = 0; i < people.size(); i++) people.get(i).acts.remove(this);
		}
	}
}
