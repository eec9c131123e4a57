/*
 * Exports each format of ArtExportTool to a CSV file in a temporary directory and reads it back as
 * rows of semicolon-separated strings. Columns, row counts and values are checked against figures
 * worked out by hand from the plot data. The steps are built once by the driver and shared by
 * every test, so a test that changes a tree must restore it. Cells are found by header name
 * through select and value, so column order matters only where a header is checked. Per-plot
 * values scale to a hectare by 25, and pooled values divide by the 800 m² of both plots.
 */
package artemis2014.extension.ioformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import alvivia.kernel.Step;
import alvivia.util.extendeddefaulttype.ExtExportTool.ExportType;

import artemis2014.model.ArtCompositeStand;
import artemis2014.model.ArtModel;
import artemis2014.model.ArtTree;

import canforservutility.predictor.biomass.lambert2005.Lambert2005BiomassPredictor.BiomassCompartment;

/**
 * Each export format on two plots (P1: SAB 14.2 cm x 3, EPN 21.5 cm, a dead SAB 16 cm; P2: ERS
 * 42.1 cm quality B, BOJ 35.8 cm quality A, ERR 18 cm x 2) read into the initial step, and a
 * copy of it ten years later, as the driver builds them.
 */
public class ArtExportToolTest {

	/**
	 * The later step built by the driver; its father is the initial step, as the scenario test
	 * uses.
	 */
	private static Step step;
	/**
	 * A single directory for all exports. File names combine the format and the interpolation
	 * flag, so each pair writes its own file.
	 */
	private static File dir;

	@BeforeClass
	public static void createSteps() throws Exception {
		step = ArtExportDriver.createSteps("src/test/resources/artemis2014/smallInventory.csv", "examples/artemis2014/inventory.ife", null);
		dir = Files.createTempDirectory("export").toFile();
	}

	private static ArtExportTool createTool(boolean interpolation) throws Exception {
		// The model is taken from the later step's scene.
		ArtExportTool tool = new ArtExportTool((ArtModel) ((ArtCompositeStand) step.getScene()).getModel(), step);
		tool.setFiveYrInterpolationActivated(interpolation);
		return tool;
	}

	/** The rows of the file exported in this format, the header first. */
	private static List<List<String>> export(ExportType format, boolean interpolation) throws Exception {
		ArtExportTool tool = createTool(interpolation);
		File file = new File(dir, format.name() + interpolation + ".csv");
		tool.setFilename(file.getAbsolutePath());
		// The format is cast to raw Enum so the list fits the parameter type, and only that one
		// format is exported.
		tool.setSelectedOptions(Arrays.asList((Enum) format));
		tool.exportRecordSets();
		List<List<String>> rows = new ArrayList<List<String>>();
		for (String line : Files.readAllLines(file.toPath())) {
			// A limit of -1 keeps trailing empty fields, so every row stays as long as the header
			// and lookups by header index stay valid.
			rows.add(Arrays.asList(line.split(";", -1)));
		}
		return rows;
	}

	/** The rows whose columns hold these values, given as name=value. */
	private static List<List<String>> select(List<List<String>> rows, String... criteria) {
		List<List<String>> selected = new ArrayList<List<String>>();
		for (List<String> row : rows.subList(1, rows.size())) {
			boolean match = true;
			for (String c : criteria) {
				String[] nv = c.split("=");
				match &= row.get(rows.get(0).indexOf(nv[0])).equals(nv[1]);
			}
			if (match) {
				selected.add(row);
			}
		}
		return selected;
	}

	private static double value(List<List<String>> rows, List<String> row, String column) {
		// Parses the cell under the named header column as a double.
		return Double.parseDouble(row.get(rows.get(0).indexOf(column)));
	}

	private static double stemBasalAreaM2(double dbhCm) {
		// One stem's basal area in m² is π d²/4 with d converted from cm to m, hence the 40000.
		// For example, 14.2 cm gives about 0.015837 m².
		return Math.PI * dbhCm * dbhCm / 40000;
	}

