/*
 * Base of the QC simulators' constant parameters; it only passes the pathname to its parent.
 */
package pelratec.model;

import alvivia.util.extendeddefaulttype.ExtConstantInitialParameters;

/**
 * The constant parameters of the QC simulators.
 */
public abstract class QcConstantInitialParameters extends ExtConstantInitialParameters {

	protected QcConstantInitialParameters(String pathname) {
		super(pathname);
	}

}
