/*
 * Runs the act in which object0 urges object1 to go to war against object2. The enemies come from
 * object1's declare-war targets, given object0. A null-agent call checks that object0 is not at
 * war with object1 and that object1 is not already at direct war with object2. Otherwise the act
 * is scored as a war between object1 and object2 plus influences. execute reports, posts the
 * advisor's line, then calls urgeWar.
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

public final class UrgeWar extends Adviced
{
	public static UrgeWar urgeWar = new UrgeWar();
	
	public UrgeWar()
	{
		super("UrgeWar", R.string.groupDiplomacy, ADVICED_BY_CLAN);
	}
	@Override
	public ArrayList<Object> getObjects1(ArrayList<Object> result)
	{
		return ((Man) object0).getUrgeWarTargets(result);
	}
	@Override
	public ArrayList<Object> getObjects2(ArrayList<Object> result)
	{	
		return ((Man) object1).getDeclareWarTargets(result, (Man) object0);
	}
	@Override
	public float calculate(Actor agent, Object object0, Object object1, Object object2)
	{
		if (agent == null) return !((Man) object0).isAtWarWith((Man) object1)
				&& !((Man) object1).isAtDirectWarWith((Man) object2) ? 0 : Float.NEGATIVE_INFINITY;
		// The score weighs the war itself between object1 and object2. object0 enters only through
		// influences.
		return AIpolitics.war(agent, (Man) object1, (Man) object2)
				+ AI.influences(agent, this, object0, object1, object2);
	}
	@Override
	public void map()
	{
		Text.map("TITULAR", object0);
		Text.map("OFFERED", object1);
		Text.map("ENEMY", object2);
	}
	@Override
	public void execute()
	{
		// The report goes out only when object1 is the player himself, not when the player is
		// merely under him.
		if (object1 == Man.pc())
		{
			map();
			Game.postMessage(null, Text.get(R.string.reportUrgeWar));
		}
		if (visible)
		{
			Text.set(advisor, (Man) object0);
			Game.postMessage(advisor, Text.get(R.string.executeUrgeWar));
		}
		((Man) object0).urgeWar((Man) object1, (Man) object2);
	}
}
