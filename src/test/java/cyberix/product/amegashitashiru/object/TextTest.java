package cyberix.product.amegashitashiru.object;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.Host;
import cyberix.product.amegashitashiru.R;

/** Templates as the game's texts write them, with no one voted and an approver named. */
@RunWith(RobolectricTestRunner.class)
public class TextTest {
	/** The template formatted as Text.get formats a string. */
	private static String format(String template) throws Exception {
		Text.map("VOTED", null);
		Text.map("APPROVER", 1);
		Method format = Text.class.getDeclaredMethod("format", StringBuilder.class);
		format.setAccessible(true);
		return (String)format.invoke(null, new StringBuilder(template));
	}

	/** A "not" before a test negates that test only, not the one after "and". */
	@Test
	public void notEndsWithItsTest() throws Exception {
		assertEquals("Approver alone", format("if(not VOTED exists and APPROVER exists) { Approver alone } else { Other }"));
	}

	/** A "not" before a group negates the group. */
	@Test
	public void notNegatesGroup() throws Exception {
		assertEquals("Not both", format("if(not (VOTED exists and APPROVER exists)) { Not both } else { Both }"));
	}

	/** A second "not" after its key takes that key as its operand. */
	@Test
	public void secondNotAfterKey() throws Exception {
		assertEquals("Other", format("if(VOTED not exists and APPROVER not exists) { Neither } else { Other }"));
	}

	/** A switch with no matching case and no default gives nothing, and leaves the next switch's cases to it. */
	@Test
	public void switchEndsAtItsBrace() throws Exception {
		Game game = Host.newGame("ODA_NOBUNAGA", "1551.1");
		Host.settle();
		Text.map("RESULT", R.string.traitWounded);
		assertEquals("He is wounded.", format("switch(RESULT) { case traitDead {He is dead. } }switch(RESULT) { case traitWounded {He is wounded.} default {He is unharmed.} }"));
		Host.quit(game);
	}
}
