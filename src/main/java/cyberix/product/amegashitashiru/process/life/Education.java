/*
 * Runs an education event for a child. set gathers candidates, judge rolls each teaching subject
 * in turn and keeps the first that fires, and happen either offers that subject's answers to the
 * player or lets the guardian's AI pick one. select then applies the chosen outcome. The child,
 * guardian, visibility flag and chosen subject live in static fields that judge writes and every
 * later step reads, so judge must run before happen or select for the same actor. Outcomes change
 * the child's traits, wounds and impression of the guardian, and messages are posted only when the
 * guardian is the player.
 */
package cyberix.product.amegashitashiru.process.life;

import java.util.ArrayList;
import java.util.LinkedList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Logic;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.object.Trait;
import cyberix.product.amegashitashiru.process.Selective;

public final class Education extends Selective {

	public Education() {
		super(true);
	}
	
	@Override
	public void set(LinkedList<Actor> actors) {
		ArrayList<Man> people = Man.people;
        int N = people.size();
        for (int i = 0; i < N; i++) {
        	Man man = people.get(i);
        	if (man.isAlive() && man.hasTrait(R.string.traitChild)) {
        		// Only living children qualify. The exact-class test leaves out any subclass of
        		// Man, and the guardian must be someone other than the child who is also exactly a
        		// Man.
        		if (man.getClass() == Man.class) {
        			Man guardian = man.getGuardian();
        			if (guardian != man && guardian.getClass() == Man.class) {
        				actors.add(man);
        			}
        		}
        	}
        }
	}
	
	/**
	 * The subjects are created in a static initializer, so they read the pair for the event being
	 * resolved from these static fields rather than from an instance.
	 */
	static Man child;
	static Man guardian;
	/**
	 * True when the guardian is the player character; it gates the messages the subjects post.
	 */
	static boolean visible;

	/**
	 * One teaching scenario. texts are dialogue ids and options are the answer ids offered to the
	 * player. judge decides whether the scenario fires, selection picks an answer for a non-player
	 * guardian, and result applies an answer by matching its id in a switch.
	 */
	abstract static class Subject {
		final int[] texts;
		final int[] options;
		
		Subject(int[] texts, int[] options) {
			this.texts = texts;
			this.options = options;
		}

		abstract int selection();
		
		abstract boolean judge();
		
		abstract void result(int option);
	};
	
