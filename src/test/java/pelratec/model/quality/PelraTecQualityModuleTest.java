/*
 * Grows the example inventory's trees to chosen diameters and checks what the quality module gives
 * them: which quality classes each diameter equation may yield and that their proportions add up
 * to one, that trees under the first threshold or of species without parameters keep their
 * quality, where the thresholds lie, and that stochastic mode puts the whole proportion in one
 * class per draw. importExample builds the scene once and keeps the first tree of each species and
 * two modules, deterministic and stochastic, in static fields that every test reads. grow hands
 * the module a GrownTree whose increment brings the tree to the target dbh, then returns it.
 */
package pelratec.model.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import alvivia.kernel.Step;

import java.io.File;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import artemis2014.model.ArtCompositeStand;
import artemis2014.model.ArtInitialParameters;
import artemis2014.model.ArtModel;
import artemis2014.model.ArtTree;

import jeeb.lib.util.Log;

import pelratec.model.quality.PelraTecQualityModule.Equation;
import pelratec.model.quality.PelraTecQualityTree.PelraTecQualitySpecies;
import pelratec.predictor.firstquality.PelraTecFirstQualityTree.MRNFQuality;

import quebecmrnfutility.simulation.covariateproviders.treelevel.QcTreeQualityProvider.QcTreeQuality;

/**
 * Runs the quality module on grown copies of the trees of the README's example inventory, the way
 * PelraTecQualityExample does.
 */
public class PelraTecQualityModuleTest {

	private static ArtCompositeStand scene;
	/**
	 * One tree per quality species, as getFirstTreeOfEachSpecies finds them; tests look up BOP and
	 * ERS here, so both must be present in the example.
	 */
	private static Map<PelraTecQualitySpecies, ArtTree> trees;
	private static PelraTecQualityModule deterministic;
	private static PelraTecQualityModule stochastic;

	@BeforeClass
	public static void importExample() throws Exception {
		Log.initLogger(new File("target"), "PelraTecQualityModuleTest");
		ArtInitialParameters parameters = new ArtInitialParameters();
		scene = parameters.buildInitScene(new ArtModel(parameters), "examples/artemis2014/inventory.csv", "examples/artemis2014/inventory.ife");
		new Step(null, scene);
		trees = PelraTecQualityExample.getFirstTreeOfEachSpecies(scene);
		// Both modules get the same first argument 10, so they differ only in the stochastic flag.
		deterministic = new PelraTecQualityModule(10, false);
		stochastic = new PelraTecQualityModule(10, true);
	}

	private static PelraTecQualityExample.GrownTree grow(PelraTecQualityModule module, ArtTree tree, double dbhCm) {
		// The increment is the target minus the current dbh: a 20 cm tree grown to 23.05 gets 3.05
		// cm.
		PelraTecQualityExample.GrownTree grown = new PelraTecQualityExample.GrownTree(tree, dbhCm - tree.getDbhCm());
		// The tree's scene must be a PelraTecQualityStand, or this cast fails.
		module.process((PelraTecQualityStand) tree.getScene(), tree, grown);
		return grown;
	}

	private static double sum(PelraTecQualityTree tree) {
		// Adds the proportions of all classes the tree holds; it is 1 when the whole tree is
		// shared out.
		return tree.getMRNFQualities().values().stream().mapToDouble(MRNFQuality::getProportion).sum();
	}

	/** Grown by 3 cm, the trees of the example cover the three equations; proportions sum to 1. */
	@Test
	public void proportionsOfTheThreeEquationsSumToOne() {
		Map<Equation, Set<QcTreeQuality>> classes = new EnumMap<Equation, Set<QcTreeQuality>>(Equation.class);
		// Keys expected for each equation: none for EQUATION_NONE, C and D for the first, B to D
		// for the second and every class for the third.
		classes.put(Equation.EQUATION_NONE, EnumSet.noneOf(QcTreeQuality.class));
		classes.put(Equation.EQUATION_1, EnumSet.of(QcTreeQuality.C, QcTreeQuality.D));
		classes.put(Equation.EQUATION_2, EnumSet.of(QcTreeQuality.B, QcTreeQuality.C, QcTreeQuality.D));
		classes.put(Equation.EQUATION_3, EnumSet.allOf(QcTreeQuality.class));
		Set<Equation> seen = EnumSet.noneOf(Equation.class);
		for (ArtTree tree : trees.values()) {
			// Each species' tree is grown 3 cm from its own dbh, and the equation is read from the
			// grown dbh, not the initial one.
			PelraTecQualityTree grown = grow(deterministic, tree, tree.getDbhCm() + 3);
			Equation equation = Equation.fromDbh(grown.getDbhCm());
			seen.add(equation);
			assertEquals(tree.toString(), classes.get(equation), grown.getMRNFQualities().keySet());
			// Skipped for EQUATION_NONE, whose expected key set is empty and would sum to 0.
			if (equation != Equation.EQUATION_NONE) {
				assertEquals(1d, sum(grown), 1e-9);
			}
		}
		// Every equation, EQUATION_NONE included, must occur among the grown trees, or some branch
		// went untested.
		assertEquals(EnumSet.allOf(Equation.class), seen);
	}

