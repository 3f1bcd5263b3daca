/*
 * Runs the diplomatic offer in which object0 proposes a match between object1 and object2. The
 * acting agent supplies the first choices, then object1 supplies the partners it can be matched
 * with. A call to calculate with a null agent only tests whether the pair can marry; otherwise it
 * scores the match through AIpolitics.marriage plus influences. execute reports to the player when
 * concerned, posts the advisor's line when visible, and finally calls offerMarriageOf on object0.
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
import cyberix.product.amegashitashiru.object.Woman;
import cyberix.product.amegashitashiru.process.Adviced;
import cyberix.product.amegashitashiru.process.Main;

public final class OfferMarriage extends Adviced 
{
	public static final OfferMarriage offerMarriage = new OfferMarriage();
	
	public OfferMarriage()
	{
		super("OfferMarriage", R.string.groupDiplomacy, ADVICED_BY_CLAN);
	}
	@Override
	public ArrayList<Object> getObjects1(ArrayList<Object> result)
	{
		return Main.main.agent.getOfferMarriageTargets1(result);
	}
	@Override
	public ArrayList<Object> getObjects2(ArrayList<Object> result)
	{
		return ((Man) object1).getOfferMarriageTargets2(result);
	}
	@Override
	public float calculate(Actor agent, Object object0, Object object1, Object object2)
	{
		// A null agent means a legality check only: 0 keeps the choice and negative infinity rules
		// it out.
		if (agent == null) return ((Man) object1).canMarry((Man) object2) ? 0 : Float.NEGATIVE_INFINITY;
		// AIpolitics.marriage takes the man before the woman, so when object1 is the woman the two
		// are swapped and the final argument becomes 1 instead of 0.
		if (object1 instanceof Woman)
			return AIpolitics.marriage(agent, (Man) object2, (Woman) object1, 1) 
					+ AI.influences(agent, this, object0, object1, object2);
		else return AIpolitics.marriage(agent, (Man) object1, (Woman) object2, 0) 
					+ AI.influences(agent, this, object0, object1, object2);		
	}
	@Override
	public void map()
	{
		Text.map("OFFERER_MATCH", object1);
		Text.map("OFFERER", object0);
		Text.map("OFFERED_MATCH", object2);
		// The offer goes to the guardian of object2, and that guardian fills OFFERED rather than
		// object2 itself.
		Text.map("OFFERED", ((Man) object2).getGuardian());
		// TO_ADOPT names whichever man Man.isAdoption flags against the woman on the other side,
		// and is set to null when neither side qualifies.
		if (object1 instanceof Woman && Man.isAdoption((Man) object2, (Woman) object1))
			Text.map("TO_ADOPT", object2);
		else if (object2 instanceof Woman && Man.isAdoption((Man) object1, (Woman) object2))
			Text.map("TO_ADOPT", object1);
		else Text.map("TO_ADOPT", null);
	}
	@Override
	public void execute()
	{
		// The report reaches the player only when the guardian of the offered match is the
		// player's titular.
		if (((Man) object2).getGuardian() == Man.pc().getTitular())
		{
			map();
			Game.postMessage(null, Text.get(R.string.reportOfferMarriage));
		}
		if (visible)
		{
			Text.set(advisor, (Man) object0);
			Game.postMessage(advisor, Text.get(R.string.executeOfferMarriage));
		}
		((Man) object0).offerMarriageOf((Man) object1, (Man) object2);
	}
}
