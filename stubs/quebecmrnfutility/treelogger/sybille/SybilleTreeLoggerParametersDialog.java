/*
 * Stand-in for quebecmrnfutility's Sybille parameters dialog: repicea's log-category dialog.
 */
package quebecmrnfutility.treelogger.sybille;

import java.awt.Window;

import repicea.simulation.treelogger.TreeLoggerParametersDialog;

@SuppressWarnings("serial")
public class SybilleTreeLoggerParametersDialog extends TreeLoggerParametersDialog<SybilleLogCategory> {

	protected SybilleTreeLoggerParametersDialog(Window owner, SybilleTreeLoggerParameters params) {
		super(owner, params);
	}

	@Override
	protected void settingsAction() {}
}
