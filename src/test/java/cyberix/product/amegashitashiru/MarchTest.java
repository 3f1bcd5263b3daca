package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cyberix.product.amegashitashiru.gui.MessageView;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.process.Main;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarchTest {
	@Rule
	public final TestRule again = Play.AGAIN;

	/**
	 * Plays on, taps through the messages (none may be the error text) and makes the player's picks
	 * when he is asked, until a message that matches is on screen (left there), he is asked
	 * something else or his next turn comes. When his game ends first, the test is begun again.
	 */
	static List<String> play(Game game, String until, String... picks) {
		List<String> read = new ArrayList<String>();
		MessageView message = Host.find(game.getWindow().getDecorView(), MessageView.class);
		while (true) {
			Host.settle();
			if (game.isFinishing()) throw new Play.Again("his game is over: " + read);
			if (message.getVisibility() == View.VISIBLE) {
				read.add(Host.shown(message));
				assertFalse(read.toString(), read.get(read.size() - 1).contains("Error"));
				if (until != null && read.get(read.size() - 1).matches(until)) return read;
				message.performClick();
			} else if (Main.canReset) return read;
			else {
				List<String> labels = Host.labels(game);
				labels.retainAll(Arrays.asList(picks));
				if (labels.isEmpty()) return read;
				Host.tap(game, labels.get(0));
			}
		}
	}

	/**
	 * The player marches on a castle with no lord: it shuts its gates, and his war council may lift
	 * the siege. Next he marches on a lord who besieges it: war, and the besieger's council.
	 */
	@Test
	public void marchOnACastleLaysSiegeOrFallsUponItsBesieger() throws InterruptedException {
		Game game = Play.newGame("ODA_NOBUNAGA", "1551.1");
		Man pc = Man.pc(), kitabatake = Man.get("KITABATAKE_HARUTOMO");
		Province nagashima = Province.get("ISE_NAGASHIMA");
		Host.tap(game, "Military");
		Host.tap(game, "March");
		Host.press(game, nagashima, 100);
		List<String> said = play(game, null, "Execute");
		assertTrue(said.toString(), said.contains("Report: Nagashima will not yield to Oda Nobunaga and shuts the castle gates. The siege begins."));
		assertEquals(pc, nagashima.getBesieger());
		assertEquals("War council: the campaign of Oda Nobunaga", game.getTitle().toString());
		assertEquals(Arrays.asList("Besiege", "Storm", "Lift the siege"), Host.labels(game));
		Host.tap(game, "Lift the siege");
		play(game, "Oda Nobunaga: We lift the siege of Nagashima and withdraw\\.");
		assertNull(nagashima.getBesieger());
		Play.toHisTurn(game);
		Play.need(nagashima.getRuler() == null && nagashima.getBesieger() == null, "Nagashima free of lord and siege"); // his own vassal may have marched there

		// Kitabatake lays siege to Nagashima, as his march and its defence would
		kitabatake.besiege(nagashima);
		Host.tap(game, "Military");
		Host.tap(game, "March");
		Host.press(game, nagashima, 100);
		said = play(game, "Report: .*(lifts the siege and withdraws|defeats .* at Nagashima|Oda Nobunaga has fallen in battle).*", "Execute");
		assertTrue(said.toString(), said.contains("Oda Nobunaga: We march to Nagashima and fall upon Kitabatake Harutomo. Sound the drums!"));
		assertTrue(pc.isAtDirectWarWith(kitabatake));
		// he withdraws, or holds his lines and gives battle: the siege stands only if he beats the
		// player, who may fall in it
		String end = said.get(said.size() - 1);
		if (pc.isAlive()) assertEquals(end.startsWith("Report: Kitabatake Harutomo defeats") ? kitabatake : null, nagashima.getBesieger());
		assertEquals("", Host.errors());
	}
}
