/*
 * Base type for the PelraTec models' export tools; it adds no behaviour of its own.
 */
package pelratec.extension.ioformat;

import alvivia.util.extendeddefaulttype.ExtExportTool;

/**
 * The export tool of the PelraTec models.
 */
public abstract class PelraTecExportTool extends ExtExportTool {

	protected PelraTecExportTool() {
		super();
	}
}
