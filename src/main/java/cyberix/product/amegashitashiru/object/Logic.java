package cyberix.product.amegashitashiru.object;

import static java.lang.Float.POSITIVE_INFINITY;
import static java.lang.Math.pow;
import static cyberix.product.amegashitashiru.Game.getFloat;
import static cyberix.product.amegashitashiru.Game.postMessage;
import static cyberix.product.amegashitashiru.Game.random;
import static cyberix.product.amegashitashiru.Game.resources;
import static cyberix.product.amegashitashiru.object.AI.relation;
import static cyberix.product.amegashitashiru.object.Trait.AMBITIOUS;
import static cyberix.product.amegashitashiru.object.Trait.BLIND;
import static cyberix.product.amegashitashiru.object.Trait.BUREAUCRAT;
import static cyberix.product.amegashitashiru.object.Trait.CHILD;
import static cyberix.product.amegashitashiru.object.Trait.CHRISTIAN;
import static cyberix.product.amegashitashiru.object.Trait.CLEAR_SIGHTED;
import static cyberix.product.amegashitashiru.object.Trait.CONFUSCIAN;
import static cyberix.product.amegashitashiru.object.Trait.CRITICAL;
import static cyberix.product.amegashitashiru.object.Trait.DEPRESSED;
import static cyberix.product.amegashitashiru.object.Trait.DUELIST;
import static cyberix.product.amegashitashiru.object.Trait.EMPEROR;
import static cyberix.product.amegashitashiru.object.Trait.FIT;
import static cyberix.product.amegashitashiru.object.Trait.GENIUS;
import static cyberix.product.amegashitashiru.object.Trait.IKKI;
import static cyberix.product.amegashitashiru.object.Trait.KAMPAKU;
import static cyberix.product.amegashitashiru.object.Trait.LEGITIMIST;
import static cyberix.product.amegashitashiru.object.Trait.ONE_ARMED;
import static cyberix.product.amegashitashiru.object.Trait.ONE_EYED;
import static cyberix.product.amegashitashiru.object.Trait.ONE_LEGGED;
import static cyberix.product.amegashitashiru.object.Trait.REST;
import static cyberix.product.amegashitashiru.object.Trait.SCHEMER;
import static cyberix.product.amegashitashiru.object.Trait.SHOGUN;
import static cyberix.product.amegashitashiru.object.Trait.SICK;
import static cyberix.product.amegashitashiru.object.Trait.SUKI;
import static cyberix.product.amegashitashiru.object.Trait.TACTICIAN;
import static cyberix.product.amegashitashiru.object.Trait.TIRED;
import static cyberix.product.amegashitashiru.object.Trait.UNFIT;
import static cyberix.product.amegashitashiru.object.Trait.WARRIOR;
import static cyberix.product.amegashitashiru.object.Trait.WOUNDED;
import static cyberix.product.amegashitashiru.process.Initial.time;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.R;

/** Logics for all people. */
public final class Logic
{
  //
  // Province statistics
  //

  // income
  public static final int GOLD_INCOME = resources().getInteger(R.integer.goldIncome);
  public static final int SILVER_INCOME = resources().getInteger(R.integer.silverIncome);
  public static final float HORSES_INCOME = getFloat(R.fraction.horsesIncome);
  public static final float GUNS_INCOME = getFloat(R.fraction.gunsIncome);
  // trade
  public static final int TRADE_FACTOR = resources().getInteger(R.integer.tradeFactor);
  public static final int TRADE_COST_CHINA = resources().getInteger(R.integer.tradeCostChina);
  public static final int TRADE_CHINA_PRESTIGE = resources().getInteger(R.integer.tradePrestigeChina);
  public static final int TRADE_COST_EUROPE = resources().getInteger(R.integer.tradeCostEurope);
  public static final int TRADE_EUROPE_GUNS = resources().getInteger(R.integer.tradeGunsEurope);
  // production
  public static final int PRODUCTION_HORSE = resources().getInteger(R.integer.productionHorse);
  // economy
  public static final int ECONOMY_SILK = resources().getInteger(R.integer.economySilk);
  // weight of a salt shortage on the impression of the ruler
  private static final float WEIGHT_SALT = getFloat(R.fraction.weightSalt);

  //
  // Man statistics
  //