	@Test
	public void treeRowsForLiveAndDeadTreesOfEachStep() throws Exception {
		List<List<String>> rows = export(ExportType.TREE, false);
		assertEquals(Arrays.asList("Year", "IterMC", "PlotID", "Weight", "Residual", "TreeID", "origTreeID", "Species", "GrSpecies",
				"Status", "Number", "DBHcm", "Heightm", "BA_m2", "Vol_dm3"), rows.get(0));
		// Each of the two steps lists six tree records: the three SAB of P1 form one record, plus
		// EPN and the dead SAB, and P2 has ERS, BOJ and the two ERR as one record.
		assertEquals(12, rows.size() - 1);
		List<List<String>> sab = select(rows, "Year=2025.0", "PlotID=P1", "Species=SAB", "Status=alive");
		assertEquals(1, sab.size());
		// The three SAB are one row with Number 3, while BA_m2 is that of a single stem.
		assertEquals(3d, value(rows, sab.get(0), "Number"), 0);
		assertEquals(stemBasalAreaM2(14.2), value(rows, sab.get(0), "BA_m2"), 1E-9);
		// The dead tree is exported as well, here in the initial step.
		assertEquals(1, select(rows, "Year=2015.0", "PlotID=P1", "Status=dead").size());
	}

	@Test
	public void treeBiomassInKg() throws Exception {
		List<List<String>> rows = export(ExportType.TREEBIO, false);
		ArtTree ers = null;
		// Looks for the ERS tree in the later step's scene; only one ERS exists, so the last match
		// is it.
		for (Object t : ((ArtCompositeStand) step.getScene()).getTrees()) {
			if (((ArtTree) t).getInitialSpeciesName().equals("ERS")) {
				ers = (ArtTree) t;
			}
		}
		List<String> row = select(rows, "Year=2025.0", "Species=ERS").get(0);
		// Biomass is held in Mg, one compartment per row of column 0. The export gives kg, hence
		// the factor of 1000.
		assertEquals(ers.getAboveGroundBiomassMatrixMg().getValueAt(BiomassCompartment.TOTAL.ordinal(), 0) * 1000, value(rows, row, "BioTotal_kg"), 1E-9);
		assertEquals(ers.getAboveGroundBiomassMatrixMg().getValueAt(BiomassCompartment.FOLIAGE.ordinal(), 0) * 1000, value(rows, row, "BioFoliage_kg"), 1E-9);
	}

	@Test
	public void standRowsPerPlotStatusAndSpeciesGroup() throws Exception {
		List<List<String>> rows = export(ExportType.STAND_SPECIES, false);
		List<String> tot = select(rows, "Year=2015.0", "PlotID=P1", "GrSpecies=TOT", "Status=alive").get(0);
		// P1 has 4 live stems, and 4 × 25 gives 100 stems/ha. Basal area weights the 3 SAB and 1
		// EPN the same way.
		assertEquals(100d, value(rows, tot, "nbStems_HA"), 1E-9);
		assertEquals(25 * (3 * stemBasalAreaM2(14.2) + stemBasalAreaM2(21.5)), value(rows, tot, "BA_HA"), 1E-9);
		assertTrue(value(rows, tot, "DomHeightM") > 0);
		List<String> sab = select(rows, "Year=2015.0", "PlotID=P1", "GrSpecies=SAB", "Status=alive").get(0);
		assertEquals(75d, value(rows, sab, "nbStems_HA"), 1E-9);
		// The SAB group row reports a dominant height of 0, while the TOT row of the same plot has
		// a positive one.
		assertEquals(0d, value(rows, sab, "DomHeightM"), 0);
		// The dead SAB gives 25 stems/ha on P1. P2 has no dead tree but still gets a dead TOT row
		// with 0.
		assertEquals(25d, value(rows, select(rows, "Year=2015.0", "PlotID=P1", "GrSpecies=TOT", "Status=dead").get(0), "nbStems_HA"), 1E-9);
		assertEquals(0d, value(rows, select(rows, "Year=2015.0", "PlotID=P2", "GrSpecies=TOT", "Status=dead").get(0), "nbStems_HA"), 0);
		// Both steps yield the same number of rows.
		assertEquals(select(rows, "Year=2015.0").size(), select(rows, "Year=2025.0").size());
	}

