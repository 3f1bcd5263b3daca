package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cyberix.product.amegashitashiru.gui.MessageView;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GameOverTest {
	@Rule
	public final TestRule again = Play.AGAIN;

	/**
	 * Oda Nobunaga hands all his land to his brother and takes his own life: at the end of the
	 * season the game is over (the worker stops, no crash dump) and the History screen shows the
	 * chronicle, both bracketed lists of the transfer whole, and no line of an unnoteworthy person;
	 * Back closes it.
	 */
	@Test
	public void deadLandlessPlayerGetsTheChronicle() {
		Game game = Host.newGame("ODA_NOBUNAGA", "1551.1");
		Host.settle();
		MessageView message = Host.find(game.getWindow().getDecorView(), MessageView.class);
		Play.need(message.getVisibility() == View.VISIBLE, "a message first in the lords' first season, not a question");
		Man pc = Man.pc(), nobuyuki = Man.get("ODA_NOBUYUKI");
		Host.between(() -> {
			nobuyuki.acceptConfiscation(pc, pc.getDemesnes(new ArrayList<Province>()));
			pc.enfeoffAdditive(nobuyuki, pc.getDemesnes(new ArrayList<Province>()));
			pc.getWounded(1f, R.string.reportDeathByOneself, null);
		});
		for (int i = 0; !game.isFinishing() && i < 500; i++) {
			message.performClick();
			Host.settle();
		}
		History history = (History)Host.next(game);
		String text = ((TextView)history.findViewById(R.id.historyText)).getText().toString();
		assertTrue(text, text.startsWith("1551, Summer\n"));
		assertTrue(text, text.contains("Oda Nobuyuki received Kiyosu Iwakura from Oda Nobunaga, giving up Suemori.\n"));
		assertTrue(text, text.contains("Oda Nobunaga took his own life.\n"));
		assertFalse(text, text.contains("Kicho"));
		history.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(history.isFinishing());
		assertEquals("", Host.errors());
	}

	/** The chronicle's lines not yet saved are still shown when its screen is made again (the device turned). */
	@Test
	public void chronicleMadeAgainKeepsUnsavedLines() {
		Game game = Host.newGame("ODA_NOBUNAGA", "1551.1");
		Host.settle();
		History.write("War");
		History.write("ODA_NOBUNAGA");
		History.writeln("ODA_NOBUYUKI");
		History history = (History)Host.controller(Host.start(new Intent(game, History.class))).recreate().get();
		String text = ((TextView)history.findViewById(R.id.historyText)).getText().toString();
		assertTrue(text, text.contains("Oda Nobunaga declared war on Oda Nobuyuki.\n"));
	}
}
