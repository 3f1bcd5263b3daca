package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Test
	public void homeShowsItsFourButtons() {
		Home home = Host.home();
		assertEquals("Amegashitashiru", home.getTitle().toString());
		assertEquals("New game", ((Button)home.findViewById(R.id.homeNewGame)).getText().toString());
		assertEquals("Load game", ((Button)home.findViewById(R.id.homeLoadGame)).getText().toString());
		assertEquals("Tutorial", ((Button)home.findViewById(R.id.homeTutorial)).getText().toString());
		assertEquals("Store", ((Button)home.findViewById(R.id.homeStore)).getText().toString());
	}
}
