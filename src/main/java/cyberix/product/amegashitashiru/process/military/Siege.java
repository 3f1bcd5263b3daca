/*
 * Runs a war council for a besieger, one step for each process call. On the first step (index -1)
 * the council takes the besieger from Interception, collects his staffs and maps texts. Each later
 * step lets the staff at index choose a tactic: AI staffs push the best one, while the player gets
 * options. The tactic's process records the proposal and advances index. When every staff has
 * spoken, index returns to -1 and the besieger picks a tactic, so that tactic's process concludes
 * instead of proposing. All tactics read their context from the shared siege instance.
 */
package cyberix.product.amegashitashiru.process.military;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AImilitary;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Process;

/**
 * Select tactics for a siege in a war council.
 * 
 * Each staff of the besieger proposes a tactics in turn, then the besieger
 * concludes, weighing the proposals by the influence of their proposers.
 * 
 * @see AImilitary#siege(Actor, Man, Province)
 */
public final class Siege extends Process {
    
    static final Siege siege = new Siege();
    
    /**
     * staff is whoever is choosing now, and tactic scores are computed from his view. During the
     * conclusion it is the besieger.
     */
    Man besieger, staff;
    
    final Tactics[] tactics = { new Besiege(), new Storm(), new Retreat() };
    
    /**
     * -1 means a council is about to start or is concluding; values from 0 up count the staffs
     * that have proposed.
     */
    int index = -1;
    
    final ArrayList<Man> staffs = new ArrayList<>();
    
    /**
     * This runs parallel to staffs: entry i is the tactic name proposed by staffs.get(i).
     */
    final ArrayList<Integer> proposals = new ArrayList<>();
    
    @Override
    public final String toString() {
        // The besieger shows as null before the first council starts.
        return new StringBuilder(this.getClass().getName()).append(":").append(this.besieger).append(",").append(this.index).toString();
    }
    
    @Override
    public final void process() {
        if (this.index == -1) {
            this.staffs.clear();
            this.proposals.clear();
            this.besieger = Interception.interception.attacker;
            this.besieger.getStaffs(this.staffs);
            Text.map("ATTACKER", this.besieger);
            Text.map("LOCATION", this.besieger.getLocation());
            Text.map("STAFFS", this.staffs);
            // The same proposals list is mapped, so the texts see proposals as they are added.
            Text.map("TACTICS", this.proposals);
            if (this.besieger == Man.pc() || this.besieger == Man.pc().getCommander() && Man.pc().isMobilized()) {
                Game.setNavigation(Text.get(R.string.navigationWarCouncil));
            }
            this.index = 0;
        }
        // With no staffs this is true on the first call, and the besieger concludes at once.
        if (this.staffs.size() == this.index) {
            // index is reset before the chosen tactic is pushed, so its process takes the
            // conclusion branch.
            this.index = -1;
            this.staff = this.besieger;
            if (this.besieger != Man.pc()) {
                float preference = Float.NEGATIVE_INFINITY;
                Tactics tactic = null;
                for (final Tactics t : this.tactics) {
                    float value = t.calculate();
                    final ArrayList<Man> staffs = this.staffs;
                    final ArrayList<Integer> proposals = this.proposals;
                    final int size = proposals.size();
                    for (int i = 0; i < size; i++) {
                        if (proposals.get(i).intValue() == t.name) {
                            // Each earlier proposal of this tactic adds its proposer's influence.
                            // A base of 2 with two backers of influence 1 and 0.5 gives 3.5.
                            value += AI.influence(staffs.get(i), this.besieger, staffs.get(i));
                        }
                    }
                    // The comparison is strict, so on a tie the earlier tactic wins, in the order
                    // Besiege, Storm, Retreat.
                    if (value > preference) {
                        preference = value;
                        tactic = t;
                    }
                }
                tactic.push();
            } else {
                Game.setOptions(this.tactics);
            }
            // The council process is removed only after the conclusion. While staffs are still
            // proposing it stays queued for the next staff.
            this.remove();
        } else {
            this.staff = this.staffs.get(this.index);
            if (this.staffs.get(this.index) != Man.pc()) {
                float preference = Float.NEGATIVE_INFINITY;
                Tactics tactic = null;
                for (final Tactics t : this.tactics) {
                    float value = t.calculate();
                    final ArrayList<Man> staffs = this.staffs;
                    final ArrayList<Integer> proposals = this.proposals;
                    final int size = proposals.size();
                    for (int i = 0; i < size; i++) {
                        if (proposals.get(i).intValue() == t.name) {
                            // For a staff, earlier proposals are weighed by their influence on
                            // that staff, so earlier speakers sway later ones.
                            value += AI.influence(staffs.get(i), this.staff, staffs.get(i));
                        }
                    }
                    if (value > preference) {
                        preference = value;
                        tactic = t;
                    }
                }
                tactic.push();
            } else {
                // A player staff chooses from the options, and that tactic's process records the
                // proposal and advances index.
                Game.setOptions(this.tactics);
            }
        }
    }
    
