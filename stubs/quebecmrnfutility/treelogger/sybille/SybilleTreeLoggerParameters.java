/*
 * Stand-in for quebecmrnfutility's Sybille logger parameters: the log categories, by priority.
 */
package quebecmrnfutility.treelogger.sybille;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import repicea.simulation.treelogger.TreeLoggerParameters;

@SuppressWarnings("serial")
public class SybilleTreeLoggerParameters extends TreeLoggerParameters<SybilleLogCategory> {

	private transient SybilleTreeLoggerParametersDialog guiInterface;

	protected SybilleTreeLoggerParameters() {
		super(SybilleTreeLogger.class);
	}

	/** Sawlogs of 2.5 m down to 20 cm, studs of 2.5 m down to 14 cm, pulpwood of 1.25 m down to 9 cm. */
	@Override
	protected void initializeDefaultLogCategories() {
		List<SybilleLogCategory> categories = new ArrayList<SybilleLogCategory>();
		categories.add(new SybilleLogCategory("Sawlog", 2.5, 20));
		categories.add(new SybilleLogCategory("Stud", 2.5, 14));
		categories.add(new SybilleLogCategory("Pulpwood", 1.25, 9));
		getLogCategories().put(ANY_SPECIES, categories);
	}

	@Override
	public boolean isCorrect() {
		return !getLogCategoryList().isEmpty();
	}

	@Override
	public SybilleTreeLoggerParametersDialog getUI(Container parent) {
		if (guiInterface == null) {
			guiInterface = new SybilleTreeLoggerParametersDialog((java.awt.Window) parent, this);
		}
		return guiInterface;
	}

	@Override
	public boolean isVisible() {
		return guiInterface != null && guiInterface.isVisible();
	}
}
