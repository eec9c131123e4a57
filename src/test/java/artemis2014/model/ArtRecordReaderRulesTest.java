/*
 * Imports tiny semicolon-separated inventories of plot B through the model's scene builder and
 * checks what the import reports or builds. It covers several faults of one line gathered into one
 * message, a location check that applies only when climate must be looked up, the a-priori species
 * grouping, the splitting of a record's frequency, and the effect of the import options.
 * importLines writes the lines under HEADER to a temporary file, builds the scene with the example
 * .ife file, keeps plot B in the static plot field and returns the messages stored for B. A test
 * that reads plot must therefore call importLines just before it.
 */
package artemis2014.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import alvivia.util.extendeddefaulttype.ExtRecordReader;

import artemis2014.model.Utils.Artemis2014Utils;

import jeeb.lib.util.Log;

public class ArtRecordReaderRulesTest {

	/**
	 * The 22 columns every test line must match, in this order; empty fields between semicolons
	 * stand for absent values such as height, volume or climate.
	 */
	private static final String HEADER = "STRATUM;PLOT;LATITUDE;LONGITUDE;ALTITUDE;ECOREGION;TYPEECO;INTERVENTION;TBE;DRAINAGE;WEIGHT;PRECTOT;MEANTEMP;TREEID;SPECIES;STATUS;DBH;FREQ;HEIGHT;VOLUME;QUALITY;PRIORITY";

	/** The plot B of the last import. */
	private static ArtStand plot;

	@BeforeClass
	public static void logToFile() {
		Log.initLogger(new File("target"), "ArtRecordReaderRulesTest");
	}

	private static List<String> importLines(String... lines) throws Exception {
		return importLines(new ArtInitialParameters(), lines);
	}

	private static List<String> importLines(ArtInitialParameters parameters, String... lines) throws Exception {
		File f = File.createTempFile("inventory", ".csv");
		f.deleteOnExit();
		Files.write(f.toPath(), (HEADER + "\n" + String.join("\n", lines) + "\n").getBytes());
		// Every test line names plot B, which is why both the plot and the returned messages are
		// looked up under B.
		plot = (ArtStand) parameters.buildInitScene(new ArtModel(parameters), f.getAbsolutePath(), "examples/artemis2014/inventory.ife").getExtPlot(0, "B");
		return Artemis2014Utils.getInstance().getMessages().get("B");
	}

	@Test
	public void rangeChecksReportEveryFaultOfALine() throws Exception {
		// This line is meant to break nine rules at once (latitude 44, longitude -81, altitude
		// 1400, region 9z, type XX12, drainage 8, weight 0, precipitation 1800, temperature 12),
		// and all of them must appear in the first message, so checking does not stop at the first
		// fault.
		List<String> plotErrors = importLines("S;B;44.0;-81;1400;9z;XX12;0;0;8;0;1800;12;1;SAB;10;20;1;;;;");
		String m = plotErrors.get(0);
		for (String expected : new String[] {"latitude", "longitude", "altitude", "ecological region: 9z", "potential vegetation: XX12",
				"drainage class: 8", "plot weight", "precipitation", "mean temperature"}) {
			assertTrue(expected, m.contains(expected));
		}
		// With only the type RE2 at fault, exactly one message comes back.
		assertEquals(1, importLines("S;B;47;-72;300;4c;RE2;0;0;2;1;;;1;SAB;10;20;1;;;;").size());		// type shorter than 4

		// Tree-level faults are spread over two lines: the first has species XXX, status 99 and
		// DBH -1, the second frequency 400, height 60 and volume 40; the messages are joined by
		// toString, so any of them may hold each fault.
		m = importLines("S;B;47;-72;300;4c;RE22;0;0;2;1;;;1;XXX;99;-1;1;;;;", "S;B;47;-72;300;4c;RE22;0;0;2;1;;;1;SAB;10;20;400;60;40;;").toString();
		for (String expected : new String[] {"species: XXX", "status: 99", "DBH", "frequency", "height", "volume"}) {
			assertTrue(expected, m.contains(expected));
		}
	}

