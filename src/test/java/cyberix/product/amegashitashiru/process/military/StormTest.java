package cyberix.product.amegashitashiru.process.military;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.Host;
import cyberix.product.amegashitashiru.Play;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;

import java.util.ArrayList;
import java.util.Arrays;

/** Storming a castle, on the player's first turn as Oda Nobunaga. */
@RunWith(RobolectricTestRunner.class)
public class StormTest {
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

	/** After a battle whose defender had his staff, a storm of Nagashima, which no lord holds, has no defender's staff. */
	@Test
	public void aCastleWithNoLordHasNoStaffLeftFromAnEarlierBattle() throws InterruptedException {
		game = Play.newGame("ODA_NOBUNAGA", "1551.1");
		Man pc = Man.pc();
		Province nagashima = Province.get("ISE_NAGASHIMA");
		pc.mobilize();
		Play.need(!pc.getStaffs(new ArrayList<Man>()).isEmpty() && nagashima.getRuler() == null, "a staff under him, Nagashima with no lord");
		Battle.set(Battle.INTERCEPTION, Man.get("IMAGAWA_YOSHIMOTO"), pc);
		assertFalse(Battle.dStaffs.isEmpty());
		assertSame(nagashima, nagashima.getDefender());
		Battle.set(Battle.STORM, pc, nagashima);
		assertEquals(new ArrayList<Man>(), Battle.dStaffs);
	}

	/** The player besieging a flooded Nagashima concludes his war council: he may not storm it. */
	@Test
	public void noStormIsOfferedWhileTheCastleIsFlooded() throws InterruptedException {
		game = Play.newGame("ODA_NOBUNAGA", "1551.1");
		Man pc = Man.pc();
		Province nagashima = Province.get("ISE_NAGASHIMA");
		Play.need(pc.getStaffs(new ArrayList<Man>()).isEmpty() && nagashima.getBesieger() == null, "no staff under him, Nagashima free of siege");
		pc.besiege(nagashima);
		nagashima.addTrait(R.string.traitInundation);
		Interception.interception.attacker = pc;
		Siege.siege.process();
		Host.idle();
		assertEquals(Arrays.asList("Besiege", "Lift the siege"), Host.labels(game));
	}
}
