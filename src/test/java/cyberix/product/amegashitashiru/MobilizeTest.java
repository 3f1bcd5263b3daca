package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MobilizeTest {
	@Rule
	public final TestRule again = Play.AGAIN;

	/** The player calls his vassal to arms; the vassal answers or refuses, and the army marches to war on a neighbour. */
	@Test
	public void mobilizeCallsTheVassalToArmsThenTheArmyMarchesToWar() throws InterruptedException {
		// Nobuyuki still holds Suemori under his command, and Kitabatake, at Tage, still borders him
		// (the lords' first season may have changed either)
		Game game = Play.newGame("ODA_NOBUNAGA", "1551.1", () -> Province.get("OWARI_SUEMORI").getRuler() == Man.get("ODA_NOBUYUKI") && Man.get("ODA_NOBUYUKI").getCommander() == Man.pc()
				&& Man.pc().getMobilizeTargets(new ArrayList<Object>()).contains(Man.get("KITABATAKE_HARUTOMO")) && Province.get("ISE_TAGE").getRuler() == Man.get("KITABATAKE_HARUTOMO"));
		Man pc = Man.pc(), nobuyuki = Man.get("ODA_NOBUYUKI"), kitabatake = Man.get("KITABATAKE_HARUTOMO");
		Host.tap(game, "Military");
		Host.tap(game, "Mobilize");
		Host.tap(game, "Kitabatake Harutomo");
		List<String> said = MarchTest.play(game, "Report: Oda Nobuyuki (answers|refuses) .*");
		assertTrue(said.toString(), said.contains("Oda Nobunaga: Send out the summons! Every vassal is to muster against Kitabatake Harutomo."));
		assertTrue(pc.isMobilizing());
		boolean joined = said.get(said.size() - 1).startsWith("Report: Oda Nobuyuki answers");
		assertEquals(joined, nobuyuki.isMobilized());
		assertEquals(!joined, nobuyuki.isAtDirectWarWith(pc));
		Play.toHisTurn(game);
		Play.need(Province.get("ISE_TAGE").getRuler() == kitabatake, "Kitabatake at Tage"); // the season may have taken it from him

		Host.tap(game, "Military");
		Host.tap(game, "March");
		Host.press(game, Province.get("ISE_TAGE"), 100);
		said = MarchTest.play(game, "Report: Oda Nobunaga marches on Tage, the castle of Kitabatake Harutomo\\.", "Execute");
		assertTrue(pc.isAtDirectWarWith(kitabatake));
		// his council: to meet the army in the field, shut the gates, abandon the castle or yield
		said = MarchTest.play(game, "Report: (Kitabatake Harutomo|Tage) (rides out|will not yield|abandons|surrenders) .*");
		assertEquals("", Host.errors());
	}
}
