/*
 * Plays the tutorial from Home to its end. step(n, labels) checks that the game time is n turns
 * past Tutorial.START and that the title begins "Tutorial: ". It then hands the labels to tap,
 * which presses each one only after asserting it is the sole enabled option. Every message read
 * goes into the shared messages list, which the closing assertions search for the finished report
 * and for any "Error". Between steps, look and mode open a province panel and switch view modes,
 * and the tutorial advances on these only in the order shown.
 */
package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.process.Process;
import cyberix.product.amegashitashiru.process.Tutorial;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	private Game game;
	private final List<String> messages = new ArrayList<String>();

	/** Home → Tutorial → every step as its messages and title tell, each option the only one lit → Home again. */
	@Test
	public void tutorialRunsThroughEveryStepBackToHome() {
		Home home = Host.home();
		Host.touch(home.findViewById(R.id.homeTutorial), 100);
		Host.idle();
		game = (Game)Host.next(home);
		messages.addAll(Host.read(game));
		step(1);
		// No option is enabled in step 1 until the panel and the view modes have been tried.
		assertEquals(List.of(), enabled());
		look(); // a panel closed before the view modes were tried does not count
		// Nothing is read here, which shows that this early look did not advance the tutorial.
		assertEquals(List.of(), Host.read(game));
		mode(R.id.viewModeClan);
		messages.addAll(Host.read(game));
		mode(R.id.viewModePower);
		assertTrue(Game.isShowingMessage());
		look(); // nor one closed while their messages show
		messages.addAll(Host.read(game));
		// The time is still step 1, since no option has been tapped yet; the next look counts.
		step(1);
		look();
		messages.addAll(Host.read(game));
		step(1, "Rest");
		step(2, "Diplomacy", "Offer vassalage", "Imagawa Yoshimoto", "Execute");
		step(3, "Diplomacy", "Demand vassalage", "Kitabatake Harutomo", "Execute");
		step(4, "Pending issues", "Accept vassalage", "Execute");
		step(5, "Military", "March");
		List<Province> selectable = new ArrayList<Province>();
		for (Province p : Province.provinces) if (p.selectable) selectable.add(p);
		// During the March step only Nagashima may be chosen as the target.
		assertEquals(List.of(Province.get("ISE_NAGASHIMA")), selectable);
		Host.press(game, Province.get("ISE_NAGASHIMA"), 100);
		messages.addAll(Host.read(game));
		// Storm follows within step 5, so it is tapped without a time check.
		tap("Storm");
		step(6, "Military", "Mobilize", "Kitabatake Harutomo");
		step(7, "Clan", "Enfeoff", "Oda Nobuyuki");
		Host.press(game, Province.get("OWARI_IWAKURA"), 100);
		ViewGroup content = game.findViewById(android.R.id.content);
		// Enfeoffing Iwakura is confirmed by touching every Button child of the content frame.
		for (int i = 0; i < content.getChildCount(); i++) if (content.getChildAt(i) instanceof Button) Host.touch(content.getChildAt(i), 100);
		Host.settle();
		messages.addAll(Host.read(game));
		step(8, "Intrigue", "Make plot", "Force the succession", "Toyama Kageto");
		step(9, "Intrigue", "Execute plot", "Force the succession");
		step(10, "Clan", "Legislate", "Marriage by permission");

		assertTrue(messages.contains("Report: " + game.getString(R.string.tutorialFinished)));
		assertFalse(messages.toString(), messages.toString().contains("Error"));
		// At the end the game is finishing and the next activity started is Home.
		assertTrue(game.isFinishing());
		assertTrue(Host.next(game) instanceof Home);
		assertEquals("", Host.errors());
	}

	private void step(int step, String... labels) {
		// Step 10, for example, means the game time is ten turns past the tutorial's start.
		assertEquals(step, Process.time() - Tutorial.START);
		assertTrue(game.getTitle().toString(), game.getTitle().toString().startsWith("Tutorial: "));
		tap(labels);
	}

	/** Taps each option in turn, asserting it is the only one enabled, and reads the messages. */
	private void tap(String... labels) {
		for (String label : labels) {
			// List.of(label) fails if any other option is lit, or if this one is not.
			assertEquals(List.of(label), enabled());
			Host.tap(game, label);
			messages.addAll(Host.read(game));
		}
	}

	private List<String> enabled() {
		List<String> enabled = new ArrayList<String>();
		for (Button b : Host.options(game)) if (b.isEnabled()) enabled.add(b.getText().toString());
		return enabled;
	}

	private void mode(int id) {
		Host.touch(game.findViewById(id), 100);
		Host.settle();
	}

	/** Holds Kiyosu to open its panel, then presses Back to close it. */
	private void look() {
		// A 1000 ms hold opens Kiyosu's panel, which hides the map; Back must show it again.
		Host.press(game, Province.get("OWARI_KIYOSU"), 1000);
		assertTrue(Game.isHidingMap());
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.settle();
		assertFalse(Game.isHidingMap());
	}
}
