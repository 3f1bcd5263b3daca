package cyberix.product.amegashitashiru.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.Host;
import cyberix.product.amegashitashiru.Play;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.gui.MessageView;
import cyberix.product.amegashitashiru.object.Act;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Trait;
import cyberix.product.amegashitashiru.process.authority.AcceptOffice;
import cyberix.product.amegashitashiru.process.diplomacy.AcceptMarriage;
import cyberix.product.amegashitashiru.process.diplomacy.AcceptPeace;
import cyberix.product.amegashitashiru.process.diplomacy.AcceptVassalage;
import cyberix.product.amegashitashiru.process.diplomacy.DeclareWar;
import cyberix.product.amegashitashiru.process.diplomacy.DemandVassalage;
import cyberix.product.amegashitashiru.process.diplomacy.DemandVassalageAll;
import cyberix.product.amegashitashiru.process.diplomacy.OfferMediation;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/** The player's diplomacy, authority, pending-issue, propose and persuade jobs, each through its council to its effect and texts. */
@RunWith(RobolectricTestRunner.class)
public class DiplomacyTest {
	@Rule
	public final TestRule again = Play.AGAIN;

	private static Game game;

	/** A new game as the lord, played up to his first turn. */
	private static Man start(String lord, String time) throws InterruptedException {
		game = Play.newGame(lord, time);
		return Man.pc();
	}

	/** An independent lord next to the player, at peace with him, who is none of these. */
	private static Man neighbour(Man... not) {
		for (Object o : Man.pc().getDonateTargets(new ArrayList<Object>()))
			if (((Man)o).getLiege() == null && !Arrays.asList(not).contains(o)) return (Man)o;
		throw new AssertionError("no neighbour");
	}

	/** Someone alive, not the player, who fits. */
	private static Man someone(Predicate<Man> fits) {
		for (Man m : new ArrayList<Man>(Man.people))
			if (m != Man.pc() && m.isAlive() && fits.test(m)) return m;
		throw new AssertionError("no one fits");
	}

	/** The player makes peace with everyone at war with him, as a treaty would, so his neighbours are free for the next job. */
	private static void peace() {
		for (Man m : new ArrayList<Man>(Man.people)) if (Man.pc().isAtDirectWarWith(m)) Man.pc().acceptPeaceWith(m);
	}

	/** An independent landed lord at peace with the player. */
	private static boolean lord(Man m) {
		return m.getLiege() == null && m.hasProvinces() && !Man.pc().isAtDirectWarWith(m);
	}

	private static Object option(int i) {
		return Host.options(game).get(i).getTag();
	}

	private static void pick(Object option) {
		Host.pick(game, option);
	}

	/** Taps through the council, executing when asked, until a text matching this is shown; returns the texts read. */
	private static String until(String pattern) {
		List<String> read = new ArrayList<String>();
		MessageView message = Host.find(game.getWindow().getDecorView(), MessageView.class);
		for (int i = 0; i < 30; i++) {
			Host.settle();
			if (message.getVisibility() == View.VISIBLE) {
				read.add(Host.shown(message));
				if (Pattern.compile(pattern).matcher(read.get(read.size() - 1)).find()) break;
				message.performClick();
			} else if (Host.labels(game).contains("Execute")) Host.tap(game, "Execute");
			else throw new AssertionError("no \"" + pattern + "\" in " + read + " " + Host.labels(game));
		}
		assertTrue(read.toString(), Pattern.compile(pattern).matcher(read.get(read.size() - 1)).find());
		assertFalse(read.toString(), read.toString().contains("Error"));
		return read.toString();
	}

	@After
	public void end() throws InterruptedException {
		for (int office : new int[] {R.string.traitEmperor, R.string.traitShogun, R.string.traitKampaku, R.string.traitPrimeMinister, R.string.traitLeftMinister, R.string.traitRightMinister, R.string.traitKantoKubo, R.string.traitKanrei, R.string.traitKantoKanrei})
			if (Trait.holder(office) != null) Trait.holder(office).removeTrait(office);
		DemandVassalageAll.demandVassalageAll.setTime(0);
		Host.quit(game);
	}

