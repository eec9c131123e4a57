/*
 * Shows a help message box owned by the main window that names the help page, either given
 * directly or taken from an object's class.
 */
package alvivia.commongui.util;

import javax.swing.JOptionPane;

import alvivia.gui.MainFrame;

/**
 * Opens the help of a dialog or a tool: the page named after it.
 */
public class Helper {

	/** Help on the page named after the class of the given object. */
	public static void helpFor(Object subject) {
		// The page is the fully qualified class name, for example alvivia.gui.MainFrame; subject
		// must not be null.
		helpFor(subject.getClass().getName());
	}

	public static void helpFor(String page) {
		JOptionPane.showMessageDialog(MainFrame.getInstance(), "Help page: " + page, "Help",
				JOptionPane.INFORMATION_MESSAGE);
	}
}
