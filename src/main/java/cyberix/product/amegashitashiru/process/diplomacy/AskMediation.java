/*
 * Lets object0 ask object1 to mediate peace with object2. getObjects1 and getObjects2 fill the
 * mediator and enemy choices from object0. calculate checks or scores the request, and execute
 * reports to the mediator's side and hands the request to object1. It is not plottable and writes
 * no History line.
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

/** Asks a third party to mediate peace with an enemy. **/
public final class AskMediation extends Adviced
{
	public static final AskMediation askMediation = new AskMediation();
	
	public AskMediation()
	{
		super("AskMediation",
				R.string.groupDiplomacy, ADVICED_BY_CLAN);
	}
	
	@Override
	public ArrayList<Object> getObjects1(ArrayList<Object> result)
	{
		return ((Man)object0).getAskMediationTargets(result);
	}
	
	@Override
	public ArrayList<Object> getObjects2(ArrayList<Object> result)
	{
		return ((Man)object0).getOfferPeaceTargets(result);
	}
	
	@Override
	public float calculate(Actor agent, Object object0, Object object1, Object object2)
	{
		if(agent == null)/* player */
		{
			// A player may ask only while isAtDirectWarWith holds for object2 and isAtWarWith
			// fails for object1.
			return ((((Man)object0).isAtDirectWarWith((Man)object2)
					&& !((Man)object0).isAtWarWith((Man)object1)) /* mediator must not be at war with the asker */
					? 0 : Float.NEGATIVE_INFINITY);
		}
		// The AI score reorders the slots to asker, enemy, mediator for AIpolitics.peace, with 2
		// as the last argument.
		return (AIpolitics.peace(agent, (Man)object0, (Man)object2, (Man)object1, 2)
				+ AI.influences(agent, this, object0, object1, object2));
	}
	
	@Override
	public void map()
	{
		Text.map("OFFERER", object0);
		Text.map("OFFERED", object2);
		Text.map("MEDIATOR", object1);
	}
	
	@Override
	public void execute()
	{
		// Only the mediator's side is told of the request.
		if(Man.pc() == (Man)object1 || Man.pc().isUnder((Man)object1))
		{
			map();
			Game.postMessage(null, Text.get(R.string.reportAskMediation));
		}
		if(visible)
		{
			Text.set(advisor, (Man)object0);
			Game.postMessage(advisor, Text.get(R.string.executeAskMediation));
		}
		((Man)object1).getAskedMediation((Man)object0, (Man)object2);
	}
	
}
