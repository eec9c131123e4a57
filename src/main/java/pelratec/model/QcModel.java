/*
 * Base of the QC simulators' models; it only hands the initial parameters to ExtModel.
 */
package pelratec.model;

import alvivia.util.extendeddefaulttype.ExtInitialParameters;
import alvivia.util.extendeddefaulttype.ExtModel;

/**
 * The model of the QC simulators.
 */
public abstract class QcModel extends ExtModel {

	protected QcModel(ExtInitialParameters settings) {
		super(settings);
	}

}