	/** Oda Nobunaga donates, then offers his ward in marriage. */
	@Test
	public void donationAndMatch() throws InterruptedException {
		Man pc = start("ODA_NOBUNAGA", "1551.1");
		Host.tap(game, "Diplomacy");
		Host.tap(game, "Donate");
		Man to = (Man)option(0);
		int resource = pc.getResource(), received = to.getResource();
		pick(to);
		until("Take this gift of .* in gold to " + to);
		assertEquals(received + resource / 5, to.getResource());
		assertEquals((int)(resource * 0.8), pc.getResource());

		Play.toHisTurn(game);
		Man ward = Man.get("ODA_ICHI");
		Play.need(ward.canMarry(), ward + " free to marry"); // she may have died in the season
		Host.tap(game, "Diplomacy");
		Host.tap(game, "Offer marriage");
		pick(ward);
		to = (Man)option(0);
		pick(to);
		until("A go-between will carry our offer to " + to.getGuardian());
		assertNotNull(Host.issue(to.getGuardian(), AcceptMarriage.acceptMarriage, ward));
		assertEquals("", Host.errors());
	}

	/** Oda Nobunaga demands a neighbour's submission, then offers his own to another. */
	@Test
	public void vassalageDemandedAndOffered() throws InterruptedException {
		Man pc = start("ODA_NOBUNAGA", "1551.1");
		Host.tap(game, "Diplomacy");
		Host.tap(game, "Demand vassalage");
		Man to = (Man)option(0);
		pick(to);
		until("Send word to " + to + ": submit");
		assertNotNull(Host.issue(to, AcceptVassalage.acceptVassalage, pc));

		Play.toHisTurn(game);
		Host.tap(game, "Diplomacy");
		Host.tap(game, "Offer vassalage");
		to = (Man)option(0);
		pick(to);
		until("has become a vassal of " + to);
		assertEquals(to, pc.getLiege());
		assertEquals("", Host.errors());
	}

	/** Oda Nobunaga offers mediation between two lords at war, answers one who asks for it, asks a neighbour to mediate in his own war, and offers peace. */
	@Test
	public void mediationAndPeace() throws InterruptedException {
		final Man pc = start("ODA_NOBUNAGA", "1551.1");
		final Man a = neighbour(), b = someone(m -> m.hasProvinces() && m != a && !pc.isAtDirectWarWith(m));
		b.declareWarAgainst(a);
		Host.menu(game);
		Host.tap(game, "Diplomacy");
		Host.tap(game, "Offer mediation");
		pick(a);
		pick(b);
		until("carry terms of peace between " + a + " and " + b);
		assertEquals(pc, Host.issue(a, AcceptPeace.acceptPeace, b).object2);

		Play.toHisTurn(game);
		peace();
		if (!a.isAtDirectWarWith(b)) b.declareWarAgainst(a);
		pc.getAskedMediation(b, a);
		Host.menu(game);
		Host.tap(game, "Pending issues");
		pick(Host.issue(pc, OfferMediation.offerMediation, b));
		until("carry terms of peace between " + b + " and " + a);
		assertEquals(pc, Host.issue(a, AcceptPeace.acceptPeace, b).object2);

		Play.toHisTurn(game);
		peace();
		final Man mediator = (Man)pc.getAskMediationTargets(new ArrayList<Object>()).get(0);
		// not one whose peace or match offered in an earlier war still waits on the player
		Man enemy = someone(m -> m.hasProvinces() && m != mediator && !pc.isAtDirectWarWith(m) && !m.hasOfferedPeaceWith(pc) && !m.hasOfferedMarriageTo(pc));
		enemy.declareWarAgainst(pc);
		Host.menu(game);
		Host.tap(game, "Diplomacy");
		Host.tap(game, "Ask mediation");
		pick(mediator);
		pick(enemy);
		until("ask for mediation with " + enemy);
		assertNotNull(Host.issue(mediator, OfferMediation.offerMediation, pc));

		Play.toHisTurn(game);
		for (Man m : new ArrayList<Man>(Man.people)) if (m != pc && m.hasProvinces() && !pc.isAtDirectWarWith(m)) m.declareWarAgainst(pc);
		Host.menu(game);
		Host.tap(game, "Diplomacy");
		Host.tap(game, "Offer peace");
		enemy = (Man)option(0);
		pick(enemy);
		until("carry an offer of peace to " + enemy);
		assertNotNull(Host.issue(enemy, AcceptPeace.acceptPeace, pc));
		assertEquals("", Host.errors());
	}

