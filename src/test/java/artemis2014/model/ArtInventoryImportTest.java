/*
 * Imports the example inventory once through buildInitScene and checks the resulting scene: which
 * plots and trees are kept or rejected, and the per-plot messages from Artemis2014Utils. It also
 * checks heights filled in from a curve, volumes, stand variables and climate. The scene and
 * messages are static and shared by all tests, which only read them. The logger is set up before
 * the import, writing into target under this test's name.
 */
package artemis2014.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import artemis2014.model.Utils.Artemis2014Utils;

import jeeb.lib.util.Log;

import pelratec.climatemap.Climate;

import repicea.simulation.covariateproviders.treelevel.TreeStatusProvider.StatusClass;

/**
 * Imports the README's example inventory the way the driver does.
 */
public class ArtInventoryImportTest {

	private static ArtCompositeStand scene;
	private static Map<String, List<String>> messages;

	@BeforeClass
	public static void importExample() throws Exception {
		Log.initLogger(new File("target"), "ArtInventoryImportTest");
		ArtInitialParameters parameters = new ArtInitialParameters();
		scene = parameters.buildInitScene(new ArtModel(parameters), "examples/artemis2014/inventory.csv", "examples/artemis2014/inventory.ife");
		// Messages are keyed by plot id, and a plot without problems maps to an empty list.
		messages = Artemis2014Utils.getInstance().getMessages();
	}

	private static ArtStand plot(String id) {
		// Looks up the plot by id in realization 0.
		return (ArtStand) scene.getExtPlot(0, id);
	}

	/** Plots and trees are read, the bad line is reported and skipped, the others kept. */
	@Test
	public void inventoryIsReadAndTheBadLineReported() {
		assertEquals(4, scene.getRealization(0).getPlots().size());
		assertEquals(5, plot("P1").getTrees().size());
		assertEquals(1, plot("P1").getTrees(StatusClass.dead).size());
		assertEquals(3, plot("P3").getTrees().size());		// the line of DBH 350 is left out
		assertEquals(4, plot("P2").getTrees().size());		// the tree of 7.5 cm is not kept
		List<String> p3 = messages.get("P3");
		assertEquals(1, p3.size());
		// P3's single message is the error for the rejected DBH line.
		assertTrue(p3.get(0).startsWith("ERROR") && p3.get(0).contains("DBH"));
		ArtTree epn = null;
		for (Object t : plot("P3").getTrees()) {
			if (((ArtTree) t).getInitialSpeciesName().equals("EPN")) {
				epn = (ArtTree) t;
			}
		}
		assertNotNull(epn);
		// The inventory's EPN is kept as the initial species name, while the species used is EPX.
		assertEquals("EPX", epn.getSpeciesName());
		assertEquals(6d, epn.getNumber(), 0d);
	}

	/** The plausibility check runs on each plot and only the sparse plot P4 is flagged. */
	@Test
	public void plausibilityWarnings() {
		assertEquals(1, messages.get("P4").size());
		assertTrue(messages.get("P4").get(0).startsWith("WARNING"));
		assertTrue(messages.get("P1").isEmpty());
		assertTrue(messages.get("P2").isEmpty());
	}

	/** Plot variables, heights, volumes and climate, from the file or the climate map. */
	@Test
	public void plotVariablesHeightsVolumesAndClimate() {
		ArtStand p1 = plot("P1");
		double g = 0, n = 0, measured = 0;
		for (Object o : p1.getTrees()) {
			ArtTree t = (ArtTree) o;
			// Accumulates the basal area g in m² and the stem count n over P1's live records, each
			// weighted by its Number.
			g += Math.PI * t.getDbhCm() * t.getDbhCm() / 40000 * t.getNumber();
			n += t.getNumber();
			if (t.getInitialSpeciesName().equals("EPN") && t.getHeightM() == 14.5) {
				measured += t.getNumber();		// the measured height is kept
			} else {
				// Heights not measured follow 1.3 + 25(1 − e^(−0.045 d)). For example, d = 20 cm
				// gives 1.3 + 25 × (1 − e^(−0.9)) ≈ 16.14 m.
				assertEquals(1.3 + 25 * (1 - Math.exp(-.045 * t.getDbhCm())), t.getHeightM(), 1E-9);
			}
			assertTrue(t.getCommercialVolumeM3() > .002);
		}
		assertEquals(1d, measured, 0d);		// the first stem of the EPN line, the other on the curve
		assertTrue(((ArtTree) p1.getTrees(StatusClass.dead).iterator().next()).getCommercialVolumeM3() > .002);		// the dead tree's too
		// Plot values per hectare use the factor 25.
		assertEquals(g * 25, p1.getBasalAreaM2Ha(), 1E-9);
		ArtTree bop = p1.getTreesBySpecies("BOP").get(0);
		assertEquals(.35, bop.getCommercialVolumeM3(), 1E-9);		// corrected to the volume read
		assertEquals(0d, bop.getBasalAreaLargerThanSubjectM2Ha(), 0d);		// the largest tree
		ArtTree heg = plot("P2").getTreesBySpecies("HEG").get(0);
		assertEquals(Math.PI * 19.3 * 19.3 / 40000 * 4 * 25, plot("P2").getHEGBasalAreaM2Ha(heg), 1E-9);
		assertEquals(n * 25, p1.getNumberOfStemsHa(), 1E-9);
		// The quadratic mean diameter is the diameter of the mean stem basal area g/n, inverted
		// through π d²/40000.
		assertEquals(Math.sqrt(g / n * 40000 / Math.PI), p1.getMeanQuadraticDiameterCm(), 1E-9);
		// P1's climate comes from the climate map at these coordinates, while P2 has its values
		// given directly.
		assertEquals(Climate.search(-72.8, 47.3).getTmean(), p1.getMeanAnnualTemperatureCelsius(), 0d);
		assertEquals(Climate.search(-72.8, 47.3).getTotalPrecipitation(), p1.getTotalAnnualPrecipitationMm(), 0d);
		assertEquals(3.5, plot("P2").getMeanAnnualTemperatureCelsius(), 0d);
		assertEquals(950, plot("P2").getTotalAnnualPrecipitationMm(), 0d);
		assertFalse(plot("P2").getCovarianceParameters().isEmpty());
	}

}