	/** A tree below 23.1 cm keeps its quality as it was, and so does a tree of a species without parameters. */
	@Test
	public void smallTreesAndOtherSpeciesKeepTheirQuality() {
		ArtTree small = trees.get(PelraTecQualitySpecies.BOP);
		assertEquals(1, small.getMRNFQualities().size());
		// 23.05 lies just under the 23.1 threshold, so the BOP tree's single class and its full
		// proportion must come through unchanged.
		PelraTecQualityTree below = grow(deterministic, small, 23.05);
		assertEquals(small.getMRNFQualities().keySet(), below.getMRNFQualities().keySet());
		assertEquals(1d, sum(below), 0);

		int others = 0;
		// Trees of plot P1 without a PelraTec species are given class C and grown to 40 cm, which
		// is within equation 3, yet must keep C only.
		for (Object t : scene.getExtPlot(0, "P1").getTrees()) {
			ArtTree tree = ((ArtTree) t).clone();
			if (tree.getPelraTecQualitySpecies() == null) {
				tree.setMRNFQuality(new MRNFQuality(1d, QcTreeQuality.C));
				PelraTecQualityTree grown = grow(deterministic, tree, 40);
				assertNull(grown.getPelraTecQualitySpecies());
				assertEquals(EnumSet.of(QcTreeQuality.C), grown.getMRNFQualities().keySet());
				others++;
			}
		}
		// At least one such tree must exist, or the loop checked nothing.
		assertTrue(others > 0);
	}

	/** The equation follows the grown dbh: [23.1, 33.1) gives 1, [33.1, 39.1) gives 2, above 3. */
	@Test
	public void equationChosenFromTheDbh() {
		// Each bound belongs to the class above it: 23.09 gives none, 23.1 and 33.09 give equation
		// 1, 33.1 gives equation 2 and 39.1 gives equation 3.
		assertEquals(Equation.EQUATION_NONE, Equation.fromDbh(23.09));
		assertEquals(Equation.EQUATION_1, Equation.fromDbh(23.1));
		assertEquals(Equation.EQUATION_1, Equation.fromDbh(33.09));
		assertEquals(Equation.EQUATION_2, Equation.fromDbh(33.1));
		assertEquals(Equation.EQUATION_3, Equation.fromDbh(39.1));
		// NaN must give no equation as well.
		assertEquals(Equation.EQUATION_NONE, Equation.fromDbh(Double.NaN));
	}

	/** In stochastic mode each draw puts the whole proportion of a quality in one class. */
	@Test
	public void stochasticModeGivesOneClassPerDraw() {
		ArtTree ers = trees.get(PelraTecQualitySpecies.ERS);
		assertEquals(1, ers.getMRNFQualities().size());
		Set<QcTreeQuality> drawn = new HashSet<QcTreeQuality>();
		for (int i = 0; i < 200; i++) {
			// Grown to 45 cm, the ERS tree falls under equation 3; each of the 200 draws must give
			// a single class holding the whole proportion.
			PelraTecQualityTree grown = grow(stochastic, ers, 45);
			assertEquals(1, grown.getMRNFQualities().size());
			assertEquals(1d, sum(grown), 1e-12);
			drawn.addAll(grown.getMRNFQualities().keySet());
		}
		// Across the draws more than one class must appear, so the draw does not always pick the
		// same class.
		assertTrue(drawn.size() > 1);
	}
}