  public static final int COST_SOLDIER = resources().getInteger(R.integer.costSoldier),
                          COST_HORSE = resources().getInteger(R.integer.costHorse);
  public static final int COST_MERCENARY = resources().getInteger(R.integer.costMercenary);
  public static final float MORALE_MERCENARY = getFloat(R.fraction.moraleMercenary),
                            MORALE_MERCENARY_BONUS = getFloat(R.fraction.moraleMercenaryBonus);
  // the ratios of the income of resources, soldiers, garrison, horses and guns
  public static final float INCOME_RESOURCE = getFloat(R.fraction.incomeResource),
                            INCOME_SOLDIERS = getFloat(R.fraction.incomeSoldiers),
                            INCOME_GARRISON = getFloat(R.fraction.incomeGarrison),
                            INCOME_HORSES = getFloat(R.fraction.horsesIncome),
                            INCOME_GUNS = getFloat(R.fraction.gunsIncome);
  // cost for building fortifications
  public static final int COST_FORTIFICATION = resources().getInteger(R.integer.costFortification);
  // the factor by which the income of soldiers is attenuated per length;
  // used in income()
  public static final float ATTENUATION_DISTANCE = getFloat(R.fraction.attenuationDistance);
  // morale: for samurai, for ikkis, for farmers at work and for idle farmers
  private static final float MORALE_SAMURAI = getFloat(R.fraction.moraleSamurai);
  private static final float MORALE_FARMER_IKKI_IDLE = getFloat(R.fraction.moraleFarmerIkkiIdle);
  private static final float MORALE_FARMER_IKKI_BUSY = getFloat(R.fraction.moraleFarmerIkkiBusy);
  private static final float MORALE_FARMER_IDLE = getFloat(R.fraction.moraleFarmerIdle);
  private static final float MORALE_FARMER_BUSY = getFloat(R.fraction.moraleFarmerBusy);
  // the assassination base and the ninja and duelist bonuses
  private static final float BASE = getFloat(R.fraction.assassinationBase),
                             NINJA_BONUS = getFloat(R.fraction.assassinationNinjaBonus),
                             DUELIST_BONUS = getFloat(R.fraction.assassinationDuelistBonus);

  /** Modifies the direct prestige of the man towards the actual value. */
  public static void prestige(Man man)
  {
    // sum up production values of supporting people in the man's court
    int base = man.productionDirect;

    // add production values of the man's liege and their court if the man is the liege's guardian
    ArrayList<Man> court;
    // A guardian also draws on the liege's production and the liege's court. Members at war with
    // the liege or with the man are skipped, and so is the man himself, whose own court is counted
    // below.
    if (man.liege != null && man.liege.guardian == man)
    {
      base += man.liege.productionDirect;
      court = man.liege.court;
      for (int i = 0, size = court.size(); i < size; i++)
      {
        Man courtier = court.get(i);
        if (courtier != man && !man.liege.wars.contains(courtier) && !man.wars.contains(courtier))
        {
          base += courtier.productionDirect;
          // Each counted courtier also adds his own court, one level down, except members he is at
          // war with.
          ArrayList<Man> retainers = courtier.court;
          for (int j = 0, size2 = retainers.size(); j < size2; j++)
          {
            Man retainer = retainers.get(j);
            if (!courtier.wars.contains(retainer))
              base += retainer.productionDirect;
          }
        }
      }
    }

    // add production values of people in the man's court
    court = man.court;
    for (int i = 0, size = court.size(); i < size; i++)
    {
      Man courtier = court.get(i);
      // The man is skipped in his own court too, so his production counts once, from
      // productionDirect above.
      if (courtier != man && !man.wars.contains(courtier))
      {
        base += courtier.productionDirect;
        ArrayList<Man> retainers = courtier.court;
        for (int j = 0, size2 = retainers.size(); j < size2; j++)
        {
          Man retainer = retainers.get(j);
          if (!courtier.wars.contains(retainer))
            base += retainer.productionDirect;
        }
      }
    }

    // rescale
    base /= 5000;

    // titles modify the base
    // supreme titles
    if (man.traits.contains(EMPEROR))      // emperor +400
      base += 400;
    // Title bonuses are added after the division by 5000, so they count in rescaled units and are
    // not shrunk along with the production sum.
    if (man.traits.contains(SHOGUN))       // shogun +200
      base += 200;
    if (man.traits.contains(KAMPAKU))      // kampaku +200
      base += 200;
    // princely titles
    if (man.traits.contains(R.string.traitPrimeMinister))  // prime minister +150
      base += 150;
    if (man.traits.contains(R.string.traitLeftMinister))   // left minister +100
      base += 100;
    if (man.traits.contains(R.string.traitRightMinister))  // right minister +100
      base += 100;
    if (man.traits.contains(R.string.traitKantoKubo))      // kanto kubo +100
      base += 100;
    if (man.traits.contains(R.string.traitKanrei))         // kanrei +50
      base += 50;
    if (man.traits.contains(R.string.traitKantoKanrei))    // kanto kanrei +50
      base += 50;
    // non-princely titles
    if (man.traits.contains(R.string.traitNoble))          // noble +100
      base += 100;
    if (man.traits.contains(R.string.traitNotable))        // notable +50
      base += 50;

    // noble quarters +50;
    // trade with China +25
    ArrayList<Province> provinces = man.provinces;
    for (int i = 0, size = provinces.size(); i < size; i++)
    {
      if (provinces.get(i).traits.contains(R.string.traitNobleQuarter))
        base += 50;
      if (provinces.get(i).traits.contains(R.string.traitTradeWithChina))
        base += 25;
    }

    // Halving for a child comes last, so it also halves titles and province bonuses, truncating
    // (75 becomes 37). Prestige then moves an eighth of the gap: base 400 against prestige 240
    // gives a step of 20.
    if (man.traits.contains(R.string.traitChild))
      base /= 2;

    // move the actual prestige a step towards the base
    man.changePrestige((base - man.prestige) / 4 / 2);
  }

