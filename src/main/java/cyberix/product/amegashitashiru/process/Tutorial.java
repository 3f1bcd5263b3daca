package cyberix.product.amegashitashiru.process;

import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.HashSet;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.gui.MapView;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.object.Trait;

public final class Tutorial extends Main {
	
	// Tutorial steps, counted from START
	private static final int ENFEOFF = 7;
	private static final int EXECUTE_PLOT = 9;
	private static final int DEMAND_VASSALAGE = 3;
	private static final int LEGISLATE = 10;
	private static final int OFFER_VASSALAGE = 2;
	private static final int MOBILIZE = 6;
	private static final int REFUSE_VASSALAGE = 4;
	private static final int MAKE_PLOT = 8;
	private static final int MARCH = 5;
	/**
	 * REST is offset 1 because TutorialInitial increments time before its switch: starting from
	 * START (6200), its first call gives 6201 - 6200 = 1.
	 */
	private static final int REST = 1;
	
	/**
	 * startTutorial sets time to this value. Any offset outside 1 to 10 falls to the default
	 * cases, which are Game.home in Tutorial and the finished messages in TutorialInitial; for
	 * example, 6211 gives offset 11.
	 */
	public static final int START = 6200;
	/**
	 * These flags record which first-step hints the player has already triggered. They are static
	 * so that the listener and hidePersonalView can set them, and startTutorial clears all three.
	 */
	static boolean viewModeClanSeen = false;
	static boolean viewModePowerSeen = false;
	static boolean personalViewSeen = false;
	
	/**
	 * Mixes Integer string-resource ids and String person or province ids, so a single set can
	 * hold both the action and the target that a step expects.
	 */
	public static final HashSet<Object> todo = new HashSet<Object>();
	
	// Process
	