	/** Oda Nobunaga answers, through Pending issues, a peace offer, a match for his ward, a mediated peace offer and a demand of vassalage; a demand left unanswered for two years turns to war. */
	@Test
	public void pendingIssuesAnswered() throws InterruptedException {
		final Man pc = start("ODA_NOBUNAGA", "1551.1");
		final Man enemy = someone(m -> m.hasProvinces() && !pc.isAtDirectWarWith(m)), demander = someone(m -> lord(m) && m != enemy && m.canBeLiegeOf(pc));
		enemy.declareWarAgainst(pc);
		enemy.offerPeaceWith(pc);
		Process.time -= 7; // the demand was made seven seasons ago
		demander.demandVassalageTo(pc);
		Process.time += 7;
		Host.menu(game);
		Host.tap(game, "Pending issues");
		pick(Host.issue(pc, AcceptPeace.acceptPeace, enemy));
		until("We accept the peace offered by " + enemy);
		assertFalse(pc.isAtDirectWarWith(enemy));

		Play.toHisTurn(game);
		assertTrue(pc.isAtDirectWarWith(demander));
		final Man ward = Man.get("ODA_ICHI");
		Play.need(ward.canMarry(), ward + " free to marry"); // she may have died in the season
		final Man groom = someone(m -> ward.canMarry(m));
		groom.offerMarriageOf(groom, ward);
		Host.menu(game);
		Host.tap(game, "Pending issues");
		pick(Host.issue(pc, AcceptMarriage.acceptMarriage, groom));
		until("Tell " + groom.getGuardian() + " that we accept");
		assertEquals(groom, ward.getLiege());
		assertFalse(ward.canMarry());

		Play.toHisTurn(game);
		peace();
		// not one to whom a peace with the player is already offered: his acceptance would wait on that
		final Man foe = someone(m -> m.hasProvinces() && m != demander && !pc.hasOfferedPeaceWith(m)), mediator = someone(m -> m.hasProvinces() && m != foe && !m.isAtDirectWarWith(foe));
		foe.declareWarAgainst(pc);
		mediator.offerMediationPassive(foe, pc);
		Host.menu(game);
		Host.tap(game, "Pending issues");
		pick(Host.issue(pc, AcceptPeace.acceptPeace, foe));
		until("We accept the peace offered by " + foe);
		assertFalse(pc.isAtDirectWarWith(foe));

		Play.toHisTurn(game);
		final Man liege = someone(m -> m != demander && m.canBeLiegeOf(pc));
		liege.demandVassalageTo(pc);
		Host.menu(game);
		Host.tap(game, "Pending issues");
		pick(Host.issue(pc, AcceptVassalage.acceptVassalage, liege));
		until("We submit to " + liege);
		assertEquals(liege, pc.getLiege());
		assertEquals("", Host.errors());
	}

