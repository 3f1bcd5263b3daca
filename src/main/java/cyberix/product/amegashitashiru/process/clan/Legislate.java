/*
 * Lets a lord's court enact or repeal clan laws, where each Law decides both whether it may be
 * proposed and how much an AI actor favours it. getObjects1 offers only the laws that pass the
 * legality test, and calculate adds the actor's score for the chosen law to AI.influences. The
 * Adviced callbacks post the law's own counsel, approve, oppose, propose, retract and execute
 * texts. execute lets every courtier judge the law, then Law.pass changes the titular's trait and
 * writes a History line. Law.toString reads the titular from the shared legislate singleton, so
 * law labels follow its current object0.
 */
package cyberix.product.amegashitashiru.process.clan;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.History;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AIclan;
import cyberix.product.amegashitashiru.object.AIpolitics;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.object.Trait;
import cyberix.product.amegashitashiru.object.Woman;
import cyberix.product.amegashitashiru.process.Adviced;
import cyberix.product.amegashitashiru.process.Main;

public final class Legislate extends Adviced {
	/**
	 * Shared instance; Law.toString reads its object0 to fill the TITULAR placeholder, so it holds
	 * the titular whose laws are being listed.
	 */
	public static final Legislate legislate = new Legislate();
	
	/**
	 * Laws in the order they are offered; AgainstChristianism, AgainstIkkoshu, AgainstMarriage and
	 * AgainstForeignTrade each pair with a For law that is legal only while their trait is set.
	 */
	public final Law[] laws = {
			Law.lawAgainstChristianism,
			Law.lawForChristianism,
			Law.lawAgainstIkkoshu,
			Law.lawForIkkoshu,
			Law.lawAgainstMarriage,
			Law.lawForMarriage,
			Law.lawDeclareConquest,
			Law.lawOnPacification,
			Law.lawOnAssessment,
			Law.lawAgainstArms,
			Law.lawAgainstGuild,
			Law.lawAgainstForeignTrade,
			Law.lawForForeignTrade,
	};

	public Legislate() {
		super("Legislate", R.string.groupClan, ADVICED_BY_COURTIERS);
	}
	
	@Override
	public ArrayList<Object> getObjects1(ArrayList<Object> list) {
		// The caller's list is emptied so only this titular's legal laws come back.
		list.clear();
		
		for (Law law: this.laws) {
			// A null actor asks only for legality: every law returns 0 when allowed and negative
			// infinity when not, so this comparison keeps exactly the allowed laws.
			if (law.calculate(null, (Man) this.object0) > Float.NEGATIVE_INFINITY) {
				list.add(law);
			}
		}
		
		return list;
	}
	
	@Override
	public float calculate(Actor ai, Object object0, Object object1, Object object2) {
		final Man titular = (Man) object0;
		final Law law = (Law) object1;
		
		// A titular without provinces can pass no law at all; otherwise the score is the law's
		// value for this actor plus AI.influences, so a law value of 2.5 with influences of -1
		// gives 1.5.
		return titular.hasProvinces() ? law.calculate(ai, titular) + AI.influences(ai, this, object0, object1, object2) : Float.NEGATIVE_INFINITY;
	}
	
	@Override
	public void map() {
		Text.map("TITULAR", this.object0);
	}
	
	@Override
	public void counsel() {
		// The law's counselText is the string found under the counsel prefix for its name, and
		// nothing is posted when the action is hidden.
		if (this.visible) {
			this.map();
			Text.set(Main.main.agent, (Man) this.object0);
			Game.postMessage(Main.main.agent, Text.get(((Law) this.object1).counselText));
		}
	}
	
	@Override
	public void approve() {
		if (this.visible) {
			Text.set(this.advisor, (Man) this.object0);
			Game.postMessage(this.advisor, Text.get(((Law) this.object1).approveText));
		}
	}
	
	@Override
	public void oppose() {
		if (this.visible) {
			Text.set(this.advisor, (Man) this.object0);
			Game.postMessage(this.advisor, Text.get(((Law) this.object1).opposeText));
		}
	}
	
