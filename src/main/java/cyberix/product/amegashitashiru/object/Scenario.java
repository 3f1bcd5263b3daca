/*
 * Loads a scenario from a text stream into the game's people and provinces, then primes derived
 * values. The reader method reads time-stamped blocks. Nested blocks build Group, Woman or Man
 * objects, and each other line goes to the string overload, which edits links such as liege and
 * court, guardians, wars, rulers, traits, deaths and successions. Loading stops at the first block
 * whose time reaches the start time, then market, industry, economy, prestige and income passes
 * run. write prints a lord when a ruler line gives them a province, using the shared time and
 * lords fields.
 */
package cyberix.product.amegashitashiru.object;

import java.io.BufferedReader;
import java.util.HashSet;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.process.Process;

public final class Scenario {

	/**
	 * Time of the block being read: write divides it by Process.SEASONS for the printed year (time
	 * 10 with four seasons prints 2年), and a death stores it.
	 */
	private static int time;

	/**
	 * Lords already printed; nothing here clears it, so each lord is written at most once.
	 */
	private static HashSet<Man> lords = new HashSet<Man>();


	public static void write(Man m) {
		// Only living, landed lords not yet printed are written.
		if (!m.isAlive() || m.provinces.isEmpty() || lords.contains(m)) return;
		System.out.print(time/Process.SEASONS+"年 ");
		m.clanName = m.getSurname();
		System.out.println(m.toString());
		System.out.print("  居城：");
		for (Province p : m.provinces) System.out.print(p.toString()+" ");
		System.out.println();
		System.out.print("  家臣：");
		for (Man c : m.court) System.out.print(c.toString()+" ");
		System.out.println();
		lords.add(m);
	}

	public static void apply(BufferedReader buffer, int startTime) {
		String line = null;
		// Clears people so a reload starts empty; provinces are not cleared here.
		Man.people.clear();
		try {
			blocks: while ((line = buffer.readLine()) != null) {
				if (line.contains("{")) {
					// A header's number before its first space is its time, so "120 {" gives 120.
					time = Integer.parseInt(line.substring(0, line.indexOf(' ')));
					// reaching the start time ends loading; the setup below still runs
					if (time >= startTime) break blocks;
					while (true) {
						line = buffer.readLine();
						// A closing brace ends the block and resumes the search for the next
						// header.
						if (line.contains("}")) continue blocks;
						// Any line containing // is skipped whole.
						if (line.contains("//")) continue;
						if (line.contains("{")) {
							// The id runs from after the last tab to the first space, so
							// "\t\tf.ume {" gives "f.ume"; the constructor reads the rest of that
							// block from the buffer.
							String id = line.substring(line.lastIndexOf('\t')+1, line.indexOf(' '));
							if (line.contains("g."))
								Man.people.add(new Group(id, time, buffer));
							else if (line.contains("f."))
								Man.people.add(new Woman(id, time, buffer));
							else
								Man.people.add(new Man(id, time, buffer)); 
							continue;
						}
						apply(line.trim());
					}
				}
			}
		} catch (Exception e) {
			System.out.println(line);
			e.printStackTrace();
		}
		// Major lords and above never keep a commander.
		for (Man m : Man.people)
			if (m.getRank() >= Man.MAJOR_LORD) m.commander = null;
		// Each province gets its market path, industry, then four economy passes in turn; all
		// provinces finish before any prestige pass.
		for (Province p : Province.provinces) {
			Province.Path.findMarket(p);
			Logic.industry(p);
			Logic.economy(p);
			Logic.economy(p);
			Logic.economy(p);
			Logic.economy(p);
		}
		for (Man m : Man.people) {
			Logic.prestige(m);
			Logic.prestige(m);
			Logic.prestige(m);
			Logic.prestige(m);
			if (!m.provinces.isEmpty())
				Logic.income(m);
		}
		// A man with nicknameType 0 and first-name slot still -1 has no name and is reported.
		if (Game.isDebugMode()) {
			for (Man m : Man.people)
				if (m.nicknameType == 0 && m.firstName[0] == -1)
					System.out.println("Scenario.apply(): error about "+m.id+"'s name");
		}
	}

