/*
 * Drifts courtiers' faiths and tastes over time, one person per call. process walks the shared
 * people list with the index cursor and, once past the end, resets it and repushes itself so the
 * sweep repeats. For each living courtier the change methods are tried in a fixed order, and the
 * first one that reports a change stops the rest. Each method adds up pressures from the person's
 * own traits, their province, their liege and the liege's court, then turns that sum into a random
 * chance of gaining or losing a trait.
 */
package cyberix.product.amegashitashiru.process.life;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.History;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.object.Trait;

/**
 * 그 시대의 유행이 무엇이고 얼마나 잘 퍼질 것인가?
 */
public final class Culture extends cyberix.product.amegashitashiru.process.Process {
    @Override
    public void process() {
        // index equal to size means the pass is finished; resetting it before repush makes the
        // next pass start from the first person.
        if (index == Man.people.size()) {
            index = 0;
            repush();
        } else {
            Man man = Man.people.get(index++);
            // Only living men of COURTIER rank are examined; everyone else just advances the
            // cursor.
            if (man.isAlive() && man.rank() == Man.COURTIER) {
                // At most one cultural change per person per pass
                if (!changeChristianism(man)
                 && !changeIkkoshu(man)
                 && !changeConfuscian(man)
                 && !changeLegitimist(man)
                 && !changeSuki(man)
                 && !changeKabuki(man)) {
                }
            }
        }
    }

    /**
     * Position of the next person in Man.people; it persists between calls, so one pass spans many
     * process calls.
     */
    private int index;