  /** Marks the province as noteworthy if its economy exceeds the threshold or it has notable traits. */
  public static void noteworthiness(Province province)
  {
    // the threshold is 900
    if (!province.noteworthy)
    {
      // This only ever sets the flag, so a noteworthy province stays noteworthy. economy() caps
      // economy at 999, so only the top of the range passes 900.
      if (province.economy > 900)
        province.noteworthy = true;
      // the provinces of
      // trading with China,
      // trading with Europe or
      // noble quarters
      // are always registered
      else if (province.traits.contains(R.string.traitTradeWithChina) ||
               province.traits.contains(R.string.traitTradeWithEurope)||
               province.traits.contains(R.string.traitNobleQuarter))
        province.noteworthy = true;
    }
  }

  /** Distributes industrial incomes from mines, horses and gunnery. */
  public static void industry(Province province)
  {
    // Provinces without a ruler or under siege yield nothing. A mine with both gold and silver
    // traits pays both incomes.
    if (province.ruler != null && province.besieger == null)
    {
      // gold mine
      // and
      // silver mine
      if (province.traits.contains(R.string.traitMine))
      {
        if (province.traits.contains(R.string.traitGold))
          province.ruler.resource += GOLD_INCOME;
        if (province.traits.contains(R.string.traitSilver))
          province.ruler.resource += SILVER_INCOME;
      }

      // horse
      if (province.traits.contains(R.string.traitHorse))
        province.ruler.horses += province.production * HORSES_INCOME;

      // gunnery
      if (province.traits.contains(R.string.traitGunnery))
        province.ruler.guns += province.economy * GUNS_INCOME;
    }
  }

