/*
 * Represents one person in the game and keeps every person in one static registry. It loads people
 * from text in two passes: `create()` builds each person from its scalar fields, then `set()`
 * rereads the same text to link people to each other by id, so `set()` must run after `create()`.
 * It writes them back with `save()`. Each person holds feudal links: a liege, a court of
 * dependants, wars, provinces, a guardian and a commander. Methods such as `succeedTo`, `occupy`,
 * `doVassalageTo` and `acceptConfiscation` rewire these links from both ends. Each person also has
 * a queue of pending acts (issues, proposals, plots) that is scanned by polling and re-appending.
 * Static scratch collections (`relatives`, `descendants`, `plottedSuccessors`, `sortMode`) are
 * shared by all calls, so a caller must finish using one before another method refills it.
 */
package cyberix.product.amegashitashiru.object;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.History;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.process.Action;
import cyberix.product.amegashitashiru.process.Adviced;
import cyberix.product.amegashitashiru.process.Initial;
import cyberix.product.amegashitashiru.process.Process;
import cyberix.product.amegashitashiru.process.authority.AcceptOffice;
import cyberix.product.amegashitashiru.process.clan.AcceptConfiscation;
import cyberix.product.amegashitashiru.process.clan.Legislate;
import cyberix.product.amegashitashiru.process.clan.Recruit;
import cyberix.product.amegashitashiru.process.diplomacy.AcceptMarriage;
import cyberix.product.amegashitashiru.process.diplomacy.AcceptPeace;
import cyberix.product.amegashitashiru.process.diplomacy.AcceptVassalage;
import cyberix.product.amegashitashiru.process.diplomacy.AskMediation;
import cyberix.product.amegashitashiru.process.diplomacy.DeclareWar;
import cyberix.product.amegashitashiru.process.diplomacy.DemandVassalage;
import cyberix.product.amegashitashiru.process.diplomacy.OfferMarriage;
import cyberix.product.amegashitashiru.process.diplomacy.OfferMediation;
import cyberix.product.amegashitashiru.process.diplomacy.OfferPeace;
import cyberix.product.amegashitashiru.process.diplomacy.UrgeWar;
import cyberix.product.amegashitashiru.process.intrigue.ForceSuccession;
import cyberix.product.amegashitashiru.process.military.Battle;

/**
 * The natural ordering is not fixed: `compareTo` switches on the static `sortMode`, so every sort
 * must set `sortMode` just before calling `Collections.sort`. `sort()`, `getSuccessorPresumptive`,
 * `getAdvisors` and `getStaffs` all do this.
 */
public class Man extends Actor implements Comparable<Man> {
	/**
	 * The player character, set by `setPC`. `isImportant`, `isPCs`, `updateHealth`,
	 * `getColorOfPower` and `organize` read it without a null check, so it must be set before any
	 * of them run.
	 */
	private static Man pc;
	/**
	 * Compared against `Woman.POPULATION` in `reproduce` to stop births once the living population
	 * passes that cap.
	 */
	static int populationAlive;
	/**
	 * Incremented by every `people.add`, and read to build new ids of the form `"MAN_" +
	 * (populationTotal + 1)`. `people.clear()` does not lower it, so after a reload new ids keep
	 * counting from the old total.
	 */
	static int populationTotal;
	/**
	 * Global registry of every person, including `Woman` and `Group` subclasses. The `add`
	 * override keeps `populationTotal` in step with each insertion.
	 */
	public static final ArrayList<Man> people = new ArrayList<Man>() {
		private static final long serialVersionUID = 1L;
		@Override
		public boolean add(Man m) {
			populationTotal++;
			return super.add(m);
		}
	};
	/**
	 * Parallel arrays read from the same `maleNames` resource under two locales: `characters`
	 * holds the written form (Japanese locale) and `sounds` the reading (US locale). The same
	 * index names one name part in both. Name builders reject a part whose writing or reading
	 * matches another part.
	 */
	private static String[] characters;
	private static String[] sounds;
	
	static {
		Resources r = Game.resources();
		Configuration config = new Configuration(r.getConfiguration());
		
		// Forcing the locale on a copied `Configuration` gives the written forms without changing
		// the app's own resources.
		config.locale = Locale.JAPAN;
		characters = new Resources(r.getAssets(), Game.metrics, config).getStringArray(R.array.maleNames);
		
		// The US-locale resources give the readings of the male names and also supply the clan
		// names returned by `clan()`.
		config.locale = Locale.US;
		Resources localResources = new Resources(r.getAssets(), Game.metrics, config);
		
		sounds = localResources.getStringArray(R.array.maleNames);
		clans = localResources.getStringArray(R.array.clanNames);
		
		if(Game.LOCALE == null) {
			config.locale = Locale.getDefault();
		} else {
			config.locale = Game.LOCALE;
		}
		r =  new Resources(r.getAssets(), Game.metrics, config);
	}
	
	/**
	 * Declared after the static block that assigns it. Java allows that forward assignment, and
	 * since this declaration has no initializer, the value set in the block is kept.
	 */
	private static String[] clans;
	/**
	 * Returns the US-locale clan name at `index`. There is no bounds check, so callers pass a
	 * valid `clanName`, not the `-1` "no clan" marker.
	 */
	public static String clan(int index) {
		return clans[index];
	}
	
	/**
	 * Rank values are ordered: `COURTIER` 0 < `MINOR_LORD` 1 < `MAJOR_LORD` 2 < `GREAT_LORD` 3.
	 * Code such as `rank < GREAT_LORD` and `rank <= MINOR_LORD` relies on this order, not on
	 * equality alone.
	 */
	public static final int MAJOR_LORD = 2;
	public static final int MINOR_LORD = 1;
	public static final int COURTIER = 0;
	public static final int GREAT_LORD = 3;
	
	/**
	 * Upper bound on wives counted by `canMarry()`: a man with four living wives in his court
	 * cannot marry again.
	 */
	public static final int NUM_WIVES = 4;
	
	/**
	 * Public sort modes accepted by `sort()`. `SORT_FOR_MAIN` is a composite mode built from the
	 * two private modes below.
	 */
	public static final int SORT_FOR_MAIN = 0;
	public static final int SORT_BY_RANK = 1;
	public static final int SORT_BY_LEGITIMACY = 2;
	public static final int SORT_BY_PRESTIGE = 3;
	
	/**
	 * Shared by every `compareTo` call. Whichever method sorts last leaves its mode here.
	 */
	private static int sortMode;
	private static final int SORT_BY_PRODUCTION = 10;
	private static final int SORT_BY_CLAN = 11;
	/**
	 * Scratch list reused by `getSuccessorPresumptive`. Each call clears it first, so its contents
	 * are valid only until the next call.
	 */
	private static final ArrayList<Man> descendants = new ArrayList<Man>();
	/**
	 * Scratch set that `setRelatives` only adds to. Callers `clear()` it, call `setRelatives` on
	 * one or more people to build a union, then iterate it to apply impressions.
	 */
	public static final HashSet<Actor> relatives = new HashSet<Actor>();
	
	/**
	 * Each rate is used as a base raised to a health or relation factor and compared with a
	 * uniform random number, so a larger exponent shrinks the resulting chance.
	 */
	private static final float RATE_DISEASE = Game.getFloat(R.fraction.rateDisease);
	private static final float RATE_RECOVERY = Game.getFloat(R.fraction.rateRecovery);
	/**
	 * Stored as the complement of the resource value, so `Math.pow(RATE_DEPRESSION, f)` is the
	 * chance that none of `f` trials changes the mood.
	 */
	private static final float RATE_DEPRESSION = 1.0f - Game.getFloat(R.fraction.rateDepression);
	private static final float RATE_BASTARD = Game.getFloat(R.fraction.bastard);
	private static final float PATRONIZE_IMPRESSION = Game.getFloat(R.fraction.patronizeImpression);
	private static final float BATTLE_INJURY = Game.getFloat(R.fraction.battleInjury);
	
	/**
	 * Scratch set used by `getMakePlotTargets1` to avoid offering a second succession plot for a
	 * candidate the liege already has one for.
	 */
	private static final HashSet<Man> plottedSuccessors = new HashSet<Man>();
	
	/**
	 * `-1` means no clan of his own. `getSurname` then inherits the father's clan, and
	 * `updateInformation` stores the inherited value back here.
	 */
	int clanName = -1;
	/**
	 * Two indexes into `maleNames` that are concatenated by `name()`. The second stays `-1` for a
	 * single-part name.
	 */
	final int[] firstName = {-1, -1};
	/**
	 * A string-array resource id. `0` means no nickname; when non-zero, `name()` shows the entry
	 * at `nicknameIndex` instead of `firstName`, and `surname()` may use it for a clanless person.
	 */
	int nicknameType = 0;
	int nicknameIndex = 0;
	/**
	 * Times in the units of `Process.time()`. A `death` of `Integer.MAX_VALUE` is how `isAlive()`
	 * recognises a living person, and `save()` omits the death line in that case.
	 */
	int birth = Integer.MIN_VALUE;
	int death = Integer.MAX_VALUE;
	
	/**
	 * `resource` never drops below 0, and `prestige` stays within 0..1000 through their change
	 * methods. `productionDirect`, `productionTotal` and `rank` are caches refreshed by
	 * `updateInformation()`, so they can lag behind live changes until that runs.
	 */
	int resource;
	int prestige;
	int productionDirect;
	int productionTotal;
	int rank;
	
	/**
	 * `-1` means not mobilizing; otherwise it holds the `Process.time()` at which `mobilize()` was
	 * called. `isMobilized()` of followers checks it on their commander.
	 */
	int mobilizing = -1;
	int horses;
	int guns;
	
	/**
	 * Province 0 is treated as the seat. `getLocation`, `isHome` and `updateInformation` read it,
	 * and `relocate` swaps a new seat into it. Duplicates are refused with a printed stack trace.
	 */
	final ArrayList<Province> provinces = new ArrayList<Province>(0) {
		private static final long serialVersionUID = 1L;
		
		@Override public boolean add(Province p) {
			if(contains(p)) {
				System.out.println("Duplication in " + id + "'s provinces:" + p.id);
				StackTraceElement[] stes = Thread.currentThread().getStackTrace();
				for(StackTraceElement ste : stes) {
					System.out.println(ste.toString());
				}
				return false;
			} else {
				return super.add(p);
			}
		}
	};
	
	/**
	 * A court refuses a man whose own court already holds this man, this man himself, and
	 * duplicates. Each refusal prints a stack trace and returns `false` without throwing.
	 */
	final ArrayList<Man> court = new ArrayList<Man>(4) {
		private static final long serialVersionUID = 1L;
		@Override public boolean add(Man m) {
			if(m.court.contains(Man.this)) {
				System.out.println(id + " and " + m.id + " contain each other.");
				StackTraceElement[] stes = Thread.currentThread().getStackTrace();
				for(StackTraceElement ste : stes) {
					System.out.println(ste.toString());
				}
				return false;
			} else if(m == Man.this) {
				System.out.println("Tried to add myself in " + id + "'s court.");
				StackTraceElement[] stes = Thread.currentThread().getStackTrace();
				for(StackTraceElement ste : stes) {
					System.out.println(ste.toString());
				}
				return false;
			} if(contains(m)) {
				System.out.println("Duplication in " + id + "'s court:" + m.id);
				StackTraceElement[] stes = Thread.currentThread().getStackTrace();
				for(StackTraceElement ste : stes) {
					System.out.println(ste.toString());
				}
				return false;
			} else {
				return super.add(m);
			}
		}
	};
	/**
	 * Wars are kept symmetric by callers, which add each side to the other's list. This list
	 * refuses self, duplicates and null. The null test comes last, but neither earlier test
	 * matches null, so null is still refused.
	 */
	final ArrayList<Man> wars = new ArrayList<Man>(4) {
		private static final long serialVersionUID = 1L;
		@Override public boolean add(Man m) {
			if(m == Man.this) {
				System.out.println("Tried to add myself in " + id + "'s wars.");
				StackTraceElement[] stes = Thread.currentThread().getStackTrace();
				for(StackTraceElement ste : stes) {
					System.out.println(ste.toString());
				}
				return false;
			} else if(contains(m)) {
				System.out.println("Duplication in " + id + "'s wars:" + m.id);
				StackTraceElement[] stes = Thread.currentThread().getStackTrace();
				for(StackTraceElement ste : stes) {
					System.out.println(ste.toString());
				}
				return false;
			} else if(m == null) {
				System.out.println("Add null to " + Man.this.id + "'s wars");
				StackTraceElement[] stes = Thread.currentThread().getStackTrace();
				for(StackTraceElement ste : stes) {
					System.out.println(ste.toString());
				}
				return false;
			} else {
				return super.add(m);
			}
		}
	};
	/**
	 * Pending acts concerning this person. Most scans poll the head and re-append it, `size()`
	 * times: a full pass leaves the order unchanged, while an early return leaves the queue
	 * rotated.
	 */
	final LinkedList<Act> acts = new LinkedList<Act>();
	/**
	 * Neighbouring lords found by `Province.Path.findAdjacency`. Duplicates are dropped silently
	 * instead of being reported.
	 */
	final ArrayList<Man> adjacentLords = new ArrayList<Man>(0) {
		private static final long serialVersionUID = 1L;
		@Override public boolean add(Man m) {
			return contains(m) ? false : super.add(m);
		}
	};
	
	Man father;
	Woman mother;
	Man liege;
	Man guardian;
	Man commander;
	Man successor;
	Man successorPresumptive;
	Act mission;
	Province siege;
	
	/**
	 * Only sets the id. Unlike the other constructors, it neither registers in `people` nor adds
	 * traits.
	 */
	public Man(String id) {
		super(id);
	}
	
	/**
	 * Reads a scenario block up to its closing brace. Keys are matched with `contains`, so the
	 * branch order decides which key wins. Ids given for `father`, `mother`, `liege` and the like
	 * are resolved through `get()` immediately, so those people must already be in `people`.
	 */
	public Man(String id, int birth, BufferedReader br) throws Exception {
		super(id);
		this.birth = birth;
		
		// Starts as a child. An explicit `birth` line below removes `Trait.CHILD` again.
		traits.add(R.string.traitChild);
		boolean randomTraits = true;
		while(true) {
			String line = br.readLine();
			if(line.contains("}")) break;
			
			// Checked before `"name"`, so a line containing both words is read as a clan line.
			if(line.contains("clan")) clanName = Integer.parseInt(line.substring(line.indexOf('=') + 1));
			else if(line.contains("name")) {
				// `name=<prefix>-<index>` selects the string array `<prefix>Names`. A `?` in place
				// of the index picks a random entry of that array.
				if(line.contains("-")) {
					String nickname = line.substring(line.indexOf('=') + 1, line.indexOf('-'));
					nicknameType = Game.resources().getIdentifier(nickname + "Names", "array", Game.packageName());
					if(line.contains("?")) {
						nicknameIndex = Game.random.nextInt(Game.resources().getStringArray(nicknameType).length);
					} else {
						nicknameIndex = Integer.parseInt(line.substring(line.indexOf('-') + 1));
					}
				} else if(line.contains(",")) {
					int index0 = Integer.parseInt(line.substring(line.indexOf('=') + 1, line.indexOf(',')));
					int index1 = Integer.parseInt(line.substring(line.indexOf(',') + 1));
					firstName[0] = index0;
					firstName[1] = index1;
				} else {
					firstName[0] = Integer.parseInt(line.substring(line.indexOf('=') + 1));
				}
			} else if(line.contains("birth")) {
				Man.this.birth = Integer.parseInt(line.substring(line.indexOf('=') + 1));
				traits.remove(Trait.CHILD);
			} else if(line.contains("death")) Man.this.death = Integer.parseInt(line.substring(line.indexOf('=') + 1));
			else if(line.contains("father")) {
				Man.this.father = get(line.substring(line.indexOf('=') + 1));
			} else if(line.contains("mother")) {
				// Naming a mother makes this person her unborn baby and moves birth forward by
				// `Woman.DURATION_CONCEPTION`, so the person exists before being born.
				Man.this.mother = (Woman) get(line.substring(line.indexOf('=') + 1));
				Man.this.mother.baby = Man.this;
				Man.this.birth += Woman.DURATION_CONCEPTION;
			} else if(line.contains("liege")) {
				Man.this.liege = get(line.substring(line.indexOf('=') + 1));
				Man.this.liege.court.add(Man.this);
			} else if(line.contains("guardian")) {
				Man.this.guardian = get(line.substring(line.indexOf('=') + 1));
			} else if(line.contains("commander")) {
				Man.this.commander = get(line.substring(line.indexOf('=') + 1));
			} else if(line.contains("husband")) {
				((Woman) Man.this).husband = get(line.substring(line.indexOf('=') + 1));
			} else if(line.contains("traits")) {
				// An `f.` marker on the traits line turns off the random traits normally added
				// from the parents at the end.
				if(line.contains("f.")) randomTraits = false;
				
				while(true) {
					line = br.readLine();
					if(line.contains("}")) break;
					// Trait names map to string resource ids `"trait" + name`. `0` means no such
					// resource, and the line is reported instead of added.
					int t = Game.resources().getIdentifier("trait" + line.trim(), "string", Game.packageName());
						
					if(t !=0) {
						Man.this.traits.add(t);
					} else {
						System.out.println("Invalid traits:" + line);
					}
				}
			} else if(line.contains("provinces")) {
				while(true) {
					line = br.readLine();
					if(line.contains("}")) break;
					Province p = Province.get(line.trim());
					// The province's `ruler` is set as well, so both sides of the holding agree.
					Man.this.provinces.add(p);
					p.ruler = Man.this;
				}
			} else if(line.contains("wars")) {
				// War entries are mirrored onto the enemy. A war listed in both people's blocks
				// hits the duplicate guard of `wars.add` on the second side.
				while(true) {
					line = br.readLine();
					if(line.contains("}")) break;
					Man e = get(line.trim());
					Man.this.wars.add(e);
					e.wars.add(Man.this);
				}
			} else if(line.contains("dislikes")) {
				while(true) {
					line = br.readLine();
					if(line.contains("}")) break;
					Man.this.dislikes.add(get(line.trim()));
				}
			} else if(line.contains("likes")) {
				while(true) {
					line = br.readLine();
					if(line.contains("}")) break;
					Man.this.likes.add(get(line.trim()));
				}
			}
		}
		// A male who has neither a nickname nor a name gets a random baby name, so `name()` always
		// has something to show.
		if(nicknameType == 0 && firstName[0] == -1 && !(Man.this instanceof Woman)) {
			nicknameType = R.array.babyNames;
			nicknameIndex = Game.random.nextInt(Game.resources().getStringArray(R.array.babyNames).length);
		}
		if(randomTraits) Trait.addTraits(father, mother, Man.this);
	}
	