	@Override
	public void execute() {
		final Man titular = (Man) this.object0;
		
		if (this.visible) {
			// When the acting agent is not the titular himself, the titular first answers the
			// agent with the puppet reaction.
			if (Main.main.agent != titular) {
				Text.set(titular, Main.main.agent);
				Game.postMessage(titular, Text.get(R.string.reactionPuppet));
			}
			
			Text.set(Main.main.agent, titular);
			Game.postMessage(Main.main.agent, Text.get(((Law) this.object1).executeText));
		}
		
		// A law passed by the player's liege is also reported with a null recipient, using the
		// TITULAR mapping from map; this runs whether or not the action is visible.
		if (Man.pc().getLiege() == this.object0) {
			this.map();
			Game.postMessage(null, Text.get(((Law) this.object1).reportText));
		}
		
		final int size = titular.getCourtSize();
		
		for (int i=0; i<size; i++) {
			final Man courtier = titular.getCourtier(i);
			
			// Each courtier's impression of the titular's guardian is moved by the score that
			// courtier, as an AI actor, gives the law.
			courtier.impress(titular.getGuardian(), ((Law) this.object1).calculate(courtier, titular));
		}
		
		((Law) this.object1).pass((Man) this.object0);
	}
	
	@Override
	public void retract() {
		// Adviced.retract gives the player his turn back; its own text is left for the law's.
		final boolean visible = this.visible;
		this.visible = false;
		super.retract();
		// The field is put back so the singleton keeps its visibility for its next use.
		this.visible = visible;
		if (visible) {
			Game.postMessage(this.advisor, Text.get(((Law) this.object1).retractText));
		}
	}
	
	@Override
	public void propose() {
		// Unlike the other callbacks, propose posts without checking visibility.
		Game.postMessage(Main.main.agent, Text.get(((Law) this.object1).proposeText));
	}
	
	/**
	 * Base for every law: calculate with a null actor is the legality test, returning 0 or
	 * negative infinity, and with an actor it returns that actor's preference. pass applies the
	 * law's trait change to the titular.
	 */
	public static abstract class Law {
		public final int id, counselText, approveText, opposeText, executeText, retractText, proposeText, reportText;

		public Law(String name) {
			// Every id is looked up as a prefix plus the law name, so a law named X needs strings
			// traitX, counselX, approveX, opposeX, executeX, retractX, proposeX and reportX;
			// getIdentifier yields 0 for any that is missing.
			final int id = Game.resources().getIdentifier("trait" + name, "string", Game.packageName());
			
			this.id = id;
			
			// Only the trait id is checked here; a missing text id simply stays 0.
			if (id == 0) {
				System.out.println("Cannot find resource:" + name);
			}
			
			this.counselText = Game.resources().getIdentifier("counsel" + name, "string", Game.packageName());
			this.approveText = Game.resources().getIdentifier("approve" + name, "string", Game.packageName());
			this.opposeText = Game.resources().getIdentifier("oppose" + name, "string", Game.packageName());
			this.executeText = Game.resources().getIdentifier("execute" + name, "string", Game.packageName());
			this.retractText = Game.resources().getIdentifier("retract" + name, "string", Game.packageName());
			this.proposeText = Game.resources().getIdentifier("propose" + name, "string", Game.packageName());
			this.reportText = Game.resources().getIdentifier("report" + name, "string", Game.packageName());
		}
		
		public abstract float calculate(Actor ai, Man titular);
		
		public abstract void pass(Man titular);
		
		@Override
		public String toString() {
			// The label text may contain TITULAR, filled from the Legislate singleton's current
			// titular.
			Text.map("TITULAR", Legislate.legislate.object0);
			
			return Text.get(this.id);
		}

		
		/**
		 * Bans Christianity by adding the law's trait to the titular; the AI score comes from
		 * AIclan.lawAgainstReligion.
		 */
		public static final Law lawAgainstChristianism = new Law("AgainstChristianism") {
					@Override
					public float calculate(Actor ai, Man titular) {
						if (ai == null) {
							// Once the ban is in place, the empty branch falls through to the
							// negative infinity at the end. Otherwise one Christian province is
							// enough: with two provinces where only the second is Christian, the
							// loop returns 0 at index 1.
							if (titular.hasTrait(R.string.traitAgainstChristianism)) {
							} else {
								final int size = titular.getProvincesSize();
								
								for (int i=0; i<size; i++) {
									if (titular.getProvince(i).hasTrait(Trait.CHRISTIAN)) {
										return 0f;
									}
								}
								
								return Float.NEGATIVE_INFINITY;
							}
						} else {
							return AIclan.lawAgainstReligion(ai, titular, Trait.CHRISTIAN, R.string.traitAgainstChristianism);
						}
						
						return Float.NEGATIVE_INFINITY;
					}
			
			@Override
			public void pass(Man titular) {
				titular.addTrait(this.id);
				
				// Every pass writes one History line: a fixed tag, then the titular's id.
				History.write("LawAgainstChristianism");
				History.writeln(titular.id);
			}
		};
		
