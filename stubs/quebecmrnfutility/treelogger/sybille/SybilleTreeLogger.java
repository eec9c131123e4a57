/*
 * Stand-in for quebecmrnfutility's Sybille tree logger (a stem-taper bucking simulator no registry
 * serves). Plain stand-in: the stem is a paraboloid, d(h)^2 = dbh^2 (H - h) / (H - 1.3), cut from a
 * 0.15 m stump upwards; each log takes the first category, in priority order, whose length still
 * fits above the small-end diameter of that category. The logs share the tree's commercial volume
 * in proportion to their volumes in that profile.
 */
package quebecmrnfutility.treelogger.sybille;

import java.util.ArrayList;
import java.util.List;

import repicea.simulation.treelogger.LoggableTree;
import repicea.simulation.treelogger.TreeLogger;
import repicea.simulation.treelogger.TreeLoggerCompatibilityCheck;
import repicea.simulation.treelogger.TreeLoggerParameters;
import repicea.simulation.treelogger.WoodPiece;

public class SybilleTreeLogger extends TreeLogger<TreeLoggerParameters<SybilleLogCategory>, SybilleLoggableTree> {

	private static final double STUMP_HEIGHT_M = 0.15;

	@SuppressWarnings("serial")
	static class SybilleWoodPiece extends WoodPiece {
		SybilleWoodPiece(SybilleLogCategory category, SybilleLoggableTree tree, double woodVolumeM3) {
			super(category, tree, false, woodVolumeM3);
		}
	}

	/** Squared diameter (cm2) at height h (m) of the paraboloid stem. */
	private static double squaredDiameterCm2(SybilleLoggableTree tree, double h) {
		double height = tree.getHeightM();
		return tree.getDbhCm() * tree.getDbhCm() * (height - h) / (height - 1.3);
	}

	@Override
	protected void logThisTree(SybilleLoggableTree tree) {
		if (!(tree.getHeightM() > 1.3)) {
			return;
		}
		List<SybilleLogCategory> logs = new ArrayList<SybilleLogCategory>();
		List<Double> profileVolumes = new ArrayList<Double>();
		double total = 0d;
		double bottom = STUMP_HEIGHT_M;
		boolean cut = true;
		while (cut) {
			cut = false;
			for (SybilleLogCategory category : params.getLogCategoryList()) {
				double top = bottom + category.lengthM;
				double d2Top = squaredDiameterCm2(tree, top);
				if (top < tree.getHeightM() && d2Top >= category.minSmallEndDiameterCm * category.minSmallEndDiameterCm) {
					double volume = (squaredDiameterCm2(tree, bottom) + d2Top) * category.lengthM;
					logs.add(category);
					profileVolumes.add(volume);
					total += volume;
					bottom = top;
					cut = true;
					break;
				}
			}
		}
		for (int i = 0; i < logs.size(); i++) {
			addWoodPiece(tree, new SybilleWoodPiece(logs.get(i), tree, tree.getCommercialVolumeM3() * profileVolumes.get(i) / total));
		}
	}

	@Override
	public void setTreeLoggerParameters() {
		setTreeLoggerParameters(createDefaultTreeLoggerParameters());
	}

	@Override
	public SybilleTreeLoggerParameters createDefaultTreeLoggerParameters() {
		SybilleTreeLoggerParameters params = new SybilleTreeLoggerParameters();
		params.initializeDefaultLogCategories();
		return params;
	}

	@Override
	public SybilleLoggableTree getEligible(LoggableTree tree) {
		if (tree instanceof SybilleLoggableTree && ((SybilleLoggableTree) tree).getStemTaperTreeSpecies() != null) {
			return (SybilleLoggableTree) tree;
		}
		return null;
	}

	@Override
	public boolean isCompatibleWith(TreeLoggerCompatibilityCheck check) {
		return check.getTreeInstance() instanceof SybilleLoggableTree;
	}
}
