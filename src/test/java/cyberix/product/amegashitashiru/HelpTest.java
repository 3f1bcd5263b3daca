package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	/** A long press on the Rest option shows its definition from the lexicon and does not rest. */
	@Test
	public void longPressOnAnOptionShowsItsDefinition() throws InterruptedException {
		Game game = Play.newGame("ODA_NOBUNAGA", "1551.1");
		for (Button option : Host.options(game))
			if (option.getText().toString().equals("Rest")) Host.touch(option, 400);
		Host.idle();
		assertEquals("Do nothing this season and let the others act.", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.labels(game).contains("Rest"));
		assertEquals("", Host.errors());
	}
}