    static final class Besiege extends Tactics {
        
        public Besiege() {
            super(R.string.tacticsSiegeBesiege);
        }

        @Override
        public final float calculate() {
            return AImilitary.siege(siege.staff, siege.besieger, siege.besieger.getLocation());
        }
        
        @Override
        public final void propose() {
            // Messages are shown only when the player is the besieger, or is mobilized under the
            // besieger.
            if (siege.besieger == Man.pc() || siege.besieger == Man.pc().getCommander() && Man.pc().isMobilized()) {
                final Man m = siege.staffs.get(siege.index);
                Text.set(m, m.getCommander());
                Game.postMessage(m, Text.get(R.string.proposeSiegeBesiege));
            }
        }
        
        @Override
        public final void conclude() {
            if (siege.besieger == Man.pc() || siege.besieger == Man.pc().getCommander() && Man.pc().isMobilized()) {
                Text.set(siege.besieger, siege.besieger);
                Game.postMessage(siege.besieger, Text.get(R.string.concludeSiegeBesiege));
            }
        }
        
        @Override
        public final void process() {
            // At -1 the tactic is the council's decision; otherwise it is the current staff's
            // proposal.
            if (siege.index == -1) {
                this.conclude();
            } else {
                this.propose();
                siege.proposals.add(Integer.valueOf(this.name));
                siege.index ++;
            }
            this.remove();
        }
    }
    
    static final class Storm extends Tactics {
        
        Storm() {
            super(R.string.tacticsSiegeStorm);
        }

        @Override
        public final float calculate() {
            // Not possible while the location is inundated, as for the Storm action.
            return siege.besieger.getLocation().hasTrait(R.string.traitInundation) ? Float.NEGATIVE_INFINITY : AImilitary.storm(siege.staff, siege.besieger, siege.besieger.getLocation().getDefender());
        }
        
        @Override
        public final void propose() {
            if (siege.besieger == Man.pc() || siege.besieger == Man.pc().getCommander() && Man.pc().isMobilized()) {
                final Man m = siege.staffs.get(siege.index);
                Text.set(m, m.getCommander());
                Game.postMessage(m, Text.get(R.string.proposeSiegeStorm));
            }
        }
        
        @Override
        public final void conclude() {
            // Storming starts a battle against the defender of the besieged location.
            Battle.set(Battle.STORM, siege.besieger, siege.besieger.getLocation().getDefender());
            if (siege.besieger == Man.pc() || siege.besieger == Man.pc().getCommander() && Man.pc().isMobilized()) {
                Text.set(siege.besieger, siege.besieger);
                Game.postMessage(siege.besieger, Text.get(R.string.concludeSiegeStorm));
            }
        }

        @Override
        public final void process() {
            if (siege.index == -1) {
                this.conclude();
            } else {
                this.propose();
                siege.proposals.add(Integer.valueOf(this.name));
                siege.index ++;
            }
            this.remove();
        }
    }
    
    static final class Retreat extends Tactics {
        
        public Retreat() {
            super(R.string.tacticsSiegeRetreat);
        }

        @Override
        public final float calculate() {
            return AImilitary.retreat(siege.staff);
        }
        
        @Override
        public final void propose() {
            if (siege.besieger == Man.pc() || siege.besieger == Man.pc().getCommander() && Man.pc().isMobilized()) {
                final Man m = siege.staffs.get(siege.index);
                Text.set(m, m.getCommander());
                Game.postMessage(m, Text.get(R.string.proposeSiegeRetreat));
            }
        }
        
        @Override
        public final void conclude() {
            // Retreating ends the siege by sending the besieger back.
            siege.besieger.retreat();
            if (siege.besieger == Man.pc() || siege.besieger == Man.pc().getCommander() && Man.pc().isMobilized()) {
                Text.set(siege.besieger, siege.besieger);
                Game.postMessage(siege.besieger, Text.get(R.string.concludeSiegeRetreat));
            }
        }
        
        @Override
        public final void process() {
            if (siege.index == -1) {
                this.conclude();
            } else {
                this.propose();
                siege.proposals.add(Integer.valueOf(this.name));
                siege.index ++;
            }
            this.remove();
        }
    }
}
