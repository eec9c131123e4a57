/*
 * Splits each tree's commercial volume into at most two pieces. The parameters hold one list of
 * four categories under ANY_SPECIES, built by createDefaultTreeLoggerParameters. logThisTree reads
 * that list by position: 0 to 2 for the sawlog grade given by the quality's ordinal, 3 for
 * pulpwood. getEligible and isCompatibleWith check for PetroLoggableTreeV2, but a logged tree must
 * also be a DbhCmProvider; its quality is read only when it is a QcTreeQualityProvider. The UI
 * pieces are built lazily and kept in transient fields.
 */
package pelratec.predictor.petrotreelogger;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import quebecmrnfutility.simulation.covariateproviders.treelevel.QcTreeQualityProvider;
import quebecmrnfutility.simulation.covariateproviders.treelevel.QcTreeQualityProvider.QcTreeQuality;

import repicea.simulation.covariateproviders.treelevel.DbhCmProvider;
import repicea.simulation.treelogger.LogCategory;
import repicea.simulation.treelogger.LogCategoryPanel;
import repicea.simulation.treelogger.LoggableTree;
import repicea.simulation.treelogger.TreeLogger;
import repicea.simulation.treelogger.TreeLoggerCompatibilityCheck;
import repicea.simulation.treelogger.TreeLoggerParameters;
import repicea.simulation.treelogger.TreeLoggerParametersDialog;
import repicea.simulation.treelogger.WoodPiece;

/**
 * The Petro tree logger (version 2) of the hardwoods: it splits the commercial volume of each
 * stem of a Petro species into log grades. The sawlog share is 0.3 + 0.01 per cm of dbh above
 * 23 cm, at most 0.7, and none at 23 cm or less; it goes to grade F1, F2 or F3 for a tree of
 * quality A, B or C; a tree of quality D or without quality has no sawlog. The rest is pulpwood.
 */
public class PetroTreeLoggerV2 extends TreeLogger<PetroTreeLoggerV2.PetroTreeLoggerParametersV2, LoggableTree> {

	@SuppressWarnings("serial")
	public static class PetroLogCategoryV2 extends LogCategory {

		/**
		 * Built on the first getUI call and transient, so it is not serialized; isVisible is false
		 * until then.
		 */
		private transient LogCategoryPanel<PetroLogCategoryV2> panel;

		PetroLogCategoryV2(String name) {
			super(name, false);
			// Every category serves any species, matching the single list the parameters keep.
			setSpecies(TreeLoggerParameters.ANY_SPECIES);
		}

		@Override
		public double getYieldFromThisPiece(WoodPiece piece) {
			// The whole piece volume counts as yield, whatever the piece.
			return 1d;
		}

		@Override
		protected List<? extends WoodPiece> extractFromTree(LoggableTree tree, Object... parms) {
			return null;
		}

		@Override
		public Component getUI() {
			if (panel == null) {
				panel = new LogCategoryPanel<PetroLogCategoryV2>(this) {};
			}
			return panel;
		}

		@Override
		public boolean isVisible() {
			return panel != null && panel.isVisible();
		}
	}

	@SuppressWarnings("serial")
	public static class PetroTreeLoggerParametersV2 extends TreeLoggerParameters<PetroLogCategoryV2> {

		/**
		 * Created on the first getUI call and kept; being transient, it is null again after
		 * deserialization and getUI builds a new one.
		 */
		private transient TreeLoggerParametersDialog<PetroLogCategoryV2> guiInterface;

		PetroTreeLoggerParametersV2() {
			super(PetroTreeLoggerV2.class);
		}

		/** F1, F2, F3 and pulpwood. */
		@Override
		protected void initializeDefaultLogCategories() {
			List<PetroLogCategoryV2> categories = new ArrayList<PetroLogCategoryV2>();
			// The order is a contract with logThisTree: positions 0, 1 and 2 are the sawlog grades
			// of qualities A, B and C, and position 3 is pulpwood.
			for (String name : new String[] {"F1", "F2", "F3", "Pulpwood"}) {
				categories.add(new PetroLogCategoryV2(name));
			}
			getLogCategories().put(ANY_SPECIES, categories);
		}

