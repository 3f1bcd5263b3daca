/*
 * Runs a rolling simulation step that handles one province per call. Each step refreshes that
 * province's market path, industry and economy through Logic. It then rolls random events that add
 * or remove traits: contact with Europe and with nobles, trade, seven industries, three cultures,
 * rebellion, disarmament and assessment. It also tries to spread industries and culture from that
 * province to every other province. Most events follow one pattern: a base c is raised to a weight
 * f, and the event fires when c^f falls below Game.random.nextDouble(), so its chance is 1 - c^f.
 * Fired events are written to History and, when they concern the player or an important province
 * or ruler, posted as messages whose placeholders are bound with Text.map.
 */
package cyberix.product.amegashitashiru.process;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.History;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.Logic;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.object.Trait;

/**
 * The only state is the cursor field, so the sweep over provinces resumes where the last call
 * stopped.
 */
public final class Provincial extends Process {
	/**
	 * Each constant stores one minus a per-unit chance and serves as the base c in pow(c, f). A
	 * weight of 1 gives exactly the configured chance. A larger weight compounds it: if a fraction
	 * were 0.01, f = 3 gives 1 - 0.99^3, about 0.0297. A weight of zero or below gives pow >= 1,
	 * which nextDouble() never exceeds, so the event cannot fire.
	 */
	static private final float ADVANCE_ASSESSEMENT = 1.0f - Game.getFloat(R.fraction.advanceAssessment);
	static private final float ADVANCE_DISARM = 1.0f - Game.getFloat(R.fraction.advanceDisarm);
	static private final float TRADE_CHINA = 1.0f - Game.getFloat(R.fraction.tradeChina);
	static private final float TRADE_EUROPE = 1.0f - Game.getFloat(R.fraction.tradeEurope);
	static private final float INDUSTRY_SILK = 1.0f - Game.getFloat(R.fraction.industrySilk);
	static private final float INDUSTRY_SALT = 1.0f - Game.getFloat(R.fraction.industrySalt);
	static private final float INDUSTRY_POTTERY = 1.0f - Game.getFloat(R.fraction.industryPottery);
	static private final float INDUSTRY_PAPERCRAFT = 1.0f - Game.getFloat(R.fraction.industryPapercraft);
	static private final float INDUSTRY_GUNNERY = 1.0f - Game.getFloat(R.fraction.industryGunnery);
	static private final float INDUSTRY_HORSE = 1.0f - Game.getFloat(R.fraction.industryHorse);
	static private final float INDUSTRY_SWORDSMITH = 1.0f - Game.getFloat(R.fraction.industrySwordsmith);
	static private final float TRANSFER_SILK = 1.0f - Game.getFloat(R.fraction.transferSilk);
	static private final float TRANSFER_SALT = 1.0f - Game.getFloat(R.fraction.transferSalt);
	static private final float TRANSFER_POTTERY = 1.0f - Game.getFloat(R.fraction.transferPottery);
	static private final float TRANSFER_PAPERCRAFT = 1.0f - Game.getFloat(R.fraction.transferPapercraft);
	static private final float TRANSFER_GUNNERY = 1.0f - Game.getFloat(R.fraction.transferGunnery);
	static private final float TRANSFER_HORSE = 1.0f - Game.getFloat(R.fraction.transferHorse);
	static private final float TRANSFER_SWORDSMITH = 1.0f - Game.getFloat(R.fraction.transferSwordsmith);
	static private final float RISE_IKKOSHU = 1.0f - Game.getFloat(R.fraction.riseIkkoshu);
	static private final float RISE_CHRISTIANISM = 1.0f - Game.getFloat(R.fraction.riseChristianism);
	static private final float RISE_IKKI = 1.0f - Game.getFloat(R.fraction.riseIkki);
	static private final float DECLINE_IKKOSHU = 1.0f - Game.getFloat(R.fraction.declineIkkoshu);
	static private final float DECLINE_CHRISTIANISM = 1.0f - Game.getFloat(R.fraction.declineChristianism);
	static private final float DECLINE_IKKI = 1.0f - Game.getFloat(R.fraction.declineIkki);
	static private final float TRANSFER_IKKOSHU = 1.0f - Game.getFloat(R.fraction.transferIkkoshu);
	static private final float TRANSFER_CHRISTIANISM = 1.0f - Game.getFloat(R.fraction.transferChristianism);
	static private final float TRANSFER_IKKI = 1.0f - Game.getFloat(R.fraction.transferIkki);
	static private final float REBELLION = 1.0f - Game.getFloat(R.fraction.rebellion);