	/**
	 * First-pass loader for the format written by `save()`. It reads only scalar fields;
	 * references such as `father`, `liege`, `wars`, `traits` and `provinces` are left for `set()`,
	 * which runs once every person exists. Nested blocks are skipped with `Game.skip`.
	 */
	public Man(String id, BufferedReader br) throws Exception {
		super(id);
		
		while(true) {
			String line = br.readLine();
			if(line.contains("}")) break;
			
			// Branch order matters: `"nickname"` must be tested before `"name"` because it
			// contains that word. Unlike the scenario format, the nickname here always carries an
			// explicit index after the dash.
			if(line.contains("birth")) Man.this.birth = Integer.parseInt(line.substring(line.indexOf('=') + 1));
			else if(line.contains("death")) Man.this.death = Integer.parseInt(line.substring(line.indexOf('=') + 1));
			else if(line.contains("clan")) Man.this.clanName = Integer.parseInt(line.substring(line.indexOf('=') + 1));
			else if(line.contains("nickname")) {
				String nickname = line.substring(line.indexOf('=') + 1, line.indexOf('-'));
				Man.this.nicknameType = Game.resources().getIdentifier(nickname + "Names", "array", Game.packageName());
				Man.this.nicknameIndex = Integer.parseInt(line.substring(line.indexOf("-") + 1));
			} else if(line.contains("name")) {
				if(line.contains(",")) {
					int index0 = Integer.parseInt(line.substring(line.indexOf('=') + 1, line.indexOf(',')));
					int index1 = Integer.parseInt(line.substring(line.indexOf(',') + 1));
					Man.this.firstName[0] = index0;
					Man.this.firstName[1] = index1;
				} else {
					Man.this.firstName[0] = Integer.parseInt(line.substring(line.indexOf('=') + 1));
				}
			} else if(line.contains("strength")) {
				// `virtualStr` starts equal to the loaded real strength.
				Man.this.realStr = Integer.parseInt(line.substring(line.indexOf('=') + 1));
				Man.this.virtualStr = Man.this.realStr;
			} else if(line.contains("morale")) Man.this.morale = Float.parseFloat(line.substring(line.indexOf('=') + 1));
			else if(line.contains("horses")) Man.this.horses = Integer.parseInt(line.substring(line.indexOf('=') + 1));
			else if(line.contains("guns")) Man.this.guns = Integer.parseInt(line.substring(line.indexOf('=') + 1));
			else if(line.contains("mobilizing")) Man.this.mobilizing = Integer.parseInt(line.substring(line.indexOf('=') + 1));
			else if(line.contains("noteworthy")) Man.this.noteworthy = true;
			else if(line.contains("resource")) Man.this.resource = Integer.parseInt(line.substring(line.indexOf('=') + 1));
			else if(line.contains("prestige")) Man.this.prestige = Integer.parseInt(line.substring(line.indexOf('=') + 1));
			else if(line.contains("{")) Game.skip(br);
		}
	}
	
	/**
	 * Birth constructor. The id is the next `MAN_` number, and `father` must be non-null because
	 * the clan is copied from him. With a mother, birth is placed one conception period ahead, so
	 * the child is unborn until then; without one, it is born at once.
	 */
	public Man(Man father, Woman mother) {
		super("MAN_" + (populationTotal + 1));
		
		this.father = father;
		this.mother = mother;
		this.birth = Process.time() + (mother != null ? Woman.DURATION_CONCEPTION : 0);
		
		clanName = father.clanName;
		nicknameType = R.array.babyNames;
		nicknameIndex = Game.random.nextInt(Game.resources().getStringArray(nicknameType).length);
		
		traits.add(Trait.CHILD);
		Trait.addTraits(father, mother, Man.this);
		// The mother is the guardian when present, otherwise the father.
		if(Man.this.mother != null) {
			Man.this.guardian = Man.this.mother;
		} else {
			Man.this.guardian = Man.this.father;
		}
		people.add(Man.this);
	}
	
	/**
	 * Creates an adult recruit from a local clan into `liege`'s court. `liege` must be non-null.
	 * Birth is set 64 time units in the past, so `age()` starts at `64 / Process.SEASONS`.
	 */
	@SuppressLint("DefaultLocale")
	public Man(Recruit.Clan clan, Man liege) {
		super("MAN_" + (populationTotal + 1));
		
		clanName = clan.clan;
		birth = Process.time() - 64;
		
		// The index range comes from the current-locale array, and the same index is then used on
		// `characters` and `sounds`, so the three arrays are treated as equal in length.
		String[] chars = Game.resources().getStringArray(R.array.maleNames);
		
		// The clan's fixed name part, or a random one when the clan has none (`-1`).
		int indexToshiji;
		if(clan.name == -1) {
			indexToshiji = Game.random.nextInt(chars.length);
		} else {
			indexToshiji = clan.name;
		}
		
		// Draws the father's second part until it differs from the clan part in both writing and
		// reading.
		int indexFather = -1;
		while(indexFather == -1) {
			indexFather = Game.random.nextInt(chars.length);
			
			if(characters[indexFather].equals(characters[indexToshiji])) {
				indexFather = -1;
			} else if(sounds[indexFather].equals(sounds[indexToshiji])) {
				indexFather = -1;
			}
		}
		
		// The son's part must differ from both the clan part and the father's part in writing and
		// in reading, so the son's name does not repeat his father's.
		int indexSon = -1;
		while(indexSon == -1) {
			indexSon = Game.random.nextInt(chars.length);
			
			if(characters[indexSon].equals(characters[indexToshiji])) {
				indexSon = -1;
			} else if(sounds[indexSon].equals(sounds[indexToshiji])) {
				indexSon = -1;
			} else if(characters[indexSon].equals(characters[indexFather])) {
				indexSon = -1;
			} else if(sounds[indexSon].equals(sounds[indexFather])) {
				indexSon = -1;
			}
		}
		
		// The son is named clan part plus his own part. The father's name is only mapped for
		// message text below and is never stored on a person.
		firstName[0] = indexToshiji;
		firstName[1] = indexSon;
		Man.this.liege = liege;
		commander = liege;
		Man.this.liege.court.add(Man.this);
		
		// The second part is lower-cased when joined, the same way `name()` builds two-part names.
		Text.map("FATHER", chars[indexToshiji] + chars[indexFather].toLowerCase());
		
		Trait.addTraits(null, null, Man.this);
		clan.setTraits(Man.this);
		people.add(Man.this);
		
		// Stamps the clan, so `getRecruitTargets` hides it until `Recruit.Clan.WAIT` has passed.
		clan.setTime();
	}
	
	/**
	 * First loading pass. It clears the registry and creates one person per block header. The
	 * header is the id, then an optional ` g.` (`Group`) or ` f.` (`Woman`) marker, then `{`, as
	 * written by `save()`. A failure in one block is printed and reading goes on with the next
	 * line.
	 */
	public static void create(BufferedReader br) {
		people.clear();
		String line = null;
		try {
			while((line = br.readLine()) != null) {
				try {
					if(line.contains("{")) {
						String id = line.substring(0, line.indexOf(" "));
						
						if(line.contains("g.")) {
							people.add(new Group(id, br));
						} else if(line.contains("f.")) {
							people.add(new Woman(id, br));
						} else {
							people.add(new Man(id, br));
						}
					}
				} catch(Exception e) {
					System.out.println(line);
					e.printStackTrace();
				}
			}
		} catch(Exception e) {
			System.out.println(line);
			e.printStackTrace();
		}
	}
	