	/** Oda Nobunaga as Emperor names a Kokushi in place of the sitting one, and offers a court office. */
	@Test
	public void emperorAppoints() throws InterruptedException {
		Man pc = start("ODA_NOBUNAGA", "1551.1");
		pc.addTrait(Trait.EMPEROR);
		Man kokushi = someone(m -> lord(m));
		Province.setKokushi(0, kokushi);
		Host.menu(game);
		Host.tap(game, "Diplomacy");
		Host.tap(game, "Appoint governor");
		pick(Province.Government.governments[0]);
		Man appointee = (Man)option(0);
		pick(appointee);
		until("names " + appointee + " Kokushi of Owari, replacing " + kokushi + "\\.");
		assertEquals(appointee, Province.getKokushi(0));

		Play.toHisTurn(game);
		Host.tap(game, "Diplomacy");
		Host.tap(game, "Appoint officer");
		Object office = option(0);
		pick(office);
		appointee = (Man)option(0);
		pick(appointee);
		until(appointee + " is offered the post of Kampaku");
		assertNotNull(Host.issue(appointee, AcceptOffice.acceptOffice, office));
		assertEquals("", Host.errors());
	}

	/** Oda Nobunaga, named Shogun by the world's Emperor, urges him to war, accepts an office from him, goes to war when urged and of his own will, and calls every lord to submit. */
	@Test
	public void shogunMakesWarAndCallsAllToSubmit() throws InterruptedException {
		// The Emperor's neighbours are the player and the Shogun: begun again until the first season left him someone to be urged against.
		game = Play.newGame("ODA_NOBUNAGA", "1551.1", () -> Man.pc().getUrgeWarTargets(new ArrayList<Object>()).contains(Trait.holder(Trait.EMPEROR))
				&& !Trait.holder(Trait.EMPEROR).getDeclareWarTargets(new ArrayList<Object>(), Man.pc()).isEmpty());
		Man pc = Man.pc();
		final Man emperor = Trait.holder(Trait.EMPEROR);
		emperor.appointOffice(pc, Trait.SHOGUN);
		pc.changePrestige(1000);
		Host.menu(game);
		Host.tap(game, "Diplomacy");
		Host.tap(game, "Urge war");
		pick(emperor);
		Man enemy = (Man)option(0);
		pick(enemy);
		until("urge war on " + enemy);
		assertEquals(pc, Host.issue(emperor, DeclareWar.declareWar, enemy).object2);

		Play.toHisTurn(game);
		Act office = new Act.Issue(AcceptOffice.acceptOffice, pc, R.string.traitPrimeMinister, emperor, null);
		pc.add(office);
		Host.menu(game);
		Host.tap(game, "Pending issues");
		pick(office);
		until("We accept the post of Prime Minister");
		assertTrue(pc.hasTrait(R.string.traitPrimeMinister));

		Play.toHisTurn(game);
		peace();
		final Man urger = someone(m -> lord(m) && m != emperor);
		enemy = (Man)pc.getDeclareWarTargets(new ArrayList<Object>(), urger).get(0);
		urger.urgeWar(pc, enemy);
		Host.menu(game);
		Host.tap(game, "Pending issues");
		pick(Host.issue(pc, DeclareWar.declareWar, enemy));
		until("We go to war with " + enemy);
		assertTrue(pc.isAtDirectWarWith(enemy));

		Play.toHisTurn(game);
		peace();
		Host.menu(game);
		Host.tap(game, "Diplomacy");
		Host.tap(game, "Declare war");
		enemy = (Man)option(0);
		pick(enemy);
		until("We go to war with " + enemy);
		assertTrue(pc.isAtDirectWarWith(enemy));

		Play.toHisTurn(game);
		pc.changePrestige(1000);
		Man.updateInformation(pc);
		Host.menu(game);
		Host.tap(game, "Diplomacy");
		Host.tap(game, "Demand vassalage of all");
		until(pc + " calls on every lord of the realm to submit");
		assertTrue(pc.hasDemandedVassalageTo(someone(m -> !m.hasTrait(Trait.EMPEROR) && !m.hasTrait(Trait.SHOGUN) && m.getLiege() == null && m.hasProvinces())));
		assertEquals("", Host.errors());
	}