	@Test
	public void standBiomassPerHectare() throws Exception {
		List<List<String>> rows = export(ExportType.STAND_SPECIES_BIO, false);
		List<List<String>> trees = export(ExportType.TREEBIO, false);
		double sum = 0;
		// Sums BioTotal_kg × Number over P2's live trees. Multiplying by 0.001 turns kg into Mg,
		// and by 25 scales the plot to a hectare.
		for (List<String> tree : select(trees, "Year=2015.0", "PlotID=P2", "Status=alive")) {
			sum += value(trees, tree, "BioTotal_kg") * value(trees, tree, "Number");
		}
		List<String> tot = select(rows, "Year=2015.0", "PlotID=P2", "GrSpecies=TOT", "Status=alive").get(0);
		assertEquals(sum * .001 * 25, value(rows, tot, "BioTotal_Mgha"), 1E-9);
	}

	@Test
	public void compositeStandRowsPerSpeciesGroup() throws Exception {
		List<List<String>> rows = export(ExportType.COMPOSITE_STAND, false);
		List<String> tot = select(rows, "Year=2025.0", "GrSpecies=TOT").get(0);
		assertEquals(2d, value(rows, tot, "NbPlots"), 0);
		// Both plots are pooled: 8 live stems over 800 m² give 8 × 10000/800 = 100 stems/ha. The
		// single ERS gives 12.5.
		assertEquals(100d, value(rows, tot, "nbStems_HA"), 1E-9);
		double g = 3 * stemBasalAreaM2(14.2) + stemBasalAreaM2(21.5) + stemBasalAreaM2(42.1) + stemBasalAreaM2(35.8) + 2 * stemBasalAreaM2(18);
		assertEquals(g * 10000 / 800, value(rows, tot, "BA_HA"), 1E-9);
		// The later step holds the same trees as the initial one, so the periodic growth is 0.
		assertEquals(0d, value(rows, tot, "PAIGrowthM2Ha"), 0);
		assertEquals(12.5, value(rows, select(rows, "Year=2015.0", "GrSpecies=ERS").get(0), "nbStems_HA"), 1E-9);
		assertEquals(12, rows.size() - 1);
	}

	/** The stems lost from a record that survives count as mortality: one of the three SAB of P1. */
	@Test
	public void paiMortalityCountsTheStemsLostFromSurvivingRecords() throws Exception {
		// The record with Number 3 is the SAB of P1 in the later step's scene. Lowering it to 2
		// loses one stem, and the finally block restores 3 because the steps are shared.
		ArtTree sab = null;
		for (Object t : ((ArtCompositeStand) step.getScene()).getTrees()) {
			if (((ArtTree) t).getNumber() == 3) {
				sab = (ArtTree) t;
			}
		}
		sab.setNumber(2);
		try {
			List<List<String>> rows = export(ExportType.COMPOSITE_STAND, false);
			List<String> tot = select(rows, "Year=2025.0", "GrSpecies=TOT").get(0);
			// One SAB stem of 14.2 cm over 800 m² is about 0.19796 m²/ha. Divided by the 10 years
			// between the steps, this is about 0.0198 m²/ha per year.
			assertEquals(stemBasalAreaM2(14.2) * 10000 / 800 / 10, value(rows, tot, "PAIMortM2Ha"), 1E-5);
		} finally {
			sab.setNumber(3);
		}
	}

	@Test
	public void woodstockRowPerStepWithEveryGroup() throws Exception {
		List<List<String>> rows = export(ExportType.COMPOSITE_STAND_WOODSTOCK, false);
		// There is one row per step, so row 2 is the later step.
		assertEquals(2, rows.size() - 1);
		assertEquals(100d, value(rows, rows.get(2), "YNBTITOT"), 1E-9);
		assertEquals(0d, value(rows, rows.get(2), "YNBTITHO"), 0);
	}