  /** Calculates the economic development. */
  public static void economy(Province province)
  {
    // fixed economy via traits
    boolean salt = false;
    // Trait bonuses are added before the transfer and the clamp below, so a province already at
    // 999 stays at 999.
    if (province.traits.contains(R.string.traitHorse))
      province.economy += 2;
    if (province.traits.contains(R.string.traitSwordsmith))
      province.economy += 2;
    if (province.traits.contains(R.string.traitGunnery))
      province.economy += 2;
    if (province.traits.contains(R.string.traitPottery))
      province.economy += 3;
    if (province.traits.contains(R.string.traitSilk))
      province.economy += 5;
    if (province.traits.contains(R.string.traitPapercraft))
      province.economy += 1;
    if (province.traits.contains(R.string.traitSea))
      salt = true;

    // inter-provincial economy transfer
    float strength = economyStrength(province);
    // Every other province with a finite length takes part, and also counts for salt if it has
    // sea. This province's strength is computed once before the loop, so its own transfers here do
    // not change it. The other province is not clamped here and can leave 0..999 until this method
    // runs for it.
    for (Province other : Province.provinces)
    {
      if (other != province && other.length < POSITIVE_INFINITY)
      {
        float otherStrength = economyStrength(other);
        // For non-negative strengths the ratio lies in -1..1. If both strengths are zero it is
        // NaN, and the int cast below turns NaN into 0.
        float transfer = (strength - otherStrength) / (strength + otherStrength);
        // The cast truncates toward zero, so only whole units move. A ratio of 1 (the other side
        // at zero) over length 1 moves 1, while 0.5 over length 1 moves nothing.
        transfer = (int) (transfer / other.length);
        province.economy += transfer;
        other.economy -= transfer;
        if (other.traits.contains(R.string.traitSea))
          salt = true;
      }
    }

    // fix extremes
    if (province.economy > 999)
      province.economy = 999;
    else if (province.economy < 0)
      province.economy = 0;

    // tax
    if (province.ruler != null)
    {
      // Tax comes from the clamped economy, before the decay at the end. A ruler against guilds
      // keeps a quarter, so 999 gives 249.
      int tax = province.economy;
      if (province.ruler.traits.contains(R.string.traitAgainstGuild))
        tax /= 4;
      province.ruler.resource += tax;

      // foreign trade unless the liege is against it
      if (province.ruler.liege == null || !province.ruler.liege.traits.contains(R.string.traitAgainstForeignTrade))
      {
        // trade with China
        if (province.traits.contains(R.string.traitTradeWithChina))
        {
          int income = province.economy * TRADE_FACTOR - TRADE_COST_CHINA;
          // Income can be negative. A losing trade still runs, and still grants prestige or guns,
          // while the ruler's resource is positive, and it may push resource below zero.
          if (income > 0 || province.ruler.resource > 0)
          {
            province.ruler.resource += income;
            province.ruler.prestige += TRADE_CHINA_PRESTIGE;
          }
        }
        // trade with Europe
        if (province.traits.contains(R.string.traitTradeWithEurope))
        {
          int income = province.economy * TRADE_FACTOR - TRADE_COST_EUROPE;
          if (income > 0 || province.ruler.resource > 0)
          {
            province.ruler.resource += income;
            province.ruler.guns += TRADE_EUROPE_GUNS;
          }
        }
      }

      // salt shortage
      if (!salt)
        if (province.impress(province.ruler, -WEIGHT_SALT))
        {
          // A report is posted only when impress returns true and the ruler is Man.pc().
          if (province.getRuler() == Man.pc())
          {
            Text.map("LOCATION", province);
            postMessage(null, Text.get(R.string.reportSaltShortage));
          }
        }
    }
    // This is a one-percent decay with integer truncation, applied even without a ruler. Any
    // positive economy loses at least 1: 999 becomes 989, 50 becomes 49, and 1 becomes 0.
    province.economy = province.economy * 99 / 100;
  }

  /** Measures the economic strength of the province for regional wealth transfer. */
  private static float economyStrength(Province province)
  {
    // The factors compound. A besieged port at economy 400 whose ruler is against guilds gives 400
    // / 2 * 4 * 2 = 1600. Only the ratio of two strengths is used, so the overall scale does not
    // matter.
    float economy = province.economy;
    // sieges halve
    if (province.besieger != null)
      economy /= 2f;
    // guild increases
    if (province.ruler != null && province.ruler.traits.contains(R.string.traitAgainstGuild))
      economy *= 4f;
    // uprising increases
    if (province.traits.contains(IKKI))
      economy *= 2f;
    // port increases
    if (province.traits.contains(R.string.traitPort))
      economy *= 2f;
    return economy;
  }