	public void process() {
		// The queue is rebuilt only after it runs dry, from every active person in SORT_FOR_MAIN
		// order.
		if(agents.isEmpty()) {
			ArrayList<Man> people = Man.people;
			Man.sort(Man.SORT_FOR_MAIN, people);
			
			int size = people.size();
			for (int i = 0; i < size; ++i) {
				Man man = people.get(i);
				if (man.isActive()) agents.add(man);
			}
		}
		
		// Take the next active agent
		for (;;) {
			agent = agents.poll();
			
			// An empty queue ends this pass with no agent taken.
			if (agent == null) return;
			
			// When the agent just taken was the last one, repush runs before the activity check,
			// so it also happens if this agent is then skipped.
			if (agents.isEmpty()) repush();
			
			// A person can become inactive after being queued, so the loop keeps polling until it
			// finds an active one.
			if (agent.isActive()) break;
		}
		
		// Information is refreshed for every agent, before either the PC branch or updateActs
		// runs.
		Man.updateInformation(agent);
		
		// PC
		if (agent == Man.pc()) {
			canReset = true;
			
			// PC
			Game.focusPC();
			
			set();
			
			// Cleared on every PC turn, so only the current step's entries remain; the default
			// case leaves it empty.
			todo.clear();
			
			// With time at 6205 the offset is 5, which selects MARCH and its march, Nagashima,
			// execute and siege-storm entries.
			switch (time - START) {
			
			case REST:
				if (viewModePowerSeen && viewModeClanSeen) {
					if (personalViewSeen) {
						Game.setNavigation(Game.resources().getString(R.string.tutorialNavigationRest));
						todo.add(R.string.actionRest);
					} else {
						Game.setNavigation(Game.resources().getString(R.string.tutorialNavigationInformation));
					}
				} else {
					Game.setNavigation(Game.resources().getString(R.string.tutorialNavigationViewMode));
				}
				break;
				
			case OFFER_VASSALAGE:
				Game.setNavigation(Game.resources().getString(R.string.tutorialNavigationOfferVassalage));
				todo.add(R.string.actionOfferVassalage);
				todo.add("IMAGAWA_YOSHIMOTO");
				todo.add(R.string.actionExecute);
				break;
				
			case DEMAND_VASSALAGE:
				Game.setNavigation(Game.resources().getString(R.string.tutorialNavigationDemandVassalage));
				todo.add(R.string.actionDemandVassalage);
				todo.add("KITABATAKE_HARUTOMO");
				todo.add(R.string.actionExecute);
				break;
				
			case REFUSE_VASSALAGE:
				Game.setNavigation(Game.resources().getString(R.string.tutorialNavigationRefuseVassalage));
				todo.add(R.string.actionProcessIssue);
				todo.add(R.string.actionExecute);
				break;
				
			// March
			case MARCH:
				Game.setNavigation(Game.resources().getString(R.string.tutorialNavigationMarch));
				// Before the march prompt, Ise Nagashima gets the IKKI and IKKOSHU traits and an
				// impression of negative infinity toward ODA_NOBUNAGA. This is done here on each
				// PC turn at this step.
				Province.get("ISE_NAGASHIMA").addTrait(Trait.IKKI);
				Province.get("ISE_NAGASHIMA").addTrait(Trait.IKKOSHU);
				Province.get("ISE_NAGASHIMA").impress(Man.get("ODA_NOBUNAGA"), Float.NEGATIVE_INFINITY);
				todo.add(R.string.actionMarch);
				// Nagashima
				todo.add("ISE_NAGASHIMA");
				todo.add(R.string.actionExecute);
				todo.add(R.string.tacticsSiegeStorm);
				break;
				
			case MOBILIZE:
				Game.setNavigation(Game.resources().getString(R.string.tutorialNavigationMobilize));
				todo.add(R.string.actionMobilize);
				todo.add("KITABATAKE_HARUTOMO");
				todo.add(R.string.actionExecute);
				break;
				
			case ENFEOFF:
				Game.setNavigation(Game.resources().getString(R.string.tutorialNavigationEnfeoff));
				todo.add(R.string.actionEnfeoff);
				// Oda Nobuyuki
				todo.add("ODA_NOBUYUKI");
				break;
				
			case MAKE_PLOT:
				// Before the plot prompt, TOYAMA_KAGETO is given impressions of positive infinity
				// toward ODA_NOBUNAGA and negative infinity toward SAITO_DOSAN, plus the AMBITIOUS
				// and SCHEMER traits.
				Man.get("TOYAMA_KAGETO").impress(Man.get("ODA_NOBUNAGA"), Float.POSITIVE_INFINITY);
				Man.get("TOYAMA_KAGETO").impress(Man.get("SAITO_DOSAN"), Float.NEGATIVE_INFINITY);
				Man.get("TOYAMA_KAGETO").addTrait(Trait.AMBITIOUS);
				Man.get("TOYAMA_KAGETO").addTrait(Trait.SCHEMER);
				Game.setNavigation(Game.resources().getString(R.string.tutorialNavigationMakePlot));
				todo.add(R.string.actionMakePlot);
				// Toyama Kageto
				todo.add("TOYAMA_KAGETO");
				break;
				
			case EXECUTE_PLOT:
				Game.setNavigation(Game.resources().getString(R.string.tutorialNavigationExecutePlot));
				todo.add(R.string.actionExecutePlot);
				break;
				
			case LEGISLATE:
				Game.setNavigation(Game.resources().getString(R.string.tutorialNavigationLegislate));
				todo.add(R.string.actionLegislate);
				todo.add(R.string.traitAgainstMarriage);
				todo.add(R.string.actionExecute);
				break;
				
			default:
				// Reached for offsets outside 1 to 10, such as after LEGISLATE.
				Game.home();
				break;
			}
		}
		else {
			// Other agents act through their own updateActs and get no tutorial hints.
			agent.updateActs();
		}
	}
	