	/**
	 * Position in Province.provinces of the next province to handle. It persists across calls and
	 * runs from 0 to provinces.length inclusive.
	 */
	private int index;

	// Handles one province per call; after the last one, starts over and requeues itself.
	@Override
	public void process() {
		// The end check comes before the array access. The call that finds index at the end only
		// resets the cursor and requeues, so one full pass takes provinces.length + 1 calls.
		if (index == Province.provinces.length) {
			index = 0;
			repush();
			return;
		}

		final Province p = Province.provinces[index];
		// Market, industry and economy are refreshed first, ahead of every check below that reads
		// p.economy() or p.production().
		Province.Path.findMarket(p);
		Logic.industry(p);
		Logic.economy(p);
		contactWithEurope(p);
		contactWithNoble(p);
		// Trade starts run before the industry checks, so pottery (needs China trade) and gunnery
		// (needs Europe trade) can appear in the same call in which that trade begins.
		startTradeWithChina(p);
		startTradeWithEurope(p);
		developIndustryGunnery(p);
		developIndustryHorse(p);
		developIndustryPapercraft(p);
		developIndustryPottery(p);
		developIndustrySalt(p);
		developIndustrySilk(p);
		developIndustrySwordsmith(p);
		changeCulture(p);
		rebel(p);
		advanceDisarm(p);
		advanceAssessement(p);

		// p is only ever the origin here. Each province therefore pushes its industries and
		// culture outward once per pass and receives from the others when they take their turn.
		// The identity check skips self-transfer.
		for (Province _p : Province.provinces) {
			if (p != _p) {
				transferIndustryGunnery(p, _p);
				transferIndustryHorse(p, _p);
				transferIndustryPapercraft(p, _p);
				transferIndustryPottery(p, _p);
				transferIndustrySalt(p, _p);
				transferIndustrySilk(p, _p);
				transferIndustrySwordsmith(p, _p);
				transferCulture(p, _p);
			}
		}

		// Runs after every trait change for p, including outgoing transfers, so noteworthiness
		// sees the final state of this step.
		Logic.noteworthiness(p);
		// The increment is placed last so that a province is counted as handled only after all of
		// its events.
		index++;
	}

	/**
	 * The weight is 2 for a sea province with a port, 1 for sea only, and 0 otherwise. It then
	 * grows with time, plus a share of p's economy for each other province already in contact.
	 */
	static void contactWithEurope(Province p) {
		float f = 0.f;

		if (p.hasTrait(R.string.traitSea)) {
			f += 1.f;
			if (p.hasTrait(R.string.traitPort))
				f += 1.f;
		}

		// Multiplies by 1.01 for each unit of Process.time past the offset 17 * 360. Before that
		// point the exponent is negative, which shrinks the weight, and at the offset itself the
		// factor is exactly 1.
		f *= Math.pow(1.01f, Process.time - 17 * 360);

		// Each other province in contact adds p.economy() / _p.length() / 1000. For a non-sea
		// province this only raises f, since the sea test below still blocks contact.
		for (Province _p : Province.provinces)
			if (p != _p)
				if (_p.hasTrait(R.string.traitContactWithEurope))
					f += p.economy() / _p.length() / 1000.f;

		// The base here is a fixed 0.99 rather than a configured constant. With f = 2 the chance
		// is 1 - 0.9801, about 2%.
		if (!p.hasTrait(R.string.traitContactWithEurope) && p.hasTrait(R.string.traitSea) && Math.pow(0.99, f) < Game.random.nextDouble()) {
			p.addTrait(R.string.traitContactWithEurope);
			if (p.isImportant()) {
				Text.map("LOCATION", p);
				Game.postMessage(null, Text.get(R.string.reportContactWithEurope));
			}
		}
	}

