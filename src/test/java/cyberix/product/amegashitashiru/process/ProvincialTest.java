package cyberix.product.amegashitashiru.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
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
import cyberix.product.amegashitashiru.object.Group;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Trait;
import cyberix.product.amegashitashiru.process.life.Culture;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Weather, garrisons, crafts, trade, faith and revolt in the provinces, in a new game as Oda Nobunaga. */
@RunWith(RobolectricTestRunner.class)
public class ProvincialTest {
	@Rule
	public final TestRule again = Play.AGAIN;

	private Game game;

	/** Starts a game at the time given and returns what the first season showed. */
	private List<String> newGame(String start) {
		History.notify(null);
		game = Host.newGame("ODA_NOBUNAGA", start);
		return Play.toHisTurn(game);
	}

	@After
	public void quit() throws InterruptedException {
		try {
			assertEquals("", Host.errors());
		} finally {
			close();
		}
	}

	private void close() throws InterruptedException {
		Host.quit(game);
	}


	private static <T extends Process> T step(Class<T> type) {
		for (Process p : Process.processes) if (type.isInstance(p)) return type.cast(p);
		throw new AssertionError(type);
	}

	private String history() throws Exception {
		File dir = new File(game.getFilesDir(), "history");
		dir.mkdirs();
		History.save(dir);
		return new String(Files.readAllBytes(new File(dir, "history.txt").toPath()));
	}

	/** Winter snows fall by region; spring clears the weather; a garrison lost is raised again each season. */
	@Test
	public void weatherAndGarrisons() {
		List<String> winter = newGame("1551.3");
		for (Province p : Province.provinces)
			assertEquals(p.id, p.hasTrait(R.string.traitSnow), winter.contains("Report: Heavy snow buries the " + p.getRegionName() + " region. Armies will struggle to march."));
		int[] weather = {R.string.traitDrought, R.string.traitRainy, R.string.traitSnow, R.string.traitFlood};
		for (Province p : Province.provinces) for (int w : weather) p.addTrait(w);

		Host.tap(game, "Rest");
		Play.toHisTurn(game);
		for (Province p : Province.provinces) for (int w : weather) assertFalse(p.id, p.hasTrait(w));

		for (Province p : Province.provinces) if (p.getStrength() > 0) p.getDamaged(p.getStrength());
		step(Initial.class).process();
		for (Province p : Province.provinces) assertTrue(p.id, p.isBlocked() || p.getStrength() > 0);
	}

	/** Over the seasons Kiyosu, a port in touch with Europe under a Christian lord, makes salt, trades with Europe and turns Christian, and so does Nohime. */
	@Test
	public void craftsTradeAndFaith() throws Exception {
		newGame("1551.1");
		Province kiyosu = Province.get("OWARI_KIYOSU"), nagashima = Province.get("ISE_NAGASHIMA");
		Play.need(nagashima.getBesieger() == null, "Nagashima free of siege: salt is carried to no besieged shore"); // the lords' first season may have laid one
		kiyosu.addTrait(R.string.traitPort);
		kiyosu.addTrait(R.string.traitContactWithEurope);
		Man.get("ODA_NOBUNAGA").addTrait(Trait.CHRISTIAN);
		Man nohime = Man.get("NOHIME");
		Provincial provincial = step(Provincial.class);
		Culture culture = step(Culture.class);
		String history = "";
		boolean christian = false;
		for (int i = 0; i < 300000 && !(christian && nohime.hasTrait(Trait.CHRISTIAN) && kiyosu.hasTrait(R.string.traitTradeWithEurope) && history.contains("TransferSalt")); i++) {
			provincial.process();
			culture.process();
			christian |= kiyosu.hasTrait(Trait.CHRISTIAN);
			// salt made at Nagashima is taken away until salt makers carry some from one shore to the other
			if (nagashima.hasTrait(R.string.traitSalt) && !history.contains("TransferSalt") && !(history = history()).contains("TransferSalt"))
				nagashima.removeTrait(R.string.traitSalt);
		}
		history = history();
		assertTrue(history, history.contains("DevelopSalt;") && history.contains("TransferSalt;"));
		assertTrue(history, history.contains("TradeWithEurope;OWARI_KIYOSU"));

		Process.start();
		List<String> read = Host.read(game);
		assertTrue(read.toString(), read.stream().anyMatch(m -> m.matches("Report: .*[Ss]alt pans .*Kiyosu in Owari\\.")));
		assertTrue(read.contains("Report: Portuguese ships now call at a port of your domain. Trade with Europe has begun."));
		assertTrue(read.contains("Report: The Christian faith is spreading among the people of Kiyosu in Owari."));
		assertFalse(read.toString(), read.toString().contains("Error"));
	}

	/** Iwakura, hating its absent lord, rises; the rebels rule it, act, and are saved and loaded with the game. */
	@Test
	public void rebellionSavedAndLoaded() throws InterruptedException {
		newGame("1551.1");
		Man nobunaga = Man.get("ODA_NOBUNAGA");
		Province iwakura = Province.get("OWARI_IWAKURA");
		iwakura.impress(nobunaga, -100);
		iwakura.impress(nobunaga, -100);
		iwakura.addTrait(Trait.IKKI);
		Provincial provincial = step(Provincial.class);
		for (int i = 0; i < 100000 && iwakura.getRuler() == nobunaga; i++) provincial.process();
		Man rebels = iwakura.getRuler();
		assertTrue(rebels instanceof Group && Man.people.contains(rebels) && rebels.getProvince(0) == iwakura && iwakura.likes(rebels));

		Process.start();
		assertTrue(Play.toHisTurn(game).contains("Report: The people of Iwakura in Owari have risen against their absent lord Oda Nobunaga."));
		List<Man> rulers = new ArrayList<Man>();
		for (Province p : Province.provinces) rulers.add(p.getRuler());
		close();
		game = (Game)Host.start(new Intent(Host.home(), Game.class).putExtra("path", "auto"));
		Host.read(game);
		assertTrue(Man.get(rebels.id) instanceof Group);
		for (int i = 0; i < rulers.size(); i++)
			assertEquals(String.valueOf(rulers.get(i)), rulers.get(i) == null ? null : rulers.get(i).id, Province.provinces[i].getRuler() == null ? null : Province.provinces[i].getRuler().id);
		assertTrue(Host.labels(game).contains("Rest"));
	}
}