	/**
	 * Keys are tested in the order below and the first matching substring wins. Statements have no
	 * spaces, as in "abc.liege=def".
	 */
	static void apply(String line) {
		if (line.contains(".clan")) {
			Actor a = Actor.get(subjectId(line));
			if (a instanceof Province) {
				((Province)a).clan = Integer.parseInt(line.substring(line.indexOf('=')+1));
			} else if (a instanceof Man) {
				((Man)a).clanName = Integer.parseInt(valueId(line));
			}
		} else if (line.contains(".name")) {
			// A dash marks a nickname: "x.name=foo-3" looks up the array "fooNames" and index 3.
			if (line.contains("-")) {//代名詞
				Man m = Man.get(subjectId(line));
				m.nicknameType = Game.resources().getIdentifier(line.substring(line.indexOf('=')+1, line.indexOf('-'))+"Names", "array", Game.packageName());
				m.nicknameIndex = Integer.parseInt(line.substring(line.indexOf('-')+1));
			} else {
				Man m = Man.get(subjectId(line));
				// "x.name=12,5" sets both first-name slots; a single number sets only the first.
				if (line.contains(",")) {
					m.firstName[0] = Integer.parseInt(line.substring(line.indexOf('=')+1, line.indexOf(',')));
					m.firstName[1] = Integer.parseInt(line.substring(line.indexOf(',')+1));
				} else {
					m.firstName[0] = Integer.parseInt(line.substring(line.indexOf('=')+1));
				}
				// Getting a name clears the child trait and guardian, and the liege becomes
				// commander.
				m.nicknameType = 0;
				m.traits.remove(R.string.traitChild);
				m.guardian = null;
				m.commander = m.liege;
			}
		} else if (line.contains(".liege")) {
			Man m = Man.get(subjectId(line));
			// The man moves from the old liege's court to the new one's so both sides stay in
			// step.
			if (m.liege != null) m.liege.court.remove(m);
			m.liege = Man.get(valueId(line));
			if (m.liege != null) {
				m.liege.court.add(m);
				if (m.getRank() == Man.MINOR_LORD)
					m.commander = m.liege;
				else
					m.commander = null;
			}
		} else if (line.contains(".guardian")) {
			Man ward = Man.get(subjectId(line));
			Man guardian = Man.get(valueId(line));
			ward.guardian = guardian;
			// A guardian who serves the ward is then commanded by that ward.
			if (guardian != null && guardian.liege == ward) {
				guardian.commander = ward;
			}
		} else if (line.contains(".commander")) {
			Man m = Man.get(subjectId(line));
			m.commander = Man.get(valueId(line));
		} else if (line.contains(".successor")) {
			Man m = Man.get(subjectId(line));
			m.successor = Man.get(valueId(line));
		} else if (line.contains(".husband")) {
			// The husband becomes her liege, guardian and husband, and she joins his court.
			Woman w = (Woman)Man.get(subjectId(line));
			if (w.liege != null) w.liege.court.remove(w);
			Man m = Man.get(valueId(line));
			if (m != null) m.court.add(w);
			w.liege = m;
			w.guardian = m;
			w.husband = m;
			w.traits.remove(R.string.traitChild);
		} else if (line.contains(".siege")) {
			Man m = Man.get(subjectId(line));
			// The old siege target loses its besieger so the link stays two-way.
			if (m.siege != null) m.siege.besieger = null;
			m.siege = Province.get(valueId(line));
			if (m.siege != null) m.siege.besieger = m;
		} else if (line.contains(".wars")) {
			Man m = Man.get(subjectId(line));
			Man enemy = Man.get(valueId(line));
			// Wars are added and removed on both sides, and declaring war ends any guardianship
			// between the two.
			if (line.contains("+=")) {
				m.wars.add(enemy);
				enemy.wars.add(m);
				if (m.guardian == enemy) m.guardian = null;
				if (enemy.guardian == m) enemy.guardian = null;
			} else if (line.contains("-=")) {
				m.wars.remove(enemy);
				enemy.wars.remove(m);
			}
		} else if (line.contains(".ruler")) {
			Province p = Province.get(subjectId(line));
			// The province and the ruler's province list are kept in step, and the new ruler is
			// written.
			if (p.ruler != null) p.ruler.provinces.remove(p);
			p.ruler = Man.get(valueId(line));
			if (p.ruler != null) p.ruler.provinces.add(p);
			if (p.ruler != null) write(p.ruler);
		} else if (line.contains(".traits")) {
			Actor a = Actor.get(subjectId(line));
			// The value names a string resource, so "x.traits+=Brave" looks up traitBrave.
			int trait = Game.resources().getIdentifier("trait"+valueId(line), "string", Game.packageName());
			if (line.contains("+=")) {
				a.traits.add(trait);
			} else if (line.contains("-=")) {
				a.traits.remove(trait);
			}
		} else if (line.contains(".likes")) {
			Actor a = Actor.get(subjectId(line));
			Man m = Man.get(valueId(line));
			if (line.contains("+=")) {
				a.likes.add(m);
			} else if (line.contains("-=")) {
				a.likes.remove(m);
			}
		} else if (line.contains(".dislikes")) {
			Actor a = Actor.get(subjectId(line));
			Man m = Man.get(valueId(line));
			if (line.contains("+=")) {
				a.dislikes.add(m);
			} else if (line.contains("-=")) {
				a.dislikes.remove(m);
			}
		} else if (line.contains(".die")) {
			Man dead = Man.get(subjectId(line));
			dead.death = time;
			if (dead.liege != null && dead.liege.guardian == dead)
				dead.liege.guardian = null;
			// Without "->" the dead man is cut from his liege, court and provinces; "x.die->y"
			// hands all of them to y.
			if (!line.contains("->")) {
				if (dead.liege != null) {
					dead.liege.court.remove(dead);
					dead.liege = null;
				} for (Man m : dead.court) {
					m.liege = null;
					if (m.guardian == dead) m.guardian = null;
					if (m.commander == dead) m.commander = null;
				} dead.court.clear();
				for (Province p: dead.provinces)
					p.ruler = null;
				dead.provinces.clear();
			} else {
				Man newLord = Man.get(line.substring(line.indexOf('>')+1));
				succeed(dead, newLord);
			}
		} else if (line.contains(".retire")) {
			// The successor takes over first, then the old lord joins the successor's court.
			Man old = Man.get(subjectId(line));
			Man newLord = Man.get(line.substring(line.indexOf('>')+1));
			succeed(old, newLord);
			newLord.court.add(old);
			old.liege = newLord;
		} else if (line.contains(".shugo")) {
			// The first province whose id equals the key, or starts or ends with it joined by an
			// underscore, is used: "a" matches "a_b" or "b_a".
			String id = subjectId(line);
			for (Province p : Province.provinces) {
				if (p.id.equals(id)
					||p.id.startsWith(id+"_")
					||p.id.endsWith("_"+id)
				) {
					Province.shugos.append(p.provinceName, Man.get(valueId(line)));
					break;
				}
			}
		} else if (line.contains(".kokushi")) {
			String id = subjectId(line);
			for (Province p : Province.provinces) {
				if (p.id.equals(id)
					||p.id.startsWith(id+"_")
					||p.id.endsWith("_"+id)
				) {
					Province.kokushis.append(p.provinceName, Man.get(valueId(line)));
					break;
				}
			}
		}
	}
	