	/**
	 * Scores the ruler's standing with the court, starting from -2 plus economy/500. Ranks stack:
	 * an emperor who is also a noble gets +10.5. War with the emperor costs 10. A positive score
	 * may add the noble quarter, and a negative one may remove it.
	 */
	static void contactWithNoble(Province p) {
		float f = -2.f + p.economy() / 500;
		Man r = p.getRuler();

		// Without a ruler nothing is rolled, so an existing noble quarter is also never removed
		// here.
		if (r == null)
			return;

		if (r.hasTrait(Trait.EMPEROR))
			f += 10.f;
		if (r.hasTrait(Trait.KAMPAKU))
			f += 5.f;
		if (r.hasTrait(R.string.traitPrimeMinister))
			f += 3.f;
		if (r.hasTrait(R.string.traitLeftMinister))
			f += 2.f;
		if (r.hasTrait(R.string.traitRightMinister))
			f += 1.f;
		if (r.hasTrait(R.string.traitNoble))
			f += 0.5f;
		if (r.hasTrait(R.string.traitNotable))
			f += 0.25f;
		if (r.isAtWarWith(Trait.EMPEROR))
			f -= 10.f;

		// Every province with a noble quarter, p included, gives +1/length if it likes the ruler
		// and a flat -1 if it dislikes the ruler.
		for (Province _p : Province.provinces)
			if (_p.hasTrait(R.string.traitNobleQuarter)) {
				if (_p.likes(r))
					f += 1.f / (float)_p.length();
				if (_p.dislikes(r))
					f -= 1.f;
			}

		// The f > 0 guard matters because the exponent must stay positive. Removal below mirrors
		// this by rolling pow(0.99, -f) only when f < 0.
		if (!p.hasTrait(R.string.traitNobleQuarter) && f > 0.f && Math.pow(0.99, f) < Game.random.nextDouble()) {
			p.addTrait(R.string.traitNobleQuarter);
			if (p.isImportant()) {
				Text.map("LOCATION", p);
				Game.postMessage(null, Text.get(R.string.reportContactWithNoble));
			}
		}
		if (p.hasTrait(R.string.traitNobleQuarter) && f < 0.f && Math.pow(0.99, -f) < Game.random.nextDouble())
			p.removeTrait(R.string.traitNobleQuarter);
	}

	/**
	 * The weight is the raw economy. A port is required, and trade with China, once gained, is
	 * never removed by this code.
	 */
	static void startTradeWithChina(Province p) {
		if (!p.hasTrait(R.string.traitPort) || p.hasTrait(R.string.traitTradeWithChina) || Math.pow(TRADE_CHINA, p.economy()) >= Game.random.nextDouble())
			return;

		p.addTrait(R.string.traitTradeWithChina);
		History.write("TradeWithChina");
		History.writeln(p.id);
		if (p.getRuler() == Man.pc())
			Game.postMessage(null, Text.get(R.string.reportStartTradeWithChina));
	}

	/**
	 * The weight starts at the economy and is scaled by religion. For example, a Christian
	 * province whose Christian ruler is also against Christianity gets economy × 2 × 0.5 × 2, that
	 * is twice the economy.
	 */
	static void startTradeWithEurope(Province p) {
		float f;
		Man r;

		if (!p.hasTrait(R.string.traitPort) || !p.hasTrait(R.string.traitContactWithEurope) || p.hasTrait(R.string.traitTradeWithEurope))
			return;

		f = p.economy();
		if (p.hasTrait(Trait.CHRISTIAN))
			f *= 2.f;
		r = p.getRuler();
		if (r != null) {
			if (r.hasTrait(R.string.traitAgainstChristianism))
				f *= 0.5f;
			if (r.hasTrait(Trait.CHRISTIAN))
				f *= 2.f;
		}
		if (Math.pow(TRADE_EUROPE, f) < Game.random.nextDouble()) {
			p.addTrait(R.string.traitTradeWithEurope);
			History.write("TradeWithEurope");
			History.writeln(p.id);
			if (p.getRuler() == Man.pc())
				Game.postMessage(null, Text.get(R.string.reportStartTradeWithEurope));
		}
	}

	/**
	 * Silk weight is economy plus production/10000, and the industry is granted at most once. The
	 * other develop methods differ only in their divisor, prerequisites and trait.
	 */
	static void developIndustrySilk(Province p) {
		if (p.hasTrait(R.string.traitSilk) || Math.pow(INDUSTRY_SILK, p.economy() + p.production() / 10000) >= Game.random.nextDouble())
			return;

		p.addTrait(R.string.traitSilk);
		History.write("DevelopSilk");
		History.writeln(p.id);
		if (p.getRuler() == Man.pc()) {
			Text.map("LOCATION", p);
			Game.postMessage(null, Text.get(R.string.reportDevelopIndustrySilk));
		}
	}

