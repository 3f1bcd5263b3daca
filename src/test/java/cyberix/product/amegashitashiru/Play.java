package cyberix.product.amegashitashiru;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cyberix.product.amegashitashiru.gui.MessageView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A new game played as a user plays it: the lord chosen on Home, his first turn, and back Home. */
final class Play {
	/** Starts a new game as the lord at the date Home's new-game dialog gives him, and reads to his first turn. */
	static Game newGame(String lord, String start) {
		Game game = Host.newGame(lord, start);
		Host.read(game);
		return game;
	}

	/**
	 * A new game as above, begun again until the state the test builds on holds at the player's
	 * first turn: the other lords' first season may already have changed it.
	 */
	static Game newGame(String lord, String start, BooleanSupplier ready) throws InterruptedException {
		Game game = newGame(lord, start);
		while (!ready.getAsBoolean()) {
			Host.quit(game);
			game = newGame(lord, start);
		}
		return game;
	}

	/**
	 * Taps through the messages up to the first that starts so, and leaves it on screen: the game
	 * waits there, before the other lords act on what it reports. Returns them as "caption: text".
	 */
	static List<String> readTo(Game game, String start) {
		List<String> read = new ArrayList<String>();
		Host.settle();
		MessageView message = Host.find(game.getWindow().getDecorView(), MessageView.class);
		while (message.getVisibility() == View.VISIBLE) {
			read.add(Host.shown(message));
			if (read.get(read.size() - 1).startsWith(start)) return read;
			message.performClick();
			Host.settle();
		}
		throw new AssertionError("no message " + start + " in " + read);
	}

	/** Opens the menu and taps the options in turn. */
	static void tap(Game game, String... labels) {
		Host.menu(game);
		for (String label : labels) Host.tap(game, label);
	}

	/**
	 * Plays through the other lords' season to the player's next turn: his councils of war hold the
	 * castle, and he stays out of others' councils.
	 */
	static void toHisTurn(Game game) {
		Host.read(game);
		for (List<String> options = Host.labels(game); !options.contains("Rest"); options = Host.labels(game)) {
			String choice = options.get(0);
			for (String safe : new String[] {"Defend the castle", "Hold", "Besiege", "Oppose", "Retract", "Refuse", "Abstain"})
				if (options.contains(safe)) {
					choice = safe;
					break;
				}
			Host.tap(game, choice);
			Host.read(game);
		}
	}

	/** The enfeoff button at the top right of the game. */
	static Button enfeoff(Game game) {
		ViewGroup content = game.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof Button) return (Button)content.getChildAt(i);
		return null;
	}
}