	/**
	 * Resets the step counter and all three flags first, then adds TutorialInitial and Tutorial to
	 * processes in that order.
	 */
	public static void startTutorial() {
		time = START;
		
		viewModePowerSeen = false;
		viewModeClanSeen = false;
		personalViewSeen = false;
		
		processes.add(new TutorialInitial());
		processes.add(new Tutorial());
	}
	
	/**
	 * Acts only on the first call after both view modes were seen, with no message showing. It puts
	 * the PC at the front of the agent queue and Tutorial, which was repushed behind
	 * TutorialInitial when the PC was taken last, back in front of it, and restarts processing so
	 * the PC gets the REST step with resting enabled.
	 */
	public static void hidePersonalView() {
		if (!personalViewSeen && viewModePowerSeen && viewModeClanSeen && !Game.isShowingMessage()) {
			personalViewSeen = true;
			
			Main.main.remove();
			Main.main.push();
			
			Game.postMessage(null, Text.get(R.string.tutorialRest));
			
			Game.setNavigation(Game.resources().getString(R.string.tutorialNavigationRest));
			
			// PC
			Main.main.agents.addFirst(Man.pc());
			
			Game.hideOptions();
			
			Process.start();
		}
	}
	
	// TutorialInitial
	
	public static final class TutorialInitial extends Process {
		
		@Override
		public void process() {
			// The increment is unconditional, so each call moves one step forward whatever the
			// player did.
			++time;
			
			repush();
			
			switch (time - START) {
			
			// Seven messages are posted here, with the start text posted last.
			case REST:
				Game.postMessage(null, Game.resources().getString(R.string.tutorialInformationViewMode5));
				Game.postMessage(null, Game.resources().getString(R.string.tutorialInformationViewMode4));
				Game.postMessage(null, Game.resources().getString(R.string.tutorialInformationViewMode3));
				Game.postMessage(null, Game.resources().getString(R.string.tutorialInformationViewMode2));
				Game.postMessage(null, Game.resources().getString(R.string.tutorialInformationViewMode1));
				Game.postMessage(null, Game.resources().getString(R.string.tutorialInformation));
				Game.postMessage(null, Game.resources().getString(R.string.tutorialStart));
				break;
			case OFFER_VASSALAGE:
				Game.postMessage(null, Game.resources().getText(R.string.tutorialOfferVassalage));
				Game.postMessage(null, Game.resources().getText(R.string.tutorialRestDone));
				break;
			
			case DEMAND_VASSALAGE: {
				Game.postMessage(null, Game.resources().getText(R.string.tutorialDemandVassalage));
				Game.postMessage(null, Game.resources().getText(R.string.tutorialOfferVassalageDone3));
				Game.postMessage(null, Game.resources().getText(R.string.tutorialOfferVassalageDone2));
				Game.postMessage(null, Game.resources().getText(R.string.tutorialOfferVassalageDone1));
				break;
			}
			
			case REFUSE_VASSALAGE: {
				// Creates the demand that the REFUSE_VASSALAGE step then asks the PC to handle
				// through actionProcessIssue.
				Man.get("SAITO_DOSAN").demandVassalageTo(Man.get("ODA_NOBUNAGA"));
				
				Game.postMessage(null, Game.resources().getText(R.string.tutorialRefuseVassalage));
				Game.postMessage(null, Game.resources().getText(R.string.tutorialDemandVassalageDone4));
				Game.postMessage(null, Game.resources().getText(R.string.tutorialDemandVassalageDone3));
				Game.postMessage(null, Game.resources().getText(R.string.tutorialDemandVassalageDone2));
				Game.postMessage(null, Game.resources().getText(R.string.tutorialDemandVassalageDone1));
				break;
			}
			
			// March
			case MARCH:
				Game.postMessage(null, Game.resources().getText(R.string.tutorialMarch));
				Game.postMessage(null, Game.resources().getText(R.string.tutorialRefuseVassalageDone));
				break;
			
			case MOBILIZE:
				Game.postMessage(null, Game.resources().getText(R.string.tutorialMobilize));
				Game.postMessage(null, Game.resources().getText(R.string.tutorialMarchDone2));
				Game.postMessage(null, Game.resources().getText(R.string.tutorialMarchDone1));
				break;
				
			case ENFEOFF:
				Game.postMessage(null, Game.resources().getText(R.string.tutorialEnfeoff2));
				Game.postMessage(null, Game.resources().getText(R.string.tutorialEnfeoff1));
				Game.postMessage(null, Game.resources().getText(R.string.tutorialMobilizeDone2));
				Game.postMessage(null, Game.resources().getText(R.string.tutorialMobilizeDone1));
				break;
				
			case MAKE_PLOT:
				Game.postMessage(null, Game.resources().getText(R.string.tutorialMakePlot2));
				Game.postMessage(null, Game.resources().getText(R.string.tutorialMakePlot1));
				Game.postMessage(null, Game.resources().getText(R.string.tutorialEnfeoffDone2));
				Game.postMessage(null, Game.resources().getText(R.string.tutorialEnfeoffDone1));
				break;
				
			case EXECUTE_PLOT:
				Game.postMessage(null, Game.resources().getText(R.string.tutorialExecutePlot));
				Game.postMessage(null, Game.resources().getText(R.string.tutorialMakePlotDone));
				break;
				
			case LEGISLATE:
				Game.postMessage(null, Game.resources().getText(R.string.tutorialLegislate));
				break;
				
			// Posted once the offset passes LEGISLATE.
			default:
				Game.postMessage(null, Game.resources().getText(R.string.tutorialFinished));
				Game.postMessage(null, Game.resources().getText(R.string.tutorialLegislateDone));
				break;
			}
		}
	}
	