	static Subject subject;
	/**
	 * Chance passed to the guardian's getSick when the guardian trains the child in person, in the
	 * Go No, Sumo Yes and Katana Yes answers.
	 */
	private static final float EDUCATION_DISEASE = Game.getFloat(R.fraction.educationDisease);
	/**
	 * Order matters: judge tries these from first to last and stops at the first hit, so a subject
	 * only gets its roll when every earlier one has failed.
	 */
	static final Subject[] subjects = {
		new Subject(new int[] {R.string.educationFalconry1}, new int[] {R.string.educationFalconryYes, R.string.educationFalconryNo}) {
			@Override
			boolean judge() {
				// The chance starts at 0.02 and gains 0.02 each for TACTICIAN and GENIUS, so a
				// child with both triggers falconry with a chance of 0.06.
				float p = 0.02F;
				if (child.hasTrait(Trait.TACTICIAN)) p += 0.02F;
				if (child.hasTrait(Trait.GENIUS)) p += 0.02F;
				return Game.random.nextFloat() < p;
			}

			@Override
			int selection() {
				// Picks Yes when combat(guardian) + combat(child) × relation exceeds 1. For
				// example, 0.5 + 1 × 0.6 = 1.1 picks Yes, while a negative relation pulls the sum
				// down.
				return Logic.combat(guardian) + Logic.combat(child) * AI.relation(guardian, child) > 1? options[0] : options[1];
			}
			
			@Override
			void result(int option) {
				switch (option) {
				case R.string.educationFalconryYes:
					// The injury chance is 0.9 raised to the child's combat value. At 0 it is 1,
					// and since nextDouble is always below 1 the injury is certain; at 10 it is
					// about 0.35.
					if (Math.pow(0.9, Logic.combat(child)) > Game.random.nextDouble()) {
						
						child.getWounded(0.9F, R.string.reportDeath, null);
						if (visible) {
							Text.set(guardian, child);
							Game.postMessage(guardian, Text.get(R.string.educationFalconry5));
							Text.set(child, guardian);
							Game.postMessage(child, Text.get(R.string.educationFalconry4));
						}
					} else {
						// Success ranges from 0.2 to 0.6, with GENIUS and premature birth each
						// adding 0.2.
						float success = 0.2F;
						if (child.hasTrait(Trait.GENIUS)) success += 0.2F;
						if (child.hasTrait(R.string.traitPremature)) success += 0.2F;
						if (Game.random.nextFloat() < success) {
							cyberix.product.amegashitashiru.process.Trait.add(child, Trait.TACTICIAN);
						}
						if (visible) {
							Text.set(child, guardian);
							Game.postMessage(child, Text.get(R.string.educationFalconry3));
						}
					}
					// The guardian's closing line follows either branch, so a watching player
					// always sees it.
					if (visible) {
						Text.set(guardian, child);
						Game.postMessage(guardian, Text.get(R.string.educationFalconry2));
					}
					break;
				case R.string.educationFalconryNo:
					if (visible) {
						Text.set(child, guardian);
						Game.postMessage(child, Text.get(R.string.educationFalconry6));
					}
					// Refusal costs an impression of 0.2, half the 0.4 a failed study costs in the
					// later subjects.
					child.impress(guardian, -0.2F);
					break;
				}
			}
		},
		new Subject(new int[] {R.string.educationGo1}, new int[] {R.string.educationGoYes, R.string.educationGoNo}) {
			@Override
			boolean judge() {
				float p = 0;
				// A child who is already a WARRIOR never triggers this subject. Otherwise the base
				// 0.01 grows to at most 0.08 with GENIUS, SCHEMER and TACTICIAN. It drops to 0 if
				// the guardian is sick, wounded or critical, and halves if the guardian is only
				// tired. For example, SCHEMER plus TACTICIAN with a tired guardian gives 0.035.
				if (!child.hasTrait(Trait.WARRIOR)) {
					p += 0.01F;
					if (child.hasTrait(Trait.GENIUS)) p += 0.01F;
					if (child.hasTrait(Trait.SCHEMER)) p += 0.02F;
					if (child.hasTrait(Trait.TACTICIAN)) p += 0.04F;
					if (guardian.hasTrait(Trait.SICK) || guardian.hasTrait(Trait.WOUNDED) || guardian.hasTrait(Trait.CRITICAL)) p = 0;
					else if (guardian.hasTrait(Trait.TIRED)) p *= 0.5F;
				}
				return Game.random.nextFloat() < p;
			}
			
			@Override
			int selection() {
				float score = 0;
				// Picks Yes when the guardian's tactics exceed combat under a positive relation,
				// or combat exceeds tactics under a negative one. A zero relation or equal skills
				// gives No.
				score += (Logic.tactics(guardian) - Logic.combat(guardian)) * AI.relation(guardian, child);
				return score > 0? options[0] : options[1];
			}
			
			@Override
			void result(int option) {
				switch (option) {
				case R.string.educationGoYes:
					// Success runs from 0.15 to 0.6, and a success picks SCHEMER or TACTICIAN with
					// even odds.
					float success = 0.15F;
					if (child.hasTrait(Trait.GENIUS)) success += 0.3F;
					if (child.hasTrait(R.string.traitPremature)) success += 0.15F;
					if (Game.random.nextFloat() < success) {
						switch (Game.random.nextInt(2)) {
						case 0: cyberix.product.amegashitashiru.process.Trait.add(child, Trait.SCHEMER); break;
						case 1: cyberix.product.amegashitashiru.process.Trait.add(child, Trait.TACTICIAN); break;
						}
						if (visible) {
							Text.set(guardian, child);
							Game.postMessage(guardian, Text.get(R.string.educationGo5));
							Text.set(child, guardian);
							Game.postMessage(child, Text.get(R.string.educationGo4));
						}
					} else {
						if (visible) {
							Text.set(guardian, child);
							Game.postMessage(guardian, Text.get(R.string.educationGo3));
							Text.set(child, guardian);
							Game.postMessage(child, Text.get(R.string.educationGo2));
						}
					}
					break;
				case R.string.educationGoNo:
					// getSick is evaluated before visible, so the guardian's disease roll happens
					// whether or not the player is watching. Swapping the operands would skip the
					// roll for guardians the player doesn't see.
					if (guardian.getSick(EDUCATION_DISEASE) != 0 && visible) {
						Text.set(guardian, child);
						Game.postMessage(guardian, Text.get(R.string.educationGo8));
					}
					// This reuses the success variable declared in the Yes case, because all cases
					// share the switch block's scope. GENIUS lowers the chance here, so success is
					// 0.1 with GENIUS only, 0.4 with premature birth only, and 0.3 with both.
					success = 0.2F;
					if (child.hasTrait(Trait.GENIUS)) success -= 0.1F;
					if (child.hasTrait(R.string.traitPremature)) success += 0.2F;
					if (Game.random.nextFloat() < success) {
						switch (Game.random.nextInt(2)) {
						case 0: cyberix.product.amegashitashiru.process.Trait.add(child, Trait.WARRIOR); break;
						case 1: cyberix.product.amegashitashiru.process.Trait.add(child, Trait.DUELIST); break;
						}
					} else {
						// Failure costs 0.4 impression and has an even chance of removing GENIUS.
						child.impress(guardian, -0.4F);
						if (Game.random.nextFloat() < 0.5F) cyberix.product.amegashitashiru.process.Trait.remove(child, Trait.GENIUS);
					}
					if (visible) {
						Text.set(guardian, child);
						Game.postMessage(guardian, Text.get(R.string.educationGo7));
						Text.set(child, guardian);
						Game.postMessage(child, Text.get(R.string.educationGo6));
					}
					break;
				}
			}
		},
		new Subject(new int[] {R.string.educationSumo1}, new int[] {R.string.educationSumoYes, R.string.educationSumoStudy, R.string.educationSumoNo}) {
			@Override
			boolean judge() {
				float p = 0.02F;
				// The base 0.02 doubles to 0.04 for a WARRIOR child.
				if (child.hasTrait(Trait.WARRIOR)) p += 0.02F;
				return Game.random.nextFloat() < p;
			}
			
			@Override
			int selection() {
				// The guardian first declines when health × (1 + relation) is below 1, so a frail
				// or hostile guardian picks No. Otherwise the answer is Yes if combat exceeds
				// culture under a positive relation, and Study if not. For example, health 0.8
				// with relation 0.5 gives 1.2, then (0.7 − 0.3) × 0.5 = 0.2 picks Yes.
				float relation = AI.relation(guardian, child);
				return Logic.health(guardian) * (1 + relation) < 1? options[2] :
					(Logic.combat(guardian) - Logic.culture(guardian)) * relation > 0? options[0] : options[1];
			}
			
			@Override
			void result(int option) {
				switch (option) {
				case R.string.educationSumoYes:
					// As in Go, getSick is rolled before visible is tested.
					if (guardian.getSick(EDUCATION_DISEASE) != 0 && visible) {
						Text.set(guardian, child);
						Game.postMessage(guardian, Text.get(R.string.educationSumo7));
					}
					// One 20% roll improves fitness: an UNFIT child loses UNFIT, and any other
					// child gains FIT.
					if (Game.random.nextFloat() < 0.2F) {
						if (child.hasTrait(Trait.UNFIT)) cyberix.product.amegashitashiru.process.Trait.remove(child, Trait.UNFIT); else cyberix.product.amegashitashiru.process.Trait.add(child, Trait.FIT);
					}
					// Success runs from 0.2 to 0.6, and sumo can only grant WARRIOR.
					float success = 0.2F;
					if (child.hasTrait(Trait.GENIUS)) success += 0.2F;
					if (child.hasTrait(R.string.traitPremature)) success += 0.2F;
					if (Game.random.nextFloat() < success) {
						cyberix.product.amegashitashiru.process.Trait.add(child, Trait.WARRIOR);
						if (visible) {
							Text.set(child, guardian);
							Game.postMessage(child, Text.get(R.string.educationSumo3));
						}
					} else {
						if (visible) {
							Text.set(child, guardian);
							Game.postMessage(child, Text.get(R.string.educationSumo2));
						}
					}
					break;
				case R.string.educationSumoStudy:
					// Study grants BUREAUCRAT at a flat 20% with no trait modifiers; failing it
					// costs the same as a failed Go No answer.
					if (Game.random.nextFloat() < 0.2F) {
						cyberix.product.amegashitashiru.process.Trait.add(child, Trait.BUREAUCRAT);
						if (visible) {
							Text.set(child, guardian);
							Game.postMessage(child, Text.get(R.string.educationSumo5));
						}
					} else {
						child.impress(guardian, -0.4F);
						if (Game.random.nextFloat() < 0.5F) cyberix.product.amegashitashiru.process.Trait.remove(child, Trait.GENIUS);
						if (visible) {
							Text.set(child, guardian); 
							Game.postMessage(child, Text.get(R.string.educationSumo4));
						}
					}
					break;
				case R.string.educationSumoNo:
					if (visible) {
						Text.set(child, guardian);
						Game.postMessage(child, Text.get(R.string.educationSumo6));
					}
					// Declining costs a smaller impression penalty (0.1) than a failed study
					// (0.4).
					actor.impress(guardian, -0.1F);
					break;
				}
			}
		},
		new Subject(new int[] {R.string.educationKatana1}, new int[] {R.string.educationKatanaYes, R.string.educationKatanaStudy, R.string.educationKatanaNo}) {
			@Override
			boolean judge() {
				float p = 0.02F;
				// The chance rises from 0.02 by 0.04 for WARRIOR and by 0.1 for DUELIST, up to
				// 0.16.
				if (child.hasTrait(Trait.WARRIOR)) p += 0.04F;
				if (child.hasTrait(Trait.DUELIST)) p += 0.1F;
				return Game.random.nextFloat() < p;
			}
			
			@Override
			int selection() {
				// Same decision rule as the sumo selection.
				float relation = AI.relation(guardian, child);
				return Logic.health(guardian) * (1 + relation) < 1? options[2] :
					(Logic.combat(guardian) - Logic.culture(guardian)) * relation > 0? options[0] : options[1];
			}
			
			@Override
			void result(int option) {
				switch (option) {
				case R.string.educationKatanaYes:
					if (guardian.getSick(EDUCATION_DISEASE) != 0 && visible) {
						Text.set(guardian, child);
						Game.postMessage(guardian, Text.get(R.string.educationKatana7));
					}
					if (Game.random.nextFloat() < 0.2F) {
						if (child.hasTrait(Trait.UNFIT)) cyberix.product.amegashitashiru.process.Trait.remove(child, Trait.UNFIT); else cyberix.product.amegashitashiru.process.Trait.add(child, Trait.FIT);
					}
					// The base success of 0.3 is above sumo's and reaches 0.7. A success adds
					// WARRIOR 80% of the time and DUELIST otherwise.
					float success = 0.3F;
					if (child.hasTrait(Trait.GENIUS)) success += 0.2F;
					if (child.hasTrait(R.string.traitPremature)) success += 0.2F;
					if (Game.random.nextFloat() < success) {
						if (Game.random.nextFloat() < 0.8F) {
							cyberix.product.amegashitashiru.process.Trait.add(child, Trait.WARRIOR);
						} else {
							cyberix.product.amegashitashiru.process.Trait.add(child, Trait.DUELIST);
						}
						if (visible) {
							Text.set(child, guardian);
							Game.postMessage(child, Text.get(R.string.educationKatana3));
						}
					} else {
						if (visible) {
							Text.set(child, guardian);
							Game.postMessage(child, Text.get(R.string.educationKatana2));
						}
					}
					break;
				case R.string.educationKatanaStudy:
					if (Game.random.nextFloat() < 0.2F) {
						cyberix.product.amegashitashiru.process.Trait.add(child, Trait.BUREAUCRAT);
						if (visible) {
							Text.set(child, guardian);
							Game.postMessage(child, Text.get(R.string.educationKatana5));
						}
					} else {
						child.impress(guardian, -0.4F);
						if (Game.random.nextFloat() < 0.5F) cyberix.product.amegashitashiru.process.Trait.remove(child, Trait.GENIUS);
						if (visible) {
							Text.set(child, guardian); 
							Game.postMessage(child, Text.get(R.string.educationKatana4));
						}
					}
					break;
				case R.string.educationKatanaNo:
					if (visible) {
						Text.set(child, guardian);
						Game.postMessage(child, Text.get(R.string.educationKatana6));
					}
					actor.impress(guardian, -0.1F);
					break;
				}
			}
		},
	};

