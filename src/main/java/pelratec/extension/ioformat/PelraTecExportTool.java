package pelratec.extension.ioformat;

import alvivia.util.extendeddefaulttype.ExtExportTool;

import pelratec.model.QcModel;

/**
 * The export tool of the PelraTec models.
 */
public abstract class PelraTecExportTool extends ExtExportTool {

	protected PelraTecExportTool() {
		super();
	}

	@Override
	protected QcModel getModel() {
		return (QcModel) super.getModel();
	}
}
