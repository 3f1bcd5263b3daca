/*
 * Drives Home's store and new-game list through Robolectric. The first test opens the store
 * dialog, checks its five products and the first price, and confirms a purchase. It then sends the
 * recorded intent-sender request and hands the cancelled result back to Home's onActivityResult,
 * and repeats all of this after a pause and resume. The second test counts the rows of the
 * new-game lord list twice: once with default billing, and once with a billing object whose
 * getPurchases reports six owned SKUs.
 */
package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	@Test
	public void storeListsTheProductsAndAPurchaseComesBackCancelled() throws Exception {
		Home home = Host.home();
		buyFirstProduct(home);
		// after the purchase screen Home pauses and resumes; billing must be there again
		Host.controller(home).pause().resume();
		Host.idle();
		buyFirstProduct(home);
	}

	private static void buyFirstProduct(Home home) throws Exception {
		Thread.sleep(1500); // the store's thread fetches the products once billing is connected
		home.findViewById(R.id.homeStore).performClick();
		Host.idle();
		Dialog store = ShadowDialog.getLatestDialog();
		ListView list = Host.find(store.getWindow().getDecorView(), ListView.class);
		// Exactly five products must be listed; a shorter list means the fetch had not finished
		// within the sleep above.
		assertEquals(5, list.getCount());
		// Row 0 is built straight from the adapter, so the price check does not depend on the
		// list's laid-out children.
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("$1.99", ((TextView)row.findViewById(R.id.itemSkuPrice)).getText().toString());
		list.performItemClick(row, 0, 0);
		Host.idle();
		AlertDialog confirm = (AlertDialog)ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		// The confirmed purchase leaves its intent-sender request on Home's shadow, and 1001 is
		// the request code it must carry.
		ShadowActivity.IntentSenderRequest request = shadowOf(home).getLastIntentSenderRequest();
		assertEquals(1001, request.requestCode);
		request.send();
		// Sending the request starts the purchase activity, which Host.next takes from the
		// application; it must already be finishing with RESULT_CANCELED.
		Activity purchase = Host.next(RuntimeEnvironment.getApplication());
		assertTrue(purchase.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
		// The cancelled result is passed back to Home by hand, and Home's title must be unchanged
		// afterwards.
		home.onActivityResult(request.requestCode, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
		assertEquals("Amegashitashiru", home.getTitle().toString());
	}

	@Test
	public void paidLordsAreListedOnlyWhenBought() throws Exception {
		int unpaid = lordsListed(Host.home());
		int paid = lordsListed(Host.home(new BillingStandIn(RuntimeEnvironment.getApplication()) {
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle owned = super.getPurchases(apiVersion, packageName, type, continuationToken);
				ArrayList<String> skus = new ArrayList<String>();
				// i runs 1530, 1540, …, 1580, so six SKUs are reported as owned, replacing
				// whatever list the parent call returned.
				for (int i = 1530; i <= 1580; i += 10) skus.add("amegashitashiru_inapp_item_" + i);
				owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
				return owned;
			}
		}));
		// Both counts appear in the failure message; the list must be non-empty even with nothing
		// bought.
		assertTrue(unpaid + " lords unpaid, " + paid + " paid", paid > unpaid && unpaid > 0);
	}

	private static int lordsListed(Home home) throws Exception {
		Thread.sleep(1500); // the dialog's thread fills the list once billing is connected
		home.findViewById(R.id.homeNewGame).performClick();
		Host.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		int count = Host.find(dialog.getWindow().getDecorView(), ListView.class).getCount();
		// The dialog is dismissed so the next Home's dialog is the latest one found.
		dialog.dismiss();
		return count;
	}
}