	/**
	 * Second loading pass over the same text. It resolves the references `create()` left out, now
	 * that every id can be found. Blocks whose id is unknown are skipped whole. Most keys carry
	 * `=` or ` {` in their test, which keeps them from matching inside values.
	 */
	public static void set(BufferedReader br) {
		try {
			String line = null;
			while((line = br.readLine()) != null) {
				if(line.contains("{")) {
					try {
						Man m = get(line.substring(0, line.indexOf(" ")));
						
						if(m == null) {
							Game.skip(br);
							continue;
						}
						while(true) {
							String entry = br.readLine();
							if(entry.contains("}")) break;
							
							if(entry.contains("father=")) {
								m.father = get(entry.substring(entry.indexOf('=') + 1));
							} else if(entry.contains("mother=")) {
								m.mother = (Woman) get(entry.substring(entry.indexOf('=') + 1));
							} else if(entry.contains("liege=")) {
								m.liege = get(entry.substring(entry.indexOf('=') + 1));
								m.liege.court.add(m);
							} else if(entry.contains("commander=")) {
								m.commander = get(entry.substring(entry.indexOf('=') + 1));
							} else if(entry.contains("guardian=")) {
								m.guardian = get(entry.substring(entry.indexOf('=') + 1));
							} else if(entry.contains("husband=")) {
								((Woman) m).husband = get(entry.substring(entry.indexOf('=') + 1));
							} else if(entry.contains("baby=")) {
								((Woman) m).baby = get(entry.substring(entry.indexOf('=') + 1));
							} else if(entry.contains("siege=")) {
								m.siege = Province.get(entry.substring(entry.indexOf('=') + 1));
							} else if(entry.contains("wars {")) {
								while(true) {
									entry = br.readLine();
									if(entry.contains("}")) break;
									Man enemy = get(entry.trim());
									if(!m.wars.contains(enemy)) m.wars.add(enemy);
									if(!enemy.wars.contains(m)) enemy.wars.add(m);
								}
							} else if(entry.contains("traits {")) {
								// Unlike the scenario constructor, unknown trait names are not
								// filtered here: a missing resource is added as id `0`.
								while(true) {
									entry = br.readLine();
									if(entry.contains("}")) break;
									m.traits.add(Game.resources().getIdentifier("trait" + entry.trim(), "string", Game.packageName()));
								}
							} else if(entry.contains("provinces {")) {
								while(true) {
									entry = br.readLine();
									if(entry.contains("}")) break;
									Province p = Province.get(entry.trim());
									m.provinces.add(p);
									p.ruler = m;
								}
							} else if(entry.contains("dislikes {")) {
								while(true) {
									entry = br.readLine();
									if(entry.contains("}")) break;
									m.dislikes.add(get(entry.trim()));
								}
							} else if(entry.contains("likes {")) {
								while(true) {
									entry = br.readLine();
									if(entry.contains("}")) break;
									m.likes.add(get(entry.trim()));
								}
							} else if(entry.contains("acts {")) {
								while(true) {
									entry = br.readLine();
									if(entry.contains("}")) break;
									// Acts are saved as indexes into Act.acts, so Act.acts must be
									// rebuilt in the saved order before this runs. An act saved as -1
									// was no longer registered and is not read back.
									int n = Integer.parseInt(entry.trim());
									if(n != -1) m.acts.add(Act.acts.get(n));
								}
							} else if(entry.contains("mission=")) {
								int n = Integer.parseInt(entry.substring(entry.indexOf('=') + 1));
								// Same index scheme as the acts block: `-1` means the mission act
								// was not registered when saved.
								if(n != -1) m.mission = Act.acts.get(n);
							} else if(entry.contains("{")) {
								Game.skip(br);
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Linear search over `people` by id. `n/a` or `N/A` is the saved marker for "no one" and gives
	 * null silently; an unknown id is reported and also gives null.
	 */
	public static Man get(String id) {
		if(id.equals("n/a") || id.equals("N/A")) {
			return null;
		}
		final ArrayList<Man> people = Man.people;
		for(int i = 0, size = people.size(); i < size; i++) {
			Man m = people.get(i);
			if(m.id.equals(id)) {
				return m;
			}
		}
		System.out.println("Cannot find Man:" + id + ".");
		return null;
	}
	
	/**
	 * Overwrites `people.txt` in `dir` with every registered person, in registry order. `create`
	 * and `set` later read back that same order.
	 */
	public static void save(File dir) {
		try {
			File f = new File(dir, "people.txt");
			f.createNewFile();
			FileWriter w = new FileWriter(f);
			
			final ArrayList<Man> people = Man.people;
			for(int i = 0, size = people.size(); i < size; i++) {
				Man m = people.get(i);
				m.save(w);
			}
			
			w.flush();
			w.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The output must stay readable by Man(String, BufferedReader) and by set(). Provinces are written
	 * only in debug mode. The name is always written as two indexes, even when the second is -1.
	 */
	@Override void save(FileWriter w) {
		try {
			w.write(id);
			
			// The type marker lets `create()` choose the subclass when the file is read back.
			if(Man.this instanceof Woman) w.write(" f.");
			else if(Man.this instanceof Group) w.write(" g.");
			
			w.write(" {\n");
			
			w.write("\tbirth=" + birth + '\n');
			// A living person has no death line, so loading leaves `death` at `Integer.MAX_VALUE`
			// and the person alive.
			if(death != Integer.MAX_VALUE) w.write("\tdeath=" + death + '\n');
			
			if(Game.isDebugMode()) {
				w.write("\tlocation=" + getLocation() + '\n');
					
				w.write("\tprovinces {\n");
				for(Province p : provinces) {
					w.write("\t\t" + p.id + '\n');
				}
				w.write("\t}\n");
			}
			
			w.write("\tclan=" + clanName + '\n');
			w.write("\tname=" + firstName[0] + "," + firstName[1] + '\n');
			// Stores the array name without its `Names` suffix, plus the index. The loader
			// rebuilds the resource id by appending `Names` and calling `getIdentifier`.
			if(nicknameType != 0) w.write("\tnickname=" + Game.resources().getResourceEntryName(nicknameType).replace("Names", "") + '-' + nicknameIndex + '\n');
			
			if(father != null) w.write("\tfather=" + father.id + '\n');
			
			if(mother != null) w.write("\tmother=" + mother.id + '\n');
			
			if(liege != null) w.write("\tliege=" + liege.id + '\n');
			
			if(commander != null) w.write("\tcommander=" + commander.id + '\n');
			
			if(guardian != null) w.write("\tguardian=" + guardian.id + '\n');
			
			if(siege != null) w.write("\tsiege=" + siege.id + '\n');
			
			if(Man.this instanceof Woman && ((Woman) Man.this).husband != null) {
				w.write("\thusband=" + ((Woman) Man.this).husband.id + '\n');
			}
			
			if(Man.this instanceof Woman && ((Woman) Man.this).baby != null) {
				w.write("\tbaby=" + ((Woman) Man.this).baby.id + '\n');
			}
			
			// Written even when `-1`, so a person loaded from a save always gets an explicit
			// mobilization state.
			w.write("\tmobilizing=" + mobilizing + '\n');
			if(noteworthy) w.write("\tnoteworthy=true" + '\n');
			
			w.write("\tresource=" + resource + '\n');
			w.write("\tstrength=" + realStr + '\n');
			w.write("\tmorale=" + morale + '\n');
			w.write("\thorses=" + horses + '\n');
			w.write("\tguns=" + guns + '\n');
			
			w.write("\tprestige=" + prestige + '\n');

			if(!wars.isEmpty()) {
				w.write("\twars {\n");
				
				for(Man m : wars) {
					w.write("\t\t");
					w.write(m.id);
					w.write('\n');
				}
				
				w.write("\t}\n");
			}
			
			// Acts are stored as positions in the global `Act.acts` list. `indexOf` writes `-1`
			// for an act no longer in that list.
			if(!acts.isEmpty()) {
				w.write("\tacts {\n");
				
				LinkedList<Act> acts = Man.this.acts;
				for(int n = 0, size = acts.size(); n < size; n++) {
					w.write("\t\t" + Act.acts.indexOf(acts.get(n)) + '\n');
				}
				
				w.write("\t}\n");
			}
			
			if(mission != null) {
				w.write("\tmission=" + Act.acts.indexOf(mission) + '\n');
			}
			
			// The inherited `Actor` fields go inside the same block, before the closing brace.
			super.save(w);
			
			w.write("}\n");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * `OBSERVER` creates a spectator instead of looking up a person. Any other id must name a
	 * loaded person, since `pc` is used right after. The player is always marked noteworthy.
	 */
	public static void setPC(String id) {
		if(id.equals("OBSERVER")) {
			pc = new Observer();
		} else {
			pc = get(id);
		}
		Text.map("PC", pc);
		pc.noteworthy = true;
	}
	
	public static Man pc() { return pc; }
	
	/**
	 * Walks up the father line while `clanName` is negative and a father exists. The first
	 * non-negative clan found is returned, or `-1` when the line runs out.
	 */
	public int getSurname() {
		return clanName < 0 && father != null ? father.getSurname() : clanName;
	}
	
	/**
	 * A clanless person with a nickname shows the nickname as surname. Otherwise the localized
	 * clan name at `clanName` is shown. Any lookup failure is reported and gives an empty string.
	 */
	public String surname() {
		try {
			return clanName == -1 && nicknameType != 0
				? Game.resources().getStringArray(nicknameType)[nicknameIndex]
				: Game.resources().getStringArray(R.array.clanNames)[clanName];
		} catch(Exception e) {
			System.out.println(id + ".surname():" + clanName + "," + nicknameType);
			return "";
		}
	}
	
	@SuppressLint("DefaultLocale")
	public String name() {
		String s;
		if(nicknameType != 0) {
			return Game.resources().getStringArray(nicknameType)[nicknameIndex];
		} else {
			try {
				s = Game.resources().getStringArray(R.array.maleNames)[firstName[0]];
				if(firstName[1] != -1) {
					s += Game.resources().getStringArray(R.array.maleNames)[firstName[1]].toLowerCase();
				}
				return s;
			} catch(Exception e) {
				e.printStackTrace();
				System.out.println(id + ":" + firstName[0] + "," + firstName[1]);
				return id;
			} catch(Error e) {
				e.printStackTrace();
				System.out.println(id + ":" + firstName[0] + "," + firstName[1]);
				return id;
			}
		}
	}
	
	@Override public String toString() {
		return Text.name(Man.this);
	}
	
	/**
	 * `SORT_FOR_MAIN` relies on `Collections.sort` being stable. The first sort plus reverse
	 * orders by `productionTotal`, highest first. The stable clan sort keeps that order inside
	 * each clan, and the final reverse flips both keys. The result lists clans from highest
	 * `getClan()` down, each clan running from lowest `productionTotal` up.
	 */
	public static void sort(int mode, List<Man> list) {
		if(mode == SORT_FOR_MAIN) {
			sortMode = SORT_BY_PRODUCTION;
			Collections.sort(list);
			Collections.reverse(list);
			
			sortMode = SORT_BY_CLAN;
			Collections.sort(list);
			Collections.reverse(list);
		} else {
			sortMode = mode;
			Collections.sort(list);
		}
	}
	
	/**
	 * A landless man with a liege is grouped under his liege's clan, so courtiers sort next to
	 * their lord.
	 */
	private int getClan() {
		return provinces.isEmpty() && liege != null ? liege.clanName : clanName;
	}
	
	/**
	 * Prestige and rank sort highest first (`another - this`); clan and production sort lowest
	 * first. Subtraction does not overflow for these ranges (prestige is at most 1000, ranks
	 * 0..3).
	 */
	@Override public int compareTo(Man another) {
		switch(sortMode) {
		case SORT_BY_PRESTIGE:
			return another.prestige - prestige;
		case SORT_BY_CLAN:
			return getClan() - another.getClan();
		case SORT_BY_RANK:
			return another.rank - rank;
		case SORT_BY_PRODUCTION:
			return productionTotal - another.productionTotal;
		case SORT_BY_LEGITIMACY:
			// Legitimacy: an ancestor always precedes his descendant. Otherwise both father lines
			// are walked until two men share a father, and the older branch wins. Example: cousins
			// through an elder son born at 10 and a younger son born at 20 reach those sons,
			// giving `10 - 20 < 0`, so the elder son's line comes first. With no common father the
			// two are equal.
			if(birth > another.birth && another.isAncestorOf(this)) {
				return 1;
			} else if(birth < another.birth && Man.this.isAncestorOf(another)) {
				return -1;
			} else {
				for(Man f1 = this; f1.father != null; f1 = f1.father) {
					for(Man f2 = another; f2.father != null; f2 = f2.father) {
						if(f1.father == f2.father) {
							return f1.birth - f2.birth;
						}
					}
				}
				return 0;
			}
		default:
			return 0;
		}
	}
	
	public Bitmap getImage() {
		return Portrait.get(this);
	}
	
	/**
	 * Checks run in a fixed order, so war outranks vassalage and liege colours. Peace is shown
	 * only for men under different sovereigns with no kin relation; kin, or men sharing a
	 * sovereign, show the ally colour.
	 */
	public static int getColorOfRelation(Man m1, Man m2) {
		if(m1 == null || m2 == null) return Game.resources().getColor(R.color.autonomous);
		else if(m1 == m2) return Game.resources().getColor(R.color.self);
		else if(m1.isAtWarWith(m2)) return Game.resources().getColor(R.color.war);
		else if(m2.isUnder(m1)) return Game.resources().getColor(R.color.liege);
		else if(m1.isUnder(m2)) return Game.resources().getColor(R.color.vassal);
		else if(m1.getSovereign() != m2.getSovereign()
				&& m1.getRelationTo(m2) == 0) return Game.resources().getColor(R.color.peace);
		else return Game.resources().getColor(R.color.ally);
	}
	
	/**
	 * Turns the sovereign's clan number into a colour from its last three decimal digits, each
	 * scaled by 25. Example: clan 123 gives rgb(25, 50, 75). All vassals of one sovereign share
	 * his colour.
	 */
	public static int getColorOfClan(Man m) {
		if(m == null) return Color.WHITE;
		
		Man s = m.getSovereign();
		return Color.rgb(s.clanName / 100 % 10 * 25, s.clanName /10 % 10 * 25, s.clanName % 10 * 25);
	}
	
	/**
	 * Rates the player's power against `m` on a scale relative to `m.productionDirect`. Example:
	 * with production 100, power 250 gives `level4`, 150 gives `level3`, 50 gives `level2`, -50
	 * gives `level1`, and -150 gives `level0`.
	 */
	public static int getColorOfPower(Man m) {
		if(m == null) return Game.resources().getColor(R.color.level2);
		
		float power = AI.power(pc, m);
		return power > m.productionDirect * 2
				? Game.resources().getColor(R.color.level4)
				: power > m.productionDirect
				? Game.resources().getColor(R.color.level3)
				: power > 0.0f
				? Game.resources().getColor(R.color.level2)
				: power > -m.productionDirect
				? Game.resources().getColor(R.color.level1)
				: Game.resources().getColor(R.color.level0);
	}
	
	/**
	 * A mobilized man is where his commander is, except when that commander is in this man's care.
	 * Next comes the province under siege, then the seat. A landless man is at his liege's
	 * location (none if the liege is landless too) or his guardian's. Any Exception or Error is
	 * logged through `Game.save` and gives null.
	 */
	@Override public Province getLocation() {
		try {
			if(isMobilized() && commander.guardian != Man.this) {
				return commander.getLocation();
			} else if(siege != null) {
				return siege;
			} else if(!provinces.isEmpty()) {
				return provinces.get(0);
			} else if(liege != null) {
				if(liege.provinces.isEmpty()) {
					return null;
				}
				return liege.getLocation();
			} else if(guardian != null){ 
				return guardian.getLocation();
			}
		} catch(Error e) {
			Game.save(e.toString() + " in " + id + ".getLocation()");
		} catch(Exception e) {
			Game.save(e.toString() + " in " + id + ".getLocation()");
		}
		
		return null;
	}

	/**
	 * Integer division truncates toward zero, so a child still unborn by less than one
	 * `Process.SEASONS` span, or born less than one ago, reads as age 0.
	 */
	public int age() { return (Process.time() - birth) / Process.SEASONS; }

	/**
	 * Sums the production of the provinces held directly, without vassals.
	 */
	public int getProduction() {
		int p = 0;
		
		final ArrayList<Province> provinces = this.provinces;
		for(int i = 0, size = provinces.size(); i < size; i++) {
			p += provinces.get(i).production();
		}
		
		return p;
	}
	
	/**
	 * Adds, recursively, the total production of every landed member of the court. Landless
	 * courtiers add nothing, and the recursion follows courts down the whole vassal tree.
	 */
	public int getTotalProduction() {
		int p = getProduction();
		
		final ArrayList<Man> court = Man.this.court;
		for(int i = 0, size = court.size(); i < size; i++) {
			Man m = court.get(i);
			if(!m.provinces.isEmpty()) {
				p += court.get(i).getTotalProduction();
			}
		}
		
		return p;
	}
	
	/**
	 * Adds the real strength of mobilized men who name this man as commander. A minor lord
	 * commands peers from his liege's court rather than his own vassals, so for him the liege's
	 * court is scanned.
	 */
	@Override public int getTotalStrength() {
		int str = realStr;
		
		final ArrayList<Man> court = liege != null && getRank() == MINOR_LORD ? liege.court : Man.this.court;
		for(int i = 0, size = court.size(); i < size; i++) {
			Man m = court.get(i);
			if(m.commander == Man.this && m.isMobilized()) {
				str += m.realStr;
			}
		}
		
		return str;
	}
	
	public int getPrestige() { return prestige; }
	/**
	 * Clamps prestige to 0..1000 after each change. A 950 threshold in `isEminent` and
	 * `updateInformation` sits inside this range.
	 */
	public void changePrestige(int v) {
		prestige += v;
		
		if(prestige < 0) prestige = 0;
		else if(prestige > 1000) prestige = 1000;
	}
	
	public int getResource() { return resource; }
	/**
	 * Resources have a floor of 0 and no ceiling.
	 */
	public void changeResource(int v) {
		resource += v;
		if(resource < 0) resource = 0;
	}
	
	public int getHorses() { return horses; }
	/**
	 * The share of the army that is mounted, capped at 1. Example: 300 horses for 400 men gives
	 * 0.75.
	 */
	public float rateHorses() {
		return horses > realStr ? 1.0f : (float) horses / realStr;
	}
	
	public int getGuns() { return guns; }
	public float rateGuns() {
		return guns > realStr ? 1.0f : (float) guns / realStr;
	}
	
	/**
	 * A dead man always reports zero morale, whatever is stored.
	 */
	@Override public int getMorale() {
		return !isAlive() ? 0 : super.getMorale();
	}
	
	public Man getLiege() { return liege; }
	/**
	 * Climbs the liege chain to its top. A man with no liege is his own sovereign.
	 */
	public Man getSovereign() {
		return liege != null ? liege.getSovereign() : Man.this;
	}
	
	/**
	 * Computed live from the vassal tree. Emperor or shogun, or any major-lord vassal, makes a
	 * great lord. Any minor-lord vassal makes a major lord. A landed man with neither is a minor
	 * lord, and a landless one a courtier. Courtiers never raise their lord's rank. A failure
	 * while scanning is logged and falls through to the province test.
	 */
	public int getRank() {
		if(traits.contains(Trait.EMPEROR)
		|| traits.contains(Trait.SHOGUN)) return GREAT_LORD;
		try {
			final ArrayList<Man> court = Man.this.court;
			boolean hasMinor = false;
			for(int k = 0, size = court.size(); k < size; k++) {
				int rank = court.get(k).getRank();
				if(rank == MAJOR_LORD) return GREAT_LORD;
				if(rank == MINOR_LORD) hasMinor = true;
			}
			if(hasMinor) return MAJOR_LORD;
		} catch(Exception e) {
			Game.save(e.toString() + " in " + id + ".getRank()");
		} catch(Error e) {
			Game.save(e.toString() + " in " + id + ".getRank()");
		}
		return provinces.isEmpty() ? COURTIER : MINOR_LORD;
	}
	
	/**
	 * The cached value from the last `updateInformation()`, unlike the live `getRank()`.
	 */
	public int rank() { return rank; }
	
	/**
	 * A man without a guardian acts as his own. `getTitular` goes the other way: a man who is
	 * guardian of his own liege acts in that liege's name.
	 */
	public Man getGuardian() { return guardian != null ? guardian : Man.this; }
	public Man getTitular() { return liege != null && liege.guardian == Man.this
			? liege : Man.this;
	}
	
	public int getCourtSize() { return court.size(); }
	public Man getCourtier(int i) { return court.get(i); }
	
	public int getProvincesSize() { return provinces.size(); }
	public Province getProvince(int i) { return provinces.get(i); }
	public Man getCommander() { return commander; }
	
	/**
	 * True when a landed man in this man's own court (skipped if `excludeLord`) or in his liege's
	 * court has him as commander.
	 */
	public boolean isCommander(boolean excludeLord) {
		if(!excludeLord) {
			final ArrayList<Man> court = this.court;
			for(int i = 0, size = court.size(); i < size; i++) {
				Man m = court.get(i);
				if(m.commander == Man.this && !m.provinces.isEmpty()) {
					return true;
				}
			}
		}
		if(liege != null) {
			final ArrayList<Man> court = liege.court;
			for(int k = 0, size1 = court.size(); k < size1; k++) {
				Man m = court.get(k);
				if(m.commander == Man.this && !m.provinces.isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean hasProvinces() { return !provinces.isEmpty(); }
	public Man getSuccessor() { return successor; }
	
	/**
	 * Returns a string id naming what this man is to `m`: `father` when `m`'s father is this man,
	 * `son` when this man's father is `m`, and so on. `0` means no relation, or `m` is this man.
	 * The first match in the chain wins. In-law links through wives are found by scanning the
	 * courts, because wives live in their husband's court.
	 */
	public int getRelationTo(Man m) {
		int relation;
		
		if(m == Man.this) {
			relation = 0;
		} else if(m.father == Man.this) {
			relation = R.string.father;
		} else if(m.father != null && m.father.father == Man.this
				|| m.mother != null && m.mother.father == Man.this) {
			relation = R.string.grandfather;
		} else if(m.father != null && m.father.father != null && m.father.father == father) {
			relation = R.string.uncle;
		} else if(m.mother != null && m.mother.father != null && m.mother.father == father) {
			relation = R.string.uncle;
		} else if(m.father != null && m.father.mother != null && m.father.mother == mother) {
			relation = R.string.uncle;
		} else if(m.mother != null && m.mother.mother != null && m.mother.mother == mother) {
			relation = R.string.uncle;
		} else if(father != null && father == m.father) {
			// Siblings share a parent. The one born earlier, or at the same time, is the elder.
			relation = birth <= m.birth ? R.string.elderBrother : R.string.youngerBrother;
		} else if(mother != null && mother == m.mother) {
			relation = birth <= m.birth ? R.string.elderBrother : R.string.youngerBrother;
		} else if(father == m || mother == m) {
			relation = R.string.son;
		} else if(father != null && (father.father == m || father.mother == m)) {
			relation = R.string.grandson;
		} else if(mother != null && (mother.father == m || mother.mother == m)) {
			relation = R.string.grandson;
		} else if(father != null && m.father != null && father.father == m.father) {
			relation = R.string.nephew;
		} else if(father != null && m.mother != null && father.mother == m.mother) {
			relation = R.string.nephew;
		} else if(mother != null && m.father != null && mother.father == m.father) {
			relation = R.string.nephew;
		} else if(mother != null && m.mother != null && mother.mother == m.mother) {
			relation = R.string.nephew;
		} else if(m instanceof Woman && ((Woman) m).husband == Man.this) {
			relation = R.string.husband;
		} else if(m instanceof Woman) {
			Man h = ((Woman) m).husband;
			if(h != null && h.father == Man.this) {
				relation = R.string.fatherInLaw;
			} else if(h != null && h.father != null && h.father == father) {
				relation = R.string.brotherInLaw;
			} else if(h != null && h.mother != null && h.mother == mother) {
				relation = R.string.brotherInLaw;
			} else {
				relation = 0;
			}
		} else {
			// For a male `m`, a wife of `m` in `m`'s court whose father is this man makes him the
			// father-in-law, and a brother of hers makes him a brother-in-law. The second loop
			// finds this man's own wives whose parent or sibling is `m`.
			final ArrayList<Man> court = m.court;
			for(int k = 0, size1 = court.size(); k < size1; k++) {
				Man courtier = court.get(k);
				
				if(courtier instanceof Woman && ((Woman) courtier).husband == m) {
					if(courtier.father == Man.this) {
						return R.string.fatherInLaw;
					} else if(courtier.father != null && courtier.father == father) {
						return R.string.brotherInLaw;
					} else if(courtier.mother != null && courtier.mother == mother) {
						return R.string.brotherInLaw;
					}
				}
			}
			final ArrayList<Man> ownCourt = Man.this.court;
			for(int k = 0, size1 = ownCourt.size(); k < size1; k++) {
				Man courtier = ownCourt.get(k);
				if(courtier instanceof Woman && ((Woman) courtier).husband == Man.this) {
					if(courtier.father == m || courtier.mother == m) {
						return R.string.sonInLaw;
					} else if(courtier.father != null && courtier.father == m.father) {
						return R.string.brotherInLaw;
					} else if(courtier.mother != null && courtier.mother == m.mother) {
						return R.string.brotherInLaw;
					}
				}
			}
			relation = 0;
		}
		return relation;
	}
	
	/**
	 * A man is superior to his vassals at any depth and to anyone of lower cached rank. Otherwise
	 * the kin role decides: elders and in-law elders are superior, and brothers-in-law only when
	 * born earlier.
	 */
	public boolean isSuperiorTo(Man m) {
		if(m.isUnder(Man.this) || rank > m.rank) {
			return true;
		}
		switch(getRelationTo(m)) {
		case R.string.elderSister:
			return m instanceof Woman;
			
		case R.string.fatherInLaw: case R.string.motherInLaw:
		case R.string.father: case R.string.mother:
		case R.string.grandfather: case R.string.grandmother:
		case R.string.uncle: case R.string.aunt:
		case R.string.elderBrother:
		case R.string.husband:
			return true;
			
		case R.string.brotherInLaw: case R.string.sisterInLaw:
			return birth < m.birth;
			
		default:
			return false;
		}
	}
	
	/**
	 * The heir is the first living member of this man's court, of exact class `Man` (no `Woman` or
	 * `Group`), who descends from him, taken in legitimacy order. Descendants outside his court
	 * are never considered. Sorting sets the shared `sortMode`.
	 */
	Man getSuccessorPresumptive() {
		descendants.clear();
		
		ArrayList<Man> court = Man.this.court;
		for(int i = 0, cSize = court.size(); i < cSize; i++) {
			Man m = court.get(i);
			if(isAncestorOf(m)
			&& m.getClass() == Man.class) {
				descendants.add(m);
			}
		}
		sortMode = SORT_BY_LEGITIMACY;
		Collections.sort(descendants);
		
		// A local alias of the same static list just sorted.
		final ArrayList<Man> descendants = Man.descendants;
		for(int i = 0, dSize = descendants.size(); i < dSize; i++) {
			Man m = descendants.get(i);
			if(m.isAlive()) {
				return m;
			}
		}
		return null;
	}
	
	/**
	 * Follows only the father line and excludes `c` itself, so a man is not his own ancestor and
	 * descent through mothers does not count.
	 */
	private boolean isAncestorOf(Man c) {
		while(c.father != null) {
			c = c.father;
			if(Man.this == c) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A person is finished for play only when dead and landless. A dead lord still holding
	 * provinces is not yet over.
	 */
	public boolean isOver() { return !isAlive() && !hasProvinces(); }
	public boolean isActive() {
		return isAlive()
				&& !traits.contains(Trait.CRITICAL)
				&& !traits.contains(R.string.traitChild);
	}
	
	public boolean isAlive() { return death == Integer.MAX_VALUE; }
	public boolean isHome() {
		return !isMobilized() && (siege == null)
				&& (provinces.isEmpty() || provinces.get(0).besieger == null);
	}
	/**
	 * True when `m` appears anywhere above this man in his liege chain; never true for `m` equal
	 * to this man or for `m` being null.
	 */
	@Override public boolean isUnder(Man m) {
		Man l = liege;
		while(l != null) {
			if(l == m) {
				return true;
			}
			try {
				l = l.liege;
				continue;
			} catch(Exception | Error e) {
				Game.save(l.id);
				return false;
			}
		}
		return false;
	}
	
	/**
	 * The player's own character, or any lord above the player in the liege chain.
	 */
	public boolean isPCs() { return Man.this == pc || pc.isUnder(Man.this); }
	/**
	 * Decides which people trigger player messages: the player, any great lord by cached rank, the
	 * player's liege, courtiers and neighbours. It depends on `pc` and on `adjacentLords` being
	 * current.
	 */
	@Override public boolean isImportant() {
		return pc == Man.this
			|| rank == GREAT_LORD
			|| pc.liege == Man.this
			|| pc.court.contains(Man.this)
			|| pc.adjacentLords.contains(Man.this);
	}
	
	public boolean isBesieging() { return siege != null; }
	@Override public boolean isDefeated() {
		return !isAlive() || super.isDefeated();
	}
	
	/**
	 * `isExhausted` compares real strength times morale with one fiftieth of direct production,
	 * using integer division. Example: production 1000 makes the threshold 20.
	 */
	public boolean isAugust() { return traits.contains(R.string.traitDeclareConquest) || isEminent(); }
	public boolean isExhausted() {
		return realStr * getMorale() < productionDirect / 50;
	}
	/**
	 * Needs a strict majority of neighbours at war. Example: with 3 neighbours, `3 / 2 = 1`, so 2
	 * wars are needed. With no neighbours it is always false.
	 */
	public boolean isAtTotalWar() {
		final ArrayList<Man> adjacentLords = Man.this.adjacentLords;
		int count = 0;
		for(int i = 0, size = adjacentLords.size(); i < size; i++) {
			if(isAtWarWith(adjacentLords.get(i))) count++;
		}
		return count > adjacentLords.size() / 2;
	}
	
	/**
	 * Emperor or shogun title on the titular ruler alone is enough. Since `&&` binds tighter than
	 * `||`, the great-lord condition only gates the minister offices and the prestige above 950.
	 */
	public boolean isEminent() {
		Man t = getTitular();
		return t.traits.contains(Trait.EMPEROR)
				|| t.traits.contains(Trait.SHOGUN)
				|| getRank() == GREAT_LORD
				&& (traits.contains(R.string.traitPrimeMinister)
				|| traits.contains(Trait.KAMPAKU)
				|| traits.contains(R.string.traitLeftMinister)
				|| traits.contains(R.string.traitRightMinister)
				|| prestige > 950);
	}
	/**
	 * Checks whether `m` or any liege above `m` lists this man as an enemy. Only `m`'s chain is
	 * climbed, so a war against this man's own liege does not count.
	 */
	public boolean isAtWarWith(Man m) {
		for(; m != null; m = m.liege) {
			if(m.wars.contains(Man.this)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isAtDirectWarWith(Man m) { return wars.contains(m); }
	/**
	 * True when any direct enemy holds trait `t`, for example a war against the emperor.
	 */
	public boolean isAtWarWith(int t) {
		final ArrayList<Man> wars = Man.this.wars;
		for(int i = 0, size = wars.size(); i < size; i++) {
			Man w = wars.get(i);
			if(w.traits.contains(t)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * With `m` null, every person is refreshed: landless people lose their neighbour list, and
	 * landed ones recompute it from their seat. Otherwise `m` is refreshed, and when landed so are
	 * its neighbours, whose adjacency may have changed with `m`'s borders.
	 */
	public static void updateInformation(Man m) {
		if(m == null) {
			ArrayList<Man> people = Man.people;
			for(int i = 0, size = people.size(); i < size; i++) {
				Man l = people.get(i);
				if(l.provinces.isEmpty()) {
					l.adjacentLords.clear();
				} else {
					Province.Path.findAdjacency(l, l.provinces.get(0));
				}
				l.updateInformation();
			}
		} else {
			m.updateInformation();
			if(!m.provinces.isEmpty()) {
				Province.Path.findAdjacency(m, m.provinces.get(0));
				ArrayList<Man> adjacency = m.adjacentLords;
				for(int i = 0, size = adjacency.size(); i < size; i++) {
					Man l = adjacency.get(i);
					if(!l.provinces.isEmpty()) {
						Province.Path.findAdjacency(l, l.provinces.get(0));
					}
					l.updateInformation();
				}
			}
		}
	}
	
	/**
	 * Refreshes the cached fields. The inherited clan is written back into `clanName`. Rank uses
	 * the live tree, and production is recomputed. A courtier cannot wage war, so his wars are
	 * removed from both sides and his enemies become dislikes.
	 */
	private void updateInformation() { 
		clanName = getSurname();
		successorPresumptive = getSuccessorPresumptive();
		rank = getRank();
		
		if(rank == COURTIER) {
			final ArrayList<Man> wars = Man.this.wars;
			for(int i = 0, size = wars.size(); i < size; i++) {
				if(wars.get(i) != null) {
					wars.get(i).wars.remove(Man.this);
				}
			}
			// Former enemies are moved from likes into dislikes before the war list is cleared.
			likes.removeAll(wars);
			dislikes.addAll(wars);
			wars.clear();
		}
		productionDirect = getProduction();
		productionTotal = getTotalProduction();
		
		// `noteworthy` is only ever switched on here. Holders of the top titles, people at
		// prestige 950 or more, and the guardian of a noteworthy liege become noteworthy.
		if(!noteworthy) {
			if(traits.contains(Trait.EMPEROR)
			|| traits.contains(Trait.SHOGUN)
			|| traits.contains(Trait.KAMPAKU)) {
				noteworthy = true;
			} else if(prestige >= 950) {
				noteworthy = true;
			}
			
			if(liege != null && liege.noteworthy
			&& liege.guardian == Man.this) {
				noteworthy = true;
			}
		}
	}
	
	/**
	 * Adds to the shared set without clearing it. An eminent person reaches everyone and every
	 * province. Others reach their court, neighbours, neighbours' lieges, enemies and own
	 * provinces.
	 */
	public HashSet<Actor> setRelatives() {
		if(isEminent()) {
			relatives.addAll(people);
			for(Province p : Province.provinces) {
				relatives.add(p);
			}
		} else {
			relatives.addAll(court);
			relatives.addAll(adjacentLords);
			for(int i = 0, size = adjacentLords.size(); i < size; i++) {
				Man l = adjacentLords.get(i).liege;
				if(l != null) {
					relatives.add(l);
				}
			}
			relatives.addAll(wars);
			relatives.addAll(provinces);
		}
		return relatives;
	}
	
	/**
	 * Fills the caller's list with advisors of one type. All types require a living, adult, exact
	 * `Man` in the court with no mission, who is not the guardian and not at war with this man.
	 * Staff advice also draws on liege-court men commanded by this man when he has no commander
	 * himself. The guardian, or this man, is appended after the prestige sort so he always speaks
	 * last.
	 */
	public List<Man> getAdvisors(List<Man> advisors, int type) {
		advisors.clear();
		
		final ArrayList<Man> court = this.court;
		for(int i = 0, size = court.size(); i < size; i++) {
			Man m = court.get(i);
			
			if(m.isAlive()) {
				if(m.getClass() == Man.class && !m.traits.contains(R.string.traitChild)
						&& m.mission == null && m != guardian
						&& !wars.contains(m)) {
					switch(type) {
					// Clan advice takes every eligible court member.
					case Adviced.ADVICED_BY_CLAN: advisors.add(m);
						break;
					// Staff advice takes only mobilized men under this man's command.
					case Adviced.ADVICED_BY_STAFFS: if(m.commander == Man.this && m.isMobilized()) {
								advisors.add(m);
							}
						break;
					// Courtier advice takes only landless members.
					case Adviced.ADVICED_BY_COURTIERS: if(m.provinces.isEmpty()) {
								advisors.add(m);
							}
						break;
					}
				}
			}
		}
		if(type == Adviced.ADVICED_BY_STAFFS && liege != null) {
			if(commander == null) {
				final ArrayList<Man> liegeCourt = liege.court;
				for(int k = 0, size = liegeCourt.size(); k < size; k++) {
					Man m = liegeCourt.get(k);
					if(m.isAlive() && m.getClass() == Man.class
							&& m.commander == Man.this && m.mission == null) {
						if(m.provinces.isEmpty() || m.isMobilized()) {
							advisors.add(m);
						}
					}
				}
			}
		}
		sortMode = SORT_BY_PRESTIGE;
		Collections.sort(advisors);
		advisors.add(Man.this.getGuardian());

		return advisors;
	}
	
	/**
	 * Landless, unassigned exact-`Man` court members not at war with this man.
	 */
	public LinkedList<Man> getCourtiers(LinkedList<Man> courtiers) {
		courtiers.clear();
		
		final ArrayList<Man> court = this.court;
		for(int i = 0, size = court.size(); i < size; i++) {
			Man m = court.get(i);
			if(m.getClass() == Man.class && m.mission == null	
					&& m.provinces.isEmpty() && !wars.contains(m)) {
				courtiers.add(m);
			}
		}
		
		return courtiers;
	}
	
	/**
	 * Gathers the liege, the whole court and both parents, plus neighbours linked by kin or by
	 * command in either direction. `contains` checks keep each person once.
	 */
	public ArrayList<Man> getRelatives(ArrayList<Man> list) {
		list.clear();
		
		if(liege != null)
			list.add(liege);
		
		list.addAll(court);
		
		final ArrayList<Man> adjacentLords = this.adjacentLords;
		for(int i = 0, size = adjacentLords.size(); i < size; i++) {
			Man m = adjacentLords.get(i);
			if(!list.contains(m) && (getRelationTo(m) != 0 || m == commander || m.commander == Man.this)) {
				list.add(m);
			}
		}
		if(father != null && !list.contains(father)) {
			list.add(father);
		}
		if(mother != null && !list.contains(mother)) {
			list.add(mother);
		}

		return list;
	}
	
	/**
	 * Returns a snapshot copy of the provinces in the caller's list, so the caller cannot reorder
	 * the seat.
	 */
	public ArrayList<Province> getDemesnes(ArrayList<Province> list) {
		list.clear();
		
		list.addAll(provinces);
		
		return list;
	}
	
	/**
	 * Landed exact-`Man` vassals who are not away on a mission.
	 */
	public ArrayList<Object> getVassals(ArrayList<Object> vassals) {
		vassals.clear();
		
		final ArrayList<Man> court = Man.this.court;
		for(int i = 0, size = court.size(); i < size; i++) {
			Man m = court.get(i);
			if(	m.getClass() == Man.class && m.mission == null
					&& !m.provinces.isEmpty()) {
				vassals.add(m);
			}
		}
		
		return vassals;
	}
	
	/**
	 * Living landed vassals commanded by this man, not counting rebels. Only when none are found
	 * does a minor lord draw peers from his liege's court. Those peers are filtered with
	 * `isAtWarWith`, which also counts wars with their lieges.
	 */
	public LinkedList<Man> getArmy(LinkedList<Man> army) {
		army.clear();
		
		final ArrayList<Man> court = this.court;
		for(int i = 0, size = court.size(); i < size; i++) {
			Man m = court.get(i);
			if(m.isAlive() && m.commander == Man.this
					&& !m.provinces.isEmpty() && !wars.contains(m)) {
				army.add(m);
			}
		}
		if(army.isEmpty() && liege != null) {
			final ArrayList<Man> liegeCourt = liege.court;
			for(int k = 0, size1 = liegeCourt.size(); k < size1; k++) {
				Man m = liegeCourt.get(k);
				if(m.isAlive() && m.commander == Man.this
						&& !m.provinces.isEmpty() && !isAtWarWith(m)) {
					army.add(m);
				}
			}
		}
		
		return army;
	}
	
	/**
	 * Runs one health roll. Health is nudged 20% toward 1 by long life or cut by a fifth by short
	 * life, then raised into the disease and recovery chances. For example, a disease rate of 0.1
	 * with health 2 would give a `0.1^2 = 0.01` chance of falling ill.
	 */
	public void updateHealth() {
		float h = Logic.health(Man.this);
		if(traits.contains(Trait.LONG_LIFE)) {
			h += (1.0f - h) * 0.2f;
		} else if(traits.contains(Trait.SHORT_LIFE)) {
			h *= 0.8f;
		}
		
		boolean important = isImportant();
		if(important) {
			Text.map("PATIENT", Man.this);
		}
		
		// The player character is spared from disease until past fifty
		if((Man.this != pc || age() > 50)
				&& Math.pow(RATE_DISEASE, h) > Game.random.nextDouble()) {
			// A disease roll moves the person one step down: healthy to sick, sick or wounded to
			// critical, critical to death.
			if(traits.contains(Trait.CRITICAL)) {
				die();
				if(important) Game.postMessage(null,
						Text.get(traits.contains(Trait.WOUNDED)
								? R.string.reportDeath
								: R.string.reportDeathOfDisease));
			} else if(!traits.contains(Trait.WOUNDED)
					  && !traits.contains(Trait.SICK)) {
				traits.add(Trait.SICK);
				if(important) Game.postMessage(null, Text.get(R.string.reportSick));
			} else {
				traits.add(Trait.CRITICAL);
				if(important) Game.postMessage(null,
						Text.get(traits.contains(Trait.WOUNDED)
								? R.string.reportWoundInBed
								: R.string.reportSickInBed));
			}
		} else if(Math.pow(RATE_RECOVERY, h) < Game.random.nextDouble()) {
			if(traits.remove(Trait.CRITICAL)) {
				if(important) Game.postMessage(null, Text.get(R.string.reportSurvival));
			} else if(traits.remove(Trait.WOUNDED)) {
				if(important) Game.postMessage(null, Text.get(R.string.reportRecovery));
			} else {
				traits.remove(Trait.TIRED);
				if(traits.remove(Trait.SICK)) {
					if(important) Game.postMessage(null, Text.get(R.string.reportRecovery));
				}
			}
		} else if(Man.this == pc) {
			if(traits.contains(Trait.CRITICAL)
			&& Game.random.nextBoolean()) {
				traits.remove(Trait.CRITICAL);
				Game.postMessage(null, Text.get(R.string.reportSurvival));
			}
		}
		
		// Mood is the sum of relations with the liege and each courtier, plus 1 for rest and 1 for
		// each comforting trait. Example: with a depression rate of 0.1 and `f = 2`, the chance to
		// change is `1 - 0.9^2 = 0.19`. A positive sum lifts depression and a negative one causes
		// it.
		float f = 0.0f;
		if(liege != null) f += AI.relation(Man.this, Man.this, liege);
		for(Man m : court) f += AI.relation(Man.this, Man.this, m);
		if(traits.contains(Trait.REST)) f += 1;
		if(traits.contains(Trait.IKKOSHU)) f += 1;
		if(traits.contains(Trait.CHRISTIAN)) f += 1;
		if(traits.contains(R.string.traitMonk)) f += 1;
		
		if(f > 0.0f && Math.pow(RATE_DEPRESSION, f) < Game.random.nextDouble()) {
			if(traits.remove(Trait.DEPRESSED)) {
				if(Man.this == pc) {
					Text.map("PATIENT", Man.this);
					Game.postMessage(null, Text.get(R.string.reportRecoveryFromDepression));
				}
			}
		} else if(f < 0.0f && Math.pow(RATE_DEPRESSION, -f) < Game.random.nextDouble()) {
			if(traits.add(Trait.DEPRESSED)) {
				if(Man.this == pc) {
					Text.map("PATIENT", Man.this);
					Game.postMessage(null, Text.get(R.string.reportDepression));
				}
			}
		}
		
		// Rest counts for one roll only.
		traits.remove(Trait.REST);
	}
	
	/**
	 * Rolls `severity` raised to health. On a hit the condition worsens one step along tired,
	 * sick, critical, death. It returns the new trait, or `0` for tiredness, death or no hit.
	 */
	public int getSick(float severity) {
		if(Math.pow(severity, Logic.health(Man.this))
				> Game.random.nextDouble()) {
			
			boolean important = isImportant();
			if(important) {
				Text.map("PATIENT", Man.this);
			}
			
			if(traits.contains(Trait.CRITICAL)) {
				if(important) Game.postMessage(null, Text.get(R.string.reportDeathOfDisease));
				death = Process.time();
				die();
			} else if(traits.contains(Trait.SICK)) {
				traits.add(Trait.CRITICAL);
				if(important) Game.postMessage(null, Text.get(R.string.reportSickInBed));
				return Trait.CRITICAL;
			} else if(traits.contains(Trait.TIRED)) {
				traits.add(Trait.SICK);
				if(important) Game.postMessage(null, Text.get(R.string.reportSick));
				return Trait.SICK;
			} else {
				traits.add(Trait.TIRED);
			}
		}
		return 0;
	}
	
	/**
	 * The first roll decides whether any injury happens at all. With `severity` 1.0, `Math.pow`
	 * gives 1 for any health and `nextDouble()` stays below 1, so both rolls always pass and death
	 * is certain; the "death by oneself" calls rely on this. With a `stock` list the death is only
	 * recorded and the man is queued there instead of running `die()`.
	 */
	public int getWounded(float severity, int type, ArrayList<Man> stock) {
		float h = Logic.health(Man.this);
		if(Math.pow(severity, h) > Game.random.nextDouble()) {
			boolean important = isImportant();
			if(important) {
				Text.map("PATIENT", Man.this);
			}
			
			if(traits.contains(Trait.CRITICAL)
			|| Math.pow(severity, h) > Game.random.nextDouble()) {
				death = Process.time();
				if(important) Game.postMessage(null, Text.get(type));
				if(stock == null) {
					die();
				} else {
					stock.add(Man.this);
				}
				
				History.write("Death");
				History.write(id);
				History.writeln(Game.resources().getResourceEntryName(type));
				return R.string.traitDead;
			}
			
			// A first injury roll that the third test fails leaves a plain wound. Only a man
			// already wounded, or one whose third roll hits, takes a lasting injury.
			if(!traits.contains(Trait.WOUNDED)
			&& !(Math.pow(severity, h) > Game.random.nextDouble())) {
				traits.add(Trait.WOUNDED);
				if(important) Game.postMessage(null, Text.get(R.string.reportWounded));
				return Trait.WOUNDED;
			}
			
			// Squaring the random number skews the choice toward the first case. Example: `case 0`
			// needs `r < sqrt(0.2) ≈ 0.447`, so it comes up about 45% of the time, while `case 4`
			// needs `r >= sqrt(0.8) ≈ 0.894`, about 11%.
			float r = Game.random.nextFloat();
			switch((int) (r * r * 5.0f)) {
			case 0:
				traits.add(Trait.CRITICAL);
				if(important) Game.postMessage(null, Text.get(R.string.reportSeverelyWounded));
				return Trait.CRITICAL;
			case 1:
				traits.add(Trait.ONE_ARMED);
				if(important) Game.postMessage(null, Text.get(R.string.reportLoseArm));
				return Trait.ONE_ARMED;
			case 2:
				traits.add(Trait.ONE_LEGGED);
				if(important) Game.postMessage(null, Text.get(R.string.reportLoseLeg));
				return Trait.ONE_LEGGED;
			case 3:
				traits.add(Trait.ONE_EYED);
				if(important) Game.postMessage(null, Text.get(R.string.reportLoseEye));
				return Trait.ONE_EYED;
			case 4:
				traits.add(Trait.BLIND);
				if(important) Game.postMessage(null, Text.get(R.string.reportLoseSight));
				return Trait.BLIND;
			}
		}
		return 0;
	}
	
	/**
	 * Only landed men father children here, and only while the living population is at or below
	 * the cap. Age and vows scale the chance factor. Example: a 50-year-old gets half his health
	 * factor, and a 61-year-old a quarter.
	 */
	public void reproduce() {
		if(populationAlive <= Woman.POPULATION && !provinces.isEmpty()) {
			float f = Logic.health(Man.this);
			if(age() < 24) {
				f *= 0.0f;
			} else if(age() > 48) {
				f *= 0.5f;
				if(age() > 60) {
					f *= 0.5f;
				}
			}
			if(traits.contains(R.string.traitMonk)) {
				f *= 0.0f;
			}
			
			// The chance of a birth is `1 - (1 - RATE_BASTARD)^f`. With `f` zero the power is 1,
			// so no child is born. The child has no mother, so the birth constructor makes the
			// father its guardian and has it born at once.
			if(Math.pow(1.0f - RATE_BASTARD, f) < Game.random.nextDouble()) {
				Man b = Game.random.nextBoolean()
						? new Man(Man.this, null)
						: new Woman(Man.this, null);
					
				if(isImportant()) {
					Text.map("FATHER", Man.this);
					Text.map("MOTHER", null);
					Text.map("BABY", b);
					Game.postMessage(null,
							Text.get(b instanceof Woman
									? R.string.reportBirth6
									: R.string.reportBirth5));
				}
			}
		}
	}
	
	/**
	 * Clears his campaign via `retreat()` first, then fixes the death time. A landless man, or a
	 * minor lord with neither a named nor a presumptive heir, leaves no line. This relies on the
	 * cached `rank` and `successorPresumptive`.
	 */
	public void die() {
		retreat();
		
		death = Process.time();
		boolean extinction = provinces.isEmpty();
		
		if(rank == MINOR_LORD && successor == null) {
			successor = successorPresumptive;
			if(successor == null) extinction = true;
		}
		// Extinction: his wars end on both sides, and a landless liege in his care goes into
		// exile. Landless living dependants die with him, and landed ones become independent.
		if(extinction) {
			if(isImportant() && hasProvinces()) {
				Text.map("INHERITEE", Man.this);
				Game.postMessage(null, Text.get(R.string.reportExtinction));
			}
			
			final ArrayList<Man> wars = Man.this.wars;
			for(int i = 0, size = wars.size(); i < size; i++) {
				wars.get(i).wars.remove(Man.this);
			}
			wars.clear();
			
			if(liege != null && liege.isAlive()
					&& liege.provinces.isEmpty() && liege.guardian == Man.this) {
				liege.exile();
			}
			
			final ArrayList<Man> court = Man.this.court;
			for(int i = 0, size = court.size(); i < size; i++) {
				Man m = court.get(i);
				if(m.provinces.isEmpty() && m.isAlive()) {
					m.getWounded(1.0f, R.string.reportDeathByOneself, null);
				} else {
					m.liege = null;
				}
			}
			court.clear();
		} else if(successor != null) {
			successor.succeedTo(Man.this);
		}
		final ArrayList<Man> court = Man.this.court;
		// Index-based, with `i--` after a removal, because dependants at war with him are removed
		// in place and the next one shifts into slot `i`.
		for(int i = 0; i < court.size(); i++) {
			Man m = court.get(i);
			if(m.guardian == Man.this) m.guardian = null;
			if(m.commander == Man.this) m.commander = null;
			if(m.wars.contains(Man.this)) {
				m.liege = null;
				court.remove(i);
				i--;
			}
		}
		
		guardian = null;
		commander = null;
		
		likes.clear();
		dislikes.clear();
		acts.clear();
		
		mission = null;
	}
	
	/**
	 * When this man is guardian of a landless living liege, that ward is exiled instead. A man
	 * without a living, friendly liege moves to his best-liked landed vassal; only a relation
	 * above 0 qualifies. Failing that, an emperor or shogun is taken in by the strongest
	 * independent lord below great rank, and anyone else dies. A man with a friendly living liege
	 * simply follows him as commander.
	 */
	public void exile() {
		if(liege != null && liege.guardian == Man.this
				&& liege.provinces.isEmpty() && liege.isAlive()) {
			liege.exile();
		} else {
			guardian = null;
			
			float relation = 0.0f;
			if(liege == null || wars.contains(liege) || !liege.isAlive()) {
				commander = null;
				
				final ArrayList<Man> court = Man.this.court;
				for(int i = 0, size = court.size(); i < size; i++) {
					Man v = court.get(i);
					if(v.isAlive() && !v.provinces.isEmpty()
							&& !wars.contains(v)) {
						float rel = AI.relation(Man.this, v);
						if(rel > relation) {
							relation = rel;
							guardian = v;
						}
					}
				}
				
				if(guardian != null) {
					if(isImportant()) {
						Text.map("EXILE", Man.this);
						Text.map("GUARDIAN", guardian);
						Game.postMessage(null, Text.get(R.string.reportExileToVassal));
					}
					return;
				} else if(traits.contains(Trait.EMPEROR)
						|| traits.contains(Trait.SHOGUN)) {
					final ArrayList<Man> people = Man.people;
					int production = 0;
					Man guardian = null;
					for(int i = 0, size = people.size(); i < size; i++) {
						Man m = people.get(i);
						if(m.isAlive() && m.rank < GREAT_LORD
							&& m.liege == null && !wars.contains(m)) {
							int p = m.productionTotal;
							// Likes double and dislikes halve the host's production score.
							// Example: 400 liked becomes 800, and 400 disliked becomes 200.
							if(likes.contains(m)) p *= 2;
							if(dislikes.contains(m)) p /= 2;
							if(p > production) {
								guardian = m;
								production = p;
							}
						}
					}
					if(guardian != null) {
						Man.this.guardian = guardian;
						// The host becomes his vassal and guardian, so the exile keeps a location
						// through the guardian chain.
						Man.this.court.add(guardian);
						guardian.liege = Man.this;

						Text.map("EXILE", Man.this);
						Text.map("GUARDIAN", Man.this.guardian);
						Game.postMessage(null, Text.get(R.string.reportExileToVassal));
						return;
					}
				}
				getWounded(1.0f, R.string.reportDeathByOneself, null);
			} else {
				commander = liege;
				if(isImportant()) {
					Text.map("EXILE", Man.this);
					Text.map("GUARDIAN", liege);
					Game.postMessage(null, Text.get(R.string.reportExileToLiege));
				}
			}
		}
	}
	
	/**
	 * The heir takes the dead man's place under his liege and adopts his court, rewiring their
	 * guardian and commander links. He inherits his wars on both sides, his provinces and his
	 * successoral traits. The dead man's lists are cleared at the end, so nothing points back to
	 * him.
	 */
	public void succeedTo(Man m) {
		if(isImportant()) {
			Text.map("INHERITEE", m);
			Text.map("SUCCESSOR", Man.this);
			Game.postMessage(null, Text.get(R.string.reportSuccession));
		}
		
		liege = m.liege;
		
		if(m.liege != null) {
			m.liege.court.remove(m);
			if(!m.liege.court.contains(Man.this)) {
				m.liege.court.add(Man.this);
			}
		}
		
		final ArrayList<Man> court = m.court;
		for(int i = 0, cSize = court.size(); i < cSize; i++) {
			Man c = court.get(i);
			// The heir is usually in the dead man's court and must not be added to his own.
			if(c != Man.this) {
				Man.this.court.add(c);
				c.liege = Man.this;
				
				if(c.guardian == m) c.guardian = Man.this;
				if(c.commander == m) c.commander = Man.this;
			}
		}
		
		final ArrayList<Man> wars = m.wars;
		for(int i = 0, wSize = wars.size(); i < wSize; i++) {
			Man w = wars.get(i);
			// Each enemy swaps the dead man for the heir, with `contains` checks, since `wars.add`
			// refuses duplicates with a printed stack trace.
			w.wars.remove(m);
			if(w != Man.this && !w.wars.contains(Man.this)) {
				w.wars.add(Man.this);
			}
			if(w != Man.this && !Man.this.wars.contains(w)) {
				Man.this.wars.add(w);
			}
		}
		
		final ArrayList<Province> provinces = m.provinces;
		for(int i = 0, pSize = provinces.size(); i < pSize; i++) {
			Province p = provinces.get(i);
			p.ruler = Man.this;
			Man.this.provinces.add(p);
		}
		m.provinces.clear();
		
		for(int l : Trait.successoral) {
			if(m.traits.contains(l)) {
				Man.this.traits.add(l);
			}
		}
		
		// Prestige is averaged and resources summed. Example: 600 and 200 prestige give 400.
		prestige = (m.prestige + prestige) / 2;
		resource += m.resource;
		// Morale becomes the strength-weighted mean. For example, 0.8 over 300 men and 0.5 over
		// 100 gives (240 + 50) / 400 = 0.725. With both strengths at 0 his morale stays.
		if(m.realStr + realStr != 0) morale = (m.morale * m.realStr + morale * realStr) / (m.realStr + realStr);
		realStr += m.realStr;
		virtualStr = realStr;
		horses += m.horses;
		guns += m.guns;
		
		m.court.clear();
		m.wars.clear();
		m.likes.clear();
		m.dislikes.clear();
		m.adjacentLords.clear();
		m.acts.clear();
		m.mission = null;
	}
	
	/**
	 * Picks a random first part, then a second part that differs from it in writing and reading.
	 * Clearing the nickname makes `name()` show the new parts.
	 */
	public void nameRandomly() {
		firstName[0] = Game.random.nextInt(characters.length);
		firstName[1] = getAnotherCharacter(firstName);
		nicknameType = 0;
	}
	
	/**
	 * Switches display to a random entry of the given nickname array.
	 */
	public void nameRandomly(int type) {
		nicknameType = type;
		nicknameIndex = Game.random.nextInt(Game.resources().getStringArray(type).length);
	}
	
	/**
	 * Takes one part of `m`'s name and raises opinion both ways. The inherited part goes second
	 * (`second` true) when this man is `m`'s heir or stands above him. A part `m` shares with his
	 * father is preferred as the family part. In the same clan, a part first in both `m`'s name
	 * and his father's stays first.
	 */
	public void nameAfter(Man m) {
		m.impress(Man.this, Man.PATRONIZE_IMPRESSION);
		impress(m, Man.PATRONIZE_IMPRESSION);
		
		boolean second = m.successorPresumptive == Man.this
				|| Man.this.isSuperiorTo(m)
				|| m.successor == Man.this;
		
		int character = m.firstName[Game.random.nextInt(2)];
		
		if(m.father != null) {
			for(int part : m.firstName) {
				for(int fatherPart : m.father.firstName) {
					if(part == fatherPart) {
						character = part;
					}
				}
			}
		}
		if(character == -1) character = Game.random.nextInt(characters.length);
		// For another clan this loop switches to every part unequal to the current pick, so it
		// always ends on `m.firstName[1]`. Example: parts {5, 9} with pick 5 end on 9; with pick 9
		// the loop goes to 5, then back to 9.
		if(clanName != m.clanName) {
			for(int n : m.firstName) {
				if(n != character) {
					character = n;
				}
			}
		} else if(character == m.firstName[0]
		&& m.father != null && character == m.father.firstName[0]) {
			second = false;
		}
		// The new part avoids both of `m`'s parts in writing and reading.
		int anotherCharacter = getAnotherCharacter(m.firstName);
		
		if(second) {
			firstName[0] = anotherCharacter;
			firstName[1] = character;
		} else {
			firstName[0] = character;
			firstName[1] = anotherCharacter;
		}
		nicknameType = 0;
		
		if(Game.isDebugMode() && firstName[0] == -1) {
			System.out.println(id + ".nameAfter(" + m.id + ")");
		}
	}
	/**
	 * Draws random indexes until one matches none of the non-`-1` entries in `names`, neither in
	 * writing nor in reading.
	 */
	private static int getAnotherCharacter(int[] names) {
		int index = -1;
		while(index == -1) {
			index = Game.random.nextInt(characters.length);
			
			for(int i : names) {
				if(i != -1) {
					if(characters[i].equals(characters[index])) {
						index = -1;
						break;
					} else if(sounds[i].equals(sounds[index])) {
						index = -1;
						break;
					}
				}
					
			}
		}
		return index;
	}
	
	/**
	 * Possible namesakes: the living liege, his own liege when the two are not at war, and the
	 * living father. Each must have both name parts set, since `nameAfter` takes a part from them.
	 */
	public ArrayList<Object> getPatrons(ArrayList<Object> patrons) {
		patrons.clear();
		
		if(liege != null && liege.isAlive() && liege.firstName[0] != -1 && liege.firstName[1] != -1) {
			patrons.add(liege);
		}
		if(liege != null && liege.liege != null
				&& liege.liege.isAlive() && !liege.wars.contains(liege.liege)
				&& liege.liege.firstName[0] != -1 && liege.liege.firstName[1] != -1) {
			patrons.add(liege.liege);
		}
		if(father != null && father.isAlive() && !patrons.contains(father) && father.firstName[0] != -1 && father.firstName[1] != -1) {
			patrons.add(father);
		}
		
		return patrons;
	}
	
	/**
	 * Ends childhood and guardianship. Using the cached rank, courtiers and minor lords then serve
	 * under their liege as commander.
	 */
	public void reachAdulthood() {
		traits.remove(R.string.traitChild);
		guardian = null;
		if(rank <= MINOR_LORD) {
			commander = liege;
		}
	}
	
	/**
	 * This man appoints `g` as guardian of `c`. `c` first carries out what `g` has pending against
	 * him. If `g` is `c`'s vassal, `g` also takes command of `c`. The opinion of `c`'s or `g`'s
	 * circle is applied to this man as the appointer, and any war between the two ends.
	 */
	public void nominateGuardian(Man c, Man g) {
		c.guardian = g;
		c.acceptDemandsOf(g);
		
		if(g.liege == c) {
			g.commander = c;
		}
		
		relatives.clear();
		if(g.liege == c) {
			c.setRelatives();
		} else {
			g.setRelatives();
		}
		for(Actor a : relatives) {
			if(a instanceof Man) {
				AI.internal = true;
				a.impress(this, AIclan.guardian(a, g, c));
				AI.internal = false;
			}
		}
		c.wars.remove(g);
		g.wars.remove(c);
	}
	
	/**
	 * Only a landed lord not away on a siege can recruit, and only from clans at his current
	 * location whose wait has strictly passed.
	 */
	public ArrayList<Object> getRecruitTargets(ArrayList<Object> list) {
		list.clear();
		if(provinces.isEmpty() || siege != null) return list;
		
		Province p = getLocation();
		if(p == null) return list;
		
		final ArrayList<Recruit.Clan> clans = p.clans;
		for(int i = 0, size = clans.size(); i < size; i++) {
			Recruit.Clan c = clans.get(i);
			if(c.getTime() + Recruit.Clan.WAIT < Process.time()) {
				list.add(c);
			}
		}
			
		return list;
	}
	
	/**
	 * Candidates for heir: living exact-`Man` court members related to this man in any way.
	 */
	public ArrayList<Object> getAppointSuccessorTargets(ArrayList<Object> list) {
		list.clear();
		
		final ArrayList<Man> court = this.court;
		for(int i = 0, size = court.size(); i < size; i++) {
			Man m = court.get(i);
			if(m.isAlive() && m.getClass() == Man.class
					&& m.getRelationTo(Man.this) != 0) {
				list.add(m);
			}
		}
		
		return list;
	}
	
	/**
	 * Records the chosen heir and lets this man's circle judge him for it.
	 */
	public void nominateSuccessor(Man s) {
		successor = s;

		relatives.clear();
		setRelatives();
		
		for(Actor a : relatives) {
			AI.internal = true;
			a.impress(this, AIclan.succession(a, this, s));
			AI.internal = false;
		}
	}
	
	/**
	 * Starts at index 1 because province 0 is already the seat. Besieged provinces cannot become
	 * the seat.
	 */
	public ArrayList<Object> getRelocateTargets(ArrayList<Object> list) {
		list.clear();
		
		final ArrayList<Province> provinces = this.provinces;
		for(int i = 1, size = provinces.size(); i < size; i++) {
			Province p = provinces.get(i);
			if(p.besieger == null) {
				list.add(p);
			}
		}
		
		return list;
	}
	
	/**
	 * Swaps `p` with the current seat. `p` must be one of his provinces, since a missing one makes
	 * `indexOf` return `-1` for `set`.
	 */
	public void relocate(Province p) {
		provinces.set(provinces.indexOf(p), provinces.get(0));
		provinces.set(0, p);
	}
	
	/**
	 * Severity is the share of strength just lost times `BATTLE_INJURY`. Example: 400 falling to
	 * 300 gives `0.25 * BATTLE_INJURY`. That severity, raised to the combat factor, is rolled
	 * against. Deaths go into the battle's killed list rather than through `die()`.
	 */
	@Override public void getDamaged(float power) {
		float damage = realStr;
		
		super.getDamaged(power);
		
		damage = 1.0f - realStr / damage;
		damage *= Man.BATTLE_INJURY;
		
		if(isAlive() && Math.pow(damage, Logic.combat(this))
				> Game.random.nextDouble()) {
			int r = getWounded(damage, R.string.reportDeathInBattle, Battle.Result.killed());
			
			if(Battle.isVisible()) {
				Text.set(Man.this, Man.this);
				// When the battle is shown, wounds and deaths produce a spoken line from the man
				// himself.
				switch(r) {
				case R.string.traitCritical: case R.string.traitWounded:
				case R.string.traitOneEyed: case R.string.traitBlind:
				case R.string.traitOneArmed: case R.string.traitOneLegged:
					Game.postMessage(Man.this,
							Text.get(R.string.speachWounded));
					break;
					
				default:
					if(!Man.this.isAlive()) {
						Game.postMessage(Man.this,
								Text.get(R.string.speachKilled));
					}
				}
			}
		}
	}
	
	/**
	 * Mobilized men under this man's command in his own court and, for a man with a liege, in the
	 * liege's court, ordered by prestige.
	 */
	public ArrayList<Man> getStaffs(ArrayList<Man> staffs) {
		staffs.clear();
		
		final ArrayList<Man> court = this.court;
		for(int i = 0, size = court.size(); i < size; i++) {
			Man m = court.get(i);
			if(m.commander == Man.this && m.isMobilized()) {
				staffs.add(m);
			}
		}
		
		if(liege != null) {
			final ArrayList<Man> liegeCourt = liege.court;
			for(int k = 0, size1 = liegeCourt.size(); k < size1; k++) {
				Man m = liegeCourt.get(k);
				if(m.commander == Man.this && m.isMobilized()) {
					staffs.add(m);
				}
			}
		}
		
		sortMode = SORT_BY_PRESTIGE;
		Collections.sort(staffs);
		return staffs;
	}
	
	/**
	 * A landed man leaving while mobilized under a commander declares war on that commander. Then
	 * any mobilization and siege end, and the inundation trait is removed from the besieged
	 * province.
	 */
	public void retreat() {
		if(isMobilized() && !provinces.isEmpty()) {
			declareWarAgainst(commander);
		}
		if(mobilizing != -1) mobilizing = -1;
		if(siege != null) {
			siege.traits.remove(R.string.traitInundation);
			siege.besieger = null;
			siege = null;
		}
	}
	
	/**
	 * Frees the previously besieged province before taking the new one. A null `p` only lifts the
	 * old siege.
	 */
	public void besiege(Province p) {
		if(siege != null) siege.besieger = null;
		siege = p;
		if(p != null) p.besieger = Man.this;
	}
	
	/**
	 * Taking the lone or current province of an independent emperor or shogun makes an
	 * independent, non-great occupier his vassal and guardian; the province is not taken.
	 * Otherwise the province changes hands, and a ruler losing his lone or current seat goes into
	 * exile when left landless or retreats otherwise. The lone-or-current test runs before
	 * removal, because `getLocation` depends on the province list.
	 */
	public void occupy(Province p) {
		p.traits.remove(R.string.traitInundation);
		
		if(p.ruler != null) {
			boolean hostage = (p.ruler.traits.contains(R.string.traitEmperor)
			|| p.ruler.traits.contains(R.string.traitShogun)) && p.ruler.liege == null
			&& (p.ruler.provinces.size() == 1 || p.ruler.getLocation() == p)
			&& liege == null && rank < GREAT_LORD;
			
			if(hostage) {
				p.ruler.guardian = Man.this;
				liege = p.ruler;
				p.ruler.court.add(Man.this);
				return;
			} else {
				boolean mustRetreat = p.ruler.isAlive()
						&& (p.ruler.provinces.size() == 1 || p.ruler.getLocation() == p);
				p.ruler.provinces.remove(p);
				if(mustRetreat) {
					if(p.ruler.provinces.isEmpty()) {
						p.ruler.exile();
					} else {
						p.ruler.retreat();
					}
				}
			}
		}
		
		p.ruler = Man.this;
		if(p.besieger == Man.this) {
			p.besieger.siege = null;
			p.besieger = null;
			// A besieger leaves a tenth of his army as garrison, with morale weighted by strength.
			// Example: a province of 100 at morale 0.5 and an army of 500 at 0.8 give `50 + 40 =
			// 90` over 150, morale 0.6, and the army drops to 450.
			float morale = p.realStr * p.morale
					+ realStr * Man.this.morale * 0.1f;
			p.realStr += realStr / 10;
			if(p.realStr != 0) p.morale = morale / p.realStr;
			realStr *= 0.9f;
		}
		provinces.add(p);
		
		History.write("Occupation");
		History.write(id);
		History.writeln(p.id);
	}
	
	/**
	 * The pending items of `Act.Issue` type, in queue order. The full rotation leaves the queue
	 * unchanged.
	 */
	public ArrayList<Object> getProcessIssueTargets(ArrayList<Object> list) {
		list.clear();
		
		Act i;
		LinkedList<Act> issues = acts;
		for(int n = 0, size = issues.size(); n < size; n++) {
			i = issues.poll();
			if(i instanceof Act.Issue) list.add(i);
			issues.add(i);
		}
		return list;
	}
	
	public void add(Act i) { acts.add(i); }
	public boolean contains(Act a) { return acts.contains(a); }
	public Act mission() { return mission; }
	/**
	 * Drops every act matching `(a, o0, o1, o2)` and frees its proposer's mission. The other acts
	 * keep their order.
	 */
	public void remove(Action a, Object o0, Object o1, Object o2) {
		LinkedList<Act> acts = this.acts;
		for(int i = 0, size = acts.size(); i < size; i++) {
			Act polled = acts.poll();
			if(polled.equals(a, o0, o1, o2)) {
				if(polled.proposer != null) {
					polled.proposer.mission = null;
				}
			} else {
				acts.add(polled);
			}
		}
	}
	/**
	 * Drops every pending divorce order, keeping the rest in order.
	 */
	public void removeAcceptDivorce() {
		LinkedList<Act> acts = this.acts;
		for(int i = 0, size = acts.size(); i < size; i++) {
			Act a = acts.poll();
			if(a.action != Legislate.Law.acceptDivorce) {
				acts.add(a);
			}
		}
	}
	/**
	 * The proposer of the first matching act, or null. A return inside the loop leaves the queue
	 * rotated.
	 */
	public Man getDiplomat(Action a, Object o0, Object o1, Object o2) {
		LinkedList<Act> issues = acts;
		for(int n = 0, size = issues.size(); n < size; n++) {
			Act i = issues.poll();
			issues.add(i);
			if(i.equals(a, o0, o1, o2)) {
				return i.proposer;
			}
		}
		return null;
	}
	
	/**
	 * Advances the queue by one turn. An `Issue` is flagged processed exactly 4 turns after it was
	 * raised, and any act expires at exactly 8. Expired or invalid acts leave the queue and free
	 * the proposer's mission. A valid expired act counts as ignored: the target's circle judges
	 * him for it. An ignored vassalage demand against someone not at war makes the demander
	 * declare war instead.
	 */
	public void updateActs() {
		LinkedList<Act> issues = acts;
		for(int n = 0, size = issues.size(); n < size; n++) {
			Act a = issues.poll();
			if(a == null) continue;
			
			boolean timeOut = a.time + 8 == Initial.time();
			boolean timeThreshold = a instanceof Act.Issue && a.time + 4 == Initial.time();
			boolean isValid = a.isValid();
			
			if(!timeOut && isValid) {
				issues.add(a);
				
				if(timeThreshold) {
					((Act.Issue) a).processed = true;
				}
				
				continue;
			}
			if(a.proposer != null && a.proposer.mission == a) a.proposer.mission = null;
			
			if(timeOut && isValid) {
				if(a.action != AcceptVassalage.acceptVassalage
				|| ((Man) a.object0).wars.contains(a.object1)) {

					AI.internal = true;
					
					relatives.clear();
					((Man) a.object0).setRelatives();
					for(Actor r : relatives) {
						if(r instanceof Man) {
							r.impress((Man) a.object0, a.calculate(r));
						}
					}
					
					AI.internal = false;
				} else {
					((Man) a.object1).declareWarAgainst((Man) a.object0);
				}
			}
		}
		// Keeps the queue in the natural order of `Act` for the next turn.
		Collections.sort(issues);
	}
	
	/**
	 * Each pending act with a proposer, except plots, lowers the proposer's opinion of this man by
	 * the act's value to him. Calling it twice in a turn applies the penalty twice.
	 */
	public void updateOpinion() {
		LinkedList<Act> acts = this.acts;
		for(int i = 0, size = acts.size(); i < size; i++) {
			Act a = acts.poll();
			acts.add(a);
			if(a.proposer == null || a instanceof Act.Plot) continue;
			
			AI.internal = true;
			
			a.proposer.impress(this, -a.calculate(a.proposer));
			
			AI.internal = false;
		}
	}
	
	/**
	 * Resets the text slots first so values from an earlier call do not show. It then fills them
	 * from demands pending from liege `l`: a divorce, a confiscated fief and a marriage he
	 * arranged.
	 */
	public void mapOffense(Man l) {
		Text.map("TO_MARRY", null);
		Text.map("TO_DIVORCE", null);
		Text.map("TO_FORFEIT", null);
		
		if(liege == l) {
			Act i;
			LinkedList<Act> issues = acts;
			for(int n = 0, size = issues.size(); n < size; n++) {
				i = issues.poll();
				if(i.action == Legislate.Law.acceptDivorce) {
					Text.map("TO_DIVORCE", i.object1);
				}
				if(i.action == AcceptConfiscation.acceptConfiscation) {
					Text.map("TO_FORFEIT", i.object2);
				}
				if(i.action == AcceptMarriage.acceptMarriage
				&& ((Man) i.object1).getGuardian() == l) {
					Text.map("TO_MARRY", i.object1);
				}
				issues.add(i);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public void acceptDemandsOf(Man m) {
		LinkedList<Act> issues = acts;
		for(int n = 0, size = issues.size(); n < size; n++) {
			Act i = issues.poll();
			if(i.action == AcceptConfiscation.acceptConfiscation
			&& i.object0 == m
			&& i.object1 == Man.this) {
				acceptConfiscation(m, (ArrayList<Province>) i.object2);
			} else if(i.action == AcceptMarriage.acceptMarriage
			&& ((Man) i.object0).getGuardian() == Man.this
			&& ((Man) i.object1).getGuardian() == m) {
				acceptMarriageOf(((Man) i.object0), ((Man) i.object1));
			} else if(i.action == Legislate.Law.acceptDivorce
			&& i.object2 == m) {
				acceptDivorce(((Woman) i.object1));
			} else {
				issues.add(i);
			}
		}
	}
	
	/**
	 * Enemies still alive with no peace or marriage offer pending in either direction. A guardian
	 * also negotiates for his ward, so the ward's enemies are added too.
	 */
	public ArrayList<Object> getOfferPeaceTargets(ArrayList<Object> list) {
		list.clear();
		
		final ArrayList<Man> wars = Man.this.wars;
		for(int i = 0, size = wars.size(); i < size; i++) {
			Man m = wars.get(i);
			if(m.isAlive() && !hasOfferedPeaceWith(m) && !m.hasOfferedPeaceWith(Man.this)
					&& !hasOfferedMarriageTo(m) && !m.hasOfferedMarriageTo(Man.this)) {
				list.add(m);
			}
		}
		
		if(liege != null && liege.guardian == Man.this) {
			final ArrayList<Man> liegeWars = liege.wars;
			for(int k = 0, size1 = liegeWars.size(); k < size1; k++) {
				Man m = liegeWars.get(k);
				if(!list.contains(m) && m.isAlive() && !hasOfferedPeaceWith(m) && !m.hasOfferedPeaceWith(Man.this)
						&& !hasOfferedMarriageTo(m) && !m.hasOfferedMarriageTo(Man.this)) {
					list.add(m);
				}
			}
		}
		return list;
	}
	
	/**
	 * The guardian's queue supplies the courtier who proposed this peace. The issue goes to `m`,
	 * who must accept it, and the proposer is tied up on it as his mission.
	 */
	public void offerPeaceWith(Man m) {
		Act.Issue o;
		Man p = getGuardian().getProposer(OfferPeace.offerPeace, Man.this, m, null);
		o = new Act.Issue(AcceptPeace.acceptPeace, m, Man.this, null, p);
		m.acts.add(o);
		if(p != null) p.mission = o;
	}
	/**
	 * True when `m` has a peace issue from this man pending; the full pass leaves `m`'s queue
	 * unchanged.
	 */
	public boolean hasOfferedPeaceWith(Man m) {
		Act i;
		LinkedList<Act> issues = m.acts;
		boolean offered = false;
		for(int n = 0, size = issues.size(); n < size; n++) {
			i = issues.poll();
			if(i.action == AcceptPeace.acceptPeace
			&& i.object1 == Man.this) {
				offered = true;
			}
			issues.add(i);
		}
		
		return offered;
	}
	/**
	 * Ends the war both ways and lifts any siege either side holds against a province under the
	 * other.
	 */
	private static void doPeace(Man m1, Man m2) {
		m1.wars.remove(m2);
		m2.wars.remove(m1);
		
		if(m1.siege != null && m1.siege.isUnder(m2)) {
			m1.siege.besieger = null;
			m1.siege = null;
		}
		if(m2.siege != null && m2.siege.isUnder(m1)) {
			m2.siege.besieger = null;
			m2.siege = null;
		}
	}
	/**
	 * Peace reaches both courts and any guardian who is the other's vassal. The diplomat gains a
	 * twentieth of each side's prestige. Example: 400 and 600 give `20 + 30 = 50`.
	 */
	public void acceptPeaceWith(Man m) {
		try {
			doPeace(Man.this, m);
			
			final ArrayList<Man> court = Man.this.court;
			for(int i = 0, size = court.size(); i < size; i++) {
				doPeace(court.get(i), m);
			}
			final ArrayList<Man> enemyCourt = m.court;
			for(int i = 0, size = enemyCourt.size(); i < size; i++) {
				doPeace(enemyCourt.get(i), Man.this);
			}
			if(guardian != null && guardian.liege == Man.this) {
				doPeace(guardian, m);
			}
			if(m.guardian != null && m.guardian.liege == m) {
				doPeace(m.guardian, Man.this);
			}
		} catch(Error e) {
			Game.save(e.toString() + " in " + id + ".acceptPeaceWith(" + m.id + ")");
		}
		
		Man d = getDiplomat(AcceptPeace.acceptPeace, Man.this, m, null);
		if(d != null) {
			d.changePrestige(prestige / 20 + m.prestige / 20);
		}
		
		relatives.clear();
		m.setRelatives();
		
		for(Actor a : relatives) {
			AI.internal = true;
			a.impress(this, AIpolitics.peace(a, Man.this, m, null, 1));
			AI.internal = false;
		}
	}
	
	/**
	 * Neighbours, and their lieges, that this man could rule and has not yet asked.
	 */
	public ArrayList<Object> getDemandVassalageTargets(ArrayList<Object> list) {
		list.clear();
		
		final ArrayList<Man> adjacentLords = Man.this.adjacentLords;
		for(int i = 0, size = adjacentLords.size(); i < size; i++) {
			Man m = adjacentLords.get(i);
			
			if(canBeLiegeOf(m) && !hasDemandedVassalageTo(m)) {
				list.add(m);
			}
			
			if(m.liege != null && !list.contains(m.liege)
					&& canBeLiegeOf(m.liege)
					&& !hasDemandedVassalageTo(m.liege)) {
				list.add(m.liege);
			}
		}
		
		return list;
	}
	
	/**
	 * Neighbours, their lieges and those lieges' lieges that could rule this man and have no
	 * demand of their own pending on him.
	 */
	public ArrayList<Object> getOfferVassalageTargets(ArrayList<Object> list) {
		list.clear();
		
		final ArrayList<Man> adjacentLords = Man.this.adjacentLords;
		for(int i = 0, size = adjacentLords.size(); i < size; i++) {
			Man m = adjacentLords.get(i);
			
			if(m.canBeLiegeOf(Man.this) && !m.hasDemandedVassalageTo(Man.this)) {
				list.add(m);
			}
			
			if(m.liege != null && !list.contains(m.liege)
					&& m.liege.canBeLiegeOf(Man.this)
					&& !m.liege.hasDemandedVassalageTo(Man.this)) {
				list.add(m.liege);
			}
			if(m.liege != null && m.liege.liege != null
					&& !list.contains(m.liege.liege)
					&& m.liege.liege.canBeLiegeOf(Man.this)
					&& !m.liege.liege.hasDemandedVassalageTo(Man.this)) {
				list.add(m.liege.liege);
			}
		}
		
		return list;
	}
	
	/**
	 * The proposer is looked up among the guardian's acts, and the demand is queued on `m`, who
	 * must accept or refuse.
	 */
	public void demandVassalageTo(Man m) {
		Act.Issue o;
		Man p = getGuardian().getProposer(DemandVassalage.demandVassalage, Man.this, m, null);
		o = new Act.Issue(AcceptVassalage.acceptVassalage, m, Man.this, null, p);
		m.acts.add(o);
		if(p != null) p.mission = o;
	}
	
	/**
	 * Queues a demand without a proposer on everyone this man could rule, skipping those already
	 * under a liege he could rule himself, and those already asked.
	 */
	public void demandVassalageAll() {
		final ArrayList<Man> people = Man.people;
		for(int i = 0, size = people.size(); i < size; i++) {
			Man m = people.get(i);
			
			if((m.liege == null || !canBeLiegeOf(m.liege))
					&& canBeLiegeOf(m)
					&& !hasDemandedVassalageTo(m)) {
				m.acts.add(new Act.Issue(AcceptVassalage.acceptVassalage, m, Man.this, null, null));
			}
		}
	}
	
	/**
	 * A rebellious vassal at war with this man can always be reclaimed. Otherwise both must be
	 * alive and unrelated by the liege chain, and this man must be landed. A free lord may rule
	 * anyone below great rank. A minor lord under a great lord may rule only minor lords and
	 * courtiers, a major lord only those below major, and a great lord those below great.
	 */
	public boolean canBeLiegeOf(Man v) {
		if(!isAlive() || !v.isAlive()) return false;
		
		if(v.liege == Man.this && wars.contains(v)) return true;
		
		if(Man.this == v
		|| isUnder(v)
		|| v.isUnder(Man.this)
		|| provinces.isEmpty()) return false;
		
		if(liege == null) return v.getRank() < GREAT_LORD;
		switch(getRank()) {
		case MINOR_LORD:
			return liege.getRank() == GREAT_LORD && v.getRank() < MAJOR_LORD;
		case MAJOR_LORD:
			return v.getRank() < MAJOR_LORD;
		case GREAT_LORD:
			return v.getRank() < GREAT_LORD;
		default:
			return false;
		}
	}
	
	/**
	 * Returns at the first match, leaving `m`'s queue rotated.
	 */
	public boolean hasDemandedVassalageTo(Man m) {
		Act i;
		LinkedList<Act> issues = m.acts;
		for(int n = 0, size = issues.size(); n < size; n++) {
			i = issues.poll();
			issues.add(i);
			if(i.action == AcceptVassalage.acceptVassalage
			&& i.object1 == Man.this) {
				return true;
			}
		}
		
		return false;
	}
	/**
	 * Moves this man under `m`; null `m` means breaking away. His circle judges the move before it
	 * happens. Commands he held over his old liege's court are released, and he serves `m` as
	 * commander only while a minor lord. Joining `m` ends any war with him and carries out `m`'s
	 * pending demands.
	 */
	public void doVassalageTo(Man m) {
		Man exLiege = liege;
		
		relatives.clear();
		setRelatives();
		
		for(Actor a : relatives) {
			AI.internal = true;
			if(m == null) {
				a.impress(this, AIpolitics.war(a, this, exLiege));
			} else {
				a.impress(this, AIpolitics.vassalage(a, this, m, 1));
			}
			AI.internal = false;
		}
		
		if(liege != null) {
			ArrayList<Man> court = liege.court;
			for(int i = 0, size = court.size(); i < size; i++) {
				Man v = court.get(i);
				if(v.commander == Man.this) {
					v.commander = null;
				}
			}
			court.remove(Man.this);
		}
		liege = m;
		if(getRank() == MINOR_LORD) {
			commander = m;
		} else {
			commander = null;
		}
		
		if(m != null) {
			if(!m.court.contains(Man.this)) {
				m.court.add(Man.this);
			}
			
			if(wars.contains(m)) {
				acceptPeaceWith(m);
			}
			
			acceptDemandsOf(m);
		}
	}
	
	/**
	 * A living adult can marry while fewer than `NUM_WIVES` women in his court name him as
	 * husband.
	 */
	public boolean canMarry() {
		if(!isAlive() || traits.contains(R.string.traitChild)) {
			return false;
		}
		
		int num = 0;
		final ArrayList<Man> court = Man.this.court;
		for(int i = 0, size = court.size(); i < size; i++) {
			Man m = court.get(i);
			if(m instanceof Woman && ((Woman) m).husband == Man.this) {
				num++;
			}
		}
		return num < NUM_WIVES;
	}
	
	/**
	 * Besides both sides being free to marry, `m` must be a `Woman` with no kin relation to him.
	 */
	public boolean canMarry(Man m) {
		return canMarry() && m instanceof Woman && m.canMarry()
				&& getRelationTo(m) == 0;
	}
	
	/**
	 * A man who is his own guardian, serves under his wife's guardian and is not his father's heir
	 * is adopted. He becomes vassal and heir of his wife's guardian, who must have no designated
	 * successor. It is judged before the wedding, while the wife is still in her guardian's care.
	 */
	public static boolean isAdoption(Man m, Woman w) {
		return m.getGuardian() == m
				&& m.isUnder(w.getGuardian())
				&& (m.father == null || m.father.successor != m && m.father.successorPresumptive != m)
				&& w.getGuardian().successor == null;
	}
	
	/**
	 * People whose marriage this man can arrange: himself when he has no guardian or his guardian
	 * is his vassal, court members in his or his guardian's care, and wards in the court of a
	 * guardian who is his vassal.
	 */
	public ArrayList<Object> getOfferMarriageTargets1(ArrayList<Object> list) {
		list.clear();
		
		if((guardian == null || guardian.liege == Man.this)
		&& canMarry()) {
			list.add(Man.this);
		}
		
		final ArrayList<Man> court = Man.this.court;
		for(int i = 0, size = court.size(); i < size; i++) {
			Man m = court.get(i);
			if((m.guardian == Man.this|| 
					m.guardian != null && m.guardian == guardian)
					&& m.canMarry())
				list.add(m);
		}
		
		if(guardian != null && guardian.liege == Man.this) {
			final ArrayList<Man> guardianCourt = guardian.court;
			for(int i = 0, size = guardianCourt.size(); i < size; i++) {
				Man m = guardianCourt.get(i);
				if(m.guardian == guardian && m.canMarry() && !list.contains(m)) {
					list.add(m);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Possible partners for this man, searched through his guardian's court, the guardian's
	 * neighbours, their courts and their lieges' courts. Guardians who already have an offer from
	 * this side are skipped.
	 */
	public ArrayList<Object> getOfferMarriageTargets2(ArrayList<Object> list) {
		list.clear();
		
		Man g = getGuardian();
	
		final ArrayList<Man> guardianCourt = g.court;
		for(int i = 0, size = guardianCourt.size(); i < size; i++) {
			Man m = guardianCourt.get(i);
			
			if(canMarry(m) && !g.hasOfferedMarriageTo(m.getGuardian())) {
				list.add(m);
			}
		}
		
		final ArrayList<Man> adjacentLords = g.adjacentLords;
		for(int i = 0, size = adjacentLords.size(); i < size; i++) {
			Man a = adjacentLords.get(i);
			
			if(!list.contains(a) && canMarry(a) && !g.hasOfferedMarriageTo(a)) {
				list.add(a);
			}
			
			final ArrayList<Man> neighbourCourt = a.court;
			for(int k = 0, size1 = neighbourCourt.size(); k < size1; k++) {
				Man m = neighbourCourt.get(k);
				if(!list.contains(m) && canMarry(m)
						&& !g.hasOfferedMarriageTo(m.getGuardian())) {
					list.add(m);
				}
			}
			
			if(a.liege != null) {
				if(!list.contains(a.liege) && canMarry(a.liege)
						&& !g.hasOfferedMarriageTo(a.liege)) {
					list.add(a.liege);
				}
				
				final ArrayList<Man> neighbourLiegeCourt = a.liege.court;
				for(int k = 0, size1 = neighbourLiegeCourt.size(); k < size1; k++) {
					Man m = neighbourLiegeCourt.get(k);
					if(!list.contains(m) && canMarry(m)
							&& !g.hasOfferedMarriageTo(m.getGuardian())) {
						list.add(m);
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * True when `m` has a marriage issue pending whose proposing party is in this man's care.
	 */
	public boolean hasOfferedMarriageTo(Man m) {
		Act i;
		LinkedList<Act> issues = m.acts;
		boolean offered = false;
		for(int n = 0, size = issues.size(); n < size; n++) {
			i = issues.poll();
			if(i.action == AcceptMarriage.acceptMarriage
			&& ((Man) i.object1).getGuardian() == Man.this) {
				offered = true;
			}
			issues.add(i);
		}
		
		return offered;
	}
	/**
	 * Queues the offer with the guardian of `m2`, who decides; `m2` goes first in the issue and
	 * `m1` second.
	 */
	public void offerMarriageOf(Man m1, Man m2) {
		Act.Issue o;
		Man p = getGuardian().getProposer(OfferMarriage.offerMarriage, m1, m2, null);
		o = new Act.Issue(AcceptMarriage.acceptMarriage, m2, m1, null, p);
		m2.getGuardian().acts.add(o);
		if(p != null) p.mission = o;
	}
	/**
	 * War between the two guardians ends first. Adoption is judged before the wedding, and an
	 * adopted groom moves to his wife's guardian's court as heir. The diplomat gains a tenth of
	 * each spouse's prestige. Both guardians' circles judge both guardians equally. A liege
	 * opposed to marriage then has a divorce order queued on the groom's guardian.
	 */
	public void acceptMarriageOf(Man m1, Man m2) {
		if(m1.getGuardian().wars.contains(m2.getGuardian())) {
			m1.getGuardian().acceptPeaceWith(m2.getGuardian());
		}
		
		Man m = m1 instanceof Woman ? m2 : m1;
		Woman w = m1 instanceof Woman ? (Woman) m1 : (Woman) m2;
		if(isAdoption(m, w)) {
			if(m.liege != null) {
				m.liege.court.remove(m);
			}
			m.liege = w.getGuardian();
			m.liege.court.add(m);
			m.liege.successor = m;
		}
		
		Man d = getDiplomat(AcceptMarriage.acceptMarriage, m1, m2, null);
		if(d != null) {
			d.changePrestige(m1.prestige / 10 + m2.prestige / 10);
		}
		
		relatives.clear();
		m1.getGuardian().setRelatives();
		m2.getGuardian().setRelatives();
		
		for(Actor a : relatives) {
			AI.internal = true;
			
			float f = AIpolitics.marriage(a, m, w, 2);
			a.impress(m1.getGuardian(), f);
			a.impress(m2.getGuardian(), f);
			
			AI.internal = false;
		}
		w.marry(m);
		
		if(m.getGuardian().liege != null && m.getGuardian().liege.hasTrait(R.string.traitAgainstMarriage)) {
			m.getGuardian().acts.add(new Act.Issue(Legislate.Law.acceptDivorce, m, w, m.getGuardian().liege, null));
		}
	}
	/**
	 * The wife leaves her husband's court. She returns to her living landed father, or failing him
	 * to the first landed child of that father in registry order; with no one to take her she
	 * dies.
	 */
	public void acceptDivorce(Woman wife) {
		court.remove(wife);
		wife.husband = null;
		
		Man guardian = null;
		if(wife.father != null && wife.father.isAlive() && wife.father.hasProvinces()) {
			guardian = wife.father;
		} else if(wife.father != null) {
			final ArrayList<Man> people = Man.people;
			for(int i = 0, size = people.size(); i < size; i++) {
				Man m = people.get(i);
				if(m.father == wife.father && m.hasProvinces()) {
					guardian = m;
					break;
				}
			}
		}
		if(guardian == null) {
			wife.getWounded(1.0f, R.string.reportDeathByOneself, null);
		} else {
			wife.liege = guardian;
			wife.guardian = guardian;
			guardian.court.add(wife);
		}
	}
	
	/**
	 * Lords at war with someone, but not with this man, whom he could mediate for. A man with a
	 * liege may only mediate for his own vassals and their lieges.
	 */
	public ArrayList<Object> getOfferMediationTargets(ArrayList<Object> list) {
		list.clear();
		
		final ArrayList<Man> adjacentLords = Man.this.adjacentLords;
		for(int i = 0, size = adjacentLords.size(); i < size; i++) {
			Man m = adjacentLords.get(i);
			if(m.isAlive() && !wars.contains(m) && !m.wars.isEmpty()
					&& (m.liege == Man.this || liege == null)) {
				list.add(m);
			}
			
			if(m.liege != null && m.liege.isAlive() && !wars.contains(m.liege) && !m.liege.wars.isEmpty()
					&& !list.contains(m.liege) && (m.liege.liege == Man.this || liege == null)) {
				list.add(m.liege);
			}
		}
		
		return list;
	}
	/**
	 * Enemies of `m` for whom no mediation is asked or already offered in either direction, and
	 * who are not at war with this man.
	 */
	public ArrayList<Object> getOfferMediationTargets(ArrayList<Object> list, Man m) {
		list.clear();
		
		final ArrayList<Man> wars = m.wars;
		for(int i = 0, size = wars.size(); i < size; i++) {
			Man enemy = wars.get(i);
			if(enemy.isAlive() && !isAskedMediation(m, enemy)
					&& !hasOfferedMediation(m, enemy) && !hasOfferedMediation(enemy, m)
					&& !Man.this.wars.contains(enemy)
					&& (enemy.liege == Man.this || liege == null)) {
				list.add(enemy);
			}
		}
		
		return list;
	}
	
	/**
	 * Lords this man could ask to mediate: his liege first, then friendly living neighbours and
	 * their lieges.
	 */
	public ArrayList<Object> getAskMediationTargets(ArrayList<Object> list) {
		list.clear();
		
		if(liege != null) {
			list.add(liege);
		}
		
		final ArrayList<Man> adjacentLords = Man.this.adjacentLords;
		for(int i = 0; i < adjacentLords.size(); i++) {
			Man m = adjacentLords.get(i);
			if(m.isAlive() && m != liege && !wars.contains(m)) {
				list.add(m);
			}
			
			if(m.liege != null && m.liege != Man.this && m.liege.isAlive() && m.liege != liege
					&& !wars.contains(m.liege) && !list.contains(m.liege)) {
				list.add(m.liege);
			}
		}
		
		return list;
	}
	
	/**
	 * True when `m1` has a peace issue with `m2` pending that names this man as mediator.
	 */
	public boolean hasOfferedMediation(Man m1, Man m2) {
		LinkedList<Act> acts = m1.acts;
		for(int i = 0, size = acts.size(); i < size; i++) {
			Act a = acts.poll();
			acts.add(a);
			
			if(a.action == AcceptPeace.acceptPeace
					&& a.object1 == m2
					&& a.object2 == Man.this) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * True when either party has asked this man to mediate with the other.
	 */
	public boolean isAskedMediation(Man m1, Man m2) {
		Act i;
		LinkedList<Act> issues = acts;
		for(int n = 0, size = issues.size(); n < size; n++) {
			i = issues.poll();
			issues.add(i);
			if(i.action == OfferMediation.offerMediation
			&& (i.object1 == m1 && i.object2 == m2
					|| i.object1 == m2 && i.object2 == m1)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * `m1` asks this man to mediate with `m2`. The request is queued on this man, with the
	 * proposer taken from `m1`'s guardian's queue.
	 */
	public void getAskedMediation(Man m1, Man m2) {
		Act.Issue o;
		Man p = m1.getGuardian().getProposer(AskMediation.askMediation, m1, Man.this, m2);
		o = new Act.Issue(OfferMediation.offerMediation, Man.this, m1, m2, p);
		acts.add(o);
		if(p != null) p.mission = o;
	}
	
	/**
	 * Direct mediation queues a peace issue on each side, both naming this man as mediator and
	 * neither with a proposer.
	 */
	public void offerMediationActive(Man m1, Man m2) {
		m1.acts.add(new Act.Issue(AcceptPeace.acceptPeace, m1, m2, Man.this, null));
		m2.acts.add(new Act.Issue(AcceptPeace.acceptPeace, m2, m1, Man.this, null));
	}
	
	/**
	 * Answers `m2`'s request: a peace offer from `m1` with this man as mediator goes to `m2`.
	 * `m2`'s request is then dropped; `pollLast` removes the act just re-added.
	 */
	public void offerMediationPassive(Man m1, Man m2) {
		Act.Issue o;
		Man p = Man.this.getProposer(OfferMediation.offerMediation, Man.this.getGuardian(),
				m1, m2);
		o = new Act.Issue(AcceptPeace.acceptPeace, m2, m1, Man.this, p);
		m2.acts.add(o);
		if(p != null) p.mission = o;
		
		LinkedList<Act> issues = acts;
		for(int n = 0, size = issues.size(); n < size; n++) {
			Act i = issues.poll();
			issues.addLast(i);
			if(i.action == OfferMediation.offerMediation
			&& i.object1 == m2 && i.object2 == m1) {
				issues.pollLast();
				if(i.proposer != null) i.proposer.mission = null;
			}
		}
	}
	
	/**
	 * Skipped when this man has a direct peace offer to `m` pending. The mediator gains a tenth
	 * and the diplomat a twentieth of both sides' prestige. Example: 300 and 500 give the mediator
	 * `30 + 50 = 80`. Both circles judge the mediator.
	 */
	public void acceptMediation(Man m, Man med) {
		if(!hasOfferedPeaceWith(m)) {
			Man.this.acceptPeaceWith(m);
			
			med.changePrestige(prestige / 10 + m.prestige / 10);
			Man d = getDiplomat(AcceptPeace.acceptPeace, Man.this, m, med);
			if(d != null) {
				d.changePrestige(prestige / 20 + m.prestige / 20);
			}
			
			relatives.clear();
			setRelatives();
			m.setRelatives();
			for(Actor a : relatives) {
				AI.internal = true;
				a.impress(med, AIpolitics.peace(a, Man.this, m, med, 6));
				AI.internal = false;
			}
		}
	}
	
	/**
	 * Removes from `m`'s queue each peace issue that names this man second, and frees the
	 * proposers. `removeLast` drops the act just re-added.
	 */
	public void refuseMediation(Man m, Man med) {
		Act i;
		LinkedList<Act> issues = m.acts;
		for(int n = 0, size = issues.size(); n < size; n++) {
			i = issues.poll();
			issues.add(i);
			if(i.action == AcceptPeace.acceptPeace
			&& i.object1 == Man.this) {
				issues.removeLast();
				if(i.proposer != null) i.proposer.mission = null;
			}
		}
	}
	
	/**
	 * The emperor grants court offices and the shogunate; the shogun grants three offices of his
	 * own. Anyone else has none.
	 */
	public ArrayList<Object> getAppointOfficerTargets1(ArrayList<Object> list) {
		list.clear();
		
		if(traits.contains(Trait.EMPEROR)) {
			list.add(Trait.KAMPAKU);
			list.add(R.string.traitPrimeMinister);
			list.add(R.string.traitLeftMinister);
			list.add(R.string.traitRightMinister);
			list.add(Trait.SHOGUN);
		} else if(traits.contains(Trait.SHOGUN)) {
			list.add(R.string.traitKantoKubo);
			list.add(R.string.traitKanrei);
			list.add(R.string.traitKantoKanrei);
		}
		
		return list;
	}
	
	/**
	 * Friendly neighbours who could take `office`. If any neighbour already has this office
	 * pending, the whole list is emptied, so one office is offered to only one person at a time.
	 * Neighbours already offered something by this man, current holders, the emperor and the
	 * shogun are skipped.
	 */
	public ArrayList<Object> getAppointOfficerTargets2(ArrayList<Object> list, Integer office) {
		list.clear();
		
		Act a;

		final ArrayList<Man> adjacentLords = Man.this.adjacentLords;
		for(int i = 0, size = adjacentLords.size(); i < size; i++) {
			Man m = adjacentLords.get(i);
			if(m.isAtWarWith(Man.this)) continue;
			
			boolean hasProposed = false;
			LinkedList<Act> acts = m.acts;
			for(int j = 0, actCount = acts.size(); j < actCount; j++) {
				a = acts.poll();
				acts.add(a);
				if(a.action != AcceptOffice.acceptOffice) continue;
				
				if(office.equals(a.object1)) {
					list.clear();
					return list;
				} else if(a.object2 == Man.this) {
					hasProposed = true;
					break;
				}
			}
			if(hasProposed
			|| m.traits.contains(office)
			|| m.traits.contains(Trait.EMPEROR)
			|| m.traits.contains(Trait.SHOGUN)) {
				continue;
			}
			
			list.add(m);
		}
		
		return list;
	}
	
	/**
	 * The circles of the appointee and the current holder judge this man before the change. The
	 * old holder loses the office. A new shogun or kampaku under a liege other than the emperor
	 * leaves that liege and becomes independent.
	 */
	public void appointOffice(Man appointee, int office) {
		Man holder = Trait.holders.get(office);
		
		AI.internal = true;
		
		relatives.clear();
		appointee.setRelatives();
		if(holder != null) {
			holder.setRelatives();
		}
		for(Actor a : relatives) {
			a.impress(this, AIpolitics.office(a, this, appointee, office));
		}
		
		AI.internal = false;
		
		if(holder != null) holder.traits.remove(office);
		
		appointee.traits.add(office);
		if(appointee.liege != null
		&& (office == Trait.SHOGUN.intValue() || office == Trait.KAMPAKU.intValue())
		&& !appointee.liege.traits.contains(Trait.EMPEROR)) {
			appointee.liege.court.remove(appointee);
			if(appointee.liege.guardian == appointee) appointee.liege.guardian = null;
			appointee.liege = null;
			appointee.commander = null;
		}
	}
	
	/**
	 * The current governor is the kokushi for the emperor and the shugo otherwise. Candidates are
	 * friendly living court members, plus rulers of provinces in that province name, excluding the
	 * current governor.
	 */
	public ArrayList<Object> getAppointGovernorTargets(ArrayList<Object> list, Province.Government g) {
		Man governor;
		if(traits.contains(Trait.EMPEROR)) {
			governor = Province.kokushis.get(g.province);
		} else {
			governor = Province.shugos.get(g.province);
		}
		
		list.clear();
		final ArrayList<Man> court = Man.this.court;
		for(int i = 0, cSize = court.size(); i < cSize; i++) {
			Man v = court.get(i);
			if(!wars.contains(v) && v != governor && v.isAlive()) {
				list.add(v);
			}
		}
		
		for(Province p : Province.provinces) {
			if(p.provinceName == g.province) {
				if(p.ruler != null && p.ruler != Man.this && p.ruler.isAlive()
						&& p.ruler != governor && !wars.contains(p.ruler)) {
					if(!list.contains(p.ruler)) {
						list.add(p.ruler);
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Only a landed lord with resources can donate. Candidates are the emperor and the shogun,
	 * then neighbours, none of them at war with him.
	 */
	public ArrayList<Object> getDonateTargets(ArrayList<Object> list) {
		list.clear();
		
		if(resource <= 0) return list;
		
		if(rank == COURTIER) {
			return list;
		}
		
		Man emperor = Trait.holder(Trait.EMPEROR);
		if(emperor != null && emperor != Man.this && !wars.contains(emperor)) {
			list.add(emperor);
		}
		Man shogun = Trait.holder(Trait.SHOGUN);
		if(shogun != null && shogun != Man.this && !wars.contains(shogun)) {
			list.add(shogun);
		}
		
		final ArrayList<Man> adjacentLords = Man.this.adjacentLords;
		for(int i = 0, size = adjacentLords.size(); i < size; i++) {
			Man m = adjacentLords.get(i);
			
			if(m != emperor && m != shogun && !wars.contains(m)) {
				list.add(m);
			}
		}
		
		return list;
	}
	
	/**
	 * The recipient, his court and his location judge the gift. He receives a fifth; the donor
	 * keeps 80%, truncated. Example: from 103, the recipient gains 20 and the donor keeps `82`
	 * (from 82.4), so 1 unit is lost.
	 */
	public void donate(Man m) {
		relatives.clear();
		relatives.add(m);
		relatives.addAll(m.court);
		Province l = m.getLocation();
		if(l != null) {
			relatives.add(l);
		}
		for(Actor a : relatives) {
			AI.internal = true;
			a.impress(this, AIpolitics.donation(a, this, m));
			AI.internal = false;
		}
		m.resource += resource / 5;
		resource *= 0.8;
	}
	
	/**
	 * Only eminent lords may declare war on their own initiative.
	 */
	public boolean canDeclareWar() { return isEminent(); }
	
	/**
	 * Neighbours and their lieges not yet at war with him, excluding the lord urging the war.
	 */
	public ArrayList<Object> getDeclareWarTargets(ArrayList<Object> list, Man urger) {
		list.clear();
		
		if(!canDeclareWar()) {
			return list;
		}
		
		final ArrayList<Man> adjacentLords = Man.this.adjacentLords;
		for(int i = 0, size = adjacentLords.size(); i < size; i++) {
			Man m = adjacentLords.get(i);
			
			if(!wars.contains(m) && m != urger && !list.contains(m)) {
				list.add(m);
			}
			
			if(m.liege != null && m.liege != Man.this && !wars.contains(m.liege)
					&& m.liege != urger && !list.contains(m.liege)) {
				list.add(m.liege);
			}
		}
		
		return list;
	}
	
	/**
	 * Neighbours and their lieges who are free to declare war themselves and are not at war with
	 * this man.
	 */
	public ArrayList<Object> getUrgeWarTargets(ArrayList<Object> list) {
		list.clear();
		
		final ArrayList<Man> adjacentLords = Man.this.adjacentLords;
		for(int i = 0, size = adjacentLords.size(); i < size; i++) {
			Man m = adjacentLords.get(i);
			
			if(m.isAlive() && !wars.contains(m) && m.canDeclareWar()) {
				list.add(m);
			}
			
			if(m.liege != null && m.liege != Man.this && m.liege.isAlive()
					&& !wars.contains(m.liege) && !list.contains(m.liege)
					&& m.liege.canDeclareWar()) {
				list.add(m.liege);
			}
		}
		
		return list;
	}
	
	/**
	 * `m`'s circle judges the declaration first. A courtier who declares war dies. Otherwise the
	 * war is mutual: liege command, command and guardianship between the two are cut in either
	 * direction, and the declarer gains a fifth of `m`'s prestige.
	 */
	public void declareWarAgainst(Man m) {
		relatives.clear();
		m.setRelatives();
		for(Actor a : relatives) {
			AI.internal = true;
			a.impress(this, AIpolitics.war(a, this, m));
			AI.internal = false;
		}
		
		if(getRank() == COURTIER) {
			getWounded(1.0f, R.string.reportDeathByOneself, null);
		} else {
			wars.add(m);
			m.wars.add(Man.this);
			
			if(liege == m) {
				commander = null;
			} else if(m.liege == Man.this) {
				m.commander = null;
			}
			
			if(commander == m) {
				commander = null;
			} else if(m.commander == Man.this) {
				m.commander = null;
			}
			
			if(guardian == m) {
				guardian = null;
			} else if(m.guardian == Man.this) {
				m.guardian = null;
			}
			
			changePrestige(m.prestige / 5);
		}
	}
	
	/**
	 * The war proposal is queued on `declarer`, with `enemy` as target and this man as the one
	 * urging it.
	 */
	public void urgeWar(Man declarer, Man enemy) {
		Act.Issue o;
		Man p = getGuardian().getProposer(UrgeWar.urgeWar, Man.this, declarer, enemy);
		o = new Act.Issue(DeclareWar.declareWar, declarer, enemy, Man.this, p);
		declarer.acts.add(o);
		if(p != null) p.mission = o;
	}
	
	/**
	 * Current enemies, plus neighbours and their lieges who are not his own vassals.
	 */
	public ArrayList<Object> getMobilizeTargets(ArrayList<Object> list) {
		list.clear();
		
		list.addAll(wars);
		
		final ArrayList<Man> adjacentLords = Man.this.adjacentLords;
		for(int i = 0, size = adjacentLords.size(); i < size; i++) {
			Man m = adjacentLords.get(i);
			
			if(!list.contains(m) && !m.isUnder(Man.this)) {
				list.add(m);
			}
			
			if(m.liege != null && m.liege != Man.this 
					&& !list.contains(m.liege) && !m.liege.isUnder(this)) {
				list.add(m.liege);
			}
		}
		
		return list;
	}
	
	/**
	 * A man counts as mobilized when his commander is not an enemy and is mobilizing. A landless
	 * man with a commander always counts.
	 */
	public boolean isMobilizing() { return mobilizing != -1; }
	public boolean isMobilized() {
		return commander != null && !wars.contains(commander)
				&& (commander.mobilizing != -1 || provinces.isEmpty());
	}
	public void mobilize() { mobilizing = Process.time(); }
	
	/**
	 * Marching costs morale of length divided by 18, for this man and his mobilized followers.
	 * Example: length 36 costs 2.
	 */
	public void marchTo(Province p) {
		float f = -p.length / 18.0f;
		
		changeMorale(f);
		
		final ArrayList<Man> court = Man.this.court;
		for(int i = 0, size = court.size(); i < size; i++) {
			Man m = court.get(i);
			if(m.commander == Man.this && m.isMobilized()) {
				m.changeMorale(f);
			}
		}
	}
	
	/**
	 * Requires a liege, since the proposal goes into the liege's queue.
	 */
	public void propose(Action a, Object o0, Object o1, Object o2) {
		liege.acts.add(new Act.Proposal(a, o0, o1, o2, Man.this));
	}
	/**
	 * Only exact-`Man` proposers count. The first match is returned and leaves the queue rotated.
	 */
	public Man getProposer(Action a, Object o0, Object o1, Object o2) {
		LinkedList<Act> issues = acts;
		for(int n = 0, size = issues.size(); n < size; n++) {
			Act i = issues.poll();
			issues.add(i);
			if(i.proposer != null
			&& i.proposer.getClass() == Man.class
			&& i.equals(a, o0, o1, o2)) {
				return i.proposer;
			}
		}
		return null;
	}
	
	/**
	 * Each matching proposer gains the titular ruler's prestige divided by 100, at least 1. The
	 * amount doubles for advice other than courtiers' and again for the first match in the queue.
	 * Example: titular prestige 350 gives 3, staff advice 6, and 12 for the first.
	 */
	public void changePrestigeByProposal(Action a, Object o0, Object o1, Object o2) {
		boolean first = true;
		
		LinkedList<Act> issues = acts;
		for(int n = 0, size = issues.size(); n < size; n++) {
			Act i = issues.poll();
			if(i.proposer != null && i.equals(a, o0, o1, o2)) {
				int p = getTitular().prestige / 100;
				if(p == 0) p = 1;
				
				if((a instanceof Adviced) && ((Adviced) a).type != Adviced.ADVICED_BY_COURTIERS) {
					p *= 2;
				}
				if(first) {
					p *= 2;
					first = false;
				}
				i.proposer.changePrestige(p);
			}
			
			issues.add(i);
		}
	}
	
	/**
	 * Must only be called with a liege set. Returns early, leaving the liege guardian's list rotated.
	 */
	public boolean hasProposed(Action a, Object o0, Object o1, Object o2) {
		LinkedList<Act> issues = liege.getGuardian().acts;
		for(int n = 0, size = issues.size(); n < size; n++) {
			Act i = issues.poll();
			issues.add(i);
			if(i.proposer == Man.this && i.equals(a, o0, o1, o2)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when `a` is a plot and this man has an equal act from `m` pending.
	 */
	public boolean isInvolved(Act a, Man m) {
		LinkedList<Act> acts = Man.this.acts;
		for(int i = 0, size = acts.size(); i < size; i++) {
			Act other = acts.poll();
			acts.add(other);
			
			if((a instanceof Act.Plot) && other.equals(a.action, a.object0, a.object1, a.object2)
					&& other.proposer == m) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Plot material under a living liege who is not this man's ward and not at war with him. It
	 * lists the liege's plottable acts (`Issue`s only once processed), plus new succession plots
	 * for each kin member of the liege's court other than this man not already targeted. The new
	 * acts are not queued anywhere.
	 */
	public ArrayList<Object> getMakePlotTargets1(ArrayList<Object> list) {
		list.clear();
		plottedSuccessors.clear();
		
		if(liege == null || !liege.isAlive()
		|| liege.guardian == Man.this
		|| wars.contains(liege)) return list;

		LinkedList<Act> acts = liege.acts;
		for(int n = 0, size = acts.size(); n < size; n++) {
			Act a = acts.poll();
			acts.add(a);
			if(a.action instanceof Adviced.Plottable) {
				if(a instanceof Act.Issue && !((Act.Issue) a).processed) continue;
				list.add(a);
				if(a.action == ForceSuccession.forceSuccession) {
					plottedSuccessors.add((Man) a.object1);
				}
			}
		}
		
		final ArrayList<Man> court = liege.court;
		for(int n = 0, size = court.size(); n < size; n++) {
			Man m = court.get(n);
			if(Man.this != m && !plottedSuccessors.contains(m)
					&& m.getClass() == Man.class && m.getRelationTo(liege) != 0) {
				list.add(new Act(ForceSuccession.forceSuccession, liege, m, null, Man.this));
			}
		}
		return list;
	}
	
	/**
	 * Possible accomplices: adult, healthy, exact-`Man` members of the liege's court not already
	 * in this plot with him.
	 */
	public ArrayList<Object> getMakePlotTargets2(ArrayList<Object> list, Act a) {
		list.clear();
		if(liege == null) return list;
		
		final ArrayList<Man> court = liege.court;
		for(int i = 0, size = court.size(); i < size; i++) {
			Man m = court.get(i);
			
			if(m != Man.this && m.getClass() == Man.class
					&& m.isAlive() && !m.traits.contains(R.string.traitChild)
					&& !m.traits.contains(Trait.CRITICAL) && !m.isInvolved(a, Man.this)) {
				list.add(m);
			}
		}
		
		return list;
	}
	/**
	 * Returns the existing plot matching `i` in his queue, or creates one with him as proposer and
	 * queues it.
	 */
	public Act.Plot makePlot(Act i) {
		Act.Plot plot = null;
		
		LinkedList<Act> acts = Man.this.acts;
		for(int n = 0, size = acts.size(); n < size; n++) {
			Act p = acts.poll();
			acts.add(p);
			if((p instanceof Act.Plot) && p.equals(i.action, i.object0, i.object1, i.object2)) {
				plot = (Act.Plot) p;
				break;
			}
		}
		if(plot == null) {
			plot = new Act.Plot(i.action, i.object0, i.object1, i.object2, Man.this);
			acts.add(plot);
		}
		
		return plot;
	}
	
	/**
	 * Removes the plot from every person's queue. Those who held it and serve its target then turn
	 * on their liege.
	 */
	public void reveal(Act.Plot p) {
		final ArrayList<Man> people = Man.people;
		for(int i = 0, size = people.size(); i < size; i++) {
			Man m = people.get(i);
			
			if(m.acts.remove(p)) {
				if(m.liege == p.target && !m.wars.contains(m.liege)) {
					m.declareWarAgainst(m.liege);
				}
			}
		}
	}
	
	/**
	 * His own plots, unless he has no liege or is his liege's guardian.
	 */
	public ArrayList<Object> getExecutePlotTargets(ArrayList<Object> list) {
		list.clear();
		
		if(liege == null || liege.guardian == Man.this) return list;

		LinkedList<Act> issues = acts;
		for(int n = 0, size = issues.size(); n < size; n++) {
			Act i = issues.poll();
			issues.add(i);
			if(i instanceof Act.Plot && i.proposer == Man.this) {
				list.add(i);
			}
		}
		return list;
	}
	
	/**
	 * His living liege and the liege's other members, plus his own living court. Nobody is
	 * filtered by war or kin.
	 */
	public ArrayList<Object> getAssassinateTargets(ArrayList<Object> list) {
		list.clear();
		
		if(liege != null) {
			if(liege.isAlive()) {
				list.add(liege);
			}
			final ArrayList<Man> court = liege.court;
			for(int i = 0, size = court.size(); i < size; i++) {
				Man m = court.get(i);
				if(m != Man.this && m.isAlive()) {
					list.add(m);
				}
			}
		}
		
		final ArrayList<Man> court = Man.this.court;
		for(int i = 0, size = court.size(); i < size; i++) {
			Man m = court.get(i);
			if(m.isAlive()) {
				list.add(m);
			}
		}
		return list;
	}
	
	/**
	 * Neighbours with the same liege who are minor lords by cached rank. For an independent lord
	 * this is independent minor neighbours.
	 */
	public ArrayList<Man> getPotentialStaffs(ArrayList<Man> potentialStaffs) {
		potentialStaffs.clear();
		
		if(provinces.isEmpty()) return potentialStaffs;
		
		final ArrayList<Man> adjacentLords = Man.this.adjacentLords;
		for(int i = 0, size = adjacentLords.size(); i < size; i++) {
			Man m = adjacentLords.get(i);
			if(m.liege == liege && m.rank == MINOR_LORD) {
				potentialStaffs.add(m);
			}
		}
		
		return potentialStaffs;
	}
	
	/**
	 * Requires a liege; true when anyone in the liege's court names this man as commander.
	 */
	public boolean isCommander() {
		final ArrayList<Man> court = liege.court;
		for(int i = 0, size = court.size(); i < size; i++) {
			if(court.get(i).commander == Man.this) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * When the player serves or is this lord, the reassignment is announced with lists of men
	 * joining and leaving. The new commander loses any commander of his own, and every staff
	 * member is put under him. When the lord commands in person, landed vassals he led who are not
	 * in `staffs` are released.
	 */
	public void organize(Man commander, ArrayList<Man> staffs) {
		if(Man.this == pc.getTitular() || this == pc.liege) {
			ArrayList<Man> addition = new ArrayList<Man>();
			ArrayList<Man> removal = new ArrayList<Man>();
			
			for(int i = 0, size = staffs.size(); i < size; i++) {
				Man m = staffs.get(i);
				if(m.commander != commander) addition.add(m);
			}
			
			final ArrayList<Man> court = Man.this.court;
			for(int i = 0, size = court.size(); i < size; i++) {
				Man m = court.get(i);
				if(m.commander == commander && !staffs.contains(m)) {
					removal.add(m);
				}
			}
			
			Text.map("TITULAR", Man.this);
			Text.map("COMMANDER", commander);
			Text.map("ADDITION", addition);
			Text.map("REMOVAL", removal);
			
			int messageId;
			if(Man.this == commander) {
				messageId = R.string.reportOrganizeArmy1;
			} else {
				messageId = R.string.reportOrganizeArmy2;
			}
			Game.postMessage(null, Text.get(messageId));
			
			Text.map("ADDITION", null);
			Text.map("REMOVAL", null);
		}
		
		commander.commander = null;
		
		for(int i = 0, size = staffs.size(); i < size; i++) {
			staffs.get(i).commander = commander;
		}
		if(Man.this == commander) {
			final ArrayList<Man> court = Man.this.court;
			for(int i = 0, size = court.size(); i < size; i++) {
				Man m = court.get(i);
				if(!m.provinces.isEmpty() && m.commander == Man.this
						&& !staffs.contains(m)) {
					m.commander = null;
				}
			}
		}
		
	}
	
	/**
	 * Landed lords may grant provinces to exact-`Man` court members. A landless member qualifies
	 * only while the lord holds more than one province, so he always keeps one.
	 */
	public ArrayList<Object> getEnfeoffTargets(ArrayList<Object> list) {
		list.clear();
		
		//If I am minor vassal, I must keep providing military service to my liege
		if(rank != Man.MINOR_LORD || liege == null || liege.rank != Man.MAJOR_LORD) {
			if(!provinces.isEmpty()) {
				final ArrayList<Man> court = Man.this.court;
				for(int i = 0, size = court.size(); i < size; i++) {
					Man m = court.get(i);
					
					if(m.isAlive() && m.getClass() == Man.class) {
						if(m.provinces.isEmpty()) {
							if(provinces.size() > 1) {
								list.add(m);
							}
						} else {
							list.add(m);
						}
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Moves each listed province from its current ruler to `vassal`, which needs a non-null ruler
	 * on each, and logs the grant to history. This lord's circle then judges both parties equally.
	 */
	public void enfeoffAdditive(Man vassal, ArrayList<Province> addition) {
		Province p;
		Man oldRuler;
		
		History.write("Enfeoffment");
		History.write(id);
		History.write(vassal.id);
		History.write("[");
		for(int i = 0, size = addition.size(); i < size; i++) {
			p = addition.get(i);
			oldRuler = p.ruler;
			oldRuler.provinces.remove(p);
			p.ruler = vassal;
			p.ruler.provinces.add(p);
			
			History.write(p.id);
		}
		History.writeln("]");
		
		AI.internal = true;
		
		relatives.clear();
		setRelatives();
		for(Actor a : relatives) {
			float f = AIclan.enfeoffment(a, this, vassal, addition);
			a.impress(this, f);
			a.impress(vassal, f);
		}
		
		AI.internal = false;
	}
	
	/**
	 * Queues the confiscation on the vassal. `fief` is the set of provinces he keeps, which
	 * `acceptConfiscation` enforces once he accepts.
	 */
	public void enfeoffReductive(Man vassal, ArrayList<Province> fief) {
		vassal.acts.add(new Act.Issue(AcceptConfiscation.acceptConfiscation, vassal, this, fief, null));
	}
	
	/**
	 * `fief` is the full set the vassal ends up holding. Provinces outside it return to `liege`,
	 * and listed ones he lacks are taken from their rulers, which logs a transfer instead of a
	 * confiscation. Example: holding A, B, C with fief {A, D} gives B and C to the liege and D to
	 * him.
	 */
	public void acceptConfiscation(Man liege, ArrayList<Province> fief) {
		Province p;
		Man oldRuler;
		ArrayList<Province> provinces = this.provinces;
		boolean addition = false;
		for(int i = 0; i < fief.size(); i++) {
			p = fief.get(i);
			if(!provinces.contains(p)) {
				addition = true;
				break;
			}
		}
		if(addition) {
			History.write("Transfer");
		} else {
			History.write("Confiscation");
		}
		History.write(liege.id);
		History.write(id);
		History.write("[");
		for(int i = 0; i < provinces.size(); i++) {
			p = provinces.get(i);
			if(!fief.contains(p)) {
				History.write(p.id);
				
				oldRuler = p.ruler;
				oldRuler.provinces.remove(p);
				p.ruler = liege;
				p.ruler.provinces.add(p);
				// Removing `p` shifts the next province into slot `i`, so the index steps back to
				// check it.
				i--;
			}
		}
		History.write("];[");
		for(int i = 0; i < fief.size(); i++) {
			p = fief.get(i);
			if(!provinces.contains(p)) {
				History.write(p.id);
				
				provinces.add(p);
				oldRuler = p.ruler;
				oldRuler.provinces.remove(p);
				p.ruler = Man.this;
			}
		}
		History.writeln("]");

		relatives.clear();
		setRelatives();
		
		AI.internal = true;
		
		for(Actor a : relatives) {
			a.impress(liege, AIclan.enfeoffment(a, liege, Man.this, fief));
		}
		
		AI.internal = false;
	}
	
	/**
	 * Prints this man's id and neighbour ids, for debugging adjacency.
	 */
	public void showAdjacency() {
		System.out.println(id + ".showAdjacency");
		for(Man m : adjacentLords) {
			System.out.println(m.id);
		}
	}
}
