package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import cyberix.product.amegashitashiru.object.Act;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.process.Process;
import cyberix.product.amegashitashiru.process.diplomacy.AcceptVassalage;
import cyberix.product.amegashitashiru.process.diplomacy.ProcessIssue;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
	@Rule
	public final TestRule again = Play.AGAIN;

	/** Taps the row of the latest dialog's list whose file has this name. */
	static void pick(String name) {
		ListView list = Host.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getCount(); i++)
			if (((File)list.getItemAtPosition(i)).getName().equals(name)) list.performItemClick(list.getChildAt(i), i, 0);
		Host.idle();
	}

	/** The player, the date, every province's names, every man's prestige and the pending acts. */
	static String state() {
		StringBuilder s = new StringBuilder(Man.pc().id + " " + Process.time() + "\n");
		for (Province p : Province.provinces) s.append(p.id + " " + p.getCastleName() + " " + p.getProvinceName() + " " + p.getRegionName() + "\n");
		for (Man m : Man.people) s.append(m.id + " " + m.getPrestige() + "\n");
		for (Act a : Act.acts) s.append(a.getClass().getSimpleName() + " " + a.time + " " + a.action + " " + a.proposer + " " + a.object0 + " " + a.object1 + " " + a.object2 + "\n");
		return s.toString();
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	/** The file with the lines of each top-level block sorted: likes, dislikes and wars keep no order. */
	static String blocks(File file) throws Exception {
		StringBuilder s = new StringBuilder();
		for (String block : read(file).split("\n}\n")) {
			String[] lines = block.split("\n");
			Arrays.sort(lines);
			s.append(String.join("\n", lines)).append("\n}\n");
		}
		return s.toString();
	}

	/** Back on the player's turn, and the first slot picked in the quit dialog: returns the slot it is renamed to. */
	static File save(Game game) {
		File slot = new File(game.getFilesDir(), "save/ODA_NOBUNAGA_" + Process.time() / 4 + "_" + Process.time() % 4);
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pick("save1");
		return slot;
	}

	/** The game quit, and the slot loaded from Home's Load game: returns the loaded game. */
	static Game load(Game game, File slot) throws Exception {
		Host.quit(game);
		Home home = (Home)Host.next(game);
		home.findViewById(R.id.homeLoadGame).performClick();
		Host.idle();
		pick(slot.getName());
		game = (Game)Host.next(home);
		Host.settle();
		return game;
	}

	/** Rest plays on to the player's next turn with no error; then the game is quit. */
	static void playsOn(Game game) throws Exception {
		int time = Process.time();
		Host.tap(game, "Rest");
		assertFalse(Play.toHisTurn(game).toString().contains("Error"));
		assertEquals(time + 1, Process.time());
		Host.quit(game);
		assertEquals("", Host.errors());
	}

	/** A turn played; Back on the player's next turn saves to a slot; Home's Load game resumes it as it was, and it plays on. */
	@Test
	public void quitDialogSavesASlotThatHomeLoads() throws Exception {
		Home home = Host.home();
		Game game = Host.newGame(home, "ODA_NOBUNAGA", "1551.1");
		Play.toHisTurn(game);
		Host.tap(game, "Rest");
		Play.toHisTurn(game);
		Man.pc().changePrestige(50);
		// A load brings every lord's information up to date (a man driven from home this season
		// drops his wars); the save is made from that state, so that it holds nothing a load changes.
		Man.updateInformation(null);
		File slot = save(game);
		String before = state();
		assertEquals(6, slot.list().length);
		game = load(game, slot);
		assertEquals(before, state());
		// The loaded turn autosaves: save, load, save gives the same files.
		for (String name : slot.list()) assertEquals(name, blocks(new File(slot, name)), blocks(new File(game.getFilesDir(), "save/auto/" + name)));

		playsOn(game);
	}

	/** A vassal's proposal that his lord answer a pending issue is loaded with the very issue that stands in the lord's acts, and the game plays on. */
	@Test
	public void proposalOfAPendingIssueLoadsWithThatIssue() throws Exception {
		Game game = Host.newGame(Host.home(), "ODA_NOBUNAGA", "1551.1");
		Play.toHisTurn(game);
		Man pc = Man.pc(), demander = null, vassal = null;
		for (Man m : Man.people) {
			if (demander == null && m.canBeLiegeOf(pc)) demander = m;
			if (vassal == null && m.getLiege() == pc) vassal = m;
		}
		demander.demandVassalageTo(pc);
		vassal.propose(ProcessIssue.processIssue, pc, Host.issue(pc, AcceptVassalage.acceptVassalage, demander), null);
		game = load(game, save(game));

		pc = Man.pc();
		Act proposal = null;
		for (Act a : Act.acts) if (a.action == ProcessIssue.processIssue && a.proposer == Man.get(vassal.id) && pc.contains(a)) proposal = a;
		assertSame(Host.issue(pc, AcceptVassalage.acceptVassalage, Man.get(demander.id)), proposal.object1);
		playsOn(game);
	}

	/** Each new game writes its own chronicle: neither the last game's unsaved lines nor a renamed slot follow it. */
	@Test
	public void newGameStartsItsOwnChronicle() throws Exception {
		Home home = Host.home();
		Game game = Host.newGame(home, "ODA_NOBUNAGA", "1551.1");
		Host.read(game);
		// The player's war declared after the autosave, logged as DeclareWar logs it, then quit without saving.
		History.write("War");
		History.write("ODA_NOBUNAGA");
		History.writeln("SAITO_DOSAN");
		shadowOf(game).clickMenuItem(R.id.menuQuit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(game.isFinishing());
		Host.quit(game);

		game = Host.newGame(home, "ODA_NOBUNAGA", "1551.1");
		Host.read(game);
		assertFalse(read(new File(game.getFilesDir(), "save/auto/history.txt")).contains("War;ODA_NOBUNAGA;SAITO_DOSAN")); // the lords' first season may log wars of their own
		shadowOf(game).clickMenuItem(R.id.menuQuit);
		pick("save2");
		Host.quit(game);
		game = Host.newGame((Home)Host.next(game), "ODA_NOBUNAGA", "1551.1");
		Host.read(game);
		Host.quit(game);
		assertEquals("", Host.errors());
	}
}
