/*
 * Chains validation messages: each call returns a new VariableValueException holding the previous
 * message, a line separator and the new message. A caller therefore starts from null and reassigns
 * the result after each failed check.
 */
package pelratec.utility;

import repicea.io.tools.REpiceaRecordReader.VariableValueException;

/**
 * Gathers several validation messages into one exception.
 */
public class ExceptionUtility {

	/**
	 * Returns a new exception whose message is the former one's, if any, and this message,
	 * separated by a line break.
	 */
	public static VariableValueException appendException(VariableValueException excep, String message) {
		return new VariableValueException(excep == null ? message : excep.getMessage() + System.lineSeparator() + message);
	}

}
