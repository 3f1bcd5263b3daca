/*
 * Tests the Education step with Nobunaga as guardian. Each test first sets the static fields
 * child, guardian, visible and subject, then either calls happen(), which puts the request on
 * screen, or calls select() to answer it directly. After that, Process.start() and
 * Host.read/Host.labels check what the player sees, or the boys' traits are checked.
 */
package cyberix.product.amegashitashiru.process.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.History;
import cyberix.product.amegashitashiru.Host;
import cyberix.product.amegashitashiru.Play;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Trait;
import cyberix.product.amegashitashiru.process.Process;

import java.util.List;

/** A child asks his guardian for a lesson, in a new game as Oda Nobunaga. */
@RunWith(RobolectricTestRunner.class)
public class EducationTest {
	@Rule
	public final TestRule again = Play.AGAIN;

	private Game game;
	private Man nobunaga;

	/**
	 * Runs before each test, so nobunaga is looked up in the game just started.
	 */
	@Before
	public void newGame() throws InterruptedException {
		History.notify(null);
		game = Play.newGame("ODA_NOBUNAGA", "1551.1");
		nobunaga = Man.get("ODA_NOBUNAGA");
	}

	@After
	public void quit() throws InterruptedException {
		// Errors are asserted inside try so the game is still quit when they are reported.
		try {
			assertEquals("", Host.errors());
		} finally {
			Host.quit(game);
		}
	}


	/** A son of Nobunaga asks for falconry, go, sumo and the sword in turn; Nobunaga says yes and the boy tells how it went. */
	@Test
	public void theLordTeachesHisSon() {
		// Row i lists the buttons expected for Education.subjects[i]. The first label of each row
		// is the one tapped, so every lesson is accepted.
		String[][] choices = {{"Take him hawking", "Not this time"}, {"Teach him to play go", "Send him to the practice yard"},
				{"Wrestle with him", "Send him to his books", "Not now"}, {"Teach him the sword", "Send him to his books", "Not now"}};
		for (int i = 0; i < choices.length; i++) {
			// Each round sets all four statics afresh, with a new son, before happen().
			Education.child = new Man(nobunaga, null);
			Education.guardian = nobunaga;
			Education.visible = true;
			Education.subject = Education.subjects[i];
			new Education().happen();
			// Starting the process lets the request reach the screen. Its first message must open
			// with the son's name.
			Process.start();
			String son = Education.child + ": ";
			assertTrue(Host.read(game).get(0).startsWith(son + "My lord must "));
			assertEquals(List.of(choices[i]), Host.labels(game));
			Host.tap(game, choices[i][0]);
			assertTrue(Play.toHisTurn(game).stream().anyMatch(m -> m.startsWith(son)));
		}
	}

	/** Wrestling and sword lessons make a sickly boy lose his frailty and a sound one grow fit. */
	@Test
	public void trainingMendsFitness() {
		// weak starts UNFIT and sound starts neither FIT nor UNFIT, so each final assertion
		// depends on the lessons.
		Man weak = new Man(nobunaga, null), sound = new Man(nobunaga, null);
		weak.removeTrait(Trait.FIT);
		weak.addTrait(Trait.UNFIT);
		sound.removeTrait(Trait.FIT);
		sound.removeTrait(Trait.UNFIT);
		Education.guardian = new Man(nobunaga, null);
		Education.visible = false;
		Education.child = weak;
		// Index 3 is the sword and index 2 is wrestling, matching the rows of choices in the first
		// test.
		Education.subject = Education.subjects[3];
		for (int i = 0; i < 100; i++) new Education().select(R.string.educationKatanaYes);
		Education.child = sound;
		Education.subject = Education.subjects[2];
		for (int i = 0; i < 100; i++) new Education().select(R.string.educationSumoYes);

		Process.start();
		Play.toHisTurn(game);
		assertFalse(weak.hasTrait(Trait.UNFIT));
		assertTrue(sound.hasTrait(Trait.FIT));
	}
}
