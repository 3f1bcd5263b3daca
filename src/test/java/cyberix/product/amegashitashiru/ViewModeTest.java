/*
 * Checks the map's view modes and its drawing thread by reading the private MapView fields
 * colorMode, thread, holder and key through reflection. The first test clicks the three mode
 * buttons in turn and expects a toast with each mode's name and colorMode equal to the clicked
 * button's id. The second test destroys the surface, waits for the drawing thread to end, and
 * creates the surface again; key must then change within 300 ms.
 */
package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.view.SurfaceHolder;

import cyberix.product.amegashitashiru.gui.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewModeTest {
	/** Each view mode recolours the map (which keeps drawing) and toasts its name. */
	@Test
	public void viewModesRecolourTheMap() throws Exception {
		Game game = Host.newGame("ODA_NOBUNAGA", "1551.1");
		Host.settle();
		MapView map = Host.find(game.getWindow().getDecorView(), MapView.class);
		// colorMode holds the view id of the chosen mode button, as the loop asserts.
		java.lang.reflect.Field mode = MapView.class.getDeclaredField("colorMode");
		mode.setAccessible(true);
		int[] ids = {R.id.viewModeClan, R.id.viewModePower, R.id.viewModeRelation};
		String[] names = {"Clan", "Power", "Relation"};
		for (int i = 0; i < ids.length; i++) {
			game.findViewById(ids[i]).performClick();
			Host.idle();
			Thread.sleep(300); // the map draws a frame or more
			assertEquals(names[i], ShadowToast.getTextOfLatestToast());
			assertEquals(ids[i], mode.getInt(map));
		}
		assertEquals("", Host.errors());
	}

	/** The map's drawing thread ends with its surface, and the next surface gets one that draws. */
	@Test
	public void mapDrawsOnlyWhileItHasASurface() throws Exception {
		Game game = Host.newGame("ODA_NOBUNAGA", "1551.1");
		Host.settle();
		MapView map = Host.find(game.getWindow().getDecorView(), MapView.class);
		java.lang.reflect.Field thread = MapView.class.getDeclaredField("thread"), holder = MapView.class.getDeclaredField("holder"), key = MapView.class.getDeclaredField("key");
		thread.setAccessible(true);
		holder.setAccessible(true);
		key.setAccessible(true);
		Thread drawing = (Thread)thread.get(map);
		map.surfaceDestroyed((SurfaceHolder)holder.get(map));
		// join waits at most 2000 ms; a thread still alive after that fails the test.
		drawing.join(2000);
		assertFalse(drawing.isAlive());
		map.surfaceCreated((SurfaceHolder)holder.get(map));
		// key is sampled before the 300 ms pause and must differ after it, showing that a new
		// thread is drawing.
		int frame = key.getInt(map);
		Thread.sleep(300);
		assertNotEquals(frame, key.getInt(map));
		assertEquals("", Host.errors());
	}
}