	static void developIndustryPapercraft(Province p) {
		if (p.hasTrait(R.string.traitPapercraft) || Math.pow(INDUSTRY_PAPERCRAFT, p.economy() + p.production() / 5000) >= Game.random.nextDouble())
			return;

		p.addTrait(R.string.traitPapercraft);
		History.write("DevelopPapercraft");
		History.writeln(p.id);
		if (p.getRuler() == Man.pc()) {
			Text.map("LOCATION", p);
			Game.postMessage(null, Text.get(R.string.reportDevelopIndustryPapercraft));
		}
	}

	/**
	 * Salt needs a sea trait and uses production/5000, so it is twice as sensitive to production
	 * as silk.
	 */
	static void developIndustrySalt(Province p) {
		if (p.hasTrait(R.string.traitSalt) || !p.hasTrait(R.string.traitSea) || Math.pow(INDUSTRY_SALT, p.economy() + p.production() / 5000) >= Game.random.nextDouble())
			return;

		p.addTrait(R.string.traitSalt);
		History.write("DevelopSalt");
		History.writeln(p.id);
		if (p.getRuler() == Man.pc()) {
			Text.map("LOCATION", p);
			Game.postMessage(null, Text.get(R.string.reportDevelopIndustrySalt));
		}
	}

	/**
	 * Pottery uses economy alone and only after trade with China exists.
	 */
	static void developIndustryPottery(Province p) {
		if (p.hasTrait(R.string.traitPottery) || !p.hasTrait(R.string.traitTradeWithChina) || Math.pow(INDUSTRY_POTTERY, p.economy()) >= Game.random.nextDouble())
			return;

		p.addTrait(R.string.traitPottery);
		History.write("DevelopPottery");
		History.writeln(p.id);
		if (p.getRuler() == Man.pc()) {
			Text.map("LOCATION", p);
			Game.postMessage(null, Text.get(R.string.reportDevelopIndustryPottery));
		}
	}

	static void developIndustrySwordsmith(Province p) {
		if (p.hasTrait(R.string.traitSwordsmith) || Math.pow(INDUSTRY_SWORDSMITH, p.economy() + p.production() / 10000) >= Game.random.nextDouble())
			return;

		p.addTrait(R.string.traitSwordsmith);
		History.write("DevelopSwordsmith");
		History.writeln(p.id);
		if (p.getRuler() == Man.pc()) {
			Text.map("LOCATION", p);
			Game.postMessage(null, Text.get(R.string.reportDevelopIndustrySwordsmith));
		}
	}

	/**
	 * Horse breeding ignores economy and depends on production/10000 alone.
	 */
	static void developIndustryHorse(Province p) {
		if (p.hasTrait(R.string.traitHorse) || Math.pow(INDUSTRY_HORSE, p.production() / 10000) >= Game.random.nextDouble())
			return;

		p.addTrait(R.string.traitHorse);
		History.write("DevelopHorse");
		History.writeln(p.id);
		if (p.getRuler() == Man.pc()) {
			Text.map("LOCATION", p);
			Game.postMessage(null, Text.get(R.string.reportDevelopIndustryHorse));
		}
	}

	/**
	 * Gunnery needs trade with Europe and uses economy as its weight.
	 */
	static void developIndustryGunnery(Province p) {
		if (p.hasTrait(R.string.traitGunnery) || !p.hasTrait(R.string.traitTradeWithEurope) || Math.pow(INDUSTRY_GUNNERY, p.economy()) >= Game.random.nextDouble())
			return;

		p.addTrait(R.string.traitGunnery);
		History.write("DevelopGunnery");
		History.writeln(p.id);
		if (p.getRuler() == Man.pc()) {
			Text.map("LOCATION", p);
			Game.postMessage(null, Text.get(R.string.reportDevelopIndustryGunnery));
		}
	}

	/**
	 * Copies gunnery from origin o to destination d. It does nothing if o lacks the trait, d
	 * already has it, or d is under siege. The weight is o.economy × d.economy / d.length / 1e6,
	 * so two economies of 1000 with length 1 give f = 1. Silk, pottery, papercraft and swordsmith
	 * use the same formula.
	 */
	static void transferIndustryGunnery(Province o, Province d) {
		float f;

		if (!o.hasTrait(R.string.traitGunnery) || d.hasTrait(R.string.traitGunnery) || d.getBesieger() != null)
			return;

		f = o.economy() * d.economy() / d.length() / 1000000.f;
		if (Math.pow(TRANSFER_GUNNERY, f) >= Game.random.nextDouble())
			return;

		d.addTrait(R.string.traitGunnery);
		History.write("TransferGunnery");
		History.write(o.id);
		History.writeln(d.id);
		if (d.getRuler() == Man.pc()) {
			Text.map("ORIGIN", o);
			Text.map("DESTINATION", d);
			Game.postMessage(null, Text.get(R.string.reportTransferIndustryGunnery));
		}
	}

