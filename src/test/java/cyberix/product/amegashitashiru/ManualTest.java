/*
 * Checks that the manual opens from three routes: the menu item, key H, and the negative Manual
 * button of the dialog that Quit brings up. Each time it must be a new dialog titled "Manual"
 * whose WebView loaded the bundled manual_en.html asset.
 */
package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ManualTest {
	/** The manual opens in a dialog from the menu, from key H and from the save dialog's Manual button. */
	@Test
	public void manualFromMenuKeyAndSaveDialog() throws Exception {
		Game game = Host.newGame("ODA_NOBUNAGA", "1551.1");
		Host.settle();
		// The asset must be non-empty, so that the URL checked later names real content.
		assertTrue(game.getAssets().open("manual_en.html").available() > 0);
		shadowOf(game).clickMenuItem(R.id.menuManual);
		AlertDialog manual = manual(null);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_H));
		manual = manual(manual);
		shadowOf(game).clickMenuItem(R.id.menuQuit);
		Host.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		manual(manual);
		assertEquals("", Host.errors());
	}

	/**
	 * Passing the previous dialog lets assertNotSame show that this route opened a fresh dialog
	 * rather than finding the old one still up. Dismissing it before returning means the next
	 * route starts with no manual showing.
	 */
	private static AlertDialog manual(AlertDialog before) {
		Host.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, dialog);
		assertTrue(dialog.isShowing());
		assertEquals("Manual", ((ShadowAlertDialog)Shadow.extract(dialog)).getTitle().toString());
		assertEquals("file:///android_asset/manual_en.html", shadowOf(Host.find(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
		dialog.dismiss();
		return dialog;
	}
}
