package cyberix.product.amegashitashiru;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cyberix.product.amegashitashiru.gui.MessageView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

/** A new game played as a user plays it: the lord chosen on Home, his first turn, and back Home. */
public final class Play {
	/**
	 * Begins a test again, up to 20 times, when a step finds that the other lords' season took away
	 * what the test's job needs: the player's game is over, or the state it builds on is gone. The
	 * game it left running is quit first.
	 */
	public static final TestRule AGAIN = (base, description) -> new Statement() {
		@Override
		public void evaluate() throws Throwable {
			for (int tries = 1; ; tries++)
				try {
					base.evaluate();
					return;
				} catch (Again e) {
					if (tries == 20) throw e;
					Host.quitLatest();
				}
		}
	};

	/** What a step throws when chance took away what it needs; AGAIN begins the test again. */
	public static final class Again extends RuntimeException {
		Again(String why) {
			super(why);
		}
	}

	/** The state that the next step builds on, after the other lords have acted: when it does not hold, the test is begun again. */
	public static void need(boolean state, String what) {
		if (!state) throw new Again("chance took away: " + what);
	}

	/** Starts a new game as the lord at the date Home's new-game dialog gives him, and plays to his first turn as toHisTurn does. */
	public static Game newGame(String lord, String start) throws InterruptedException {
		return newGame(lord, start, () -> true);
	}

	/**
	 * A new game as above, begun again until the state the test builds on holds at the player's
	 * first turn: the other lords' first season may already have changed it, or ended his game.
	 */
	public static Game newGame(String lord, String start, BooleanSupplier ready) throws InterruptedException {
		for (int tries = 1; ; tries++) {
			Game game = Host.newGame(lord, start);
			try {
				toHisTurn(game);
				if (ready.getAsBoolean()) return game;
			} catch (Again over) {
			}
			if (tries == 50) throw new AssertionError("not ready in " + tries + " games");
			Host.quit(game);
		}
	}

	/**
	 * Taps through the messages up to the first that starts so, and leaves it on screen: the game
	 * waits there, before the other lords act on what it reports. Returns them as "caption: text".
	 */
	static List<String> readTo(Game game, String start) {
		List<String> read = new ArrayList<String>();
		Host.settle();
		MessageView message = Host.find(game.getWindow().getDecorView(), MessageView.class);
		while (message.getVisibility() == View.VISIBLE && !game.isFinishing()) {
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
	 * castle, and he stays out of others' councils. Returns the messages read; when his game ends
	 * first, the test is begun again.
	 */
	public static List<String> toHisTurn(Game game) {
		List<String> read = Host.read(game);
		for (List<String> options = Host.labels(game); !options.contains("Rest"); options = Host.labels(game)) {
			if (game.isFinishing()) throw new Again("his game is over: " + read);
			String choice = options.get(0);
			for (String safe : new String[] {"Defend the castle", "Hold", "Besiege", "Oppose", "Retract", "Refuse", "Abstain"})
				if (options.contains(safe)) {
					choice = safe;
					break;
				}
			Host.tap(game, choice);
			read.addAll(Host.read(game));
		}
		return read;
	}

	/** The enfeoff button at the top right of the game. */
	static Button enfeoff(Game game) {
		ViewGroup content = game.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof Button) return (Button)content.getChildAt(i);
		return null;
	}
}