		/**
		 * Repeals the ban and is legal only while the titular holds the ban trait. Its AI score is
		 * the negated ban score plus AIclan.abolition, so an actor rating the ban 3 with abolition
		 * 1 scores the repeal -2.
		 */
		public static final Law lawForChristianism = new Law("ForChristianism") {
					@Override
					public float calculate(Actor ai, Man titular) {
						if (ai == null) {
							if (titular.hasTrait(R.string.traitAgainstChristianism)) {
								return 0f;
							} else {
								return Float.NEGATIVE_INFINITY;
							}
						} else {
							return -AIclan.lawAgainstReligion(ai, titular, Trait.CHRISTIAN.intValue(), R.string.traitAgainstChristianism) + AIclan.abolition(ai, titular);
						}
					}
			
			@Override
			public void pass(Man titular) {
				titular.removeTrait(R.string.traitAgainstChristianism);
				
				History.write("LawForChristianism");
				History.writeln(titular.id);
			}
		};
		
		/**
		 * Same legality test as the Christian ban, keyed on the Ikkoshu province trait.
		 */
		public static final Law lawAgainstIkkoshu = new Law("AgainstIkkoshu") {
					@Override
					public float calculate(Actor ai, Man titular) {
						if (ai == null) {
							if (titular.hasTrait(R.string.traitAgainstIkkoshu)) {
							} else {
								final int size = titular.getProvincesSize();
								
								for (int i=0; i<size; i++) {
									if (titular.getProvince(i).hasTrait(Trait.IKKOSHU)) {
										return 0f;
									}
								}
								
								return Float.NEGATIVE_INFINITY;
							}
						} else {
							return AIclan.lawAgainstReligion(ai, titular, Trait.IKKOSHU, R.string.traitAgainstIkkoshu);
						}
						
						return Float.NEGATIVE_INFINITY;
					}
			
			@Override
			public void pass(Man titular) {
				titular.addTrait(this.id);
				
				History.write("LawAgainstIkkoshu");
				History.writeln(titular.id);
			}
		};
		
		/**
		 * Repeal counterpart, legal only under the Ikkoshu ban and scored as the negated ban score
		 * plus abolition.
		 */
		public static final Law lawForIkkoshu = new Law("ForIkkoshu") {
					@Override
					public float calculate(Actor ai, Man titular) {
						if (ai == null) {
							if (titular.hasTrait(R.string.traitAgainstIkkoshu)) {
								return 0f;
							} else {
								return Float.NEGATIVE_INFINITY;
							}
						} else {
							return -AIclan.lawAgainstReligion(ai, titular, Trait.IKKOSHU.intValue(), R.string.traitAgainstIkkoshu) + AIclan.abolition(ai, titular);
						}
					}
			
			@Override
			public void pass(Man titular) {
				titular.removeTrait(R.string.traitAgainstIkkoshu);
				
				History.write("LawForIkkoshu");
				History.writeln(titular.id);
			}
		};
		
		/**
		 * Legal for ranks above MINOR_LORD that have not yet passed it.
		 */
		public static final Law lawAgainstMarriage = new Law("AgainstMarriage") {
					@Override
					public float calculate(Actor ai, Man titular) {
						if (ai == null) {
							if (titular.rank() > Man.MINOR_LORD && !titular.hasTrait(this.id)) {
								return 0f;
							} else {
								return Float.NEGATIVE_INFINITY;
							}
						} else {
							return AIclan.lawAgainstMarriage(ai, titular);
						}
					}
			
			@Override
			public void pass(Man titular) {
				titular.addTrait(this.id);
				
				History.write("LawAgainstMarriage");
				History.writeln(titular.id);
			}
		};
		
