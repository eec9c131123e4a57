package alvivia.lib.planthydraulics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs P1 (PHEcosComparison) and P5 (PHSoilConductanceEquations trace).
 */
public class PHEcosComparisonTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static double value(List<String> lines, int row, String name) {
		int i = List.of(lines.get(0).split(";")).indexOf(name);
		return Double.parseDouble(lines.get(row).split(";")[i]);
	}

	@Test
	public void plantDriesAndDiesUnderConstantClimate() throws Exception {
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
		int last = plant.size() - 1;
		assertTrue("several days simulated", last > 5);
		assertEquals(plant.size(), soil.size());
		// the leaf dries, cavitates, and the stomata close
		assertTrue(value(plant, last, "meanLeafWaterPotential") < value(plant, 1, "meanLeafWaterPotential") - 1);
		assertTrue(value(plant, last, "leafPLC") > 50);
		assertTrue(value(plant, last, "leafPLC") > value(plant, 1, "leafPLC"));
		assertTrue(value(plant, last, "stomatalTranspiration_mmol") < 0.01 * value(plant, 1, "stomatalTranspiration_mmol"));
		// the soil dries
		assertTrue(value(soil, last, "meanSoilWaterQuantity_mmol") < 0.5 * value(soil, 1, "meanSoilWaterQuantity_mmol"));
	}

	@Test
	public void soilConductanceTracePrinted() {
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
		double k = Double.parseDouble(s.substring(s.lastIndexOf(' ') + 1));
		assertEquals(7.356, k, 0.01);
	}
}
