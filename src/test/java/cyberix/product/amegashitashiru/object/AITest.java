package cyberix.product.amegashitashiru.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.Host;
import cyberix.product.amegashitashiru.Play;

/** How the lords weigh rulers and laws, in a new game as Oda Nobunaga. */
@RunWith(RobolectricTestRunner.class)
public class AITest {
	@Rule
	public final TestRule again = Play.AGAIN;

	private Game game;

	@After
	public void quit() throws InterruptedException {
		try {
			assertEquals("", Host.errors());
		} finally {
			Host.quit(game);
		}
	}

	/**
	 * Nobunaga weighs a son of his in his brother's place at Suemori, and his brother in the son's:
	 * both are Oda and his vassals, so only how each would rule the province counts, the same
	 * whichever of them sits there.
	 */
	@Test
	public void ruleScoresCandidateAndSittingRulerAlike() throws InterruptedException {
		game = Play.newGame("ODA_NOBUNAGA", "1551.1", () -> Province.get("OWARI_SUEMORI").getRuler() == Man.get("ODA_NOBUYUKI") && Man.get("ODA_NOBUYUKI").getLiege() == Man.pc());
		Man nobunaga = Man.pc(), nobuyuki = Man.get("ODA_NOBUYUKI"), son = new Man(nobunaga, null);
		son.liege = nobunaga;
		Province suemori = Province.get("OWARI_SUEMORI");
		float sonForNobuyuki = AI.rule(nobunaga, son, suemori);
		suemori.ruler = son;
		float nobuyukiForSon = AI.rule(nobunaga, nobuyuki, suemori);
		suemori.ruler = nobuyuki;
		assertEquals(sonForNobuyuki, nobuyukiForSon, 1e-5f);
	}

	/** A lord with no courtiers weighs the marriage and pacification laws: his empty court counts for nothing. */
	@Test
	public void lawsOfALordWithoutCourt() throws InterruptedException {
		game = Play.newGame("ODA_NOBUNAGA", "1551.1");
		Man lonely = null;
		for (Man m : Man.people)
			if (m.isAlive() && m.hasProvinces() && m.getCourtSize() == 0) lonely = m;
		Play.need(lonely != null, "a lord with no courtiers");
		assertFalse(Float.isNaN(AIclan.lawAgainstMarriage(Man.pc(), lonely)));
		assertFalse(Float.isNaN(AIclan.lawOnPacification(Man.pc(), lonely)));
	}
}