		/**
		 * Repeal counterpart, legal only while the marriage trait is held and scored as the
		 * negated ban score plus abolition.
		 */
		public static final Law lawForMarriage = new Law("ForMarriage") {
					@Override
					public float calculate(Actor ai, Man titular) {
						if (ai == null) {
							if (titular.hasTrait(R.string.traitAgainstMarriage)) {
								return 0f;
							} else {
								return Float.NEGATIVE_INFINITY;
							}
						} else {
							return -AIclan.lawAgainstMarriage(ai, titular) + AIclan.abolition(ai, titular);
						}
					}
			
			@Override
			public void pass(Man titular) {
				titular.removeTrait(R.string.traitAgainstMarriage);
				
				History.write("LawForMarriage");
				History.writeln(titular.id);
			}
		};
		
		/**
		 * Clan-advised action taken by a husband. With a null actor it is legal only while both
		 * spouses live, the wife is still married to this husband and his liege holds the trait
		 * set by lawAgainstMarriage. An AI actor scores it with AIpolitics.divorce for the wife.
		 */
		public static final Adviced acceptDivorce = new Adviced("AcceptDivorce", 0, ADVICED_BY_CLAN) {
			@Override
			public float calculate() {
				// The no-argument form scores the action for the current agent.
				return this.calculate(Main.main.agent, this.object0, this.object1, this.object2);
			}
			
			@Override
			public float calculate(Actor ai, Object object0, Object object1, Object object2) {
				final Man husband = (Man) object0;
				final Woman wife = (Woman) object1;
				
				if (ai == null) {
					if (husband.isAlive() && wife.isAlive() && wife.getHusband() == husband && husband.getLiege() != null && husband.getLiege().hasTrait(R.string.traitAgainstMarriage)) {
						return 0f;
					} else {
						return Float.NEGATIVE_INFINITY;
					}
				} else {
					return AIpolitics.divorce(ai, wife);
				}
			}
			
			@Override
			public void map() {
				Text.map("HUSBAND", this.object0);
				Text.map("WIFE", this.object1);
				Text.map("LIEGE", this.object2);
			}
			
			@Override
			public void execute() {
				// The public report depends on either spouse being important, not on visibility.
				if (((Man) this.object0).isImportant() || ((Man) this.object1).isImportant()) {
					this.map();
					Game.postMessage(null, Text.get(R.string.reportDivorceAccepted));
				}
				
				if (this.visible) {
					Text.set(Main.main.agent, (Man) this.object0);
					Game.postMessage(Main.main.agent, Text.get(R.string.executeAcceptDivorce));
				}
				
				((Man) this.object0).remove(this, this.object0, this.object1, this.object2);
				((Man) this.object0).acceptDivorce((Woman) this.object1);
				
				// The History line holds the tag, then the husband id, then the wife id.
				History.write("Divorce");
				History.write(((Man) this.object0).id);
				History.writeln(((Man) this.object1).id);
			}
			
			@Override
			public void retract() {
				super.retract();
				
				// After the base retract, the refusal is reported under the same importance rule
				// as execute.
				if (((Man) this.object0).isImportant() || ((Man) this.object1).isImportant()) {
					this.map();
					Game.postMessage(null, Text.get(R.string.reportDivorceRefused));
				}
			}
		};
		
		/**
		 * Legal when getTitular() of the titular is eminent and the law is not yet passed; its
		 * trait is the one OrganizeArmy requires.
		 */
		public static final Law lawDeclareConquest = new Law("DeclareConquest") {
					@Override
					public float calculate(Actor ai, Man titular) {
						if (ai == null) {
							if (!titular.getTitular().isEminent() || titular.hasTrait(this.id)) {
								return Float.NEGATIVE_INFINITY;
							} else {
								return 0f;
							}
						} else {
							return AIclan.lawDeclareConquest(ai, titular);
						}
					}
			
			@Override
			public void pass(Man titular) {
				titular.addTrait(this.id);
				
				Text.map("TITULAR", titular);
				// Unlike the other laws, passing this one also posts a report with a null
				// recipient.
				Game.postMessage(null, Text.get(R.string.reportDeclareConquest));
				
				History.write("LawDeclareConquest");
				History.writeln(titular.id);
			}
		};
		
