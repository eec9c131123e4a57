/*
 * Stand-in for the jeeb.lib.util.MessageDialog of the host platform's library (not served by any
 * registry): a modal message over the given component.
 */
package jeeb.lib.util;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class MessageDialog {

	public static void print(Component parent, String message, Icon[] icons) {
		Icon icon = icons != null && icons.length > 0 ? icons[0] : null;
		JOptionPane.showMessageDialog(parent, message, "Message", JOptionPane.INFORMATION_MESSAGE, icon);
	}
}
