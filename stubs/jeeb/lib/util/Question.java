/*
 * Stand-in for the jeeb.lib.util.Question of the host platform's library (not served by any
 * registry): a modal question answered by the given button or Cancel.
 */
package jeeb.lib.util;

import java.awt.Component;

import javax.swing.JOptionPane;

public class Question {

	/** True when the user answers with the okText button. */
	public static boolean ask(Component parent, String title, String question, String okText) {
		String cancel = Translator.swap("Shared.cancel");
		return JOptionPane.showOptionDialog(parent, question, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, new Object[] { okText, cancel }, cancel) == 0;
	}
}
