/*
 * Moves the view as a queued process: set stores a point and pushes the single shared instance,
 * and process blocks, checking every 100 ms, until movement ends.
 */
package cyberix.product.amegashitashiru.process;

import cyberix.product.amegashitashiru.Game;

public final class Camera extends Process {	
	private static final Camera camera = new Camera();		
	private int x, y;
	
	public static void set(int x, int y) {
		camera.x = x; camera.y = y; camera.push();
	}
	
	@Override public void process() {
		Game.setDestination(x, y); 
		while (Game.isMoving()) {
			try {
				Thread.sleep(100);
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
		} 
		remove();
	}
}
