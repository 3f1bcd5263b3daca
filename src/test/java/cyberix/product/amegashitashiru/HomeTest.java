package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Test
	public void homeShowsItsFourButtons() {
		Home home = Host.home();
		assertEquals("Amegashitashiru", home.getTitle().toString());
		assertEquals("New game", ((Button)home.findViewById(R.id.homeNewGame)).getText().toString());
		assertEquals("Load game", ((Button)home.findViewById(R.id.homeLoadGame)).getText().toString());
		assertEquals("Tutorial", ((Button)home.findViewById(R.id.homeTutorial)).getText().toString());
		assertEquals("Store", ((Button)home.findViewById(R.id.homeStore)).getText().toString());
	}

	/** The tutorial begun with Home's Tutorial button plays with the tutorial's dice, which answer 0; a new game from Home does not. */
	@Test
	public void onlyTheTutorialHasFixedDice() throws InterruptedException {
		Home home = Host.home();
		Host.touch(home.findViewById(R.id.homeTutorial), 100);
		Host.idle();
		Game game = (Game)Host.next(home);
		assertEquals(0, Game.random.nextFloat() + Game.random.nextDouble(), 0);
		Host.quit(game);
		game = Host.newGame("ODA_NOBUNAGA", "1551.1");
		assertTrue(Game.random.nextFloat() + Game.random.nextDouble() > 0);
		Host.quit(game);
	}

	/** Shown, or hidden with billing unbound after Home pauses, the new-game and store dialogs' threads sleep between passes. */
	@Test
	public void dialogThreadsSleepWhileHomeIsPaused() throws Exception {
		Home home = Host.home();
		home.findViewById(R.id.homeNewGame).performClick();
		Host.idle();
		Host.controller(home).pause();
		Thread.sleep(1500);
		for (Object dialog : new Object[] {home.newGame, home.store}) {
			java.lang.reflect.Field thread = dialog.getClass().getDeclaredField("thread");
			thread.setAccessible(true);
			assertEquals(Thread.State.TIMED_WAITING, ((Thread)thread.get(dialog)).getState());
		}
	}
}