	/**
	 * Horse transfer uses the destination's production instead of its economy, scaled by 1e8.
	 */
	static void transferIndustryHorse(Province o, Province d) {
		float f;

		if (!o.hasTrait(R.string.traitHorse) || d.hasTrait(R.string.traitHorse) || d.getBesieger() != null)
			return;

		f = o.economy() * d.production() / d.length() / 100000000.f;
		if (Math.pow(TRANSFER_HORSE, f) >= Game.random.nextDouble())
			return;

		d.addTrait(R.string.traitHorse);
		History.write("TransferHorse");
		History.write(o.id);
		History.writeln(d.id);
		if (d.getRuler() == Man.pc()) {
			Text.map("ORIGIN", o);
			Text.map("DESTINATION", d);
			Game.postMessage(null, Text.get(R.string.reportTransferIndustryHorse));
		}
	}

	static void transferIndustryPapercraft(Province o, Province d) {
		float f;

		if (!o.hasTrait(R.string.traitPapercraft) || d.hasTrait(R.string.traitPapercraft) || d.getBesieger() != null)
			return;

		f = o.economy() * d.economy() / d.length() / 1000000.f;
		if (Math.pow(TRANSFER_PAPERCRAFT, f) >= Game.random.nextDouble())
			return;

		d.addTrait(R.string.traitPapercraft);
		History.write("TransferPapercraft");
		History.write(o.id);
		History.writeln(d.id);
		if (d.getRuler() == Man.pc()) {
			Text.map("ORIGIN", o);
			Text.map("DESTINATION", d);
			Game.postMessage(null, Text.get(R.string.reportTransferIndustryPapercraft));
		}
	}

	static void transferIndustryPottery(Province o, Province d) {
		float f;

		if (!o.hasTrait(R.string.traitPottery) || d.hasTrait(R.string.traitPottery) || d.getBesieger() != null)
			return;

		f = o.economy() * d.economy() / d.length() / 1000000.f;
		if (Math.pow(TRANSFER_POTTERY, f) >= Game.random.nextDouble())
			return;

		d.addTrait(R.string.traitPottery);
		History.write("TransferPottery");
		History.write(o.id);
		History.writeln(d.id);
		if (d.getRuler() == Man.pc()) {
			Text.map("ORIGIN", o);
			Text.map("DESTINATION", d);
			Game.postMessage(null, Text.get(R.string.reportTransferIndustryPottery));
		}
	}

	/**
	 * Salt spreads only to sea provinces. Its weight is 1/d.length regardless of either economy.
	 */
	static void transferIndustrySalt(Province o, Province d) {
		float f;

		if (!o.hasTrait(R.string.traitSalt) || d.hasTrait(R.string.traitSalt) || !d.hasTrait(R.string.traitSea) || d.getBesieger() != null)
			return;

		f = 1.f / d.length();
		if (Math.pow(TRANSFER_SALT, f) >= Game.random.nextDouble())
			return;

		d.addTrait(R.string.traitSalt);
		History.write("TransferSalt");
		History.write(o.id);
		History.writeln(d.id);
		if (d.getRuler() == Man.pc()) {
			Text.map("ORIGIN", o);
			Text.map("DESTINATION", d);
			Game.postMessage(null, Text.get(R.string.reportTransferIndustrySalt));
		}
	}

	static void transferIndustrySilk(Province o, Province d) {
		float f;

		if (!o.hasTrait(R.string.traitSilk) || d.hasTrait(R.string.traitSilk) || d.getBesieger() != null)
			return;

		f = o.economy() * d.economy() / d.length() / 1000000.f;
		if (Math.pow(TRANSFER_SILK, f) >= Game.random.nextDouble())
			return;

		d.addTrait(R.string.traitSilk);
		History.write("TransferSilk");
		History.write(o.id);
		History.writeln(d.id);
		if (d.getRuler() == Man.pc()) {
			Text.map("ORIGIN", o);
			Text.map("DESTINATION", d);
			Game.postMessage(null, Text.get(R.string.reportTransferIndustrySilk));
		}
	}

