/*
 * Runs the offer in which object0 proposes peace to object1, one of object0's peace targets. A
 * null-agent call only checks that the two are at direct war. Otherwise the offer is scored with
 * AIpolitics.peace, passing null and 0 in the slots OfferMediation fills with a mediator and a
 * weight, plus influences. execute reports, posts the advisor's line when visible, then calls
 * offerPeaceWith.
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

public final class OfferPeace extends Adviced   
{
	public static final OfferPeace offerPeace = new OfferPeace();
	
	public OfferPeace()
	{
		super("OfferPeace", R.string.groupDiplomacy, ADVICED_BY_CLAN);
	}
	@Override
	public ArrayList<Object> getObjects1(ArrayList<Object> result)
	{
		return ((Man) object0).getOfferPeaceTargets(result);
	}
	@Override
	public float calculate(Actor agent, Object object0, Object object1, Object object2) 
	{
		if (agent == null) return ((Man) object0).isAtDirectWarWith((Man) object1) ? 0 : Float.NEGATIVE_INFINITY;
		return AIpolitics.peace(agent, (Man) object0, (Man) object1, null, 0)
				+ AI.influences(agent, this, object0, object1, null);
	}
	@Override
	public void map()
	{
		Text.map("OFFERER", object0);
		Text.map("OFFERED", object1);
	}
	@Override
	public void execute()
	{
		// The report goes out when object1 is the player or the player is under object1. It never
		// goes out for the offering side alone.
		if (object1 == Man.pc() || Man.pc().isUnder((Man) object1))
		{
			map();
			Game.postMessage(null, Text.get(R.string.reportOfferPeace));
		}
		if (visible)
		{
			Text.set(advisor, (Man) object0);
			Game.postMessage(advisor, Text.get(R.string.executeOfferPeace));
		}
		((Man) object0).offerPeaceWith((Man) object1);
	}
}
