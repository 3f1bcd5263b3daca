/*
 * Lets a commander who is besieging a river province that is not mountainous pay COST resources to
 * add the inundation trait to that province, which Castle reads for extra morale loss and trait
 * learning. The no-argument calculate checks these conditions and stores the location in object1
 * before scoring. execute pays the cost and marks the province, and select fixes the target to the
 * commander's location.
 */
package cyberix.product.amegashitashiru.process.military;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AImilitary;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Adviced;
import cyberix.product.amegashitashiru.process.Main;

public final class Inundate extends Adviced
{
	/**
	 * Deducted in execute; a commander holding 40000 fails the check and scores negative infinity.
	 */
	public static final int COST = 50000;
	public static final Inundate inundate = new Inundate();

	public Inundate()
	{
		super("Inundate", R.string.groupMilitary, ADVICED_BY_STAFFS);
	}

	@Override
	public float calculate()
	{
		Man commander = (Man) object0;
		// Assigning object1 here keeps map and execute pointed at the current location.
		Province location = (Province) (object1 = commander.getLocation());
		return location != null && location.getBesieger() == commander && location.hasTrait(R.string.traitRiver)
		        && !location.hasTrait(R.string.traitMountainous)
		        && commander.getResource() >= COST ? calculate(Main.main.agent,
		        object0, object1, object2) : Float.NEGATIVE_INFINITY;
	}

	@Override
	public float calculate(Actor agent, Object subject, Object target,
	        Object extra)
	{
		float preference;
		// With no agent, only availability counts: 0 when allowed, negative infinity otherwise.
		if (agent == null)
		{
			Man commander = (Man) object0;
			Province location = (Province) (object1 = commander.getLocation());
			preference = location != null && location.getBesieger() == commander
			        && location.hasTrait(R.string.traitRiver)
			        && !location.hasTrait(R.string.traitMountainous)
			        && commander.getResource() >= COST ? 0.0f
			        : Float.NEGATIVE_INFINITY;
		}
		else
			preference = AImilitary.inundation(agent, (Man) subject) + AI.influences(agent, this, subject, target, extra);
		return preference;
	}

	@Override
	public void map()
	{
		Text.map("COMMANDER", object0);
		Text.map("LOCATION", object1);
	}

	@Override
	public void execute()
	{
		if (visible)
		{
			Text.set(Main.main.agent, (Man) object0);
			Game.postMessage(Main.main.agent, Text.get(R.string.executeInundate));
		}
		((Man) object0).changeResource(-COST);
		((Province) object1).addTrait(R.string.traitInundation);
	}

	/**
	 * The only target is the besieged location, so the argument is ignored.
	 */
	@Override
	public void select(Object selected)
	{
		object1 = ((Man) object0).getLocation();
		push();
		start();
	}
}
