package cyberix.product.amegashitashiru.process;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.object.Man;

public final class Final extends Process {
	/**
	 * Once the PC is over, every pending process is dropped, the worker stops and the history is
	 * shown. Otherwise this check runs again.
	 */
	@Override public void process() {
		if (Man.pc().isOver()) {
			processes.clear();	
			stop();
			Game.showHistory();
		}
		else {
			repush();
		}
	}
}