	@Test
	public void plotWithoutClimateOutsideTheClimateMapIsRejected() throws Exception {
		// A plot at 52.5, -60 with empty precipitation and mean temperature gives exactly one
		// message, the ERROR saying the location lies outside Québec's territory.
		assertEquals("[ERROR La localisation de la placette est situ\u00e9e en dehors du territoire qu\u00e9b\u00e9cois.]",
				importLines("S;B;52.5;-60;300;6r;RE22;0;0;2;1;;;1;EPN;10;15;1;;;;").toString());
		// With 900 and -1 supplied, the same location raises no error, so the location only
		// matters when the climate has to be derived.
		assertFalse(importLines("S;B;52.5;-60;300;6r;RE22;0;0;2;1;900;-1;1;EPN;10;15;1;;;;").toString().contains("ERROR"));		// climate given
	}

	@Test
	public void speciesGrouping() {
		List<String> in = Arrays.asList("CHR", "CHB", "PET", "PEG", "EPN", "EPB", "PIB", "PIR", "PIG", "SAB");
		// Paired by index with in: CHR and CHB both give CHX, while PIG and SAB stay as they are.
		List<String> out = Arrays.asList("CHX", "CHX", "PEU", "PEU", "EPX", "EPX", "PIN", "PIN", "PIG", "SAB");
		for (int i = 0; i < in.size(); i++) {
			assertEquals(out.get(i), ArtTree.getInitPrioriSpeciesGrouping(in.get(i)));
		}
		assertNull(ArtTree.getInitPrioriSpeciesGrouping(null));
	}

	@Test
	public void frequencySplitting() {
		// The cases vary the record index (first argument) over a frequency of 2.5: a single
		// record keeps 2.5, while with 14 as third argument record 0 gets 1 and record 1 the
		// remaining 1.5.
		assertEquals(2.5, ExtRecordReader.calculateFreq(0, 2.5, -1, false, false), 0d);		// one record
		assertEquals(1, ExtRecordReader.calculateFreq(0, 2.5, 14, false, false), 0d);		// measured tree apart
		assertEquals(1.5, ExtRecordReader.calculateFreq(1, 2.5, 14, false, false), 0d);
		// With the fourth flag each record holds one stem and the last takes the remainder, so 2.5
		// gives 1, 1 and .5.
		assertEquals(1, ExtRecordReader.calculateFreq(1, 2.5, -1, true, false), 0d);		// one stem a record
		assertEquals(.5, ExtRecordReader.calculateFreq(2, 2.5, -1, true, false), 0d);
		// The fifth flag keeps all 2.5 in record 0 even with 14 and the fourth flag set.
		assertEquals(2.5, ExtRecordReader.calculateFreq(0, 2.5, 14, true, true), 0d);		// forced
	}

	/** The settings ArtInventoryImport's options set: record splitting, alternative equation of FE2. */
	@Test
	public void settingsOfTheImportOptions() throws Exception {
		String line = "S;B;47;-72;300;4c;FE22;0;0;2;1;;;1;ERS;10;20;2.5;14;;;";
		ArtInitialParameters parameters = new ArtInitialParameters();
		// In stochastic mode the line's 2.5 stems with height 14 become three trees.
		parameters.getSimulationSettings().setStochastic(true);
		importLines(parameters, line);
		assertEquals(3, plot.getTrees().size());
		// A new parameters object for each import, so an option set for the previous import does
		// not carry into the next.
		parameters = new ArtInitialParameters();
		// Forced frequency mode keeps the line as a single tree despite its height and fractional
		// frequency.
		parameters.setForceFrequenceModeEnabled(true);
		importLines(parameters, line);
		assertEquals(1, plot.getTrees().size());
		parameters = new ArtInitialParameters();
		// With the alternative equation, the FE22 plot's first DBH-growth fixed-effect estimate
		// must be .381.
		parameters.setApplyAlternativeEquation(true);
		importLines(parameters, line);
		assertEquals(.381, plot.getFixedEffectsParameterEstimates().get(ArtModel.ModuleID.DBH_GROWTH.getId()).getValueAt(0, 0), 0d);		// FEX's
	}

}
