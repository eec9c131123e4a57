/*
 * Stand-in for jeeb.lib.util.TicketDispenser (the host platform's utility library): hands out
 * increasing ids, starting at 1.
 */
package jeeb.lib.util;

public class TicketDispenser {

	private int current;

	public synchronized int getNext() {
		return ++current;
	}
}
