package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cyberix.product.amegashitashiru.object.Act;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.object.Trait;
import cyberix.product.amegashitashiru.process.diplomacy.AcceptVassalage;
import cyberix.product.amegashitashiru.process.intrigue.ForceSuccession;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntrigueTest {
	@Rule
	public final TestRule again = Play.AGAIN;

	private Game game;

	@After
	public void quit() throws InterruptedException {
		Host.quit(game);
	}

	/**
	 * Saito Dosan lets Oda's demand for his submission stand; his vassal Akechi plots to make him
	 * bow and sounds out Yoshitatsu, who joins the plot or reveals it, and then Akechi rises.
	 */
	@Test
	public void makePlotAConspiratorJoinsOrRevealsIt() throws InterruptedException {
		game = Play.newGame("AKECHI_MITSUHIDE", "1555.1");
		Man pc = Man.pc(), dosan = Man.get("SAITO_DOSAN"), yoshitatsu = Man.get("SAITO_YOSHITATSU");
		Man.get("ODA_NOBUNAGA").demandVassalageTo(dosan);
		((Act.Issue)Host.issue(dosan, AcceptVassalage.acceptVassalage, Man.get("ODA_NOBUNAGA"))).setProcessed();
		Play.tap(game, "Intrigue", "Make plot", "Accept vassalage", "Saito Yoshitatsu");
		Act plot = (Act)pc.getExecutePlotTargets(new ArrayList<Object>()).get(0);
		List<String> read = Play.readTo(game, "Saito Yoshitatsu: I ");
		assertEquals(List.of("Saito Yoshitatsu: My lord wished to see me in private?",
				"Akechi Mitsuhide: A mighty lord demands our submission. Defying him will destroy us, so our lord must bow, willing or not. Will you stand with me?",
				"Saito Yoshitatsu: This is a dangerous matter. Give me time to think it over."), read.subList(0, 3));
		if (read.get(3).equals("Saito Yoshitatsu: I am with you. When the hour comes, my men will be ready."))
			assertTrue(yoshitatsu.contains(plot));
		else {
			assertEquals("Saito Yoshitatsu: I will have no part in treason. Saito Dosan will hear of this.", read.get(3));
			assertTrue(pc.getExecutePlotTargets(new ArrayList<Object>()).isEmpty() && pc.isAtWarWith(dosan));
		}
		assertEquals("", Host.errors());
	}

	/**
	 * Akechi has won Yoshitatsu for a plot to make Dosan step down for him: the son, Dosan's
	 * guardian and a schemer, is the last of the council and yields; Akechi becomes his guardian.
	 */
	@Test
	public void executePlotForcesTheSuccession() throws InterruptedException {
		game = Play.newGame("AKECHI_MITSUHIDE", "1555.1");
		Man pc = Man.pc(), dosan = Man.get("SAITO_DOSAN"), yoshitatsu = Man.get("SAITO_YOSHITATSU");
		yoshitatsu.add(pc.makePlot(new Act(ForceSuccession.forceSuccession, dosan, yoshitatsu, null, pc)));
		yoshitatsu.addTrait(Trait.AMBITIOUS);
		yoshitatsu.addTrait(Trait.SCHEMER);
		dosan.nominateGuardian(dosan, yoshitatsu);
		Play.tap(game, "Intrigue", "Execute plot", "Force the succession");
		List<String> read = Play.readTo(game, "Akechi Mitsuhide: It is done.");
		assertEquals("Akechi Mitsuhide: My lord must step down in favour of Saito Yoshitatsu. Your retainers have lost faith in your rule.", read.get(0));
		assertEquals("Akechi Mitsuhide: It is done. Saito Dosan has stepped down. You will lead the house now, and I will guide you as guardian.", read.get(read.size() - 1));
		assertSame(yoshitatsu, Province.get("MINO_INABAYAMA").getRuler());
		assertSame(yoshitatsu, pc.getTitular());
		assertEquals("", Host.errors());
	}

	/** The same plot put to Dosan himself, last of his council: he resists, and the plotters rise with Yoshitatsu. */
	@Test
	public void executePlotResistedMeansWar() throws InterruptedException {
		game = Play.newGame("AKECHI_MITSUHIDE", "1555.1");
		Man pc = Man.pc(), dosan = Man.get("SAITO_DOSAN"), yoshitatsu = Man.get("SAITO_YOSHITATSU");
		yoshitatsu.add(pc.makePlot(new Act(ForceSuccession.forceSuccession, dosan, yoshitatsu, null, pc)));
		Play.tap(game, "Intrigue", "Execute plot", "Force the succession");
		List<String> read = Play.readTo(game, "Report: A plot");
		assertEquals("Akechi Mitsuhide: My lord must step down in favour of Saito Yoshitatsu. Your retainers have lost faith in your rule.", read.get(0));
		assertEquals("Report: A plot led by Akechi Mitsuhide against Saito Dosan has failed. The conspirators have taken up arms against their lord.", read.get(read.size() - 1));
		assertTrue(pc.isAtWarWith(dosan) && yoshitatsu.isAtWarWith(dosan));
		assertSame(yoshitatsu, pc.getLiege());
		assertTrue(pc.getExecutePlotTargets(new ArrayList<Object>()).isEmpty());
		assertFalse(read.toString().contains("Error"));
		assertEquals("", Host.errors());
	}

	/**
	 * Nobunaga's brother Nobuyuki, an ambitious schemer whom Ichi backs, puts his own plot to
	 * Nobunaga's council in his season, once to make Nobunaga step down for him and once to make
	 * him bow to Imagawa's demand; Nobunaga, his own guardian, has the last word and resists.
	 * Nobuyuki rises (or, if the season left him landless, takes his own life), the lords' season
	 * goes on to Nobunaga's next turn, and the chronicle tells of the coup that failed. A game is
	 * begun again when Nobuyuki chose to do something else in his season, or the season ended
	 * Nobunaga's game.
	 */
	@Test
	public void anotherLordsPlotResistedMeansWar() throws Exception {
		for (int kind = 0, tries = 0; kind < 2; kind++) {
			Man pc, nobuyuki;
			List<String> labels;
			do {
				assertTrue(tries++ < 20);
				if (game != null) Host.quit(game);
				game = Play.newGame("ODA_NOBUNAGA", "1551.1", () -> Man.get("ODA_NOBUYUKI").getLiege() == Man.pc());
				pc = Man.pc();
				nobuyuki = Man.get("ODA_NOBUYUKI");
				Act plotted = new Act(ForceSuccession.forceSuccession, pc, nobuyuki, null, nobuyuki);
				if (kind == 1) {
					Man.get("IMAGAWA_YOSHIMOTO").demandVassalageTo(pc);
					plotted = Host.issue(pc, AcceptVassalage.acceptVassalage, Man.get("IMAGAWA_YOSHIMOTO"));
					((Act.Issue)plotted).setProcessed();
				}
				Man.get("ODA_ICHI").add(nobuyuki.makePlot(plotted));
				for (Integer trait : new Integer[] {Trait.AMBITIOUS, Trait.SCHEMER, Trait.IKKI, Trait.CLEAR_SIGHTED}) nobuyuki.addTrait(trait);
				Play.tap(game, "Rest");
				for (Host.read(game); !(labels = Host.labels(game)).contains("Resist") && !labels.contains("Rest") && !game.isFinishing(); Host.read(game))
					Host.tap(game, labels.get(labels.size() - 1));
			} while (!labels.contains("Resist"));
			Host.tap(game, "Resist");
			assertTrue(nobuyuki.isAtWarWith(pc) || !nobuyuki.isAlive() && nobuyuki.getProvincesSize() == 0);
			Play.toHisTurn(game);
			String chronicle = new String(java.nio.file.Files.readAllBytes(new java.io.File(game.getFilesDir(), "save/auto/history.txt").toPath()));
			assertTrue(chronicle, chronicle.contains("CoupFailure;ODA_NOBUYUKI;ODA_NOBUNAGA;"));
			assertEquals("", Host.errors());
		}
	}

	/** Nobunaga's assassin reaches his brother; the report names no one who urged it. */
	@Test
	public void assassinateOnHisOwnAccount() throws ReflectiveOperationException, InterruptedException {
		game = Play.newGame("ODA_NOBUNAGA", "1551.1");
		Play.tap(game, "Intrigue", "Assassinate");
		Game.random.setSeed(5152);
		Host.tap(game, "Oda Nobuyuki");
		List<String> read = Play.readTo(game, "Report: ");
		assertTrue(read.get(0), read.get(0).startsWith("Report: The assassin sent by Oda Nobunaga has reached Oda Nobuyuki. "));
		java.lang.reflect.Field map = Text.class.getDeclaredField("map");
		map.setAccessible(true);
		assertNull(((java.util.Map<?, ?>)map.get(null)).get("PROPOSER"));
		assertEquals("", Host.errors());
	}
}