		@Override
		public boolean isCorrect() {
			// Only the count is checked; logThisTree reads positions 0 to 3.
			return getLogCategoryList().size() == 4;
		}

		@Override
		public TreeLoggerParametersDialog<PetroLogCategoryV2> getUI(Container parent) {
			if (guiInterface == null) {
				// parent must be a Window, otherwise this cast throws ClassCastException.
				guiInterface = new TreeLoggerParametersDialog<PetroLogCategoryV2>((Window) parent, this) {
					@Override
					protected void settingsAction() {}
				};
			}
			return guiInterface;
		}

		@Override
		public boolean isVisible() {
			return guiInterface != null && guiInterface.isVisible();
		}
	}

	@SuppressWarnings("serial")
	static class PetroWoodPieceV2 extends WoodPiece {
		PetroWoodPieceV2(LogCategory category, LoggableTree tree, double woodVolumeM3) {
			super(category, tree, false, woodVolumeM3);
		}
	}

	/** The logger is deterministic: the variability flag is not used. */
	public PetroTreeLoggerV2(boolean isVariabilityEnabled) {}

	@Override
	protected void logThisTree(LoggableTree tree) {
		// A tree that is not a DbhCmProvider makes this cast throw ClassCastException.
		double dbhCm = ((DbhCmProvider) tree).getDbhCm();
		QcTreeQuality quality = tree instanceof QcTreeQualityProvider ? ((QcTreeQualityProvider) tree).getTreeQuality() : null;
		double sawlogShare = 0d;
		// The bound is strict, so a 23 cm tree has no sawlog; quality D or no quality also leaves
		// the share at 0.
		if (dbhCm > 23 && quality != null && quality != QcTreeQuality.D) {
			// At 40 cm the share is 0.3 + 0.01 * 17 = 0.47; it reaches the 0.7 cap at 63 cm and
			// stays there above.
			sawlogShare = Math.min(.7, .3 + .01 * (dbhCm - 23));
		}
		List<PetroLogCategoryV2> categories = params.getLogCategoryList();
		double volumeM3 = tree.getCommercialVolumeM3();
		if (sawlogShare > 0) {
			// Here quality is not null and not D. Its ordinal picks the sawlog category, which
			// relies on A, B and C having ordinals 0 to 2.
			addWoodPiece(tree, new PetroWoodPieceV2(categories.get(quality.ordinal()), tree, volumeM3 * sawlogShare));
		}
		// The pulpwood piece is always added. A 1 m3 tree of quality B at 40 cm gives 0.47 m3 in
		// F2 and 0.53 m3 in pulpwood.
		addWoodPiece(tree, new PetroWoodPieceV2(categories.get(3), tree, volumeM3 * (1 - sawlogShare)));
	}

	@Override
	public void setTreeLoggerParameters() {
		setTreeLoggerParameters(createDefaultTreeLoggerParameters());
	}

	@Override
	public PetroTreeLoggerParametersV2 createDefaultTreeLoggerParameters() {
		PetroTreeLoggerParametersV2 params = new PetroTreeLoggerParametersV2();
		// Filling the categories here is what makes isCorrect hold for the default parameters.
		params.initializeDefaultLogCategories();
		return params;
	}

	@Override
	public LoggableTree getEligible(LoggableTree tree) {
		// Returns the tree itself when it takes part and null when it does not, including for a
		// PetroLoggableTreeV2 whose species is null.
		if (tree instanceof PetroLoggableTreeV2 && ((PetroLoggableTreeV2) tree).getPetroLoggableTreeSpeciesV2() != null) {
			return tree;
		}
		return null;
	}

	@Override
	public boolean isCompatibleWith(TreeLoggerCompatibilityCheck check) {
		// Only the type of the sample tree is checked, not its species.
		return check.getTreeInstance() instanceof PetroLoggableTreeV2;
	}
}
