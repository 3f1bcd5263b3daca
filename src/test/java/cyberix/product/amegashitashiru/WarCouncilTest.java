package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cyberix.product.amegashitashiru.gui.MessageView;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.process.Main;
import cyberix.product.amegashitashiru.process.Process;
import cyberix.product.amegashitashiru.process.military.March;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WarCouncilTest {
	@Rule
	public final TestRule again = Play.AGAIN;

	/**
	 * On the lord's turn, Main pushes his march with its objects; the game runs on from there, once
	 * the message on screen, if any, is read.
	 */
	static void march(Game game, Man lord, Province target) {
		assertTrue(Province.Path.getMarchTargets(lord, lord.getLocation(), new ArrayList<Object>()).contains(target));
		Main.main.agent = lord;
		March.march.setObjects(lord, target, null);
		March.march.push();
		View message = Host.find(game.getWindow().getDecorView(), MessageView.class);
		if (message.getVisibility() == View.VISIBLE) message.performClick();
		else Process.start();
	}

	/** Lords march on the player: he holds his war councils with his staff, and in battle he may send a force round the flank. */
	@Test
	public void theLordHoldsHisWarCouncilsAndDetachesAForce() throws InterruptedException {
		Game game = Play.newGame("ODA_NOBUNAGA", "1551.1");
		Man pc = Man.pc(), akechi = Man.get("AKECHI_MITSUHIDE"), kitabatake = Man.get("KITABATAKE_HARUTOMO");
		Province inabayama = Province.get("MINO_INABAYAMA"), kiyosu = Province.get("OWARI_KIYOSU");
		// with his army called up he besieges Inabayama, as his Mobilize and March would; once Dosan
		// and Akechi have stood their armies down, Akechi comes from his castle to relieve it
		pc.mobilize();
		Play.need(pc.getStaffs(new ArrayList<Man>()).equals(List.of(Man.get("ODA_NOBUYUKI"))), "Nobuyuki alone in his staff"); // the lords' first season may have changed it
		Man.get("SAITO_DOSAN").retreat();
		akechi.retreat();
		if (!pc.isAtDirectWarWith(inabayama.getRuler())) pc.declareWarAgainst(inabayama.getRuler());
		pc.besiege(inabayama);
		march(game, akechi, inabayama);
		List<String> said = MarchTest.play(game, null);
		assertEquals("War council: the campaign of Akechi Mitsuhide", game.getTitle().toString());
		assertTrue(said.toString(), said.get(said.size() - 1).matches("Oda Nobuyuki: .*(hold our lines|lift the siege)\\..*"));
		assertEquals(Arrays.asList("Hold", "Withdraw"), Host.labels(game));
		Host.tap(game, "Withdraw");
		MarchTest.play(game, "Oda Nobunaga: .* lift the siege and withdraw before Akechi Mitsuhide arrives\\.");
		assertNull(inabayama.getBesieger());

		// Kitabatake marches from his castle on Kiyosu, where the player, his army called up again
		// and taught to send a force round the flank, holds his council
		pc.mobilize();
		pc.addTrait(R.string.traitDetachedForce);
		kitabatake.retreat();
		march(game, kitabatake, kiyosu);
		said = MarchTest.play(game, null);
		assertEquals("War council: the campaign of Kitabatake Harutomo", game.getTitle().toString());
		assertTrue(said.toString(), said.get(said.size() - 1).startsWith("Oda Nobuyuki: "));
		assertEquals(Arrays.asList("Sally out", "Defend the castle", "Fall back", "Surrender"), Host.labels(game));
		// the rolls before the detachment are set: no surprise attack (0.009), and the defender's side may detach (true)
		Game.random.setSeed(53078332865L);
		Host.tap(game, "Sally out");
		said = MarchTest.play(game, null);
		assertEquals("Oda Nobunaga: If I send a detachment around their flank, it could strike them from behind. Whom shall I send?", said.get(said.size() - 1));
		assertEquals(Arrays.asList("Oda Nobuyuki", "Send no one"), Host.labels(game));
		Host.tap(game, "Oda Nobuyuki");
		said = MarchTest.play(game, "Report: .* at Kiyosu\\.");
		assertTrue(said.toString(), said.toString().matches(".*Oda Nobuyuki: (We are behind them!|Our main army is broken).*"));
		// beaten, Kitabatake falls back; winning, he lays siege to the castle
		assertEquals(said.get(said.size() - 1).startsWith("Report: Oda Nobunaga defeats") ? null : kitabatake, kiyosu.getBesieger());
		assertEquals("", Host.errors());
	}
}
