/*
 * Plays a new game the way a user starts one: Home's New game button, the lord list, and the
 * confirm dialog. It then plays through the other lords' season to the player's first turn in
 * Summer 1551, and one Rest on to Autumn, checking that the autosave is written again.
 */
package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewGameTest {
	@Rule
	public final TestRule again = Play.AGAIN;

	/** Home → New game → a lord → Start → his first turn; Rest ends it and the next season comes, autosaved. */
	@Test
	public void newGameThenRestPlaysATurn() throws Exception {
		Home home = Host.home();
		Thread.sleep(1500); // the dialog's thread fills the list once billing is connected
		home.findViewById(R.id.homeNewGame).performClick();
		Host.idle();
		ListView lords = Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < lords.getCount(); i++) {
			// Rows are built from the adapter with no recycled view, so each row's tag, the lord's
			// id, can be read even when the row is not laid out on screen.
			View row = lords.getAdapter().getView(i, null, lords);
			if ("ODA_NOBUNAGA".equals(row.getTag())) lords.performItemClick(row, i, 0);
		}
		Host.idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Oda Nobunaga", ((ShadowAlertDialog)org.robolectric.shadow.api.Shadow.extract(confirm)).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		Game game = (Game)Host.next(home);

		List<String> messages = Play.toHisTurn(game);
		assertTrue(game.getTitle().toString().startsWith("1551, Summer"));
		assertTrue(Host.labels(game).containsAll(List.of("Military", "Diplomacy", "Demesne", "Clan", "Intrigue", "Rest")));
		// Deleting init.txt, and asserting that the delete worked, proves the first turn had saved
		// it. Its return after Rest then proves that season autosaved anew.
		File auto = new File(game.getFilesDir(), "save/auto/init.txt");
		assertTrue(auto.delete());

		Host.tap(game, "Rest");
		messages.addAll(Play.toHisTurn(game));
		assertTrue(game.getTitle().toString().startsWith("1551, Autumn"));
		assertTrue(auto.exists());
		assertFalse(messages.toString(), messages.toString().contains("Error"));
		assertEquals("", Host.errors());
	}
}
