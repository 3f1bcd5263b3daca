/*
 * Drives the information panels under Robolectric: a long press on a province opens the provincial
 * panel, its ruler entry opens the personal panel, swipes page through that panel's flipper, and
 * Back hides both. A second test taps a relation to check that the relations list reloads for him.
 * The fling helper builds the swipes from raw touch events.
 */
package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cyberix.product.amegashitashiru.gui.PersonalView;
import cyberix.product.amegashitashiru.gui.ProvincialView;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {
	/** A long press on Kiyosu shows the province; its ruler shows the person, whose pages fling both ways; Back closes. */
	@Test
	public void provinceThenPersonFlungAndClosed() {
		Game game = Host.newGame("ODA_NOBUNAGA", "1551.1");
		Host.settle();
		Host.press(game, Province.get("OWARI_KIYOSU"), 500);
		ProvincialView provincial = Host.find(game.getWindow().getDecorView(), ProvincialView.class);
		assertEquals(View.VISIBLE, provincial.getVisibility());
		assertEquals("Kiyosu", ((TextView)provincial.findViewById(R.id.informationCastleName)).getText().toString());
		provincial.findViewById(R.id.informationRuler).performClick();
		Host.idle();
		PersonalView personal = Host.find(game.getWindow().getDecorView(), PersonalView.class);
		assertEquals(View.VISIBLE, personal.getVisibility());
		assertEquals("Oda Nobunaga", ((TextView)personal.findViewById(R.id.informationName)).getText().toString());
		assertNotNull(((ImageView)personal.findViewById(R.id.informationImage)).getDrawable());
		ViewFlipper pages = (ViewFlipper)personal.findViewById(R.id.informationFlipper);
		// Each fling is paired with the page expected after it: two left swipes step forward to
		// pages 1 and 2, and one right swipe steps back to 1.
		int[] flings = {-1000, -1000, 1000}, shown = {1, 2, 1};
		for (int i = 0; i < flings.length; i++) {
			fling(personal, flings[i]);
			assertEquals(shown[i], pages.getDisplayedChild());
		}
		// One Back press must hide both panels, not just the one on top.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, personal.getVisibility());
		assertEquals(View.GONE, provincial.getVisibility());
		assertEquals("", Host.errors());
	}

	/** A tap on a relation of another count shows him, and his relations list counts his own rows at once. */
	@Test
	public void relationTappedListsHisRelations() {
		Game game = Host.newGame("ODA_NOBUNAGA", "1551.1");
		Host.settle();
		PersonalView personal = Host.find(game.getWindow().getDecorView(), PersonalView.class);
		personal.show(Man.pc());
		fling(personal, -1000);
		ListView relations = (ListView)personal.findViewById(R.id.informationRelations);
		// Only laid-out rows are visited, since getChildCount counts the views on screen, not the
		// adapter's items.
		for (int i = 0; i < relations.getChildCount(); i++) {
			int count = ((Man)relations.getChildAt(i).getTag()).getRelatives(new ArrayList<Man>()).size();
			// A relation whose own count equals the current row count is skipped, because the
			// list's size after the tap could not show whether it reloaded.
			if (count == relations.getCount()) continue;
			Host.touch(relations.getChildAt(i), 100);
			assertEquals(count, relations.getCount());
			return;
		}
		assertTrue("no relation of another count", false);
	}

	/** A quick horizontal swipe over the portrait, at about the given speed in pixels a second. */
	private static void fling(View view, float speed) {
		// At speed -1000 the four events fall at x 80, 70, 60 and 50, at times t, t+10, t+20 and
		// t+30 ms. That is 10 px per 10 ms, or 1000 px a second to the left. The first event is
		// DOWN, the last UP and the middle two MOVE.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 4; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 80 + speed * i / 100, 100, 0));
		Host.idle();
	}
}