	/** Akechi Mitsuhide proposes war to his liege's regent, who keeps the proposal; then, on a mission for his liege, persuades a courtier of the lord it concerns, who answers. */
	@Test
	public void vassalProposesAndPersuades() throws InterruptedException {
		final Man pc = start("AKECHI_MITSUHIDE", "1555.1");
		final Man liege = pc.getLiege(), target = Man.get("ODA_NOBUNAGA");
		liege.addTrait(Trait.SHOGUN);
		Man regent = someone(m -> lord(m) && m != liege && m.rank() < 3);
		regent.occupy(liege.getLocation());
		assertEquals(regent, liege.getGuardian());
		Host.menu(game);
		Host.tap(game, "Propose");
		pick(R.string.actionDeclareWar);
		pick(target);
		until("I will weigh it|I think not");
		assertTrue(pc.hasProposed(DeclareWar.declareWar, liege, target, null));

		Play.toHisTurn(game);
		Play.need(liege.isAlive(), liege + " alive to send him on a mission"); // he may have died in the season
		liege.getGuardian().add(new Act.Proposal(DemandVassalage.demandVassalage, liege, target, null, pc));
		liege.demandVassalageTo(target);
		Host.menu(game);
		Host.tap(game, "Persuade");
		Man persuaded = (Man)option(0);
		pick(persuaded);
		String read = until("You have my thanks|A pity");
		assertTrue(read, read.contains("you wished to speak with me") && read.contains("wise to submit"));
		assertEquals(read.contains("You have my thanks"), persuaded.contains(pc.mission()));
		assertEquals("", Host.errors());
	}

	/** Oda Nobunaga, regent of a Shogun whose seat he holds, makes war in his name: the Shogun says so, and the first opposer in the council pays the stake once. */
	@Test
	public void regentActsForHisPuppet() throws InterruptedException {
		final Man pc = start("ODA_NOBUNAGA", "1551.1");
		final Man shogun = someone(m -> lord(m));
		if (shogun.getAdvisors(new ArrayList<Man>(), 0).size() < 2) // he takes in a man to counsel him
			someone(m -> m.getClass() == Man.class && !m.hasTrait(Trait.CHILD) && m.mission() == null && m.getLiege() != null && !m.isAtDirectWarWith(shogun)).doVassalageTo(shogun);
		shogun.addTrait(Trait.SHOGUN);
		pc.occupy(shogun.getLocation());
		assertEquals(shogun, pc.getTitular());
		Man.updateInformation(null);
		pc.changePrestige(1000);
		Host.menu(game);
		Host.tap(game, "Diplomacy");
		Host.tap(game, "Declare war");
		pick(option(0) != pc ? option(0) : option(1));
		Host.read(game);
		Man other = someone(m -> !Adviced.approvers.contains(m) && !Adviced.opposers.contains(m));
		if (Adviced.approvers.isEmpty()) Adviced.approvers.add(other);
		if (Adviced.opposers.isEmpty()) Adviced.opposers.add(other);
		Man opposer = Adviced.opposers.get(0);
		opposer.changePrestige(1000);
		until("So be it. " + pc + " acts in my name.");
		assertEquals(1000 - pc.getPrestige() / 20 * 2, opposer.getPrestige());
		assertEquals("", Host.errors());
	}

	/** Oda Nobunaga's demand of vassalage to a lord at peace, unanswered for two years: Nobunaga goes to war and gains a fifth of the lord's prestige. */
	@Test
	public void unansweredDemandTurnsTheDemanderToWar() throws InterruptedException {
		final Man pc = start("ODA_NOBUNAGA", "1551.1");
		Man to = someone(m -> lord(m) && pc.canBeLiegeOf(m));
		pc.changePrestige(-1000);
		to.changePrestige(1000);
		Process.time -= 8; // the demand was made eight seasons ago
		pc.demandVassalageTo(to);
		Process.time += 8;
		to.updateActs();
		assertTrue(pc.isAtDirectWarWith(to));
		assertEquals(200, pc.getPrestige());
		assertEquals(1000, to.getPrestige());
	}
}
