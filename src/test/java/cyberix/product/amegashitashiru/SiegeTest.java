package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.process.military.Inundate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SiegeTest {
	@Rule
	public final TestRule again = Play.AGAIN;

	/** Besieging a castle, the player retreats to his seat, floods a river castle, and storms another. */
	@Test
	public void retreatInundateAndStormTheCastleHeBesieges() throws InterruptedException {
		Game game = Play.newGame("ODA_NOBUNAGA", "1551.1");
		Man pc = Man.pc(), imagawa = Man.get("IMAGAWA_YOSHIMOTO");
		Province nagashima = Province.get("ISE_NAGASHIMA"), okazaki = Province.get("MIKAWA_OKAZAKI");
		// he lays siege to Nagashima, as his march and its defence would
		pc.besiege(nagashima);
		Host.tap(game, "Military");
		assertTrue(Host.labels(game).containsAll(Arrays.asList("March", "Storm the castle", "Retreat")));
		assertFalse(Host.labels(game).contains("Inundate"));
		Host.tap(game, "Retreat");
		List<String> said = MarchTest.play(game, "Oda Nobunaga: Break camp! We withdraw to Kiyosu\\.", "Execute");
		assertNull(nagashima.getBesieger());
		assertEquals(Province.get("OWARI_KIYOSU"), pc.getLocation());
		Play.toHisTurn(game);

		// again, with the money for a dam
		pc.besiege(nagashima);
		pc.changeResource(Inundate.COST);
		int resource = pc.getResource();
		Host.tap(game, "Military");
		Host.tap(game, "Inundate");
		said = MarchTest.play(game, "Oda Nobunaga: Build the dam! Let the river swallow Nagashima\\.", "Execute");
		assertTrue(nagashima.hasTrait(R.string.traitInundation));
		assertEquals(resource - Inundate.COST, pc.getResource());
		said = MarchTest.play(game, "Report: Nagashima has fallen\\. Oda Nobunaga takes the castle\\.");
		assertEquals(pc, nagashima.getRuler());
		Play.toHisTurn(game);

		// at war with Imagawa, he lays siege to Okazaki and storms it
		if (!pc.isAtDirectWarWith(imagawa)) pc.declareWarAgainst(imagawa);
		pc.besiege(okazaki);
		Host.menu(game); // the menu of his turn may have had no military option
		Host.tap(game, "Military");
		Host.tap(game, "Storm the castle");
		said = MarchTest.play(game, "Report: (Okazaki has fallen|.* defeats .* at Okazaki|The garrison of Okazaki beats off|Oda Nobunaga has fallen in battle).*", "Execute");
		assertTrue(said.toString(), said.contains("Oda Nobunaga: Storm Okazaki! Up the walls and take the keep!"));
		// the castle falls, or the storm is beaten off and the siege lifted; he may fall in it
		if (pc.isAlive()) {
			assertEquals(said.get(said.size() - 1).startsWith("Report: Okazaki has fallen"), okazaki.getRuler() == pc);
			assertNull(okazaki.getBesieger());
		}
		assertEquals("", Host.errors());
	}

	/** Okazaki, a garrisoned river castle, holds out the season of his siege; on his next turn the player floods it. */
	@Test
	public void theRiverCastleHoldsOutASeasonAndIsFlooded() throws InterruptedException {
		Game game = null;
		Man pc, imagawa;
		Province okazaki;
		do { // begun again when the siege was lifted within the season while the castle stood
			if (game != null) Host.quit(game);
			game = Play.newGame("ODA_NOBUNAGA", "1551.1", () -> Province.get("MIKAWA_OKAZAKI").getBesieger() == null
					&& Province.get("MIKAWA_OKAZAKI").getRuler() == Man.get("IMAGAWA_YOSHIMOTO"));
			pc = Man.pc();
			imagawa = Man.get("IMAGAWA_YOSHIMOTO");
			okazaki = Province.get("MIKAWA_OKAZAKI");
			// at war with Imagawa, he lays siege to Okazaki, as his march and its defence would
			if (!pc.isAtDirectWarWith(imagawa)) pc.declareWarAgainst(imagawa);
			pc.besiege(okazaki);
			Play.tap(game, "Rest");
			Play.toHisTurn(game);
		} while (okazaki.getBesieger() == null && okazaki.getRuler() == imagawa);
		assertEquals(pc, okazaki.getBesieger());
		assertEquals(imagawa, okazaki.getRuler());

		// with the money for a dam
		pc.changeResource(Inundate.COST);
		int resource = pc.getResource();
		Play.tap(game, "Military", "Inundate");
		MarchTest.play(game, "Oda Nobunaga: Build the dam! Let the river swallow Okazaki\\.", "Execute");
		assertTrue(okazaki.hasTrait(R.string.traitInundation));
		assertEquals(resource - Inundate.COST, pc.getResource());
		assertEquals("", Host.errors());
		Host.quit(game);
	}
}