		/**
		 * Legal only at exactly GREAT_LORD rank, and only once.
		 */
		public static final Law lawOnPacification = new Law("OnPacification") {
					@Override
					public float calculate(Actor ai, Man titular) {
						if (ai == null) {
							if (titular.rank() != Man.GREAT_LORD || titular.hasTrait(this.id)) {
								return Float.NEGATIVE_INFINITY;
							} else {
								return 0f;
							}
						} else {
							return AIclan.lawOnPacification(ai, titular);
						}
					}
			
			@Override
			public void pass(Man titular) {
				titular.addTrait(this.id);
				
				History.write("LawOnPacification");
				History.writeln(titular.id);
			}
		};
		
		/**
		 * Needs at least one province and can be passed only once.
		 */
		public static final Law lawOnAssessment = new Law("OnAssessment") {
					@Override
					public float calculate(Actor ai, Man titular) {
						if (ai == null) {
							if (!titular.hasProvinces() || titular.hasTrait(this.id)) {
								return Float.NEGATIVE_INFINITY;
							} else {
								return 0f;
							}
						} else {
							return AIclan.lawOnAssessment(ai, titular);
						}
					}
			
			@Override
			public void pass(Man titular) {
				titular.addTrait(this.id);
				
				History.write("LawOnAssessment");
				History.writeln(titular.id);
			}
		};
		
		/**
		 * Same test as the assessment law: provinces present and not yet passed.
		 */
		public static final Law lawAgainstArms = new Law("AgainstArms") {
					@Override
					public float calculate(Actor ai, Man titular) {
						if (ai == null) {
							if (!titular.hasProvinces() || titular.hasTrait(this.id)) {
								return Float.NEGATIVE_INFINITY;
							} else {
								return 0f;
							}
						} else {
							return AIclan.lawAgainstArms(ai, titular);
						}
					}
			
			@Override
			public void pass(Man titular) {
				titular.addTrait(this.id);
				
				History.write("LawAgainstArms");
				History.writeln(titular.id);
			}
		};
		
		/**
		 * No condition beyond not having passed it already.
		 */
		public static final Law lawAgainstGuild = new Law("AgainstGuild") {
					@Override
					public float calculate(Actor ai, Man titular) {
						if (ai == null) {
							if (titular.hasTrait(this.id)) {
								return Float.NEGATIVE_INFINITY;
							} else {
								return 0f;
							}
						} else {
							return AIclan.lawAgainstGuild(ai, titular);
						}
					}
			
			@Override
			public void pass(Man titular) {
				titular.addTrait(this.id);
				
				History.write("LawAgainstGuild");
				History.writeln(titular.id);
			}
		};
		
		/**
		 * Checks that the titular himself is eminent, whereas the conquest law checks
		 * getTitular().
		 */
		public static final Law lawAgainstForeignTrade = new Law("AgainstForeignTrade") {
					@Override
					public float calculate(Actor ai, Man titular) {
						if (ai == null) {
							if (!titular.isEminent() || titular.hasTrait(this.id)) {
								return Float.NEGATIVE_INFINITY;
							} else {
								return 0f;
							}
						} else {
							return AIclan.lawAgainstForeignTrade(ai, titular);
						}
					}
			
			@Override
			public void pass(Man titular) {
				titular.addTrait(this.id);
				
				History.write("LawAgainstForeignTrade");
				History.writeln(titular.id);
			}
		};
		
		/**
		 * Repeal counterpart, legal only while the foreign trade trait is held and scored as the
		 * negated ban score plus abolition.
		 */
		public static final Law lawForForeignTrade = new Law("ForForeignTrade") {
					@Override
					public float calculate(Actor ai, Man titular) {
						if (ai == null) {
							if (titular.hasTrait(R.string.traitAgainstForeignTrade)) {
								return 0f;
							} else {
								return Float.NEGATIVE_INFINITY;
							}
						} else {
							return -AIclan.lawAgainstForeignTrade(ai, titular) + AIclan.abolition(ai, titular);
						}
					}
			
			@Override
			public void pass(Man titular) {
				titular.removeTrait(R.string.traitAgainstForeignTrade);
				
				History.write("LawForForeignTrade");
				History.writeln(titular.id);
			}
		};
	}
}
