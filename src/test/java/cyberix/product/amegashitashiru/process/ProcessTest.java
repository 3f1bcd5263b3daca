package cyberix.product.amegashitashiru.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.Host;
import cyberix.product.amegashitashiru.Play;

/** The game's worker, which runs the head step of the queue, in a new game as Oda Nobunaga. */
@RunWith(RobolectricTestRunner.class)
public class ProcessTest {
	@Rule
	public final TestRule again = Play.AGAIN;

	/** The game is stopped as soon as it is started, before its thread runs: it runs no step on. */
	@Test
	public void aStopRightAfterTheStartHolds() throws InterruptedException {
		Game game = Play.newGame("ODA_NOBUNAGA", "1551.1");
		final int[] passes = {0};
		Process step = new Process() {
			@Override public void process() {
				// ends the run the lost stop would have ended; a pass takes a millisecond, so the
				// stop comes long before the thousandth, even if the thread runs first
				if (++passes[0] == 1000) stop();
				try { Thread.sleep(1); } catch (InterruptedException e) { }
			}
		};
		try {
			step.push();
			Process.start();
			Process.stop();
			Process.thread.join(60000);
			step.remove();
			assertTrue(passes[0] + " steps ran", passes[0] < 1000);
			assertEquals("", Host.errors());
		} finally {
			Host.quit(game);
		}
	}
}
