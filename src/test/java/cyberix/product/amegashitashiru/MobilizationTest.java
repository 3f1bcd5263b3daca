package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;

import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.process.Main;
import cyberix.product.amegashitashiru.process.Process;
import cyberix.product.amegashitashiru.process.military.Mobilize;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MobilizationTest {
	@Rule
	public final TestRule again = Play.AGAIN;

	/** A landless retainer of a lord called to arms is asked for his advice: to approve or oppose answering the call. */
	@Test
	public void aRetainerApprovesOrOpposesHisLordsAnswerToTheCall() throws InterruptedException {
		Game game = Play.newGame("AKECHI_MITSUHIDE", "1555.1");
		Man dosan = Man.get("SAITO_DOSAN"), oda = Man.get("ODA_NOBUNAGA");
		// Oda takes Akechi, whose lord finds shelter at Dosan's court; Dosan, left with no landed vassal, submits to Oda
		oda.occupy(Province.get("MINO_AKECHI"));
		dosan.doVassalageTo(oda);
		// on Oda's turn, Main pushes his call to arms against Kitabatake
		Main.main.agent = oda;
		Mobilize.mobilize.setObjects(oda, Man.get("KITABATAKE_HARUTOMO"), null);
		Mobilize.mobilize.push();
		Process.start();
		MarchTest.play(game, null);
		assertEquals(Arrays.asList("Approve", "Oppose"), Host.labels(game));
		Host.tap(game, "Approve");
		Play.toHisTurn(game);
		assertEquals("", Host.errors());
	}
}
