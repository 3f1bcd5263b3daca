/*
 * Reads the playable-lords asset line by line. Each "<dt" line gives an id and a start time, which
 * are used to start a Game. For each lord, the test then checks his land, location, age and player
 * status, along with the Emperor and Shogun.
 */
package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Trait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class WorldTest {
	/** Each lord of the playable-lords list starts landed, adult and placed, and no reader fails. */
	@Test
	public void playableLordsStartLandedAdultAndPlaced() throws Exception {
		Home home = Host.home();
		BufferedReader lords = new BufferedReader(new InputStreamReader(home.getAssets().open("playable_lords_en.html")));
		int count = 0;
		Host.errors();
		for (String line; (line = lords.readLine()) != null;) {
			if (!line.contains("<dt")) continue;
			// The id is the text between the quote after id=" and the next quote; a line carrying
			// id="ODA_NOBUNAGA" yields ODA_NOBUNAGA. The start attribute is read the same way.
			String id = line.substring(line.indexOf("id=\"") + 4, line.indexOf('"', line.indexOf("id=\"") + 4));
			String start = line.substring(line.indexOf("start=\"") + 7, line.indexOf('"', line.indexOf("start=\"") + 7));
			// Game.parseTime turns the start text into the time passed as the "start" extra.
			Host.start(new Intent(home, Game.class).putExtra("pc", id).putExtra("start", Game.parseTime(start)));
			Man lord = Man.get(id);
			assertTrue(id, lord.getProvincesSize() > 0);
			assertNotNull(id, lord.getLocation());
			assertFalse(id, lord.hasTrait(Trait.CHILD));
			assertEquals(id, lord, Man.pc());
			// the Emperor and the Shogun sit in Yamashiro
			for (int office : new int[] {Trait.EMPEROR, Trait.SHOGUN}) {
				Man holder = Trait.holder(office);
				// holder == Man.get(holder.id) requires the office holder to be the very man
				// registered under his id.
				assertTrue(id, holder != null && holder == Man.get(holder.id) && holder.isAlive() && !holder.hasTrait(Trait.CHILD));
				assertTrue(id, holder.hasProvinces() && holder.getLocation().id.startsWith("YAMASHIRO_"));
			}
			Host.settle();
			count++;
		}
		// The asset must list exactly two lords.
		assertEquals(2, count);
		assertEquals("", Host.errors());
	}
}
