/*
 * Runs the offer in which object0 submits as vassal to object1. A null-agent call only checks
 * canBeLiegeOf; otherwise the offer is scored through AIpolitics.vassalage plus influences.
 * execute reports, applies doVassalageTo, then appends one history record.
 */
package cyberix.product.amegashitashiru.process.diplomacy;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.History;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AIpolitics;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Adviced;

public final class OfferVassalage extends Adviced    
{
	public static final OfferVassalage offerVassalage = new OfferVassalage();
	
	public OfferVassalage()
	{
		super("OfferVassalage", R.string.groupDiplomacy, ADVICED_BY_CLAN);
	}
	@Override
	public ArrayList<Object> getObjects1(ArrayList<Object> result)
	{
		return ((Man) object0).getOfferVassalageTargets(result);
	}
	@Override
	public float calculate(Actor agent, Object object0, Object object1, Object object2)
	{
		// Legality is asked of the would-be liege, object1, about object0, and not the other way
		// round.
		if (agent == null) return ((Man) object1).canBeLiegeOf((Man) object0) ? 0 : Float.NEGATIVE_INFINITY;
		return AIpolitics.vassalage(agent, (Man) object0, (Man) object1, 1)
				+ AI.influences(agent, this, object0, object1, object2);
	}
	@Override
	public void map()
	{
		Text.map("VASSAL", object0);
		Text.map("LIEGE", object1);
		((Man) object0).mapOffense((Man) object1);
	}
	@Override
	public void execute()
	{
		// reportVassalage1 covers the player's side, reportVassalage2 covers important men, and
		// any other case posts no report.
		if (object1 == Man.pc() || Man.pc().isUnder((Man) object1))
		{
			map();
			Game.postMessage(null, Text.get(R.string.reportVassalage1));
		}
		else if (((Man) object0).isImportant() || ((Man) object1).isImportant())
		{
			map();
			Game.postMessage(null, Text.get(R.string.reportVassalage2));
		}
		if (visible)
		{
			Text.set(advisor, (Man) object0);
			Game.postMessage(advisor, Text.get(R.string.executeOfferVassalage));
		}
		((Man) object0).doVassalageTo((Man) object1);
		// The record is written as "Vassalage", then the vassal id, then the liege id, and writeln
		// ends the line.
		History.write("Vassalage");
		History.write(((Man) object0).id);
		History.writeln(((Man) object1).id);
	}
}