	static void transferIndustrySwordsmith(Province o, Province d) {
		float f;

		if (!o.hasTrait(R.string.traitSwordsmith) || d.hasTrait(R.string.traitSwordsmith) || d.getBesieger() != null)
			return;

		f = o.economy() * d.economy() / d.length() / 1000000.f;
		if (Math.pow(TRANSFER_SWORDSMITH, f) >= Game.random.nextDouble())
			return;

		d.addTrait(R.string.traitSwordsmith);
		History.write("TransferSwordsmith");
		History.write(o.id);
		History.writeln(d.id);
		if (d.getRuler() == Man.pc()) {
			Text.map("ORIGIN", o);
			Text.map("DESTINATION", d);
			Game.postMessage(null, Text.get(R.string.reportTransferIndustrySwordsmith));
		}
	}

	/**
	 * Runs three independent rise-or-decline rolls, for Christianity, Ikkoshu and ikki. Each
	 * builds a factor that starts near 1, scales it by ruler traits and attitude, then subtracts
	 * 1. A positive result is the rise weight when the trait is absent. A negative result,
	 * negated, is the decline weight when it is present. Zero means no change.
	 */
	static void changeCulture(Province p) {
		Man r = p.getRuler();
		float f;

		// Without contact with Europe the factor stays 0 through every multiplication and ends at
		// -1. Christianity can then only decline here, never arise.
		f = p.hasTrait(R.string.traitContactWithEurope) ? 1.f : 0.f;
		if (p.hasTrait(R.string.traitTradeWithEurope))
			f *= 1.2f;

		// Both multipliers apply if the ruler has both traits. Example: contact plus trade, with a
		// liked Christian ruler, gives 1 × 1.2 × 1.5 = 1.8, so the rise weight is 0.8.
		if (r != null) {
			if (r.hasTrait(Trait.CHRISTIAN)) {
				if (p.likes(r))
					f *= 1.5f;
				else if (p.dislikes(r))
					f *= 0.8f;
				else
					f *= 1.2f;
			}
			if (r.hasTrait(R.string.traitAgainstChristianism)) {
				if (p.likes(r))
					f *= 0.2f;
				else if (p.dislikes(r))
					f *= 2.f;
				else
					f *= 0.5f;
			}
		}

		f -= 1.f;

		if (p.hasTrait(Trait.CHRISTIAN)) {
			if (Math.pow(DECLINE_CHRISTIANISM, -f) < Game.random.nextDouble()) {
				p.removeTrait(Trait.CHRISTIAN);
				History.write("ShrinkChristianism");
				History.writeln(p.id);
				if (r == Man.pc()) {
					Text.map("LOCATION", p);
					Game.postMessage(null, Text.get(R.string.reportShrinkChristianism));
				}
			}
		} else {
			if (Math.pow(RISE_CHRISTIANISM, f) < Game.random.nextDouble()) {
				p.addTrait(Trait.CHRISTIAN);
				History.write("SpreadChristianism");
				History.writeln(p.id);
				if (r == Man.pc()) {
					Text.map("LOCATION", p);
					Game.postMessage(null, Text.get(R.string.reportSpreadChristianism));
				}
			}
		}

		// Ikkoshu starts at 1, so without a ruler or with no relevant ruler trait the weight is 0
		// and nothing changes.
		f = 1.f;

		if (r != null) {
			if (r.hasTrait(Trait.IKKOSHU)) {
				if (p.likes(r))
					f *= 1.5f;
				else if (p.dislikes(r))
					f *= 0.8f;
				else
					f *= 1.2f;
			}
			if (r.hasTrait(R.string.traitAgainstIkkoshu)) {
				if (p.likes(r))
					f *= 0.2f;
				else if (p.dislikes(r))
					f *= 2.f;
				else
					f *= 0.5f;
			}
		}

		f -= 1.f;

		if (p.hasTrait(Trait.IKKOSHU)) {
			if (Math.pow(DECLINE_IKKOSHU, -f) < Game.random.nextDouble()) {
				p.removeTrait(Trait.IKKOSHU);
				History.write("ShrinkIkkoshu");
				History.writeln(p.id);
				if (r == Man.pc()) {
					Text.map("LOCATION", p);
					Game.postMessage(null, Text.get(R.string.reportShrinkIkkoshu));
				}
			}
		} else {
			if (Math.pow(RISE_IKKOSHU, f) < Game.random.nextDouble()) {
				p.addTrait(Trait.IKKOSHU);
				History.write("SpreadIkkoshu");
				History.writeln(p.id);
				if (r == Man.pc()) {
					Text.map("LOCATION", p);
					Game.postMessage(null, Text.get(R.string.reportSpreadIkkoshu));
				}
			}
		}

		// Ikki grows with economy even with no ruler. With economy 2000 and a liked ruler against
		// arms, f = 2 × 0.2 - 1 = -0.6, giving a decline weight of 0.6.
		f = 1.f + p.economy() / 2000;

		if (r != null) {
			if (r.hasTrait(R.string.traitAgainstArms)) {
				if (p.likes(r))
					f *= 0.2f;
				else if (p.dislikes(r))
					f *= 2.f;
				else
					f *= 0.5f;
			} else if (p.dislikes(r))
				f *= 2.f;
		}

		f -= 1.f;

		if (p.hasTrait(Trait.IKKI)) {
			if (Math.pow(DECLINE_IKKI, -f) < Game.random.nextDouble()) {
				p.removeTrait(Trait.IKKI);
				History.write("ShrinkIkki");
				History.writeln(p.id);
				if (r == Man.pc()) {
					Text.map("LOCATION", p);
					Game.postMessage(null, Text.get(R.string.reportShrinkIkki));
				}
			}
		} else {
			if (Math.pow(RISE_IKKI, f) < Game.random.nextDouble()) {
				p.addTrait(Trait.IKKI);
				History.write("SpreadIkki");
				History.writeln(p.id);
				if (r == Man.pc()) {
					Text.map("LOCATION", p);
					Game.postMessage(null, Text.get(R.string.reportSpreadIkki));
				}
			}
		}
	}

