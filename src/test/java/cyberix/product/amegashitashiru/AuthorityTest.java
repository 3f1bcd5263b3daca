package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Trait;
import cyberix.product.amegashitashiru.process.Main;
import cyberix.product.amegashitashiru.process.Process;
import cyberix.product.amegashitashiru.process.authority.AcceptOffice;
import cyberix.product.amegashitashiru.process.authority.AppointOfficer;
import cyberix.product.amegashitashiru.process.diplomacy.DeclareWar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The Emperor and the Shogun of the world at work with the player: offices, governors, and the war he urges. */
@RunWith(RobolectricTestRunner.class)
public class AuthorityTest {
	@Rule
	public final TestRule again = Play.AGAIN;

	private Game game;

	@After
	public void quit() throws InterruptedException {
		Host.quit(game);
	}

	static Man emperor() {
		return Trait.holder(Trait.EMPEROR);
	}

	static Man shogun() {
		return Trait.holder(Trait.SHOGUN);
	}

	/**
	 * The Emperor, his neighbour, offers the player the Shogunate: he accepts it through his
	 * pending issues, the Shogun of the world loses the post, and as Shogun he names a Shugo.
	 */
	@Test
	public void theEmperorMakesThePlayerShogunWhoNamesAGovernor() throws InterruptedException {
		game = Play.newGame("ODA_NOBUNAGA", "1551.1", () -> emperor().getAppointOfficerTargets2(new ArrayList<Object>(), Trait.SHOGUN).contains(Man.pc()));
		Man pc = Man.pc(), emperor = emperor(), shogun = shogun();
		assertTrue(emperor.getAppointOfficerTargets1(new ArrayList<Object>()).contains(Trait.SHOGUN));
		// named before the worker runs: names are formatted through one shared map
		String offer = "Report: " + emperor + " offers " + pc + " the post of Shogun.";
		// on his turn the Emperor makes the offer, as Main pushes it for him
		Main.main.agent = emperor;
		AppointOfficer.appointOfficer.setObjects(emperor, Trait.SHOGUN, pc);
		AppointOfficer.appointOfficer.push();
		Process.start();
		Play.readTo(game, offer);
		Play.toHisTurn(game);
		assertNotNull(Host.issue(pc, AcceptOffice.acceptOffice, Trait.SHOGUN));
		Play.tap(game, "Pending issues");
		Host.pick(game, Host.issue(pc, AcceptOffice.acceptOffice, Trait.SHOGUN));
		List<String> said = MarchTest.play(game, "Report: " + pc + " becomes Shogun by the appointment of " + emperor + "\\..*", "Execute");
		assertTrue(said.toString(), said.contains("Oda Nobunaga: We accept the post of Shogun with gratitude."));
		assertTrue(said.get(said.size() - 1).endsWith(shogun + " loses the post."));
		assertEquals(pc, shogun());
		assertFalse(shogun.hasTrait(Trait.SHOGUN));

		// as Shogun, on his next turn he names a Shugo of Owari
		Play.toHisTurn(game);
		Play.tap(game, "Diplomacy", "Appoint governor");
		Host.pick(game, Province.Government.governments[0]);
		Man appointee = (Man)Host.options(game).get(0).getTag();
		Host.pick(game, appointee);
		said = MarchTest.play(game, "Report: Oda Nobunaga names " + appointee + " Shugo of Owari.*", "Execute");
		assertEquals(appointee, Province.getShugo(0));
		assertEquals("", Host.errors());
	}

	/** The player urges the Emperor, his neighbour, to make war on the Shogun, the Emperor's other neighbour. */
	@Test
	public void thePlayerUrgesTheEmperorToWarOnTheShogun() throws InterruptedException {
		game = Play.newGame("ODA_NOBUNAGA", "1551.1", () -> Man.pc().getUrgeWarTargets(new ArrayList<Object>()).contains(emperor())
				&& emperor().getDeclareWarTargets(new ArrayList<Object>(), Man.pc()).contains(shogun()));
		Man pc = Man.pc(), emperor = emperor(), shogun = shogun();
		Play.tap(game, "Diplomacy", "Urge war", emperor.toString(), shogun.toString());
		List<String> said = MarchTest.play(game, ".*: So be it\\. Our envoys will go to " + emperor + " and urge war on " + shogun + "\\.", "Execute");
		assertFalse(said.toString(), said.toString().contains("Error"));
		assertEquals(pc, Host.issue(emperor, DeclareWar.declareWar, shogun).object2);
		assertEquals("", Host.errors());
	}
}
