/*
 * A Man that never dies or ends, leaves its health unchanged, adds itself to people when built,
 * acts only when time modulo SEASONS is 1, and reports a random province as its location.
 */
package cyberix.product.amegashitashiru.object;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.process.Process;

public final class Observer extends Man
{
  public Observer()
  {
    super("OBSERVER");
    people.add(this);
  }
  @Override public boolean isAlive()
  {
    return true;
  }
  @Override public void updateHealth()
  {
  }
  @Override public boolean isOver()
  {
    return false;
  }
  @Override public boolean isActive()
  {
    return Process.time() % Process.SEASONS == 1;
  }
  @Override public Province getLocation()
  {
      // Each call draws again, so two calls in a row can return different provinces.
      return Province.provinces[Game.random.nextInt(Province.provinces.length)];
  }
}
