/*
 * Runs whole years and short spans from the input files under data/planthydraulics and checks the
 * output files line by line, the coupling outputs summed by SureauStandOutput, how the interpretor
 * handles edited inputs, and the species trait loader. Several tests build variant input files by
 * text replacement or by appending records to the bundled files, writing them into the temporary
 * folder, so they depend on exact substrings of those files. Every simulator run closes its
 * writing central before its files are read. Columns are looked up by name with
 * PHEcosComparisonTest.value, whose row 0 is the header.
 */
package alvivia.lib.planthydraulics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import alvivia.lib.planthydraulics.climate.PHListOfHours;
import alvivia.lib.planthydraulics.forcepssureau.SureauClassOutput;
import alvivia.lib.planthydraulics.forcepssureau.SureauStandOutput;
import alvivia.lib.planthydraulics.loader.PHInputFileInterpretor;
import alvivia.lib.planthydraulics.loader.PHInputFileLoader;
import alvivia.lib.planthydraulics.specieshydraulictrait.SureauSpeciesHydraulicTraitFileLoader;

/**
 * A year from an input file, with output files; the coupling outputs; the species hydraulic
 * traits.
 */
public class PHYearlyRunTest {

	/**
	 * Relative path, so the tests must run from the project root.
	 */
	private static final String DATA = "data/planthydraulics/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void ecosModeYearWithDailyFiles() throws Exception {
		// The install directory and System.out are both redirected, and restored in finally even
		// if the run throws.
		String old = System.getProperty("alvivia.install.dir");
		System.setProperty("alvivia.install.dir", folder.getRoot().getPath());
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b));
		try {
			PHYearlyRun.main(new String[] { DATA + "ecosModeSite.txt", "WRITING_FREQUENCY_DAY" });
		} finally {
			System.setOut(out);
			if (old == null)
				System.clearProperty("alvivia.install.dir");
			else
				System.setProperty("alvivia.install.dir", old);
		}
		File tmp = new File(folder.getRoot(), "tmp");
		List<String> plant = Files.readAllLines(new File(tmp, "ecosModeSite_plantAggregatedOutput_1.csv").toPath());
		// A header and 365 daily rows; rows 15 and 195 below are therefore days 15 and 195.
		assertEquals(366, plant.size());
		assertEquals(366, Files.readAllLines(new File(tmp, "ecosModeSite_soilAggregatedOutput_3.csv").toPath()).size());
		assertEquals(366, Files.readAllLines(new File(tmp, "ecosModeSite_siteAggregatedOutput.csv").toPath()).size());
		// deciduous: no leaves in January, leaves and transpiration in July
		assertEquals(0, PHEcosComparisonTest.value(plant, 15, "leafArea"), 0);
		assertEquals(20, PHEcosComparisonTest.value(plant, 195, "leafArea"), 1e-9);
		// The July transpiration must exceed the January value a hundredfold.
		assertTrue(PHEcosComparisonTest.value(plant, 195, "stomatalTranspiration_mmol") > 100 * PHEcosComparisonTest.value(plant, 15, "transpiration_mmol"));
		assertTrue(PHEcosComparisonTest.value(plant, 195, "minLeafWaterPotential") < PHEcosComparisonTest.value(plant, 15, "minLeafWaterPotential") - 0.1);
		// The yearly summary goes to standard output, which is captured in b.
		assertTrue(b.toString().contains("Plant 1: yearly transpiration (cm): "));
	}

	@Test
	public void fullModeYearWithHourlyFilesAndCouplingOutputs() throws Exception {
		PHInputFileLoader loader = new PHInputFileLoader();
		loader.load(DATA + "fullModeSite.txt");
		PHSite site = new PHInputFileInterpretor(loader).execute();
		// The full-mode file must describe two pixels.
		assertEquals(2, site.getPixels().size());
		// The mode is set before the simulator is built; the coupling outputs read below are
		// filled during this run.
		site.setForcepsSureauMode();
		File dir = new File(folder.getRoot(), "out/hourly");
		PHSureauSimulator simu = new PHSureauSimulator(site, 80.0, 1200.0, false, true, true, true, false, 0.0, false,
				"3600", "f_", dir.getPath());
		// 2020 is a leap year, hence the 366 days expected throughout.
		simu.runForOneYear(2020, PHYearlyRun.makeClimateDays(2020, site.getLatitude()), PHListOfHours.LOH_24);
		// The writers are closed first, so that every line is on disk before the files are read.
		simu.getWritingCentral().closeAll();

		// one line an hour of the leap year, for the plants, their cells and the soils
		assertEquals(1 + 366 * 24, Files.readAllLines(new File(dir, "f_plantOutput_2.csv").toPath()).size());
		// Cell files are named after the plant, the cell and its id; the root apoplasm file must
		// have as many hourly lines as the plant file.
		assertEquals(1 + 366 * 24, Files.readAllLines(new File(dir, "f_plant_1_Root.Apoplasm_102.csv").toPath()).size());
		assertEquals(1 + 366 * 24, Files.readAllLines(new File(dir, "f_Soil_4.csv").toPath()).size());
		assertEquals(1 + 366 * 24, Files.readAllLines(new File(dir, "f_siteOutput.csv").toPath()).size());

		// coupling outputs: one value a day, monthly sums adding up to the yearly totals
		assertEquals(366, simu.getDailyThroughfalls().size());
		double transpiration = 0;
		for (PHPlant p : site.getPlants()) {
			SureauClassOutput o = p.getForcepsSureauPlantResult();
			assertEquals(366, o.getDailyStomatalClosureList().size());
			// One leaf water status a day for each leaf of the plant.
			assertEquals(366 * p.getLeaves().size(), o.getDailyLeafWaterStatusList().size());
			assertTrue(o.getYearlyTranspirationSum() > 1);
			transpiration += o.getYearlyTranspirationSum();
		}
		// The stand output combines the daily throughfalls, the daily ETPs and the summed yearly
		// transpiration of all plants.
		SureauStandOutput stand = new SureauStandOutput(simu.getDailyThroughfalls(), simu.getDailyETPs(), transpiration);
		List<Double> months = stand.getMonthlyThroughFalls(2020);
		assertEquals(12, months.size());
		// The twelve monthly values must add up to a tenth of the yearly total, for throughfall
		// and for ETP alike.
		assertEquals(stand.getYearlyThroughFall() / 10, months.stream().mapToDouble(d -> d).sum(), 1e-9);
		assertEquals(stand.getYearlyETP() / 10, stand.getMonthlyETPs(2020).stream().mapToDouble(d -> d).sum(), 1e-9);
		// Index 6 is July and index 0 is January; July's ETP must exceed January's threefold.
		assertTrue(stand.getMonthlyETPs(2020).get(6) > 3 * stand.getMonthlyETPs(2020).get(0));
	}

	@Test
	public void soilSharedByTwoPlantsHasEachHourOnce() throws Exception {
		// a third plant on pixel 2, rooting in soils 3 and 4 as plant 2 does
		Path in = folder.newFile("shared.txt").toPath();
		// Appends a plant record, an axis, a leaf and two roots to a copy of the full-mode file;
		// the fields are tab-separated, as in the bundled file.
		Files.writeString(in, Files.readString(Path.of(DATA + "fullModeSite.txt"))
				+ "PLANT\t3\t4\t1\t2\t10\t12\t-1\t14\t0.5\t0.25\t0.25\t15\t-1\t-1\t-1\t0.8\t-\n"
				+ "AXIS\t4\t3\t-1\t9\t0.22\t1\t0.1\t0.015\t0\t0\t5\t0.5\t16000\t0\nLEAF\t31\t4\t100\t80\t0.25\t2\t0\t0\n"
				+ "ROOT\t301\t4\t3\t0.01\t2\t0.3\t10\t30\t0.5\t0\t0\t0\nROOT\t302\t4\t4\t0.01\t2\t0.3\t10\t30\t0.5\t0\t0\t0\n");
		// hourly, and daily where time_s is 86400 on every day
		for (int step : new int[] { 3600, 86400 }) {
			// The file is reloaded for each step, so the hourly and the daily runs share no site
			// state.
			PHInputFileLoader loader = new PHInputFileLoader();
			loader.load(in.toString());
			PHSite site = new PHInputFileInterpretor(loader).execute();
			File dir = folder.newFolder("shared" + step);
			PHSureauSimulator simu = new PHSureauSimulator(site, 80.0, 1200.0, false, false, false, true, false, 0.0, false,
					"" + step, "s_", dir.getPath());
			// Only the first three days of 2021 are simulated.
			simu.runForOneYear(2021, PHYearlyRun.makeClimateDays(2021, site.getLatitude()).subList(0, 3), PHListOfHours.LOH_24);
			simu.getWritingCentral().closeAll();
			List<String> soil = Files.readAllLines(new File(dir, "s_Soil_4.csv").toPath());
			List<String> siteLines = Files.readAllLines(new File(dir, "s_siteOutput.csv").toPath());
			// One header plus 3 * 86400 / step rows: 73 for 3600 and 4 for 86400.
			assertEquals(1 + 3 * 86400 / step, soil.size());
			assertEquals(soil.size(), siteLines.size());
			for (int i = 1; i < soil.size(); i++) {
				// The elapsed time rebuilt from simulationDay and time_s must equal step * i, so
				// each hour appears exactly once even though two plants root in soil 4; for the
				// daily run, row 1 gives 0 + 86400.
				assertEquals((double) step * i, 86400 * (PHEcosComparisonTest.value(soil, i, "simulationDay") - 1)
						+ PHEcosComparisonTest.value(soil, i, "time_s"), 0);
				// The site file is tab-separated and starts with the day; integer division makes
				// row 25 of the hourly run day 1 + 24 * 3600 / 86400 = 2.
				assertEquals("" + (1 + (i - 1) * step / 86400), siteLines.get(i).split("\t")[0]);
			}
		}
	}

	@Test
	public void dailySoilEvaporationAndTrunkMinima() throws Exception {
		// no roots in the top soil (soil 1): on the two dry first days it loses water to evaporation only
		Path in = folder.newFile("evaporation.txt").toPath();
		// The new fractions still total 0.75, but none of the roots lie in soil 1.
		Files.writeString(in, Files.readString(Path.of(DATA + "ecosModeSite.txt")).replace("1:0.4,2:0.35", "1:0,2:0.75"));
		PHInputFileLoader loader = new PHInputFileLoader();
		loader.load(in.toString());
		PHSite site = new PHInputFileInterpretor(loader).execute();
		// Soil 1's water before the run, compared with its water after the two days.
		double water = site.getSoil(1).getWaterQuantity();
		File dir = folder.newFolder("daily");
		PHSureauSimulator simu = new PHSureauSimulator(site, 80.0, 1200.0, false, false, true, false, false, 0.0, false,
				"WRITING_FREQUENCY_DAY", "d_", dir.getPath());
		simu.runForOneYear(2021, PHYearlyRun.makeClimateDays(2021, site.getLatitude()).subList(0, 2), PHListOfHours.LOH_24);
		simu.getWritingCentral().closeAll();
		List<String> siteLines = Files.readAllLines(new File(dir, "d_siteAggregatedOutput.csv").toPath());
		// mmol converted to litres and divided by the footprint in m2 gives mm, since 1 L over 1
		// m2 is 1 mm; the two daily evaporation rows must add up to it.
		double lost_mm = PHTools.mmol_to_l(water - site.getSoil(1).getWaterQuantity()) / site.getSiteFootPrint_m2();
		assertEquals(lost_mm, PHEcosComparisonTest.value(siteLines, 1, "soilEvaporation_mm")
				+ PHEcosComparisonTest.value(siteLines, 2, "soilEvaporation_mm"), 1e-6 * lost_mm);
		// the trunk's smallest water quantity and conductance of each day, positive as the means are
		List<String> plant = Files.readAllLines(new File(dir, "d_plantAggregatedOutput_1.csv").toPath());
		for (int day = 1; day <= 2; day++)
			for (String c : List.of("TrunkWaterQuantity", "TrunkConductance")) {
				double min = PHEcosComparisonTest.value(plant, day, "min" + c);
				// For both days, the daily minimum must be positive and no larger than the daily
				// mean.
				assertTrue(c, min > 0 && min <= PHEcosComparisonTest.value(plant, day, "mean" + c));
			}
	}

	@Test
	public void branchBorneByABranchListedFirstIsLinked() throws Exception {
		// axis 0, with a leaf, on plant 2's branch 3: the axes are taken in id order, so before 3 and 2
		Path in = folder.newFile("branches.txt").toPath();
		// Axis 0 and its leaf are inserted just before the record of axis 3; plant 2 then has
		// three leaves and every other plant one.
		Files.writeString(in, Files.readString(Path.of(DATA + "fullModeSite.txt")).replace("AXIS\t3\t",
				"AXIS\t0\t2\t3\t1\t0.03\t1\t0.1\t0.015\t0\t0\t5\t0.5\t16000\t0\nLEAF\t23\t0\t150\t120\t0.25\t2\t0\t0\nAXIS\t3\t"));
		PHInputFileLoader loader = new PHInputFileLoader();
		loader.load(in.toString());
		PHSite site = new PHInputFileInterpretor(loader).execute();
		for (PHPlant p : site.getPlants())
			assertEquals(p.getId() == 2 ? 3 : 1, p.getLeaves().size());
	}

	@Test
	public void mixedModesAreRejected() throws Exception {
		String text = Files.readString(Path.of(DATA + "fullModeSite.txt"));
		Path bad = folder.newFile("mixed.txt").toPath();
		// a soil id on plant 1 while the file has root records
		Files.writeString(bad, text.replaceFirst("1.0\t-\n", "1.0\t1:1.0\n"));
		PHInputFileLoader loader = new PHInputFileLoader();
		loader.load(bad.toString());
		try {
			new PHInputFileInterpretor(loader).execute();
			fail("expected an error");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("found soilIds in plant record (ECOS_MODE) and found root records"));
		}
	}

	@Test
	public void speciesTraits() throws Exception {
		File file = new File(DATA + "traits/Quercuspetraea_PlantHydraulicTraits.csv");
		PrintStream out = System.out;
		boolean trace = PHTools.traceOn;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b));
		PHTools.traceOn = true;
		try {
			// Tracing is turned on so that main prints what it read; both System.out and the flag
			// are restored in finally.
			SureauSpeciesHydraulicTraitFileLoader.main(new String[] { file.getPath() });
		} finally {
			System.setOut(out);
			PHTools.traceOn = trace;
		}
		assertTrue(b.toString(), b.toString().contains("ForCEEPSSpeciesShortName: QPet"));

		File dir = folder.newFolder("traits");
		Files.copy(file.toPath(), new File(dir, "a.csv").toPath());
		// b.csv copies the file with the short name changed to QRob and gsMax changed to 180, so
		// the map must hold two species keyed by short name.
		Files.writeString(new File(dir, "b.csv").toPath(),
				Files.readString(file.toPath()).replace("QPet;", "QRob;").replace("gsMax;220;", "gsMax;180;"));
		Map<String, SureauSpeciesHydraulicTraitFileLoader> map = SureauSpeciesHydraulicTraitFileLoader
				.readSpeciesHydraulicTraitFiles(dir.getPath());
		assertEquals(2, map.size());
		assertEquals(220, map.get("QPet").gsMax, 0);
		assertEquals(180, map.get("QRob").gsMax, 0);
		// Every trait not replaced is the same as in QPet's file.
		assertTrue(map.get("QRob").deciduous);
		assertEquals(-4.5, map.get("QRob").P50_VC_Stem, 0);

		// A file holding an unknown trait makes reading the whole directory fail.
		Files.writeString(new File(dir, "c.csv").toPath(), "unknownTrait;3;\n");
		try {
			SureauSpeciesHydraulicTraitFileLoader.readSpeciesHydraulicTraitFiles(dir.getPath());
			fail("expected an error");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("could not read species hydraulic trait files"));
		}
	}
}
