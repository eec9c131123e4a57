/*
 * Stand-in for the jeeb.lib.util.CancellationException of the host platform's library (not served
 * by any registry): thrown when the user cancels a dialog that an action needs.
 */
package jeeb.lib.util;

public class CancellationException extends Exception {

	private static final long serialVersionUID = 1L;
}