  /** Calculates the incomes of a man: manpower, morale, horses and gun production. */
  public static void income(Man man)
  {
    if (!man.provinces.isEmpty())
    {
      // The first province is the anchor. The fortification fee is taken only if resource strictly
      // exceeds it, so resource never falls to zero or below from it.
      Province anchor = man.provinces.get(0);

      // fortification
      if (anchor.besieger == man)
        if (man.traits.contains(R.string.traitFortification) && man.resource > COST_FORTIFICATION)
          man.resource -= COST_FORTIFICATION;

      // If the anchor is blocked, nothing below runs this turn: strength, morale, horses and guns
      // keep their values. Path finding comes before the loop that reads each province's length.
      if (!anchor.isBlocked())
      {
        // find the paths
        Province.Path.findAll(man, anchor);

        // manpower, morale, horses and guns
        int realStr = 0, morale = 0, horses = 0, guns = 0;
        ArrayList<Province> provinces = man.provinces;
        for (int i = 0, size = provinces.size(); i < size; i++)
        {
          Province p = provinces.get(i);
          if (!p.isBlocked())
          {
            // With an attenuation of 0.9 and a length of 2, the factor is 0.81. A province that
            // dislikes the man halves it to 0.405.
            int production = p.production();
            // length reduces the income
            double factor = pow(ATTENUATION_DISTANCE, p.length);
            // if the province dislikes the master, its income is halved
            if (p.dislikes.contains(man))
              factor *= 0.5;

            // resource income once every four turns
            if (time() % 4 == 2)
            {
              // resource depends on climate
              float divider = 1f;
              // Flood counts only together with rain. The dividers multiply: rainy 1.5, rainy with
              // flood 2.25, drought 2, all three 4.5. The int resource truncates at each addition.
              if (p.traits.contains(R.string.traitRainy))
              {
                divider *= 1.5f;
                if (p.traits.contains(R.string.traitFlood))
                  divider *= 1.5f;
              }
              if (p.traits.contains(R.string.traitDrought))
                divider *= 2f;
              // resource needed for recruitment
              man.resource += production * factor * INCOME_RESOURCE / divider;
            }

            // disarmed provinces reduce manpower
            int income = (int) (production * factor * INCOME_SOLDIERS);
            // income is an int, so the 0.75 cut truncates: 10 becomes 7.
            if (p.traits.contains(R.string.traitDisarmed))
              income *= 0.75f;

            // army
            realStr += income;
            // morale
            morale += income * p.morale;
            // horses
            if (p.traits.contains(R.string.traitHorse))
              horses += production * factor * INCOME_HORSES;
            // guns
            if (p.traits.contains(R.string.traitGunnery))
              guns += p.economy * factor * INCOME_GUNS;
          }
        }

        // update real strength, horses, guns and morale
        man.morale = (man.realStr * man.morale * 2f + morale)
                     /
                     (man.realStr * 2 + realStr);
        // Old strength weighs twice the new income, and this step must use realStr before its
        // update below. With both at zero the division is 0/0, giving NaN, the only value unequal
        // to itself, so morale resets to 1.
        if (man.morale != man.morale)
          man.morale = 1f;
        // This is a two-to-one moving average in integers: old 300 and income 0 give 200.
        man.realStr = (man.realStr * 2 + realStr) / 3;
        if (man.realStr < 0)
          man.realStr = 0;

        // Horses use the same average and are then capped by the strength just updated, so they
        // never exceed it.
        man.horses = (man.horses * 2 + horses) / 3;
        if (man.horses < 0)
          man.horses = 0;
        else if (man.horses > man.realStr)
          man.horses = man.realStr;

        // Guns follow more slowly, seven parts old to one part new: 80 and 0 give 70. They are
        // also capped by strength.
        man.guns = (man.guns * 7 + guns) / 8;
        if (man.guns < 0)
          man.guns = 0;
        else if (man.guns > man.realStr)
          man.guns = man.realStr;
      }
    }
  }

  /** Imposes maintenance costs on people. */
  public static void maintenance(Man man)
  {
    // A local copy limits what may be spent; the stored resource is reduced only by what is
    // actually paid.
    int resource = man.resource;

    // if the people are blocked in their location without besieging it,
    // only a share of their resource is available for maintenance
    Province location = man.getLocation();
    if (location != null && !man.provinces.isEmpty())
    {
      // Besieging the location, directly or through the commander, counts as active and keeps the
      // full resource. Otherwise a blocked location divides it by the province count, which is
      // never zero here: 900 over 3 provinces leaves 300.
      boolean active =
        man.siege == location ||
        man.commander != null && man.commander.siege == location;
      if (!active && location.isBlocked())
        resource /= man.provinces.size();
    }

    // cost of maintenance
    int cost = man.realStr * COST_SOLDIER + man.horses * COST_HORSE;
    // if the resource is insufficient to maintain all, the army shrinks
    if (cost > 0)
    {
      // cost > 0 guards the divisions below. On a shortfall only the available share is paid, and
      // strength, horses and morale shrink by resource / cost: 50 against 200 keeps a quarter.
      if (resource >= cost)
        man.resource -= cost;
      else
      {
        man.resource -= resource;
        man.realStr = man.realStr * resource / cost;
        man.horses = man.horses * resource / cost;
        man.morale = man.morale * resource / cost;
      }
    }
  }

