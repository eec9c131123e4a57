/*
 * Stand-in for the jeeb.lib.util.TicketDispenser of the host platform's library (not served by any
 * registry): hands out increasing ids, starting at 1.
 */
package jeeb.lib.util;

public class TicketDispenser {

	private int last;

	public synchronized int next() {
		return ++last;
	}

	public int getNext() {
		return next();
	}
}
