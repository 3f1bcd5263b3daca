package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cyberix.product.amegashitashiru.object.Man;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SuccessionTest {
	private Game game;
	private Man pc, dosan, yoshitatsu;

	@After
	public void quit() throws InterruptedException {
		Host.quit(game);
	}

	/**
	 * Nobunaga serves his father-in-law Saito Dosan, whose son Yoshitatsu is at court: a new game
	 * in which Dosan still reigns at Nobunaga's first turn (the lords' first season may end him)
	 * and Yoshitatsu is free to counsel him (not sent on a mission, not his regent).
	 */
	private void serveDosan() throws InterruptedException {
		game = Play.newGame("ODA_NOBUNAGA", "1551.1", () -> Man.get("SAITO_DOSAN").isAlive()
				&& Man.get("SAITO_DOSAN").getAdvisors(new ArrayList<Man>(), 0).contains(Man.get("SAITO_YOSHITATSU")));
		pc = Man.pc();
		dosan = Man.get("SAITO_DOSAN");
		yoshitatsu = Man.get("SAITO_YOSHITATSU");
		pc.doVassalageTo(dosan);
	}

	/** As Dosan's regent Nobunaga puts the heir to Dosan's court, which votes; his own vote, last, decides. */
	@Test
	public void appointSuccessorByCourtVote() throws InterruptedException {
		serveDosan();
		dosan.nominateGuardian(dosan, pc);
		Play.tap(game, "Clan", "Appoint successor");
		List<String> read = Host.read(game);
		assertTrue(read.toString(), read.get(0).startsWith("Oda Nobunaga: The question of the heir must be settled."));
		assertEquals(List.of("Saito Yoshitatsu", "Oda Nobunaga", "Abstain"), Host.labels(game));
		Host.tap(game, "Oda Nobunaga");
		read.addAll(Host.read(game));
		assertTrue(read.toString(), read.contains("Oda Nobunaga: Then it is settled. I shall be heir to this house."));
		assertSame(pc, dosan.getSuccessor());
		assertFalse(read.toString().contains("Error"));
		assertEquals("", Host.errors());
	}

	/**
	 * Dosan dies with no heir named and Nobunaga calls the election, in which the dead lord has no
	 * voice. Yoshitatsu, the more renowned, claims the house first; Nobunaga votes last, for
	 * himself, and the house splits into a war.
	 */
	@Test
	public void electSuccessorSplitsIntoASuccessionWar() throws InterruptedException {
		serveDosan();
		for (int i = dosan.getCourtSize() - 1; i >= 0; i--)
			if (dosan.getCourtier(i).getClass() == Man.class && dosan.getCourtier(i) != yoshitatsu && dosan.getCourtier(i) != pc)
				dosan.getCourtier(i).doVassalageTo(Man.get("IMAGAWA_YOSHIMOTO"));
		pc.changePrestige(-1000);
		yoshitatsu.changePrestige(1);
		Man.updateInformation(null);
		dosan.die();
		Play.tap(game, "Clan", "Elect successor");
		List<String> read = Host.read(game);
		assertEquals(List.of("Oda Nobunaga: Our lord Saito Dosan is gone. We must choose who will lead the house now.", "Saito Yoshitatsu: I should lead the house."), read);
		assertEquals(List.of("Saito Yoshitatsu", "Oda Nobunaga", "Abstain"), Host.labels(game));
		Host.tap(game, "Oda Nobunaga");
		read = Play.readTo(game, "Oda Nobunaga: We will never bow");
		assertEquals(List.of("Report: The succession to Saito Dosan is disputed. Oda Nobunaga will not accept Saito Yoshitatsu, and the house is at war with itself.",
				"Saito Yoshitatsu: It is decided. I will lead the house.",
				"Oda Nobunaga: We will never bow to Saito Yoshitatsu. I will claim the house by force of arms."), read);
		assertTrue(pc.isAtWarWith(yoshitatsu));
		assertSame(yoshitatsu, cyberix.product.amegashitashiru.object.Province.get("MINO_INABAYAMA").getRuler());
		assertFalse(Host.read(game).toString().contains("Saito Dosan: "));
		assertEquals("", Host.errors());
	}
}
