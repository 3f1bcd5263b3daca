/*
 * Each run re-queues itself before scanning, so it is scheduled again. A woman is passed over
 * while her husband is alive and not a monk.
 */
package cyberix.product.amegashitashiru.process.life;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.object.Woman;

/**
 * Recurring process: anyone alive and older than 50 who is neither monk nor priest takes the
 * tonsure and a new name.
 */
public final class Tonsure extends cyberix.product.amegashitashiru.process.Process {

	private static final int RETIREMENT_AGE = 50;
	private static final Integer MONK = R.string.traitMonk;
	
	@Override
	public void process() {
		repush();
		
		ArrayList<Man> people = Man.people;
        int N = people.size();
        for (int i = 0; i < N; i++) {
        	Man man = people.get(i);
	    	if (man.isAlive() && man.age() > RETIREMENT_AGE && !man.hasTrait(MONK) && !man.hasTrait(R.string.traitPriest)) {
	    		if (man instanceof Woman) {
	    			Man husband = ((Woman)man).getHusband();
	    			// A skipped woman is checked again on later runs, once her husband has died or
	    			// become a monk.
	    			if (husband != null && husband.isAlive() && !husband.hasTrait(MONK)) continue;
	    		}
	    		man.addTrait(MONK);
	    		boolean important = man.isImportant();
	    		// The old name must be stored before nameRandomly replaces it, so the report can
	    		// show both names.
	    		if (important) Text.map("OLD_NAME", man.toString());
	    		// Women draw from nunNames, everyone else from buddhistNames.
	    		man.nameRandomly(man instanceof Woman? R.array.nunNames : R.array.buddhistNames);
	    		if (important) {
	    			Text.map("MONK", man);
	    			Game.postMessage(null, Text.get(R.string.reportTonsure));
	    		}
	    	}

		}
	}

}
