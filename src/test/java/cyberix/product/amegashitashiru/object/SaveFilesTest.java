/*
 * Each test builds a state in a new Oda Nobunaga game, writes it to the autosave, quits, restarts
 * the Game activity on the "auto" path and checks what the load rebuilt. Lookups after the restart
 * go through Man.get again, so they find the loaded people.
 */
package cyberix.product.amegashitashiru.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.Home;
import cyberix.product.amegashitashiru.Host;
import cyberix.product.amegashitashiru.process.clan.Legislate;
import cyberix.product.amegashitashiru.process.intrigue.ForceSuccession;

@RunWith(RobolectricTestRunner.class)
public class SaveFilesTest {
	/** A plot keeps its target, a divorce demand its action and a pregnancy its baby through the autosave and a load. */
	@Test
	public void plotDivorceAndPregnancyComeBack() throws Exception {
		Home home = Host.home();
		Game game = Host.newGame(home, "ODA_NOBUNAGA", "1551.1");
		Host.read(game);
		Man nobunaga = Man.get("ODA_NOBUNAGA"), nobuyuki = Man.get("ODA_NOBUYUKI");
		Woman nohime = (Woman)Man.get("NOHIME");
		// The plot's target is read back from the last act in Nobuyuki's list.
		nobuyuki.makePlot(new Act(ForceSuccession.forceSuccession, nobunaga, nobuyuki, null, nobuyuki));
		Man saito = Man.get("SAITO_DOSAN");
		saito.acts.add(new Act.Issue(Legislate.Law.acceptDivorce, nobunaga, nohime, saito, null));
		nohime.baby = new Man(nobunaga, nohime);
		// Only the id is kept, so the check compares the loaded baby by identity string rather
		// than by object.
		String baby = nohime.baby.id;
		Game.save();
		Host.quit(game);

		game = (Game)Host.start(new Intent(home, Game.class).putExtra("path", "auto"));
		Host.settle();
		assertSame(Man.get("ODA_NOBUNAGA"), ((Act.Plot)Man.get("ODA_NOBUYUKI").acts.getLast()).target);
		assertSame(Legislate.Law.acceptDivorce, Man.get("SAITO_DOSAN").acts.getLast().action);
		assertEquals(baby, ((Woman)Man.get("NOHIME")).baby.id);
		Host.quit(game);
		assertEquals("", Host.errors());
	}

	/** An act made after the acts file was written is saved as -1; the load passes over it and reads the rest of the man's block. */
	@Test
	public void unregisteredActSkippedOnLoad() throws Exception {
		Home home = Host.home();
		Game game = Host.newGame(home, "ODA_NOBUNAGA", "1551.1");
		Host.read(game);
		// The full save comes first, so the acts file is written before the new act exists.
		Game.save();
		Man nobunaga = Man.get("ODA_NOBUNAGA");
		Set<Integer> traits = new HashSet<Integer>(nobunaga.traits);
		nobunaga.acts.add(new Act.Issue(Legislate.Law.acceptDivorce, nobunaga, Man.get("NOHIME"), Man.get("SAITO_DOSAN"), null));
		// Only the people file is rewritten, so Nobunaga's block refers to an act missing from the
		// acts file.
		Man.save(new File(game.getFilesDir(), "save/auto"));
		Host.quit(game);

		game = (Game)Host.start(new Intent(home, Game.class).putExtra("path", "auto"));
		Host.settle();
		// Matching traits show the reader kept its place in Nobunaga's block after the unknown
		// act.
		assertEquals(traits, Man.get("ODA_NOBUNAGA").traits);
		Host.quit(game);
		// Errors are checked after quitting, so anything logged during loading or shutdown also
		// fails the test.
		assertEquals("", Host.errors());
	}
}