	@Test
	public void scenarioRowPerEvolution() throws Exception {
		List<List<String>> rows = export(ExportType.SCENARIO, false);
		// One row per scenario evolution. The single evolution reports 1 step, written as a
		// double.
		assertEquals(Arrays.asList("Year", "NbSteps", "SBWDefoliation", "Spraying", "Intervention", "Treatment", "BeechBark", "ApplyABCDQuality"), rows.get(0));
		assertEquals(1, rows.size() - 1);
		assertEquals("1.0", rows.get(1).get(1));
	}

	@Test
	public void treeLogVolumesAddUpToTheTreeVolume() throws Exception {
		List<List<String>> rows = export(ExportType.TREELOG, false);
		// For each graded species, the Log_dm3 of its pieces add up to the tree's Vol_dm3, which
		// is repeated on every piece row.
		for (String species : new String[] {"SAB", "EPN", "ERS", "BOJ"}) {
			List<List<String>> pieces = select(rows, "Year=2015.0", "Species=" + species, "Status=alive");
			double sum = 0;
			for (List<String> piece : pieces) {
				sum += value(rows, piece, "Log_dm3");
			}
			assertEquals(species, value(rows, pieces.get(0), "Vol_dm3"), sum, 1E-6);
		}
		List<String> f2 = select(rows, "Year=2015.0", "Species=ERS", "LogGrade=F2").get(0);
		// The F2 share of the 42.1 cm ERS is 0.3 + 0.01 × (42.1 − 23) = 0.491 of its volume.
		assertEquals((.3 + .01 * (42.1 - 23)) * value(rows, f2, "Vol_dm3"), value(rows, f2, "Log_dm3"), 1E-6);
		assertEquals(1, select(rows, "Year=2015.0", "Species=BOJ", "LogGrade=F1").size());
		// ERR gets one row with grade n/a instead of graded pieces.
		List<List<String>> err = select(rows, "Year=2015.0", "Species=ERR");
		assertEquals(1, err.size());
		assertEquals("n/a", err.get(0).get(rows.get(0).indexOf("LogGrade")));
	}

	@Test
	public void standLogVolumesPerHectareByGrade() throws Exception {
		List<List<String>> rows = export(ExportType.STANDLOG, false);
		List<List<String>> err = select(rows, "Year=2015.0", "PlotID=P2", "GrSpecies=ERR");
		assertEquals(1, err.size());
		assertEquals("p_inf23_petro", err.get(0).get(rows.get(0).indexOf("LogGrade")));
		// At stand level, ERR's whole volume falls in one grade, so its log volume equals Vol_HA.
		assertEquals(value(rows, err.get(0), "Vol_HA"), value(rows, err.get(0), "Log_m3_HA"), 1E-9);
		double sum = 0;
		// The EPN of P1 is grouped as EPX, and its grades add up to the group's volume.
		List<List<String>> epx = select(rows, "Year=2015.0", "PlotID=P1", "GrSpecies=EPX");
		for (List<String> grade : epx) {
			sum += value(rows, grade, "Log_m3_HA");
		}
		assertEquals(value(rows, epx.get(0), "Vol_HA"), sum, 1E-9);
	}

	@Test
	public void standRowsSplitByDbhClass() throws Exception {
		List<List<String>> rows = export(ExportType.STAND_DHP_CATEGORY, false);
		List<String> tot = select(rows, "Year=2015.0", "PlotID=P1", "GrSpecies=TOT", "Status=alive").get(0);
		// On P1, the three SAB of 14.2 cm count as small (75/ha) and the EPN of 21.5 cm as medium
		// (25/ha).
		assertEquals(75d, value(rows, tot, "SmNbSt_HA"), 1E-9);
		assertEquals(25d, value(rows, tot, "MedNbSt_HA"), 1E-9);
		assertEquals(0d, value(rows, tot, "L_NbSt_HA"), 0);
		List<String> p2 = select(rows, "Year=2015.0", "PlotID=P2", "GrSpecies=TOT", "Status=alive").get(0);
		// On P2, the two ERR of 18 cm are small, the BOJ of 35.8 cm medium and the ERS of 42.1 cm
		// large. The large class's basal area is therefore that single ERS stem × 25.
		assertEquals(50d, value(rows, p2, "SmNbSt_HA"), 1E-9);
		assertEquals(25d, value(rows, p2, "MedNbSt_HA"), 1E-9);
		assertEquals(25d, value(rows, p2, "L_NbSt_HA"), 1E-9);
		assertEquals(25 * stemBasalAreaM2(42.1), value(rows, p2, "L_BA_m2"), 1E-9);
	}

