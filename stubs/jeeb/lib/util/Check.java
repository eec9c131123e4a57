/*
 * Stand-in for the jeeb.lib.util.Check of the host platform's library (not served by any
 * registry): checks on the text of user entries.
 */
package jeeb.lib.util;

public class Check {

	public static boolean isDouble(String s) {
		try {
			Double.parseDouble(s.trim());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static double doubleValue(String s) {
		return Double.parseDouble(s.trim());
	}
}
