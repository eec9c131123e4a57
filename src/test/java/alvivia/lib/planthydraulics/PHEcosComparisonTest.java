/*
 * Runs two main programs end to end and checks what they leave behind. The install directory
 * property and System.out are pointed at a temporary folder or a buffer, and restored in finally
 * blocks so later tests see the original state. The CSV files the ECOS comparison writes are read
 * back through value, which PHYearlyRunTest also uses, and the leaf, stomata and soil are checked
 * for drying between the first and the last row. A further test checks that a constant-climate run
 * refuses a 12-hour list of hours.
 */
package alvivia.lib.planthydraulics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import alvivia.lib.planthydraulics.climate.PHClimateDay;
import alvivia.lib.planthydraulics.climate.PHListOfHours;
import alvivia.lib.planthydraulics.loader.PHInputFileInterpretor;
import alvivia.lib.planthydraulics.loader.PHInputFileLoader;

/**
 * PHEcosComparison and the PHSoilConductanceEquations trace.
 */
public class PHEcosComparisonTest {

	/**
	 * Each test gets a fresh directory that is deleted afterwards; it also serves as the install
	 * directory, so the tmp and var outputs land in it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Finds the column by its name in the header row (row 0, split on semicolons) and parses that
	 * field of the given row, so data starts at row 1; an unknown name gives index -1 and the
	 * array access throws, which fails the test loudly.
	 */
	static double value(List<String> lines, int row, String name) {
		int i = List.of(lines.get(0).split(";")).indexOf(name);
		return Double.parseDouble(lines.get(row).split(";")[i]);
	}

	@Test
	public void plantDriesAndDiesUnderConstantClimate() throws Exception {
		// The previous value is kept so it can be put back; System.setProperty refuses a null
		// value, hence clearProperty when there was none.
		String old = System.getProperty("alvivia.install.dir");
		System.setProperty("alvivia.install.dir", folder.getRoot().getPath());
		try {
			PHEcosComparison.main(new String[0]);
		} finally {
			if (old == null)
				System.clearProperty("alvivia.install.dir");
			else
				System.setProperty("alvivia.install.dir", old);
		}
		File tmp = new File(folder.getRoot(), "tmp");
		List<String> plant = Files.readAllLines(new File(tmp, "ecosComparison_plantAggregatedOutput_1.csv").toPath());
		List<String> soil = Files.readAllLines(new File(tmp, "ecosComparison_soilAggregatedOutput_1.csv").toPath());
		assertTrue(new File(tmp, "ecosComparison_siteAggregatedOutput.csv").exists());
		assertTrue(new File(folder.getRoot(), "var/sureauTestLog.log").exists());
		// Row 0 is the header, so last > 5 asks for at least six data rows.
		int last = plant.size() - 1;
		assertTrue("several days simulated", last > 5);
		assertEquals(plant.size(), soil.size());
		// the leaf dries, cavitates, and the stomata close
		assertTrue(value(plant, last, "meanLeafWaterPotential") < value(plant, 1, "meanLeafWaterPotential") - 1);
		assertTrue(value(plant, last, "leafPLC") > 50);
		assertTrue(value(plant, last, "leafPLC") > value(plant, 1, "leafPLC"));
		// the first day's maximum is the day's own, below zero
		assertTrue(value(plant, 1, "maxLeafSymplasmWaterPotential") < 0);
		// Transpiration on the last row must fall below 1 % of the first row's.
		assertTrue(value(plant, last, "stomatalTranspiration_mmol") < 0.01 * value(plant, 1, "stomatalTranspiration_mmol"));
		// the soil dries
		assertTrue(value(soil, last, "meanSoilWaterQuantity_mmol") < 0.5 * value(soil, 1, "meanSoilWaterQuantity_mmol"));
	}

	/** A constant-climate run that cannot go on ends with its exception. */
	@Test
	public void constantClimateRunFailsOnTwelveHours() throws Exception {
		// The path is relative to the working directory, so the test must run from the project
		// root.
		PHInputFileLoader loader = new PHInputFileLoader();
		loader.load("data/planthydraulics/ecosModeSite.txt");
		PHSureauSimulator simu = new PHSureauSimulator(new PHInputFileInterpretor(loader).execute(), 80.0, 1200.0, false,
				false, false, false, false, 0.0, false, "WRITING_DISABLED", "", folder.getRoot().getPath());
		try {
			simu.runConstantClimate(new PHClimateDay(2021, 116, 25, 35, 30, 25, 35, 25, 30, 30, 90, 0, 2), PHListOfHours.LOH_12);
			fail("expected an error");
		} catch (Exception e) {
			// The actual message is the assertion message, so a failure shows what was thrown
			// instead.
			assertTrue(e.getMessage(), e.getMessage().contains("only available for 24 hours"));
		}
	}

	@Test
	public void soilConductanceTracePrinted() {
		// System.out and the trace flag are both saved and restored in finally, even if main
		// throws.
		PrintStream out = System.out;
		boolean trace = PHTools.traceOn;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b));
		PHTools.traceOn = true;
		try {
			PHSoilConductanceEquations.main(new String[0]);
		} finally {
			System.setOut(out);
			PHTools.traceOn = trace;
		}
		String s = b.toString().trim();
		assertTrue(s, s.startsWith("PHSoilConductanceEquations, checking conductance: "));
		// After trim removes the trailing newline, the conductance is the last space-separated
		// token; 7.356 must match within 0.01.
		double k = Double.parseDouble(s.substring(s.lastIndexOf(' ') + 1));
		assertEquals(7.356, k, 0.01);
	}
}
