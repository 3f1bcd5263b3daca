/*
 * Assigns staff officers to a commander among a lord's courtiers, either through the player's
 * choices in select or through the search in calculate for an AI agent. Both paths leave the
 * commander in object1 and the chosen staff in staffs, which is also object2. process then hands
 * them to organize on object0 and removes the action. The search and the player menu reuse the
 * same buffers, and calculate holds the singleton's lock while it rewrites them.
 */
package cyberix.product.amegashitashiru.process.clan;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AIclan;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.process.Action;
import cyberix.product.amegashitashiru.process.Main;

public final class OrganizeArmy extends Action {
	public static final OrganizeArmy organizeArmy = new OrganizeArmy();
	
	private final ArrayList<Man> potentialStaffs = new ArrayList<Man>();
	private final ArrayList<Man> temporary = new ArrayList<Man>();
	private final ArrayList<Man> staffs = new ArrayList<Man>();

	OrganizeArmy() {
		super(R.string.actionOrganizeArmy, R.string.groupClan);
		
		this.object2 = this.staffs;
	}
	
	public Man getCommander() {
		return (Man) this.object1;
	}
	
	public boolean contains(Man courtier) {
		return this.staffs.contains(courtier);
	}
	
	@Override
	public float calculate() {
		synchronized (this) {
			final Man titular = Main.main.agent;
			float preference = Float.NEGATIVE_INFINITY;

			// Only a lord of at least MAJOR_LORD rank who holds the conquest trait may organise;
			// the player gets 0 and builds the army through select instead.
			if (titular.rank() < Man.MAJOR_LORD || !(titular.hasTrait(R.string.traitDeclareConquest))) {
				return Float.NEGATIVE_INFINITY;
			} else if (titular != Man.pc()) {
				final Man liege = titular.getTitular();
				final int courtSize = liege.getCourtSize();
				
				for (int i=0; i<courtSize; i++) {
					final Man commander = liege.getCourtier(i);
					final ArrayList<Man> availables = commander.getPotentialStaffs(this.potentialStaffs);
					
					if (!availables.isEmpty()) {
						// Bit pattern of the staffs the commander already has
						int actual = 0;
						final int availableSize = availables.size();
						
						for (int j=0; j<availableSize; j++) {
							if (availables.get(j).getCommander() == commander) {
								// Bit j stands for availables[j]: with three candidates where
								// indices 0 and 2 already serve this commander, actual is 1 + 4 =
								// 5.
								actual += Math.pow(2, j);
							}
						}
						
						// Every subset of candidates is tried, 2^n of them, so the work doubles
						// with each candidate; the current assignment is skipped so that only a
						// change can be chosen.
						final int patterns = (int)Math.pow(2, availables.size());
						
						for (int j=0; j<patterns; j++) {
							if (j != actual) {
								this.temporary.clear();
								int selection = j;
								int count = 0;
								
								// Decodes j into a subset, lowest bit first: j = 6, binary 110,
								// adds availables[1] and availables[2].
								while (selection > 0) {
									if (selection % 2 == 1) {
										this.temporary.add(availables.get(count));
									}
									
									selection /= 2;
									count++;
								}
								
								final float value = AIclan.organization(liege, liege, commander, this.temporary);
								
								// The comparison is strict, so the first best subset wins a tie;
								// if no courtier has candidates the result stays negative
								// infinity.
								if (value > preference) {
									preference = value;
									
									this.object1 = commander;
									this.staffs.clear();
									this.staffs.addAll(this.temporary);
								}
							}
						}
					}
				}
				
				return preference;
			} else {
				return 0f;
			}
		}
	}
	
	@Override
	public void process() {
		((Man) this.object0).organize((Man) this.object1, this.staffs);
		this.remove();
	}
	
	/**
	 * First call (null value) lists the titular's minor lords as commanders. The second takes the
	 * commander, lists the other minor lords who command no one, preloads his current staff and
	 * adds the decide option. After that a Man toggles staff membership and any other value is the
	 * decide choice.
	 */
	@Override
	public void select(Object value) {
		if (value == null) {
			this.object0 = Man.pc().getTitular();
			this.object1 = null;
			this.list1.clear();
			
			final int size = ((Man) this.object0).getCourtSize();
			
			for (int j=0; j<size; j++) {
				final Man candidate = ((Man) this.object0).getCourtier(j);
				
				if (candidate.rank() == Man.MINOR_LORD) {
					this.list1.add(candidate);
				}
			}
			
			Game.setOptions(this.list1);
		} else if (this.object1 == null) {
			this.object1 = value;
			this.list1.clear();
			this.staffs.clear();
			
			final int size = ((Man) this.object0).getCourtSize();
			
			for (int k=0; k<size; k++) {
				final Man candidate = ((Man) this.object0).getCourtier(k);
				
				if (candidate.rank() == Man.MINOR_LORD && candidate != value && !candidate.isCommander()) {
					this.list1.add(candidate);
				}
				
				if (candidate.getCommander() == value) {
					this.staffs.add(candidate);
				}
			}
			
			this.list1.add(Integer.valueOf(R.string.decideOrganizeArmy));
			
			Game.setOptions(this.list1);
		} else {
			if (!(value instanceof Man)) {
				boolean canExecute = false;
				final ArrayList<Man> staffs = this.staffs;
				final int staffSize = staffs.size();

				for (int l=0; l<staffSize; l++) {
					if (staffs.get(l).getCommander() != this.object1) {
						canExecute = true;
						
						break;
					}
				}
				
				// The action goes ahead only if the staff differs from the current assignment:
				// either someone was added who does not serve this commander, or one of his
				// current subordinates was left out.
				if (!canExecute) {
					final int courtSize = ((Man) this.object0).getCourtSize();
					
					for (int l=0; l<courtSize; l++) {
						final Man courtier = ((Man) this.object0).getCourtier(l);
						
						if (courtier.getCommander() == this.object1 && !staffs.contains(courtier)) {
							canExecute = true;
							
							break;
						}
					}
				}
				
				if (canExecute) {
					this.push();
					cyberix.product.amegashitashiru.process.Process.start();
				}
			} else {
				// remove returns false when the man is absent, so choosing the same man twice
				// undoes the first choice.
				if (!this.staffs.remove(value)) {
					this.staffs.add((Man)value);
				}
			}
		}
	}
}
