package cyberix.product.amegashitashiru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;

import cyberix.product.amegashitashiru.gui.MessageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	@Rule
	public final TestRule again = Play.AGAIN;

	/** An image posted while a message is read is shown behind the messages once it is tapped, and the game goes on. */
	@Test
	public void postedImageShowsBehindTheMessages() {
		Game game = Host.newGame("ODA_NOBUNAGA", "1551.1");
		Host.settle();
		MessageView message = Host.find(game.getWindow().getDecorView(), MessageView.class);
		Play.need(message.getVisibility() == View.VISIBLE, "a message first in the lords' first season, not a question");
		Game.postImage(R.drawable.icon);
		message.performClick();
		Host.settle();
		assertNotNull(((ImageView)game.findViewById(R.id.messageBackground)).getDrawable());
		assertEquals("", Host.errors());
	}
}