	/**
	 * Moves old's liege, court and provinces to newLord and points links that named old at
	 * newLord. Removing newLord from old's court first keeps him out of his own court.
	 */
	private static void succeed(Man old, Man newLord) {
		newLord.liege = old.liege;
		if (newLord.guardian == old) newLord.guardian = null;
		if (newLord.commander == old) newLord.commander = null;
		if (old.liege != null) {
			old.liege.court.remove(old);
			newLord.liege.court.add(newLord);
		}
		old.court.remove(newLord);
		newLord.court.addAll(old.court);
		old.court.clear();
		// This also covers members newLord already had, whose commander or guardian can only match
		// old if they named him.
		for (Man m : newLord.court) {
			m.liege = newLord;
			if (m.commander == old) m.commander = newLord;
			if (m.guardian == old) m.guardian = newLord;
		}
		newLord.provinces.addAll(old.provinces);
		old.provinces.clear();
		for (Province p : newLord.provinces)
			p.ruler = newLord;
	}
	
	/**
	 * "abc.liege=def" gives "abc": the text before the first dot, after any last space.
	 */
	private static String subjectId(String line) {
		return line.substring(line.lastIndexOf(' ')+1, line.indexOf('.'));
	}
	
	/**
	 * Text after the last '=', so "abc.wars+=def" gives "def".
	 */
	private static String valueId(String line) {
		return line.substring(line.lastIndexOf('=')+1);
	}
}