	/**
	 * Spreads culture from o to d with a base weight of o.economy × d.economy / d.length / 1e6.
	 * Each trait the two provinces share doubles it, and so does an equal ruler, which includes
	 * both having none. Christian, Ikkoshu and ikki are then each rolled separately.
	 */
	static void transferCulture(Province o, Province d) {
		float f = o.economy() * d.economy() / d.length() / 1000000.f;
		float _f;

		// Trait flags are read once up front, so a trait added to d later in this call does not
		// change the other two rolls or the doubling already applied.
		boolean oChristian = o.hasTrait(Trait.CHRISTIAN);
		boolean dChristian = d.hasTrait(Trait.CHRISTIAN);
		if (oChristian && dChristian)
			f *= 2.f;

		boolean oIkkoshu = o.hasTrait(Trait.IKKOSHU);
		boolean dIkkoshu = d.hasTrait(Trait.IKKOSHU);
		if (oIkkoshu && dIkkoshu)
			f *= 2.f;

		boolean oIkki = o.hasTrait(Trait.IKKI);
		boolean dIkki = d.hasTrait(Trait.IKKI);
		if (oIkki && dIkki)
			f *= 2.f;

		if (o.getRuler() == d.getRuler())
			f *= 2.f;

		if (oChristian && !dChristian) {
			// _f starts from the shared weight each time, so one trait's ruler adjustment never
			// carries over to the next trait's roll.
			_f = f;
			if (d.getRuler() != null && d.getRuler().hasTrait(R.string.traitAgainstChristianism)) {
				if (d.likes(d.getRuler()))
					_f *= 0.1f;
				else if (d.dislikes(d.getRuler()))
					_f *= 2.f;
				else
					_f *= 0.5f;
			}

			if (Math.pow(TRANSFER_CHRISTIANISM, _f) < Game.random.nextDouble()) {
				d.addTrait(Trait.CHRISTIAN);
				History.write("TransferChristianism");
				History.write(o.id);
				History.writeln(d.id);
				if (d.getRuler() == Man.pc()) {
					Text.map("LOCATION", d);
					Game.postMessage(null, Text.get(R.string.reportSpreadChristianism));
				}
			}
		}

		if (oIkkoshu && !dIkkoshu) {
			_f = f;
			if (d.getRuler() != null && d.getRuler().hasTrait(R.string.traitAgainstIkkoshu)) {
				if (d.likes(d.getRuler()))
					_f *= 0.1f;
				else if (d.dislikes(d.getRuler()))
					_f *= 2.f;
				else
					_f *= 0.5f;
			}

			if (Math.pow(TRANSFER_IKKOSHU, _f) < Game.random.nextDouble()) {
				d.addTrait(Trait.IKKOSHU);
				History.write("TransferIkkoshu");
				History.write(o.id);
				History.writeln(d.id);
				if (d.getRuler() == Man.pc()) {
					Text.map("LOCATION", d);
					Game.postMessage(null, Text.get(R.string.reportSpreadIkkoshu));
				}
			}
		}

		if (oIkki && !dIkki) {
			_f = f;
			if (d.getRuler() != null && d.getRuler().hasTrait(R.string.traitAgainstArms)) {
				if (d.likes(d.getRuler()))
					_f *= 0.1f;
				else if (d.dislikes(d.getRuler()))
					_f *= 2.f;
				else
					_f *= 0.5f;
			}

			if (Math.pow(TRANSFER_IKKI, _f) < Game.random.nextDouble()) {
				d.addTrait(Trait.IKKI);
				History.write("TransferIkki");
				History.write(o.id);
				History.writeln(d.id);
				if (d.getRuler() == Man.pc()) {
					Text.map("LOCATION", d);
					Game.postMessage(null, Text.get(R.string.reportSpreadIkki));
				}
			}
		}
	}

