/*
 * Lets a lord with provinces recruit a new man from a clan. Clan holds a clan's index, name, time
 * and trait groups, read from and written to a save file. calculate allows the action only for
 * titulars with provinces and otherwise asks AIclan.recruit to score the clan. process builds the
 * recruit, tells the player or reports the recruitment when the titular is important, and removes
 * the action.
 */
package cyberix.product.amegashitashiru.process.clan;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AIclan;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Action;

public final class Recruit extends Action {
	public static final Recruit recruit = new Recruit();
	
	public Recruit() {
		super(R.string.actionRecruit, R.string.groupClan);
	}
	
	@Override
	public Man getObject0(Man object0) {return object0;}
	
	@Override
	public ArrayList<Object> getObjects1(ArrayList<Object> list) {
		return ((Man) this.object0).getRecruitTargets(list);
	}

	@Override
	public float calculate(Actor ai, Object object0, Object object1, Object object2) {
		// With a null actor the result is 0 for titulars with provinces and negative infinity
		// otherwise.
		return ai == null ? (((Man) object0).hasProvinces() ? 0f : Float.NEGATIVE_INFINITY) : AIclan.recruit(ai, (Man) object0, (Clan) object1);
	}
	
	@Override
	public void process() {
		final Man recruit = new Man((Clan) this.object1, (Man) this.object0);
		
		// The player gets two personal messages, one from each side; another titular gets a public
		// report only when he is important.
		if (this.object0 == Man.pc()) {
			Text.set((Man) this.object0, recruit);
			Game.postMessage((Man) this.object0, Text.get(R.string.executeRecruit2));
			
			Text.set(recruit, (Man) this.object0);
			Game.postMessage(recruit, Text.get(R.string.executeRecruit1));
		} else if (((Man) this.object0).isImportant()) {
			Text.map("TITULAR", (Man) this.object0);
			Text.map("RECRUIT", recruit);
			
			Game.postMessage(null, Text.get(R.string.reportRecruit));
		}
		
		this.remove();
	}
	
	public static final class Clan {
		public final int clan, name;
		private final int[][] traits;
		private int time;
		
		public static final int WAIT = 20;

		/**
		 * The reader must sit just after the opening clan line, which contains "clan" but no '='
		 * and would fail to parse. Lines are read until one holds "}"; each key takes the number
		 * after '=', and each traits block becomes one group of ids for trait-prefixed names, 0
		 * when no such string exists. Any exception, including from the null line readLine gives
		 * at end of stream, is printed, and the fields keep what was read, with clan and name left
		 * at -1 if absent.
		 */
		public Clan(BufferedReader reader) {
			int clan = -1;
			int name = -1;
			final ArrayList<ArrayList<Integer>> traits = new ArrayList<ArrayList<Integer>>();
			
			try {
				while (true) {
					final String line = reader.readLine();
					
					if (line.contains("}")) {
						break;
					} else if (line.contains("clan")) {
						clan = Integer.parseInt(line.substring(line.indexOf('=') + 1));
					} else if (line.contains("name")) {
						name = Integer.parseInt(line.substring(line.indexOf('=') + 1));
					} else if (line.contains("time")) {
						this.time = Integer.parseInt(line.substring(line.indexOf('=') + 1));
					} else if (line.contains("traits")) {
						final ArrayList<Integer> group = new ArrayList<Integer>();
						
						while (true) {
							final String traitLine = reader.readLine();
							
							if (traitLine.contains("}")) {
								break;
							} else {
								group.add(Integer.valueOf(Game.resources().getIdentifier("trait" + traitLine.trim(), "string", Game.packageName())));
							}
						}
						
						traits.add(group);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			this.clan = clan;
			this.name = name;
			
			this.traits = new int[traits.size()][];
			
			for (int i=0; i<this.traits.length; i++) {
				this.traits[i] = new int[traits.get(i).size()];
				
				for (int j=0; j<this.traits[i].length; j++) {
					this.traits[i][j] = traits.get(i).get(j).intValue();
				}
			}
		}
		
		@Override
		public String toString() {
			// clan is the index into the clanNames array.
			return Game.resources().getStringArray(R.array.clanNames)[this.clan];
		}
		
		public void setTime() {
			this.time = Recruit.time();
		}
		
		public int getTime() {
			return this.time;
		}
		
		public void setTraits(Man recruit) {
			if (this.traits.length > 0) {
				// One group is picked at random and all its traits are added; with no groups the
				// recruit gets nothing.
				for (int trait: this.traits[Game.random.nextInt(this.traits.length)]) {
					recruit.addTrait(trait);
				}
			}
		}
		
		/**
		 * Writes the layout the constructor reads back, turning each trait id into its entry name
		 * with "trait" removed.
		 */
		public void save(FileWriter writer) {
			try {
				writer.write("\t\tclan {\n");
				writer.write("\t\t\tclan=" + this.clan + "\n");
				writer.write("\t\t\tname=" + this.name + "\n");
				writer.write("\t\ttime=" + this.time + "\n");
				
				for (int[] group: this.traits) {
					writer.write("\t\t\ttraits {\n");
					
					for (int trait: group) {
						writer.write("\t\t\t\t" + Game.resources().getResourceEntryName(trait).replace("trait", "") + "\n");
					}
					
					writer.write("\t\t\t}\n");
				}
				
				writer.write("\t\t}\n");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