	@Override
	public boolean judge() {
		// The participants are recorded before any subject's judge runs, because the subjects read
		// these static fields.
		child = (Man)actor;
		guardian = child.getGuardian();
		visible = guardian == Man.pc();
		// Each subject tried draws one random number, and the first one that passes is stored for
		// happen and select.
		for (Subject s : subjects) {
			if (s.judge()) {
				subject = s;
				return true;
			}
		}
		return false;
	}

	@Override
	public void happen() {
		if (guardian == Man.pc()) {
			// The pushed step names the participants, loads the subject's option ids into matrix,
			// hands them to the player, and then removes itself so it runs once.
			new cyberix.product.amegashitashiru.process.Process() {
				@Override
				public void process() {
					Text.set(guardian, child);
					matrix.clear();
					for (int i : subject.options) {
						matrix.add(i);
					}
					Game.setOptions(Education.this);
					remove();
				}
			}.push();
			// Texts are posted from last to first and zero ids are skipped. An even index is
			// spoken by the child to the guardian, an odd one by the guardian to the child; for
			// example, texts {a, b} posts b from the guardian, then a from the child.
			for (int i = subject.texts.length - 1; i >= 0; i--) {
				if (subject.texts[i] != 0) {
					Man speaker;
					if (i % 2 == 0) {
						speaker = child;
					} else {
						speaker = guardian;
					}
					Text.set(speaker, i % 2 == 0? guardian : child);
					Game.postMessage(speaker, Text.get(subject.texts[i]));
				}
			}
		} else {
			select(subject.selection());
		}
	}

	@Override
	public void select(Object option) {
		// option must be an Integer option id; an id with no matching case changes nothing.
		subject.result((Integer)option);
		// Process.start is called only on the player path, where the answer came through
		// Game.setOptions rather than straight from happen.
		if (guardian == Man.pc()) cyberix.product.amegashitashiru.process.Process.start();
	}

}
