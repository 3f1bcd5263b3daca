/*
 * Lets object0 demand that object1 become its vassal. A player needs canBeLiegeOf, and an AI gets
 * a vassalage score with the vassal passed first. execute tells only the target's side and then
 * passes the demand to demandVassalageTo. No History line is written here.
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
import cyberix.product.amegashitashiru.process.Adviced;

/** Demands vassalage from another lord. **/
public final class DemandVassalage extends Adviced
{
	public static final DemandVassalage demandVassalage = new DemandVassalage();
	
	public DemandVassalage()
	{
		super("DemandVassalage",
				R.string.groupDiplomacy, ADVICED_BY_CLAN);
	}
	
	@Override
	public ArrayList<Object> getObjects1(ArrayList<Object> result)
	{
		return ((Man)object0).getDemandVassalageTargets(result);
	}
	
	@Override
	public float calculate(Actor agent, Object object0, Object object1, Object object2)
	{
		if(agent == null)/* player */
		{
			return (((Man)object0).canBeLiegeOf((Man)object1) ? 0 : Float.NEGATIVE_INFINITY);
		}
		// Weight 0 here against 1 in AcceptVassalage, with object1 as vassal and object0 as liege.
		return (AIpolitics.vassalage(agent, (Man)object1, /*liege:*/(Man)object0, 0)
				+ AI.influences(agent, this, object0, object1, object2));
	}
	
	@Override
	public void map()
	{
		Text.map("LIEGE", object0);
		Text.map("VASSAL", object1);
		((Man)object1).mapOffense((Man)object0);
	}
	
	@Override
	public void execute()
	{
		// Only a player on the target's side gets the report, after map has run.
		if(Man.pc() == (Man)object1 || Man.pc().isUnder((Man)object1))
		{
			map();
			Game.postMessage(null, Text.get(R.string.reportDemandVassalage));
		}
		if(visible)
		{
			Text.set(advisor, (Man)object0);
			Game.postMessage(advisor, Text.get(R.string.executeDemandVassalage));
		}
		((Man)object0).demandVassalageTo((Man)object1);
	}
	
}