  /** Regenerates the garrison of a province that is not blocked. */
  public static void garrison(Province province)
  {
    if (!province.isBlocked())
    {
      // regeneration
      int income = (int) (province.production() * INCOME_GARRISON);
      // Recruits bring the current province morale, weighted by their number against the old
      // garrison. This must read realStr before it is updated.
      province.morale = (province.morale * province.realStr + morale(province) * income)
                        /
                        (province.realStr + income);
      // With no garrison and no recruits the division is 0/0, giving NaN, so morale resets to 1.
      if (province.morale != province.morale)
        province.morale = 1f;
      // The garrison becomes the mean of the old garrison and income, not their sum: 100 and 40
      // give 70.
      province.realStr = (province.realStr + income) / 2;
      // virtualStr is reset to match the regenerated garrison.
      province.virtualStr = province.realStr;
    }
  }

  /** Returns the morale of the province. */
  public static float morale(Province province)
  {
    // samurai
    return  province.traits.contains(R.string.traitDisarmed) ? MORALE_SAMURAI :
            // farmers
            time() % 2 == 0 ? province.traits.contains(IKKI) ? MORALE_FARMER_IKKI_BUSY :
                                                               MORALE_FARMER_BUSY :
                              province.traits.contains(IKKI) ? MORALE_FARMER_IKKI_IDLE :
                                                               MORALE_FARMER_IDLE;
  }

  /** Increases mercenaries. */
  public static void mercenary(Man man)
  {
    // estimate regional wealth and regional swordsmith
    int regionalWealth = 0, regionalSwordsmith = 0;
    ArrayList<Province> provinces = man.provinces;
    for (int i = 0, size = provinces.size(); i < size; i++)
    {
      Province province = provinces.get(i);
      // Besieged provinces and those that dislike the man add nothing. Provinces that like him
      // count double, so an economy of 300 adds 600.
      if (province.besieger == null && !province.dislikes.contains(man))
      {
        boolean favor = province.likes.contains(man);
        regionalWealth += (favor ? 2 : 1) * province.economy;
        // The swordsmith share of the wealth sets the morale bonus. Zero wealth falls back to base
        // morale and avoids dividing by zero.
        if (province.traits.contains(R.string.traitSwordsmith))
          regionalSwordsmith += (favor ? 2 : 1) * province.economy;
      }
    }

    // morale of the mercenaries depends on regional swordsmith
    float morale = regionalWealth == 0 ? MORALE_MERCENARY :
                   MORALE_MERCENARY + MORALE_MERCENARY_BONUS * regionalSwordsmith / regionalWealth;

    // if the resource is insufficient to recruit all available mercenaries...
    if (man.resource < COST_MERCENARY * regionalWealth)
    {
      // From here regionalWealth is the number recruited, capped to what resource pays for and 0
      // when resource is negative. At a cost of 2 with a resource of 500, 250 are taken.
      regionalWealth = man.resource / COST_MERCENARY;
      if (regionalWealth < 0)
        regionalWealth = 0;
    }

    // cost
    man.resource -= COST_MERCENARY * regionalWealth;

    // recruit
    man.morale = (man.realStr * man.morale + regionalWealth * morale) / (man.realStr + regionalWealth);
    // With no strength and no recruits this is 0/0; the NaN is reset to 1.
    if (man.morale != man.morale)
      man.morale = 1f;
    man.realStr += regionalWealth;
    man.virtualStr += regionalWealth;
  }