	/**
	 * Only a province that dislikes an absent ruler can rebel. Morale sets the weight, which is ×4
	 * under ikki and ×0.5 when disarmed.
	 */
	static void rebel(Province p) {
		float f;

		if (p.getRuler() == null || p.getRuler().getLocation() == p || !p.dislikes(p.getRuler()))
			return;

		f = p.getMorale();
		if (p.hasTrait(Trait.IKKI))
			f *= 4.f;
		if (p.hasTrait(R.string.traitDisarmed))
			f *= 0.5f;
		if (Math.pow(REBELLION, f) >= Game.random.nextDouble())
			return;

		// The ruler's id and name are read before p.rebel(), which runs last and may change the
		// province's state.
		History.write("Rebellion");
		History.write(p.id);
		History.writeln(p.getRuler().id);
		if (p.getRuler().isImportant()) {
			Text.map("RULER", p.getRuler());
			Text.map("LOCATION", p);
			Game.postMessage(null, Text.get(R.string.reportRebellion));
		}
		p.rebel();
	}

	/**
	 * Applies only under a ruler against arms. An already disarmed province loses 0.01 morale per
	 * step and its opinion drops in proportion to the ruler's morale.
	 */
	static void advanceDisarm(Province p) {
		Man r = p.getRuler();
		float f;

		if (r == null || !r.hasTrait(R.string.traitAgainstArms))
			return;

		if (p.hasTrait(R.string.traitDisarmed)) {
			p.changeMorale(-0.01f);
			p.impress(r, -0.1f * (float)r.getMorale());
			if (r.getMorale() == 0)
				r.removeTrait(Trait.IKKI);
		} else {
			// The weight is the ruler's administration, doubled when the ruler is present and
			// halved under ikki. The opinion penalty -0.99^f is -1 at f = 0 and shrinks as f
			// grows, to about -0.37 at f = 100. It is charged on every step until disarmament
			// succeeds.
			f = Logic.administration(r);
			if (r.getLocation() == p)
				f *= 2.f;
			if (p.hasTrait(Trait.IKKI))
				f *= 0.5f;
			p.impress(r, (float)-Math.pow(0.99f, f));
			if (Math.pow(ADVANCE_DISARM, f) < Game.random.nextDouble())
				p.addTrait(R.string.traitDisarmed);
		}
	}

	/**
	 * Mirrors the undisarmed branch of advanceDisarm for a ruler on assessment. It stops for good
	 * once the province carries the assessed trait.
	 */
	static void advanceAssessement(Province p) {
		Man r = p.getRuler();
		float f;

		if (r == null || !r.hasTrait(R.string.traitOnAssessment) || p.hasTrait(R.string.traitAssessed))
			return;

		f = Logic.administration(r);
		if (r.getLocation() == p)
			f *= 2.f;
		if (p.hasTrait(Trait.IKKI))
			f *= 0.5f;
		p.impress(r, (float)-Math.pow(0.99f, f));
		if (Math.pow(ADVANCE_ASSESSEMENT, f) < Game.random.nextDouble())
			p.addTrait(R.string.traitAssessed);
	}
}
