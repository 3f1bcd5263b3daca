package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.process.clan.Recruit;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DemesneTest {
	@Rule
	public final TestRule again = Play.AGAIN;

	private Game game;

	/** No one of this type (1 under his command, 2 landless) at the lord's court to counsel him first: a lord driven from home may be. */
	private static boolean unadvised(int type) {
		return Man.pc().getAdvisors(new ArrayList<Man>(), type).size() == 1;
	}

	/** Nobunaga still holds Kiyosu and Iwakura, and neither is besieged. */
	private static boolean owari() {
		for (String castle : new String[] {"OWARI_KIYOSU", "OWARI_IWAKURA"})
			if (Province.get(castle).getRuler() != Man.pc() || Province.get(castle).getBesieger() != null) return false;
		return true;
	}

	@After
	public void quit() throws InterruptedException {
		Host.quit(game);
	}

	/** Nobunaga moves his seat from Kiyosu to Iwakura. */
	@Test
	public void relocateTheSeat() throws InterruptedException {
		game = Play.newGame("ODA_NOBUNAGA", "1551.1", () -> owari() && unadvised(1));
		Play.tap(game, "Demesne", "Relocate the seat", "Iwakura");
		assertEquals(List.of("Oda Nobunaga: Then it is decided. We move our seat to Iwakura.",
				"Report: Oda Nobunaga moves the seat of the Oda clan from Kiyosu to Iwakura."), Play.readTo(game, "Report: "));
		assertSame(Province.get("OWARI_IWAKURA"), Man.pc().getProvince(0));
		assertEquals("", Host.errors());
	}

	/**
	 * With the money for it, Nobunaga puts embankments at Kiyosu to his courtier and orders them;
	 * they stand or wash away as the next season begins.
	 */
	@Test
	public void embankmentsAreCounselledBuiltAndResolved() throws InterruptedException {
		game = Play.newGame("ODA_NOBUNAGA", "1551.1", () -> owari() && unadvised(2));
		Man pc = Man.pc();
		pc.changeResource(10000);
		Man courtier = new Man((Recruit.Clan)pc.getRecruitTargets(new ArrayList<Object>()).get(0), pc);
		Play.tap(game, "Demesne");
		assertEquals(List.of("Relocate the seat", "Build embankments", "Build a port", "Drain the marsh", "Build a keep", "Extend the castle"), Host.labels(game));
		Host.tap(game, "Build embankments");
		Host.tap(game, "Kiyosu");
		List<String> read = Host.read(game);
		// a vassal may have urged it in the lords' first season
		assertTrue(read.get(0), read.get(0).matches("Oda Nobunaga: The river at Kiyosu floods too often\\. I mean to raise embankments along it\\. (\\w+ \\w+ has urged it\\. )?What say you\\?"));
		assertTrue(read.get(1), read.get(1).equals(courtier + ": Embankments would spare the fields of Kiyosu from the floods. My lord should build them.")
				|| read.get(1).equals(courtier + ": Embankments cost a fortune, and the river may flood all the same."));
		Host.tap(game, "Execute");
		read = Host.read(game);
		assertEquals("Oda Nobunaga: So be it. Raise embankments along the river at Kiyosu.", read.get(0));
		Province kiyosu = Province.get("OWARI_KIYOSU");
		assertEquals(kiyosu.hasTrait(R.string.traitBank) ? "Report: Embankments now guard the fields of Kiyosu against the floods."
				: "Report: The embankments at Kiyosu were badly built and have washed away. The money is lost.", read.get(1));
		assertNull(kiyosu.getConstruction());
		assertEquals("", Host.errors());
	}

	/** Akechi Mitsuhide opens a mine in the silver hills of Akechi. */
	@Test
	public void mineIsOpenedAtAkechi() throws InterruptedException {
		game = Play.newGame("AKECHI_MITSUHIDE", "1555.1", () -> unadvised(2));
		Man.pc().changeResource(2000);
		Play.tap(game, "Demesne", "Open a mine", "Akechi");
		assertEquals("Akechi Mitsuhide: So be it. Open a mine at Akechi.", Host.read(game).get(0));
		assertEquals("", Host.errors());
	}

	/** Works on Kiyosu go on while paid for; in a season with an empty treasury they are abandoned. */
	@Test
	public void extensionStopsForLackOfFunds() throws InterruptedException {
		game = Play.newGame("ODA_NOBUNAGA", "1551.1", () -> owari() && unadvised(2));
		Play.tap(game, "Demesne", "Extend the castle", "Kiyosu");
		assertEquals("Oda Nobunaga: So be it. Extend the castle at Kiyosu.", Host.read(game).get(0));
		Play.toHisTurn(game);
		Province kiyosu = Province.get("OWARI_KIYOSU");
		assertSame(Man.pc(), kiyosu.getRuler());
		assertTrue(kiyosu.getConstruction() != null);
		Man.pc().changeResource(-Man.pc().getResource());
		Host.tap(game, "Rest");
		assertTrue(Play.toHisTurn(game).contains("Report: Oda Nobunaga can no longer pay for the works. The extension of Kiyosu is abandoned."));
		assertNull(kiyosu.getConstruction());
		assertEquals("", Host.errors());
	}
}