  /** Returns true if and only if the man is active this process. */
  public static boolean activity(Man man)
  {
    // Dead, child or critically wounded men are never active, even when adjacent to Man.pc().
    if (!man.isAlive() || man.traits.contains(CHILD) || man.traits.contains(CRITICAL))
      return false;
    // people adjacent to the PC are always active
    else if (man.adjacentLords.contains(Man.pc()))
      return true;

    // the probability of staying inactive, lowered by rank
    float prob = 0.8f;
    // Only ranks 2 and 3 lower the chance; any other rank keeps 0.8.
    if (man.rank == 2)
      prob *= 0.8f;
    else if (man.rank == 3)
      prob *= 0.6f;
    // capable traits lower the probability,
    // while tiredness, wounds, sickness and depression raise it
    if (man.traits.contains(GENIUS))
      prob *= 0.5f;
    if (man.traits.contains(AMBITIOUS))
      prob *= 0.5f;
    if (man.traits.contains(WARRIOR))
      prob *= 0.9f;
    if (man.traits.contains(TACTICIAN))
      prob *= 0.9f;
    if (man.traits.contains(BUREAUCRAT))
      prob *= 0.9f;
    if (man.traits.contains(SCHEMER))
      prob *= 0.9f;
    if (man.traits.contains(CLEAR_SIGHTED))
      prob *= 0.9f;
    if (man.traits.contains(TIRED))
      prob *= 1.2f;
    if (man.traits.contains(WOUNDED))
      prob *= 1.2f;
    if (man.traits.contains(SICK))
      prob *= 1.2f;
    if (man.traits.contains(DEPRESSED))
      prob *= 1.5f;
    // wars and acts lower the probability
    prob *= Math.pow(0.7f, man.wars.size() + man.acts.size());
    // The man is active when the draw exceeds prob, so prob is the chance of staying idle. A
    // rank-3 genius with two wars: 0.8 * 0.6 * 0.5 * 0.49 = 0.1176. A product of 1 or more never
    // activates; tired, wounded, sick and depressed at rank 1 give about 2.07.
    return prob < random.nextFloat();
  }

  /** Returns the health for the man. */
  public static float health(Man man)
  {
    float health = 0.5f;

    // age penalty
    switch (man.age() / 12)
    {
      // Bracket 0 gives 0.4, brackets 1 and 2 keep 0.5, brackets 3 to 6 lose a further 0.1 each,
      // and 7 and above reach 0.
      case 0:
        health -= 0.1f;
        break;
      case 1:
      case 2:
        break;
      case 3:
        health -= 0.1f;
        break;
      case 4:
        health -= 0.2f;
        break;
      case 5:
        health -= 0.3f;
        break;
      case 6:
        health -= 0.4f;
        break;
      default:
        health -= 0.5f;
        break;
    }

    // fitness
    if (man.traits.contains(FIT))
      health += (1f - health) * 0.2f;
    // restness
    if (man.traits.contains(REST))
      health += (1f - health) * 0.2f;
    // unfitness
    if (man.traits.contains(UNFIT))
      health *= 0.8f;

    // sickness
    if (man.traits.contains(SICK))
      health *= 0.9f;
    // tiredness
    if (man.traits.contains(TIRED))
      health *= 0.9f;
    // depression
    if (man.traits.contains(DEPRESSED))
      health *= 0.9f;

    // Fit and rest each close a fifth of the gap to 1 before the multiplicative penalties apply:
    // 0.5 becomes 0.6, then 0.68. The result stays within 0 to 0.68.
    return health;
  }

  /** Returns the combat value of the man. */
  public static float combat(Man man)
  {
    // Combat starts from health, so it can go below zero: health 0 with blindness gives -0.5.
    float combat = health(man);

    // duelist
    if (man.traits.contains(DUELIST))
      combat += 0.5f;
    // warrior
    if (man.traits.contains(WARRIOR))
      combat += 0.3f;

    // fatness
    if (man.traits.contains(R.string.traitFat))
      combat -= 0.1f;
    // wounded
    if (man.traits.contains(WOUNDED))
      combat -= 0.1f;
    // depression
    if (man.traits.contains(DEPRESSED))
      combat -= 0.1f;
    // critical wound
    if (man.traits.contains(CRITICAL))
      combat -= 0.5f;
    // one-armed
    if (man.traits.contains(ONE_ARMED))
      combat -= 0.2f;
    // one-legged
    if (man.traits.contains(ONE_LEGGED))
      combat -= 0.2f;
    if (man.traits.contains(ONE_EYED))
      combat -= 0.2f;
    if (man.traits.contains(BLIND))
      combat -= 0.5f;

    return combat;
  }

