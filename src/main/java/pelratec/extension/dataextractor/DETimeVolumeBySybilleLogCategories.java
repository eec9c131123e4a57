/*
 * Builds a Sybille tree logger from default parameters, optionally edited in a dialog owned by the
 * main frame, then attached to the new logger.
 */
package pelratec.extension.dataextractor;

import alvivia.gui.MainFrame;

import jeeb.lib.util.CancellationException;

import pelratec.model.QcModel;

import quebecmrnfutility.treelogger.sybille.SybilleTreeLogger;
import quebecmrnfutility.treelogger.sybille.SybilleTreeLoggerParameters;


/**
 * Volume by Sybille log category: the tree logger its extractions and exports use.
 */
public class DETimeVolumeBySybilleLogCategories {

	/**
	 * Creates a Sybille tree logger with the default log categories; with showDialog, the user
	 * edits them first in the logger's dialog.
	 * @throws CancellationException if the user cancels the dialog
	 */
	public static SybilleTreeLogger createSybilleTreeLoggerInstance(QcModel model, boolean showDialog) throws CancellationException {
		SybilleTreeLogger treeLogger = new SybilleTreeLogger();
		SybilleTreeLoggerParameters params = treeLogger.createDefaultTreeLoggerParameters();
		if (showDialog) {
			params.showUI(MainFrame.getInstance());
			// The cancel flag is read after showUI returns; on cancel the exception leaves the new
			// logger without parameters, and it is never returned.
			if (params.isParameterDialogCanceled()) {
				throw new CancellationException();
			}
		}
		// Parameters are attached only after any editing, so the logger gets the user's values.
		treeLogger.setTreeLoggerParameters(params);
		return treeLogger;
	}
}
