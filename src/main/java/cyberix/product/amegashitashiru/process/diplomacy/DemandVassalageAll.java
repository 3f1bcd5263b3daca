/*
 * Lets a lord with the SHOGUN or KAMPAKU trait and GREAT_LORD rank demand vassalage from all lords
 * at once, with a cooldown kept in the time field. getObjects1 offers the act only when trait,
 * rank, prestige and cooldown all pass. calculate checks only trait and rank for a player and
 * otherwise scores the act with AIpolitics.vassalageOfAll. execute always posts the report, issues
 * the demand and stamps the time.
 */
package cyberix.product.amegashitashiru.process.diplomacy;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AIpolitics;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.object.Trait;
import cyberix.product.amegashitashiru.process.Adviced;

/** Demands vassalage from all lords at once. **/
public final class DemandVassalageAll extends Adviced
{
	public static final DemandVassalageAll demandVassalageAll = new DemandVassalageAll();
	
	public DemandVassalageAll()
	{
		super("DemandVassalageAll",
				R.string.groupDiplomacy, ADVICED_BY_CLAN);
	}
	
	/** Time of the last execution. **/
	private int time;
	
	public int getTime()
	{
		return time;
	}
	
	public void setTime(int time)
	{
		this.time = time;
	}
	
	@Override
	public ArrayList<Object> getObjects1(ArrayList<Object> result)
	{
		// The list holds at most one null entry, which only marks the act as available because it
		// has no second object.
		result.clear();
		// Example: with time at 100, the act returns once time() reaches 121, because 100 + 20 <
		// time() must hold. Prestige must be above 950, and equal to 950 is not enough.
		if((((Man)object0).hasTrait(Trait.SHOGUN)
				|| ((Man)object0).hasTrait(Trait.KAMPAKU))
				&& ((Man)object0).rank() == Man.GREAT_LORD
				&& this.time + 20 < time()
				&& ((Man)object0).getPrestige() > 950)
		{
			result.add(null);
		}
		return result;
	}
	
	@Override
	public float calculate(Actor agent, Object object0, Object object1, Object object2)
	{
		if(agent == null)/* player */
		{
			// A player's check covers only trait and rank. The cooldown and prestige limits apply
			// through getObjects1.
			return (((((Man)object0).hasTrait(Trait.SHOGUN.intValue())
					|| ((Man)object0).hasTrait(Trait.KAMPAKU.intValue()))
					&& ((Man)object0).rank() == Man.GREAT_LORD)
					? 0 : Float.NEGATIVE_INFINITY);
		}
		return (AIpolitics.vassalageOfAll(agent, /*liege:*/(Man)object0)
				+ AI.influences(agent, this, object0, object1, object2));
	}
	
	@Override
	public void map()
	{
		Text.map("LIEGE", object0);
	}
	
	@Override
	public void execute()
	{
		// The report goes out on every execution, with no check of the player's side or of
		// importance.
		map();
		Game.postMessage(null, Text.get(R.string.reportDemandVassalageAll));
		((Man)object0).demandVassalageAll();
		// Stamping after the demand starts the 20-unit cooldown that getObjects1 reads.
		this.time = time();
	}
	
}
