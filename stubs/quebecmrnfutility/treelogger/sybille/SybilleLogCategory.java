/*
 * Stand-in for quebecmrnfutility's Sybille log category: a log of fixed length and minimum
 * small-end diameter. Not the real stem-taper bucking: see SybilleTreeLogger.
 */
package quebecmrnfutility.treelogger.sybille;

import java.awt.Component;
import java.util.List;

import repicea.simulation.treelogger.LogCategory;
import repicea.simulation.treelogger.LogCategoryPanel;
import repicea.simulation.treelogger.LoggableTree;
import repicea.simulation.treelogger.WoodPiece;

@SuppressWarnings("serial")
public class SybilleLogCategory extends LogCategory {

	final double lengthM;
	final double minSmallEndDiameterCm;
	private transient LogCategoryPanel<SybilleLogCategory> panel;

	SybilleLogCategory(String name, double lengthM, double minSmallEndDiameterCm) {
		super(name, false);
		setSpecies(SybilleTreeLoggerParameters.ANY_SPECIES);
		this.lengthM = lengthM;
		this.minSmallEndDiameterCm = minSmallEndDiameterCm;
	}

	@Override
	public double getYieldFromThisPiece(WoodPiece piece) {
		return 1d;
	}

	@Override
	protected List<? extends WoodPiece> extractFromTree(LoggableTree tree, Object... parms) {
		return null;
	}

	@Override
	public Component getUI() {
		if (panel == null) {
			panel = new LogCategoryPanel<SybilleLogCategory>(this) {};
		}
		return panel;
	}

	@Override
	public boolean isVisible() {
		return panel != null && panel.isVisible();
	}
}
