/*
 * Turns children who have come of age into adults and, when patrons exist, names them after a
 * patron. set queues each living man who still has the CHILD trait and is at least AGE_ADULTHOOD
 * old. happen then takes one of three paths for the current actor: with no patrons the child grows
 * up under a random name; with the player as liege, a pushed process offers the player the patron
 * choice; otherwise a random patron is passed to select, which renames the child, ages them up and
 * routes the news messages.
 */
package cyberix.product.amegashitashiru.process.life;

import java.util.ArrayList;
import java.util.LinkedList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.object.Trait;
import cyberix.product.amegashitashiru.process.Selective;

public final class Adulthood extends Selective {
    public Adulthood() {
        super(true);
    }

    @Override
    public void set(LinkedList<Actor> actors) {
        // Scans the shared people list, so children who are dead, younger than 12 or no longer
        // CHILD are skipped.
        ArrayList<Man> people = Man.people;
        for (int i = 0, size = people.size(); i < size; i++) {
            Man man = people.get(i);
            if (man.isAlive() && man.hasTrait(Trait.CHILD) && man.age() >= AGE_ADULTHOOD) {
                actors.add(man);
            }
        }
    }

    @Override
    public boolean judge() {
        return true;
    }

    @Override
    public void happen() {
        Man man = (Man) actor;
        // matrix is inherited from Selective; an empty result sends the child down the path
        // without a patron.
        ArrayList<Object> patrons = man.getPatrons(matrix);
        if (patrons.isEmpty()) {
            man.reachAdulthood();
            // Only instances of exactly Man are renamed here; subclasses still reach adulthood but
            // keep their name.
            if (man.getClass() == Man.class) {
                boolean important = man.isImportant();
                if (important) {
                    // The old name is mapped before nameRandomly so the report can show it, and
                    // LIEGE and PATRON are cleared to null for this text.
                    Text.map("OLD_NAME", man.name());
                    Text.map("CHILD", man);
                    Text.map("LIEGE", null);
                    Text.map("PATRON", null);
                }
                man.nameRandomly();
                if (important) {
                    Game.postMessage(null, Text.get(R.string.reportAdult));
                }
            }
        } else if (man.getLiege() == Man.pc()) {
            // For a player liege the choice is deferred: the pushed process hands this Selective
            // to Game.setOptions and then removes itself, so it fires once.
            new cyberix.product.amegashitashiru.process.Process() {
                @Override
                public void process() {
                    Game.setOptions(Adulthood.this);
                    remove();
                }
            }.push();
            Text.set(man.getLiege(), man);
            Game.postMessage(man.getLiege(), Text.get(R.string.makeAdult1));
        } else {
            select(patrons.get(Game.random.nextInt(patrons.size())));
        }
    }

    @Override
    public void select(Object object) {
        Man man = (Man) actor;
        Man liege = man.getLiege();
        Man patron = (Man) object;
        // OLD_NAME is read before nameAfter replaces the name.
        Text.map("OLD_NAME", man.name());
        Text.map("CHILD", man);
        Text.map("LIEGE", liege);
        Text.map("PATRON", patron);
        man.nameAfter(patron);
        man.reachAdulthood();
        if (liege == Man.pc() || patron == Man.pc()) {
            Text.set(man, patron);
            Game.postMessage(man, Text.get(R.string.makeAdult3));
            Text.set(patron, man);
            Game.postMessage(patron, Text.get(R.string.makeAdult2));
            // A player liege triggers start(); otherwise the player is the patron, and the
            // computer liege is told about the patron instead.
            if (liege == Man.pc()) {
                start();
            } else {
                Text.set(liege, patron);
                Game.postMessage(liege, Text.get(R.string.makeAdult4));
            }
        } else if (man.isImportant() || liege != null && liege.isImportant()) {
            Game.postMessage(null, Text.get(R.string.reportAdult));
        }
    }

    public static final int AGE_ADULTHOOD = 12;
}
