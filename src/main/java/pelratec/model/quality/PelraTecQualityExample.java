/*
 * Runs the quality module outside a simulation, on real inventory trees. main builds the Artemis
 * initial scene and picks one tree per quality species from the first realization. For each tree
 * it calls process twice, first deterministic and then stochastic, each time on a fresh GrownTree
 * that wraps a clone of the tree. The printed proportions are read from each wrapper's quality
 * map, which is its clone's.
 */
package pelratec.model.quality;

import alvivia.kernel.Step;
import alvivia.util.extendeddefaulttype.ExtPlot;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import artemis2014.model.ArtCompositeStand;
import artemis2014.model.ArtInitialParameters;
import artemis2014.model.ArtModel;
import artemis2014.model.ArtTree;

import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;

import pelratec.predictor.firstquality.PelraTecFirstQualityTree.MRNFQuality;

import quebecmrnfutility.simulation.covariateproviders.treelevel.QcTreeQualityProvider.QcTreeQuality;

/**
 * Example of the tree-quality module. The growth step that calls it after each growth is not part
 * of this code, so this class does the caller's part: it reads an inventory into the initial
 * scene of Artemis-2014 (the log goes to var/PelraTecQualityExample.log), takes the first tree of
 * each species the module takes, makes a grown copy of it (dbh increased by annualGrowthCm a year
 * over the time step) and prints the A-D quality proportions process gives, deterministic and
 * stochastic.
 * Usage: PelraTecQualityExample inventoryFile mappingFile.ife [annualGrowthCm]
 */
public class PelraTecQualityExample {

	/**
	 * A tree after one growth step: a copy of the tree, with its own qualities, whose dbh grew by
	 * dbhIncrementCm. The copy answers everything else.
	 */
	static class GrownTree implements PelraTecQualityTree {

		final ArtTree copy;
		final double dbhCm;

		GrownTree(ArtTree tree, double dbhIncrementCm) {
			copy = tree.clone();
			// The grown dbh is fixed here from the original's dbh, while the clone keeps the old
			// dbh.
			dbhCm = tree.getDbhCm() + dbhIncrementCm;
		}

		@Override
		public PelraTecQualitySpecies getPelraTecQualitySpecies() {return copy.getPelraTecQualitySpecies();}
		@Override
		public double getDbhCmVariance() {return copy.getDbhCmVariance();}
		@Override
		public double getDbhCmVarianceRecruit() {return copy.getDbhCmVarianceRecruit();}
		@Override
		public Map<QcTreeQuality, MRNFQuality> getMRNFQualities() {return copy.getMRNFQualities();}
		@Override
		public void setMRNFQuality(MRNFQuality quality) {copy.setMRNFQuality(quality);}
		/**
		 * Returns the clone's unchanged dbh, so the module sees growth of exactly dbhIncrementCm
		 * between previous and current dbh.
		 */
		@Override
		public double getPreviousDbhCm() {return copy.getDbhCm();}
		@Override
		public double getDbhCm() {return dbhCm;}
		/**
		 * Uses the grown dbh, matching getDbhCm rather than the clone.
		 */
		@Override
		public double getLnDbh() {return Math.log(dbhCm);}
		/**
		 * BAL, variances and species come from the clone, as they stood at the start of the step.
		 */
		@Override
		public double getBasalAreaLargerThanSubjectM2Ha() {return copy.getBasalAreaLargerThanSubjectM2Ha();}
	}

	/**
	 * The first live tree of each species the module takes, in the order of the plots.
	 */
	static Map<PelraTecQualityTree.PelraTecQualitySpecies, ArtTree> getFirstTreeOfEachSpecies(ArtCompositeStand scene) {
		Map<PelraTecQualityTree.PelraTecQualitySpecies, ArtTree> trees = new LinkedHashMap<PelraTecQualityTree.PelraTecQualitySpecies, ArtTree>();
		// Only realization 0 is scanned.
		for (ExtPlot plot : scene.getRealization(0).getPlots()) {
			for (Object t : plot.getTrees()) {
				ArtTree tree = (ArtTree) t;
				// Trees whose species the module does not take report null and are skipped.
				// putIfAbsent keeps the first tree found, and the LinkedHashMap keeps species in
				// the order they were first found.
				if (tree.getPelraTecQualitySpecies() != null) {
					trees.putIfAbsent(tree.getPelraTecQualitySpecies(), tree);
				}
			}
		}
		return trees;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("Usage: PelraTecQualityExample inventoryFile mappingFile.ife [annualGrowthCm]");
			return;
		}
		// Growth defaults to 0.3 cm a year; with a 10-year step the dbh grows by 3 cm, for example
		// from 24.0 to 27.0 cm.
		double annualGrowthCm = args.length > 2 ? Double.parseDouble(args[2]) : .3;
		Log.initLogger(new File(PathManager.getDir("var")), "PelraTecQualityExample");
		ArtInitialParameters parameters = new ArtInitialParameters();
		ArtCompositeStand scene = parameters.buildInitScene(new ArtModel(parameters), args[0], args[1]);
		// Creates a root step with no parent for the scene; the Step object itself is not kept.
		new Step(null, scene);
		int timeStep = parameters.getSimulationSettings().getTimeStep();
		PelraTecQualityModule deterministic = new PelraTecQualityModule(timeStep, false);
		PelraTecQualityModule stochastic = new PelraTecQualityModule(timeStep, true);

		System.out.println("Quality after a growth step of " + timeStep + " years (" + annualGrowthCm + " cm/yr):");
		for (ArtTree tree : getFirstTreeOfEachSpecies(scene).values()) {
			// Each tree's scene must implement PelraTecQualityStand, or the cast fails.
			PelraTecQualityStand plot = (PelraTecQualityStand) tree.getScene();
			GrownTree grown = new GrownTree(tree, annualGrowthCm * timeStep);
			deterministic.process(plot, tree, grown);
			// A second wrapper for the stochastic run keeps its result apart from the
			// deterministic one.
			GrownTree drawn = new GrownTree(tree, annualGrowthCm * timeStep);
			stochastic.process(plot, tree, drawn);
			// The equation shown is the one fromDbh picks for the grown dbh, and the last list
			// printed holds the original tree's own qualities.
			System.out.println(String.format("%s (plot %s, tree %d, %s): dbh %.1f -> %.1f cm, equation %s, qualities %s",
					tree.getPelraTecQualitySpecies(), plot.getSubjectId(), tree.getId(), tree.getInitialSpeciesName(), tree.getDbhCm(), grown.getDbhCm(),
					PelraTecQualityModule.Equation.fromDbh(grown.getDbhCm()).getString(), format(tree.getMRNFQualities())));
			// The sum printed after the deterministic proportions shows at a glance whether they
			// add to 1.
			System.out.println("  deterministic: " + format(grown.getMRNFQualities()) + ", sum " + String.format("%.3f", grown.getMRNFQualities().values().stream().mapToDouble(MRNFQuality::getProportion).sum()));
			System.out.println("  stochastic:    " + format(drawn.getMRNFQualities()));
		}
	}

	private static String format(Map<QcTreeQuality, MRNFQuality> qualities) {
		StringBuilder sb = new StringBuilder("[");
		// A TreeMap orders the entries by the keys' natural order, so the output does not depend
		// on the source map. A space goes before every entry after the first, giving for example
		// [A 0.250 B 0.750], or [] when the map is empty.
		new TreeMap<QcTreeQuality, MRNFQuality>(qualities).forEach((k, q) -> sb.append(String.format(sb.length() > 1 ? " %s %.3f" : "%s %.3f", k, q.getProportion())));
		return sb.append("]").toString();
	}
}