    /**
     * Returns true when the Christian trait was gained or dropped and false when it stayed. A
     * positive sum favours Christianity: a non-Christian converts when nextDouble exceeds
     * 0.99^sum, and a Christian abandons when it exceeds 0.99^-sum.
     */
    private static boolean changeChristianism(Man man) {
        boolean result = true;
        float sum = 0;
        // Rival faith and priesthood push against Christianity; being a priest alone gives -5, so
        // a Christian priest abandons with chance 1 - 0.99^5, about 4.9%.
        if (man.hasTrait(Trait.IKKOSHU)) {
            sum -= 2;
        }
        if (man.hasTrait(R.string.traitPriest)) {
            sum -= 5;
        }
        Province province = man.getLocation();
        if (province != null) {
            if (province.hasTrait(Trait.CHRISTIAN)) {
                sum += 0.5F;
            }
            if (province.hasTrait(R.string.traitTradeWithEurope)) {
                sum += 0.2F;
            }
        }
        Man liege = man.getLiege();
        if (liege != null) {
            if (liege.hasTrait(Trait.CHRISTIAN)) {
                sum += AI.influence(man, liege, man);
            } else if (liege.hasTrait(R.string.traitAgainstChristianism)) {
                sum -= AI.influence(man, liege, man);
            }
            // Each other Christian of COURTIER rank at the same liege's court adds influence, so a
            // larger Christian court pulls harder.
            for (int c = 0, end = liege.getCourtSize(); c < end; c++) {
                Man courtier = liege.getCourtier(c);
                if (courtier != man && courtier.rank() == Man.COURTIER && courtier.hasTrait(Trait.CHRISTIAN)) {
                    sum += AI.influence(man, courtier, man);
                }
            }
        }
        if (man.hasTrait(Trait.CHRISTIAN)) {
            // With sum 0 the bound is 1, and nextDouble is always below 1, so nothing changes; a
            // Christian can only abandon when sum is negative.
            if (Math.pow(0.99, -sum) < Game.random.nextDouble()) {
                // 개종하다!
                man.removeTrait(Trait.CHRISTIAN);
                History.write("AbandonChristianism");
                History.writeln(man.id);
                if (man.isImportant()) {
                    // Only important people get the CONVERTER text mapped; the trait change and
                    // the history entry happen for everyone.
                    Text.map("CONVERTER", Text.get(R.string.abandonChristianism));
                }
            } else {
                result = false;
            }
        } else {
            // Example: sum 0.5 gives 0.99^0.5 ≈ 0.995, so conversion happens on about 0.5% of
            // checks; a zero or negative sum never converts.
            if (Math.pow(0.99, sum) < Game.random.nextDouble()) {
                // 개종하다!
                man.addTrait(Trait.CHRISTIAN);
                // Conversion clears the priest and Ikkoshu traits, and changeIkkoshu clears
                // Christian in turn, keeping the two faiths exclusive.
                man.removeTrait(R.string.traitPriest);
                man.removeTrait(Trait.IKKOSHU);
                History.write("ConvertToChristianism");
                History.writeln(man.id);
                if (man.isImportant()) {
                    Text.map("CONVERTER", Text.get(R.string.convertToChristianism));
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Same scheme as changeChristianism for the Ikkoshu trait, without the priest and trade terms;
     * being Christian gives -3, so a Christian with no other pressure never joins.
     */
    private static boolean changeIkkoshu(Man man) {
        boolean result = true;
        float sum = 0;
        if (man.hasTrait(Trait.CHRISTIAN)) {
            sum -= 3;
        }
        Province province = man.getLocation();
        if (province != null && province.hasTrait(Trait.IKKOSHU)) {
            sum += 0.5F;
        }
        Man liege = man.getLiege();
        if (liege != null) {
            if (liege.hasTrait(Trait.IKKOSHU)) {
                sum += AI.influence(man, liege, man);
            } else if (liege.hasTrait(R.string.traitAgainstIkkoshu)) {
                sum -= AI.influence(man, liege, man);
            }
            for (int c = 0, end = liege.getCourtSize(); c < end; c++) {
                Man courtier = liege.getCourtier(c);
                if (courtier != man && courtier.rank() == Man.COURTIER && courtier.hasTrait(Trait.IKKOSHU)) {
                    sum += AI.influence(man, courtier, man);
                }
            }
        }
        if (man.hasTrait(Trait.IKKOSHU)) {
            if (Math.pow(0.99, -sum) < Game.random.nextDouble()) {
                // 개종하다!
                man.removeTrait(Trait.IKKOSHU);
                History.write("AbandonIkkoshu");
                History.writeln(man.id);
                if (man.isImportant()) {
                    Text.map("CONVERTER", Text.get(R.string.abandonIkkoshu));
                }
            } else {
                result = false;
            }
        } else {
            if (Math.pow(0.99, sum) < Game.random.nextDouble()) {
                // 개종하다!
                man.addTrait(Trait.IKKOSHU);
                // Joining drops Christianity, matching the Ikkoshu removal on Christian
                // conversion.
                man.removeTrait(Trait.CHRISTIAN);
                History.write("ConvertToIkkoshu");
                History.writeln(man.id);
                if (man.isImportant()) {
                    Text.map("CONVERTER", Text.get(R.string.convertToIkkoshu));
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * One-way change: a person who already has the Confucian trait returns false without a roll,
     * and this method never removes it.
     */
    private static boolean changeConfuscian(Man man) {
        boolean result = false;
        if (!man.hasTrait(Trait.CONFUSCIAN)) {
            float sum = 0;
            if (man.hasTrait(Trait.CHRISTIAN)) {
                sum -= 0.2F;
            }
            Province province = man.getLocation();
            if (province != null) {
                if (province.hasTrait(R.string.traitTradeWithChina)) {
                    sum += 0.2F;
                }
            }
            Man liege = man.getLiege();
            if (liege != null) {
                if (liege.hasTrait(Trait.CONFUSCIAN)) {
                    sum += AI.influence(man, liege, man);
                }
                for (int c = 0, end = liege.getCourtSize(); c < end; c++) {
                    Man courtier = liege.getCourtier(c);
                    if (courtier != man && courtier.rank() == Man.COURTIER && courtier.hasTrait(Trait.CONFUSCIAN)) {
                        sum += AI.influence(man, courtier, man);
                    }
                }
            }
            // The trait is gained with chance 1 - 0.99^sum; trade with China alone gives 0.2,
            // about a 0.2% chance.
            if (Math.pow(0.99, sum) < Game.random.nextDouble()) {
                man.addTrait(Trait.CONFUSCIAN);
                result = true;
            }
        }
        return result;
    }

    /**
     * One-way like changeConfuscian; ambition counts -1, so an ambitious man needs more than 1 of
     * legitimist influence before he can gain the trait.
     */
    private static boolean changeLegitimist(Man man) {
        boolean result = false;
        if (!man.hasTrait(Trait.LEGITIMIST)) {
            float sum = 0;
            if (man.hasTrait(Trait.AMBITIOUS)) {
                sum -= 1;
            }
            Man liege = man.getLiege();
            if (liege != null) {
                if (liege.hasTrait(Trait.LEGITIMIST)) {
                    sum += AI.influence(man, liege, man);
                }
                for (int c = 0, end = liege.getCourtSize(); c < end; c++) {
                    Man courtier = liege.getCourtier(c);
                    if (courtier != man && courtier.rank() == Man.COURTIER && courtier.hasTrait(Trait.LEGITIMIST)) {
                        sum += AI.influence(man, courtier, man);
                    }
                }
            }
            if (Math.pow(0.99, sum) < Game.random.nextDouble()) {
                man.addTrait(Trait.LEGITIMIST);
                result = true;
            }
        }
        return result;
    }

    /**
     * Two-way like the faiths; holding SUKI adds 0.5, which only matters once the trait is held,
     * where it makes losing it less likely.
     */
    private static boolean changeSuki(Man man) {
        boolean result = true;
        float sum = 0;
        if (man.hasTrait(Trait.SUKI)) {
            sum += 0.5F;
        }
        if (man.hasTrait(Trait.WARRIOR)) {
            sum -= 0.5F;
        }
        Province province = man.getLocation();
        // Trade with China, a noble quarter, pottery and silk in the current province each raise
        // the pull; a province with all four gives 1.7.
        if (province != null) {
            if (province.hasTrait(R.string.traitTradeWithChina)) {
                sum += 0.2F;
            }
            if (province.hasTrait(R.string.traitNobleQuarter)) {
                sum += 0.5F;
            }
            if (province.hasTrait(R.string.traitPottery)) {
                sum += 0.5F;
            }
            if (province.hasTrait(R.string.traitSilk)) {
                sum += 0.5F;
            }
        }
        Man liege = man.getLiege();
        if (liege != null) {
            if (liege.hasTrait(Trait.SUKI)) {
                sum += AI.influence(man, liege, man);
            }
            for (int c = 0, end = liege.getCourtSize(); c < end; c++) {
                Man courtier = liege.getCourtier(c);
                if (courtier != man && courtier.rank() == Man.COURTIER && courtier.hasTrait(Trait.SUKI)) {
                    sum += AI.influence(man, courtier, man);
                }
            }
        }
        // Without the trait, gaining needs sum above 0; with it, losing needs sum below 0.
        if (!man.hasTrait(Trait.SUKI)) {
            if (Math.pow(0.99, sum) < Game.random.nextDouble()) {
                man.addTrait(Trait.SUKI);
                result = true;
            } else {
                result = false;
            }
        } else {
            if (Math.pow(0.99, -sum) < Game.random.nextDouble()) {
                man.removeTrait(Trait.SUKI);
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    private static boolean changeKabuki(Man man) {
        boolean result = true;
        // Age lowers the pull: a man aged 40 starts at -2, so older courtiers lean away from
        // kabuki and towards dropping it.
        float sum = - man.age() / 20;
        if (man.hasTrait(Trait.WARRIOR)) {
            sum += 0.5F;
        }
        if (man.hasTrait(R.string.traitKabuki)) {
            sum += 0.5F;
        }
        if (man.hasTrait(Trait.BUREAUCRAT)) {
            sum -= 1.0F;
        }
        if (man.hasTrait(Trait.CONFUSCIAN)) {
            sum -= 1.0F;
        }
        if (man.hasTrait(R.string.traitPriest)) {
            sum -= 1.0F;
        }
        Man liege = man.getLiege();
        if (liege != null) {
            if (liege.hasTrait(R.string.traitKabuki)) {
                sum += AI.influence(man, liege, man);
            }
            if (man.hasTrait(Trait.AMBITIOUS) && liege.isEminent()) {
                sum += 0.5F;
            }
            // Unlike the other methods, courtiers here count whatever their rank.
            for (int c = 0, end = liege.getCourtSize(); c < end; c++) {
                Man courtier = liege.getCourtier(c);
                if (courtier != man && courtier.hasTrait(R.string.traitKabuki)) {
                    sum += AI.influence(man, courtier, man);
                }
            }
        }
        if (man.hasTrait(R.string.traitKabuki)) {
            // Base 0.999 makes kabuki change far slower than the others: sum 1 gives 0.999, a 0.1%
            // chance per check, against about 1% with base 0.99.
            if (Math.pow(0.999, -sum) < Game.random.nextDouble()) {
                man.removeTrait(R.string.traitKabuki);
                result = true;
            } else {
                result = false;
            }
        } else {
            if (Math.pow(0.999, sum) < Game.random.nextDouble()) {
                man.addTrait(R.string.traitKabuki);
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }
}
