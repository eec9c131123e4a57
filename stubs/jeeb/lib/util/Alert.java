/*
 * Stand-in for the jeeb.lib.util.Alert of the host platform's library (not served by any
 * registry): a modal error message with the exception's text.
 */
package jeeb.lib.util;

import javax.swing.JOptionPane;

public class Alert {

	public static void print(String message, Exception e) {
		JOptionPane.showMessageDialog(null, message + "\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
	}
}
