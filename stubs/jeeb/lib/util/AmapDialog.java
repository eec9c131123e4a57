/*
 * Stand-in for the jeeb.lib.util.AmapDialog of the host platform's library (not served by any
 * registry): the base of the platform's dialogs. setValidDialog records the user's answer and
 * closes the dialog (a modal show() then returns).
 */
package jeeb.lib.util;

import javax.swing.JButton;
import javax.swing.JDialog;

public class AmapDialog extends JDialog {

	private boolean validDialog;

	public AmapDialog() {
		super();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/** Records the answer (true: validated) and closes the dialog. */
	public void setValidDialog(boolean validDialog) {
		this.validDialog = validDialog;
		setVisible(false);
		dispose();
	}

	public boolean isValidDialog() {
		return validDialog;
	}

	/** The platform remembers the dialog's size under this key; the stand-in does not. */
	public void activateSizeMemorization(String key) {
	}

	public void setDefaultButton(JButton b) {
		getRootPane().setDefaultButton(b);
	}
}
