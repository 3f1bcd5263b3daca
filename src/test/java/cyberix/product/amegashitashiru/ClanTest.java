package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.clan.Legislate;
import cyberix.product.amegashitashiru.process.clan.Recruit;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClanTest {
	private Game game;

	/** Nobunaga still holds Iwakura, and his brother Suemori. */
	private static boolean owari() {
		return Province.get("OWARI_IWAKURA").getRuler() == Man.pc() && Province.get("OWARI_SUEMORI").getRuler() == Man.get("ODA_NOBUYUKI");
	}

	@After
	public void quit() throws InterruptedException {
		Host.quit(game);
	}

	/** A son is born, then a local clan of Kiyosu is recruited: the recruit joins the court under an id of his own. */
	@Test
	public void recruitJoinsTheCourtUnderHisOwnId() throws InterruptedException {
		game = Play.newGame("ODA_NOBUNAGA", "1551.1", ClanTest::owari);
		Man pc = Man.pc();
		Man son = new Man(pc, null);
		Play.tap(game, "Clan", "Recruit", "Shibata");
		List<String> read = Play.readTo(game, "Oda Nobunaga: ");
		Man recruit = pc.getCourtier(pc.getCourtSize() - 1);
		assertTrue(read.toString(), read.get(0).matches(recruit + ": I am " + recruit + ", son of Shibata \\w+\\. My lord will not regret taking me into service\\."));
		assertTrue(read.get(1), read.get(1).matches("Oda Nobunaga: The son of \\w+ is welcome here\\..*"));
		assertNotEquals(son.id, recruit.id);
		assertSame(recruit, Man.get(recruit.id));
		assertEquals("", Host.errors());
	}

	/**
	 * The marriage law in force, Nobunaga moves to repeal it: his courtier approves or opposes,
	 * Nobunaga retracts and has his turn again, then puts it again and passes it.
	 */
	@Test
	public void legislateRetractedGivesTheTurnBackThenPasses() throws InterruptedException {
		game = Play.newGame("ODA_NOBUNAGA", "1551.1", ClanTest::owari);
		Man pc = Man.pc();
		pc.addTrait(R.string.traitAgainstMarriage);
		Man courtier = new Man((Recruit.Clan)pc.getRecruitTargets(new ArrayList<Object>()).get(0), pc);
		Play.tap(game, "Clan", "Legislate", "Free marriage");
		List<String> read = Host.read(game);
		assertEquals("Oda Nobunaga: The marriage law breeds resentment among the vassals. I mean to repeal it.", read.get(0));
		assertTrue(read.get(1), List.of(courtier + ": The vassals will be grateful. Let them marry as they see fit.",
				courtier + ": Repeal it, and the vassals will make alliances of their own.").contains(read.get(1)));
		assertEquals("The vassals will be grateful. Let them marry as they see fit.", Text.get(Legislate.Law.lawForMarriage.approveText));
		Host.tap(game, "Retract");
		assertEquals(List.of("Oda Nobunaga: The marriage law stays in force for now."), Host.read(game));
		assertTrue(game.getTitle().toString().startsWith("1551, Summer"));
		Play.tap(game, "Clan", "Legislate", "Free marriage");
		Host.read(game);
		Host.tap(game, "Execute");
		assertEquals("Oda Nobunaga: It is decided. The vassals may marry as they wish.", Host.read(game).get(0));
		assertFalse(pc.hasTrait(R.string.traitAgainstMarriage));
		assertEquals("", Host.errors());
	}

	/** Nobunaga picks his brother, adds Iwakura to his fief on the map and presses the enfeoff button. */
	@Test
	public void enfeoffAVassalWithACastle() throws InterruptedException {
		game = Play.newGame("ODA_NOBUNAGA", "1551.1", ClanTest::owari);
		Man nobuyuki = Man.get("ODA_NOBUYUKI");
		Play.tap(game, "Clan", "Enfeoff", "Oda Nobuyuki");
		assertFalse(Play.enfeoff(game).isEnabled());
		Host.press(game, Province.get("OWARI_IWAKURA"), 100);
		assertTrue(Play.enfeoff(game).isEnabled());
		Host.touch(Play.enfeoff(game), 100);
		assertEquals(List.of("Report: Oda Nobunaga grants Iwakura in fief to Oda Nobuyuki."), Play.readTo(game, "Report: "));
		assertSame(nobuyuki, Province.get("OWARI_IWAKURA").getRuler());
		assertEquals("", Host.errors());
	}

	/** With the conquest declared, Nobunaga gives his brother's army a new vassal as staff. */
	@Test
	public void organizeArmyStaff() throws InterruptedException {
		game = Play.newGame("ODA_NOBUNAGA", "1551.1", ClanTest::owari);
		Man pc = Man.pc();
		pc.addTrait(R.string.traitDeclareConquest);
		Man vassal = new Man((Recruit.Clan)pc.getRecruitTargets(new ArrayList<Object>()).get(0), pc);
		pc.enfeoffAdditive(vassal, new ArrayList<Province>(List.of(Province.get("OWARI_IWAKURA"))));
		Man.updateInformation(null);
		Play.tap(game, "Clan", "Organize army", "Oda Nobuyuki");
		// other lords may have become his vassals in the first season and be offered too
		List<String> staff = Host.labels(game);
		assertTrue(staff.toString(), staff.contains(vassal.toString()) && staff.get(staff.size() - 1).equals("Confirm the staff"));
		Host.tap(game, vassal.toString());
		Host.tap(game, "Confirm the staff");
		assertEquals(List.of("Report: Oda Nobunaga reorganizes the staff of Oda Nobuyuki. " + vassal + " joins it."), Play.readTo(game, "Report: "));
		assertSame(Man.get("ODA_NOBUYUKI"), vassal.getCommander());
		assertEquals("", Host.errors());
	}
}
