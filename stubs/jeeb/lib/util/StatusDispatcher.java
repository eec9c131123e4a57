/*
 * Stand-in for the jeeb.lib.util.StatusDispatcher of the host platform's library (not served by
 * any registry): the platform shows the message in its status bar; this one prints it.
 */
package jeeb.lib.util;

public class StatusDispatcher {

	public static void print(String message) {
		System.out.println(message);
	}
}