	// TutorialOnCheckedChangeListener
	
	public static final class TutorialOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		
		/**
		 * The map whose colour mode follows the radio selection.
		 */
		private final MapView map;
		
		public TutorialOnCheckedChangeListener(MapView map) {
			this.map = map;
		}
		
		@Override
		public void onCheckedChanged(RadioGroup group, int mode) {
			// The colour mode is applied on every change. Only the tutorial progress below waits
			// until no message is showing.
			map.setColorMode(mode);
			
			// Only while no message is showing
			if (!Game.isShowingMessage()) {
				// Each mode counts once. When the second of the two is seen, the person and
				// province hints are posted too, and the PC is put first in the queue to continue,
				// with Tutorial back in front of TutorialInitial (see hidePersonalView).
				if (mode == R.id.viewModePower && !viewModePowerSeen) {
					// The flag is set first, so selecting this mode again does nothing more.
					viewModePowerSeen = true;
					
					Main.main.remove();
					Main.main.push();
					
					// The person and province hints are posted only on the second of the two
					// modes.
					if (viewModeClanSeen) {
						Game.postMessage(null, Text.get(R.string.tutorialInformationPerson));
						Game.postMessage(null, Text.get(R.string.tutorialInformationProvince));
					}
					
					Game.postMessage(null, Text.get(R.string.tutorialInformationViewModePower));
					
					// PC
					Main.main.agents.addFirst(Man.pc());
					
					Game.hideOptions();
					
					Process.start();
				}
				else if (mode == R.id.viewModeClan && !viewModeClanSeen) {
					// The flag is set first, so selecting this mode again does nothing more.
					viewModeClanSeen = true;
					
					Main.main.remove();
					Main.main.push();
					
					if (viewModePowerSeen) {
						Game.postMessage(null, Text.get(R.string.tutorialInformationPerson));
						Game.postMessage(null, Text.get(R.string.tutorialInformationProvince));
					}
					
					Game.postMessage(null, Text.get(R.string.tutorialInformationViewModeClan));
					
					// PC
					Main.main.agents.addFirst(Man.pc());
					
					Game.hideOptions();
					
					Process.start();
				}
			}
		}
	}
}
