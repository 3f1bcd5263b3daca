/*
 * Runs the game's steps from one shared queue on a background thread. Each pass of the loop calls
 * process on the step at the head while holding the queue's lock. Steps move themselves with push
 * (to the front), repush (to the back) or remove. initialize fills the queue, the loading variant
 * restores what save writes to init.txt, and an Exception or Error is reported through
 * Game.outputException and ends the loop thread.
 */
package cyberix.product.amegashitashiru.process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.util.LinkedList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.process.diplomacy.DemandVassalageAll;
import cyberix.product.amegashitashiru.process.life.Adulthood;
import cyberix.product.amegashitashiru.process.life.Culture;
import cyberix.product.amegashitashiru.process.life.Education;
import cyberix.product.amegashitashiru.process.life.Guardian;
import cyberix.product.amegashitashiru.process.life.Tonsure;
import cyberix.product.amegashitashiru.process.military.Castle;

public abstract class Process {

	/**
	 * stop writes this from another thread and the loop reads it on every pass, so volatile makes
	 * the change visible to the loop.
	 */
	static volatile boolean isRunning = false;
	static Thread thread;

	public static void start() {
		// Set here, not on the new thread, so a stop() that comes before the thread runs holds.
		isRunning = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRunning) {
					Main.canReset = false;
					// Each step runs while holding the queue's monitor, so any other code that
					// locks processes waits until that step returns.
					synchronized (processes) {
						try {
							processes.peek().process();
						} catch (Exception e) {
							e.printStackTrace();
							Game.outputException(e);
							return;
						} catch (Error e) {
							e.printStackTrace();
							Game.outputException(e);
							return;
						}
					}
				}
			}
		});
		thread.start();
	}

	public static void stop() {
		isRunning = false;
	}

	public static final int SEASONS = 4;
	static int time;

	public static void save(File dir) {
		try {
			File f = new File(dir, "init.txt");
			f.createNewFile();
			try (FileWriter w = new FileWriter(f)) {
				// Writes pc=<id>, time=<n> and DemandVassalageAll=<n>, then an agents block with
				// one tab-indented id per line, listing the current agent first.
				w.write("pc=" + Man.pc().id + "\n");
				w.write("time=" + time + "\n");
				w.write("DemandVassalageAll=" + DemandVassalageAll.demandVassalageAll.getTime() + "\n");
				w.write("agents {\n");
				w.write("\t" + Main.main.agent.id + "\n");
				for (Man agent : Main.main.agents) {
					w.write("\t" + agent.id + "\n");
				}
				w.write("}\n");
				w.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Steps run in the order they are added here, from Initial to Final.
	 */
	public static void initialize(Game game, int t) {
		time = t;
		processes.add(new Initial());
		processes.add(new Climatic());
		processes.add(new Provincial());
		processes.add(new Culture());
		processes.add(new Castle());
		processes.add(new Guardian());
		processes.add(new Adulthood());
		processes.add(new Education());
		processes.add(new Tonsure());
		processes.add(new Main());
		processes.add(new Final());
	}

	public static void initialize(Game game, BufferedReader br) {
		initialize(game, 0);
		Main.main.agents.clear();
		// Repushes steps until Main.main is at the head, which keeps their cyclic order: Initial
		// through Tonsure move behind Final.
		while (processes.peek() != Main.main) {
			processes.peek().repush();
		}
		try {
			while (true) {
				String s = br.readLine();
				if (s == null) {
					break;
				} else if (s.contains("pc")) {
					Man.setPC(s.substring(s.indexOf('=') + 1));
				} else if (s.contains("time")) {
					time = Integer.parseInt(s.substring(s.indexOf('=') + 1));
				} else if (s.contains("agents {")) {
					while (true) {
						s = br.readLine();
						// If the closing brace is missing, readLine returns null and this call
						// throws, which aborts the whole load below.
						if (s.contains("}")) {
							break;
						} else {
							// Every id in the block, including the current agent's id that save
							// wrote first, goes into agents; trim removes the tab.
							Main.main.agents.add(Man.get(s.trim()));
						}
					}
				} else if (s.contains("DemandVassalageAll")) {
					DemandVassalageAll.demandVassalageAll.setTime(Integer
							.parseInt(s.substring(s.indexOf('=') + 1)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The load fails as a whole, and the caller takes the player back Home.
			throw new RuntimeException(e);
		}
	}

	final static LinkedList<Process> processes = new LinkedList<Process>();

	public static void clear() {
		processes.clear();
	}

	public abstract void process();

	public void push() {
		// Putting the step at the head makes the loop run it on its next pass.
		processes.addFirst(this);
	}

	public void repush() {
		// A step that is not yet queued is simply appended.
		processes.remove(this);
		processes.addLast(this);
	}

	public void remove() {
		processes.remove(this);
	}

	public static int time() {
		return time;
	}

	public static void write() {
		for (Process p : processes) {
			System.out.println(p.toString());
		}
	}

	@Override
	public String toString() {
		return getClass().getName();
	}

}
