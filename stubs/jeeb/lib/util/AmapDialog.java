/*
 * Stand-in for the jeeb.lib.util.AmapDialog of the host platform's library (not served by any
 * registry): the base of the platform's dialogs. setValidDialog records the user's answer and
 * closes the dialog (a modal show() then returns); the size can be remembered in Settings.
 */
package jeeb.lib.util;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JDialog;

public class AmapDialog extends JDialog {

	private boolean validDialog;
	private String sizeKey;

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

	/** The size of the dialog is saved in Settings under this key and restored by pack(). */
	public void activateSizeMemorization(String key) {
		sizeKey = key;
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				Settings.setProperty(sizeKey + ".width", getWidth());
				Settings.setProperty(sizeKey + ".height", getHeight());
			}
		});
	}

	@Override
	public void pack() {
		super.pack();
		if (sizeKey != null && Settings.getProperty(sizeKey + ".width", -1) > 0)
			setSize(Settings.getProperty(sizeKey + ".width", -1), Settings.getProperty(sizeKey + ".height", -1));
	}

	public void setDefaultButton(JButton b) {
		getRootPane().setDefaultButton(b);
	}
}
