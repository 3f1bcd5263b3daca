/*
 * Walks the province table one entry per call and acts only on blocked provinces. In each one,
 * every army that lacks the inundation trait may learn it, the province loses morale from the
 * siege, and a defeated province passes to its besieger. Once the last province has been visited,
 * the next call runs repush and resets index to zero instead of visiting a province. The static
 * armies list is passed to getArmies on every visit as a shared buffer.
 */
package cyberix.product.amegashitashiru.process.military;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.object.Trait;
import cyberix.product.amegashitashiru.process.Process;

/**
 * A class to simulate inundate, wall, and morality of army.
 * 
 */
public final class Castle extends Process
{
	private static final ArrayList<Man> armies = new ArrayList<Man>();
	
	/** index for province */
	int index = 0;

	/**
	 * Simulates inundate, wall, and morality of army.
	 */
	@Override
	public void process()
	{
		// An index equal to the table length means a full pass is done, so this call visits no
		// province.
		if (index == Province.provinces.length)
		{
			repush();
			index = 0;
		}
		else
		{
			Province p = Province.provinces[index];
			if (p.isBlocked())
			{
				ArrayList<Man> armies = p.getArmies(Castle.armies);
				int size = armies.size();
				for (int i = 0; i < size; i++)
				{
					Man m = armies.get(i);
					if (!m.hasTrait(R.string.traitInundation))
					{
						if (p.hasTrait(R.string.traitRiver)
								&& m.hasTrait(Trait.GENIUS))
						{
							float f = 1.0f;
							if (m.hasTrait(Trait.BUREAUCRAT))
								f += 2.0f;
							// The chance to learn is 1 - 0.99^f: 1% with f = 1, and about 2.97%
							// with f = 3 for a bureaucrat.
							if (Math.pow(0.99d, f) < Game.random.nextDouble())
							{
								m.addTrait(R.string.traitInundation);
								if (m == Man.pc())
								{
									Text.map("TRAIT", Text
											.get(R.string.traitInundation));
									Game.postMessage(null, Text
											.get(R.string.reportTraitLearned));
								}
							}
						}
						if (p.hasTrait(R.string.traitInundation))
						{
							float f = 1.0f;
							if (m.hasTrait(Trait.GENIUS))
								f += 3.0f;
							if (m.hasTrait(Trait.BUREAUCRAT))
								f += 2.0f;
							// The chance is 1 - 0.95^f: 5% for a plain man, and about 26.5% with f
							// = 6 for a genius bureaucrat.
							if (Math.pow(0.95d, f) < Game.random.nextDouble())
							{
								m.addTrait(R.string.traitInundation);
								if (m == Man.pc())
								{
									Text.map("TRAIT", Text
											.get(R.string.traitInundation));
									Game.postMessage(null, Text
											.get(R.string.reportTraitLearned));
								}
							}
						}
					}
				}
				int str = p.getTotalStrength();
				// Skipping zero strength avoids dividing by it.
				if (str > 0)
				{
					// Example: besieger strength 3000, province strength 1000 and castle defense 2
					// give 1.5, or 2.5 once the province is inundated.
					float moraleDamage = (float) p.getBesieger()
							.getTotalStrength()
							/ str
							/ p.getCastleDefense(p.getDefender());
					if (p.hasTrait(R.string.traitInundation))
						moraleDamage++;
					p.changeMorale(-moraleDamage);
				}
				if (p.isDefeated())
				{
					if (p.getBesieger() == Man.pc()
							|| (p.getBesieger() == Man.pc().getCommander() && Man
									.pc().isMobilized()))
					{
						Text.map("WINNER", p.getBesieger());
						Text.map("LOCATION", p);
						Game.postMessage(null, Text.get(R.string.reportOccupation));
					}
					p.getBesieger().occupy(p);
				}
			}
			index++;
		}
	}
}