	@Test
	public void treeRowsPerQuality() throws Exception {
		List<List<String>> rows = export(ExportType.TREE_QUALITY, false);
		List<List<String>> ers = select(rows, "Year=2015.0", "Species=ERS");
		assertEquals(1, ers.size());
		assertEquals("B", ers.get(0).get(rows.get(0).indexOf("Quality")));
		assertEquals("A", select(rows, "Year=2015.0", "Species=BOJ").get(0).get(rows.get(0).indexOf("Quality")));
		// Dead trees get an empty quality cell; the -1 split limit keeps it.
		assertEquals("", select(rows, "Year=2015.0", "Status=dead").get(0).get(rows.get(0).indexOf("Quality")));
	}

	/** Midpoint rows come before the later step's rows, none for the initial step. */
	@Test
	public void interpolationAddsMidpointRows() throws Exception {
		// Interpolation adds six rows for year 2020, halfway between the steps. Rows 1 to 6 are
		// 2015 and row 7 starts the midpoint, which gives 12 + 6 = 18 rows.
		List<List<String>> rows = export(ExportType.TREE, true);
		assertEquals(18, rows.size() - 1);
		assertEquals("2020.0", rows.get(7).get(0));
		assertEquals(6, select(rows, "Year=2020.0").size());
		List<String> sab = select(rows, "Year=2020.0", "Species=SAB", "Status=alive").get(0);
		assertEquals(3d, value(rows, sab, "Number"), 0);
		assertEquals(.5, value(rows, select(rows, "Year=2020.0", "Status=dead").get(0), "Number"), 0);
	}

	/** A group with a live and a dead row in the previous step. */
	@Test
	public void dbhClassInterpolationMatchesTheStatus() throws Exception {
		// At the midpoint, the dead and live SAB rows keep the previous step's 25 and 75 stems/ha,
		// each under its own status.
		List<List<String>> rows = export(ExportType.STAND_DHP_CATEGORY, true);
		List<String> dead = select(rows, "Year=2020.0", "PlotID=P1", "GrSpecies=SAB", "Status=dead").get(0);
		assertEquals(25d, value(rows, dead, "nbStems_HA"), 1E-9);
		List<String> alive = select(rows, "Year=2020.0", "PlotID=P1", "GrSpecies=SAB", "Status=alive").get(0);
		assertEquals(75d, value(rows, alive, "nbStems_HA"), 1E-9);
	}

	/**
	 * Selecting SCENARIO throws IOException when the format is not offered, so a normal return
	 * means it is available.
	 */
	private static boolean isScenarioAvailable(ArtExportTool tool) {
		try {
			tool.setSelectedOptions(Arrays.asList((Enum) ExportType.SCENARIO));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Test
	public void scenarioOnlyInGuiSessionsAfterTheInitialStep() throws Exception {
		ArtModel model = (ArtModel) ((ArtCompositeStand) step.getScene()).getModel();
		// The format is offered for the later step with the GUI on. It is not offered for the
		// initial step, nor once the GUI setting is off, and the finally block restores that
		// setting on the shared model.
		assertTrue(isScenarioAvailable(createTool(false)));
		assertFalse(isScenarioAvailable(new ArtExportTool(model, step.getFather())));
		model.getSettings().setGuiEnabled(false);
		try {
			assertFalse(isScenarioAvailable(createTool(false)));
		} finally {
			model.getSettings().setGuiEnabled(true);
		}
	}
}