  /** Returns the experience value of the man. */
  private static float experience(Man man)
  {
    // Premature and late bloomer shift the value, but the branch tests the unshifted age(). Age 18
    // gives 0.3, or 0.5 if premature; age 36 gives 0.45. A late bloomer aged 6 gives -0.1.
    float experience = man.age();

    // premature: +12
    if (man.traits.contains(R.string.traitPremature))
      experience += 12f;
    // late bloomer: -12
    if (man.traits.contains(R.string.traitLateBloomer))
      experience -= 12f;

    // age experience
    if (man.age() < 24)
      experience = experience / 6f * 0.1f;
    else
      experience = experience / 12f * 0.05f + 0.3f;

    // experience increased by genius
    if (man.traits.contains(GENIUS))
      experience += 0.2f;

    // fatigue
    if (man.traits.contains(TIRED))
      experience -= 0.1f;
    // sickness
    if (man.traits.contains(SICK))
      experience -= 0.1f;
    // critical wound
    if (man.traits.contains(CRITICAL))
      experience -= 0.2f;
    // depression
    if (man.traits.contains(DEPRESSED))
      experience -= 0.2f;

    // Tactics, administration, intrigue and culture all start from this value, so a change here
    // shifts all four.
    return experience;
  }

  /** Returns the tactics value of the man. */
  public static float tactics(Man man)
  {
    // start from the experience
    float tactics = experience(man);

    // tactician
    if (man.traits.contains(TACTICIAN))
      tactics += 0.4f;
    // schemer
    if (man.traits.contains(SCHEMER))
      tactics += 0.2f;
    // warrior
    if (man.traits.contains(WARRIOR))
      tactics += 0.2f;
    // duelist
    if (man.traits.contains(DUELIST))
      tactics += 0.1f;

    // traitDetachedForce
    if (man.traits.contains(R.string.traitDetachedForce))
      tactics += 0.1f;
    // traitMassiveFire
    if (man.traits.contains(R.string.traitMassiveFire))
      tactics += 0.1f;
    // traitDragoon;
    if (man.traits.contains(R.string.traitDragoon))
      tactics += 0.1f;

    return tactics;
  }

  /** Returns the administration value of the man. */
  public static float administration(Man man)
  {
    // start from the experience
    float administration = experience(man);

    // bureaucracy
    if (man.traits.contains(BUREAUCRAT))
      administration += 0.4f;

    // traitInundation
    if (man.traits.contains(R.string.traitInundation))
      administration += 0.1f;
    // traitFortification;
    if (man.traits.contains(R.string.traitFortification))
      administration += 0.1f;
    // traitDrainage
    if (man.traits.contains(R.string.traitDrainage))
      administration += 0.1f;

    return administration;
  }

  /** Returns the intrigue value of the man. */
  public static float intrigue(Man man)
  {
    // start from the experience
    float intrigue = experience(man);

    // schemer
    if (man.traits.contains(SCHEMER))
      intrigue += 0.4f;

    // traitNinja;
    if (man.traits.contains(R.string.traitNinja))
      intrigue += 0.2f;

    return intrigue;
  }

  /** Returns the culture value of the man. */
  public static float culture(Man man)
  {
    // start from the experience
    float culture = experience(man);

    // traitNoble
    if (man.traits.contains(R.string.traitNoble))
      culture += 0.1f;
    // traitPriest
    if (man.traits.contains(R.string.traitPriest))
      culture += 0.2f;
    // traitChristian
    if (man.traits.contains(CHRISTIAN))
      culture += 0.1f;
    // traitConfuscian
    if (man.traits.contains(CONFUSCIAN))
      culture += 0.2f;
    // traitShinto
    if (man.traits.contains(R.string.traitShinto))
      culture += 0.2f;
    // traitHachiman
    if (man.traits.contains(R.string.traitHachiman))
      culture += 0.1f;
    // traitBishamon
    if (man.traits.contains(R.string.traitBishamon))
      culture += 0.1f;
    // traitSuki
    if (man.traits.contains(SUKI))
      culture += 0.2f;
    // traitLegitimist
    if (man.traits.contains(LEGITIMIST))
      culture += 0.1f;

    return culture;
  }

  /** Returns the probability of assassination */
  public static float assassination(Man assassin, Man victim)
  {
    // A ninja assassin multiplies the base; a ninja or duelist victim divides it, both for a ninja
    // duelist. The result is the chance that at least one of relation + 1 independent tries
    // succeeds: base 0.1 at relation 1 gives 0.19.
    float base = BASE;
    // bonuses: factor increase/decrease
    if (assassin.hasTrait(R.string.traitNinja))
      base *= NINJA_BONUS;
    if (victim.hasTrait(R.string.traitNinja))
      base /= NINJA_BONUS;
    if (victim.hasTrait(DUELIST))
      base /= DUELIST_BONUS;
    // relation bonus: power increase
    return 1f - (float) pow(1f - base, relation(assassin, victim) + 1f);
  }
}
