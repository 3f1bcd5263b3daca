/*
 * Starts each turn: increments time, records it in the history and focuses on the player. It then
 * updates each living person's acts, opinion, health, offspring, prestige, income and upkeep, then
 * each province's garrison and construction, and finally re-queues itself.
 */
package cyberix.product.amegashitashiru.process;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.History;
import cyberix.product.amegashitashiru.object.Logic;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;

public final class Initial extends Process {
	@Override public void process() {
		time += 1;
		History.writeln(Integer.toString(time));
		Game.focusPC();
		// The size is taken once, so people born during this turn are not updated yet.
		final ArrayList<Man> people = Man.people;
		for (int i = 0, length = people.size(); i < length; i++) {
			final Man man = people.get(i);
			if (man.isAlive()) {
				man.updateActs();
				man.updateOpinion();
				man.updateHealth();
				man.reproduce();
				Logic.prestige(man);
				Logic.income(man);
				Logic.maintenance(man);
			}
		}
		for (final Province province : Province.provinces) {
			Logic.garrison(province);
			province.updateConstruction();
		}
		repush();
	}
}
