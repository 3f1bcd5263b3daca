package cyberix.product.amegashitashiru.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import cyberix.product.amegashitashiru.process.Process;

import java.util.List;

/** People's lives between turns, in a new game as Oda Nobunaga, whose wife is Nohime. */
@RunWith(RobolectricTestRunner.class)
public class LifeTest {
	@Rule
	public final TestRule again = Play.AGAIN;

	private Game game;
	private Man nobunaga;
	private Woman nohime;

	@Before
	public void newGame() throws InterruptedException {
		History.notify(null);
		game = Play.newGame("ODA_NOBUNAGA", "1551.1");
		nobunaga = Man.get("ODA_NOBUNAGA");
		nohime = (Woman)Man.get("NOHIME");
	}

	@After
	public void quit() throws InterruptedException {
		try {
			assertEquals("", Host.errors());
		} finally {
			Host.quit(game);
		}
	}

	/** A son of Nobunaga in his court, so many years old, in the care of his mother or, without one, of his father. */
	private Man son(Woman mother, int age) {
		Man son = new Man(nobunaga, mother);
		son.birth = Process.time() - 4 * age;
		son.liege = nobunaga;
		nobunaga.court.add(son);
		return son;
	}


	/** Someone else bears this man's name, and would stand under it among the options. */
	private static boolean namesake(Man man) {
		for (Man m : Man.people)
			if (m != man && m.toString().equals(man.toString())) return true;
		return false;
	}

	/** Rests, then answers whatever is asked with its last option (Host.until) until an option with this label is offered. */
	private List<String> restUntil(String label) {
		Host.tap(game, "Rest");
		return Host.until(game, label);
	}

	/** A season brings a child born to Nohime, an old man's sickness and another's death; only the living take the tonsure. */
	@Test
	public void birthSicknessDeathAndTonsure() {
		Man dying = son(null, 90), ailing = son(null, 90);
		for (Man old : new Man[] {dying, ailing}) {
			old.reachAdulthood();
			old.removeTrait(Trait.FIT);
			old.removeTrait(Trait.LONG_LIFE);
		}
		dying.addTrait(Trait.CRITICAL);
		String dyingName = dying.toString(), ailingName = ailing.toString();
		Man baby = nohime.baby = new Man(nobunaga, nohime);
		baby.birth = Process.time() + 1;

		Host.tap(game, "Rest");
		List<String> read = Play.toHisTurn(game);
		Play.need(nohime.isAlive() && Process.time() == baby.birth, "Nohime alive in the season of the birth: " + read);
		assertNull(nohime.baby);
		assertEquals(read.toString(), nobunaga.court.contains(baby), read.contains("Report: Oda Kicho has given Oda Nobunaga a healthy " + (baby instanceof Woman ? "daughter." : "son.")));
		assertTrue(read.toString(), read.contains("Report: " + dyingName + " has died of illness."));
		assertTrue(read.toString(), read.contains("Report: " + ailingName + " has fallen ill."));
		assertTrue(read.contains("Report: " + ailingName + " has taken the tonsure and the Buddhist name " + ailing.name() + "."));
		assertTrue(ailing.hasTrait(Trait.SICK) && ailing.hasTrait(R.string.traitMonk));
		assertFalse(dying.isAlive() || dying.hasTrait(R.string.traitMonk));
		assertEquals(dyingName, dying.toString());
	}

	/** A boy leaving his mother's care: Nobunaga may keep him or give him to a man of his court, not to a dead one. */
	@Test
	public void guardianChosenAmongTheCourt() {
		Man boy = son(nohime, 6), retainer = son(null, 30), dead = son(null, 30);
		for (Man man : new Man[] {retainer, dead}) {
			man.removeTrait(Trait.CHILD);
			man.guardian = null;
			do man.nameRandomly(); while (namesake(man)); // a random name may be taken already
		}
		dead.die();

		restUntil(retainer.toString());
		assertEquals(List.of(nobunaga.toString()), Host.labels(game).subList(0, 1));
		assertFalse(Host.labels(game).contains(dead.toString()));
		Host.tap(game, retainer.toString());
		List<String> read = Host.read(game);
		assertEquals(retainer, boy.getGuardian());
		assertTrue(read.toString(), read.contains("Oda Nobunaga: I entrust " + boy + " to your care. Raise him to be a worthy man."));
	}

	/** A ward of twelve comes of age: Nobunaga names him after himself. */
	@Test
	public void comingOfAgeNamedByTheLord() {
		Man youth = son(null, 12);
		String boyhood = youth.name();

		restUntil("Oda Nobunaga");
		Host.tap(game, "Oda Nobunaga");
		List<String> read = Host.read(game);
		assertFalse(youth.hasTrait(Trait.CHILD));
		assertTrue(read.toString(), read.contains("Oda Nobunaga: From this day you are no longer " + boyhood + ". Take a character of my name: you shall be " + youth + "."));
		assertTrue(youth.name(), youth.name().toLowerCase().matches(".*(nobu|naga).*"));
	}

	/** Children take their parents' looks, downward eyes among them. */
	@Test
	public void childrenInheritDownwardEyes() {
		nobunaga.addTrait(R.string.traitEyesDownward);
		nohime.addTrait(R.string.traitEyesDownward);
		boolean inherited = false;
		for (int i = 0; i < 20; i++) inherited |= new Man(nobunaga, nohime).hasTrait(R.string.traitEyesDownward);
		assertTrue(inherited);
	}

	/** A vassal who weds his lord's daughter, the lord having no heir, stays her husband and becomes the lord's heir. */
	@Test
	public void sonInLawAdoptedAsHeir() {
		Man nobuyuki = Man.get("ODA_NOBUYUKI");
		Woman daughter = new Woman(nobunaga, nohime);
		daughter.birth = Process.time() - 4 * 16;
		daughter.reachAdulthood();
		daughter.guardian = daughter.liege = nobunaga;
		nobunaga.court.add(daughter);
		assertTrue(Man.isAdoption(nobuyuki, daughter));

		nobunaga.acceptMarriageOf(daughter, nobuyuki);
		assertEquals(nobuyuki, daughter.getHusband());
		assertEquals(nobuyuki, nobunaga.getSuccessor());
	}

	/** Nohime's child is due while Nobunaga is away at a siege: it is born all the same. */
	@Test
	public void childBornWhileTheFatherIsAway() {
		Man baby = nohime.baby = new Man(nobunaga, nohime);
		baby.birth = Process.time();
		nobunaga.siege = Province.get("MINO_INABAYAMA");
		nohime.reproduce();
		nobunaga.siege = null;
		assertNull(nohime.baby);
	}
}
