/*
 * Abstract tactic template; subclasses implement propose and conclude.
 */
package cyberix.product.amegashitashiru.process.military;

import cyberix.product.amegashitashiru.process.Action;

/**
 * 戦術の雛型です。
 */
public abstract class Tactics extends Action {
    /**
     * Forwards goal and always passes 0 as Action's second argument.
     */
    public Tactics(final int goal) {
        super(goal, 0);
    }

    @Override
    public abstract void propose();

    /**
     * 戦術を終える処理です。
     */
    public abstract void conclude();
}
