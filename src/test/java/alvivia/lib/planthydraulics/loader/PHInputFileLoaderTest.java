package alvivia.lib.planthydraulics.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jeeb.lib.util.Vertex2d;

/**
 * Input file parsing and the root fractions of a plant.
 */
public class PHInputFileLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void keywordsAndRecords() throws Exception {
		PHInputFileLoader l = new PHInputFileLoader();
		l.load("data/planthydraulics/fullModeSite.txt");
		assertEquals("FULL_MODE", l.rootMode);
		assertEquals(1, l.timeZone);
		assertEquals(1.14, l.pt_coef, 0);
		assertEquals(2, l.speciesRecords.size());
		assertEquals(3, l.axisRecords.size());
		assertEquals(4, l.rootRecords.size());
		assertEquals("GS_REGULATION_RAMP(-1.5,-3.0)", l.stomataRecords.get(1).stomatalRegulationType);
		assertTrue(!l.speciesRecords.get(0).deciduous == l.speciesRecords.get(1).deciduous);
		assertTrue(l.plantRecords.get(0).decodeSoilIds().isEmpty());
		List<PHSoilRecord> soils = new ArrayList<>(l.soilRecords);
		Collections.reverse(soils);
		Collections.sort(soils);
		assertEquals(1, soils.get(0).rank);
		assertEquals(2, soils.get(3).rank);

		l = new PHInputFileLoader();
		l.load("data/planthydraulics/ecosModeSite.txt");
		PHPlantSoilIds ids = l.plantRecords.get(0).decodeSoilIds();
		assertEquals(List.of(1, 2, 3), new ArrayList<>(ids.getSoilIds()));
		assertEquals(0.35, ids.getRootFractionInVoxel(2), 0);
		assertEquals(0, ids.getRootFractionInVoxel(7), 0);
	}

	@Test
	public void badLinesAreReportedWithTheirNumber() throws Exception {
		List<String> lines = Files.readAllLines(Path.of("data/planthydraulics/ecosModeSite.txt"));
		int soil3 = lines.indexOf(lines.stream().filter(s -> s.startsWith("SOIL\t3")).findFirst().get());
		String[][] cases = { { "SOIL\t3\t1\t3\t0.5", "PHSoilRecord: 13 values expected, 5 found" },
				{ "SOIL\tx\t1\t3\t0.5\t0.2\t1.0\t0.28\t0.10\t2.0\t0.0005\t0.5\t5.0", "could not read line" },
				{ "GRASS\t3\t1\t3\t0.5\t0.2\t1.0\t0.28\t0.10\t2.0\t0.0005\t0.5\t5.0", "unknown record type: GRASS" } };
		for (String[] c : cases) {
			lines.set(soil3, c[0]);
			Path p = folder.newFile().toPath();
			Files.write(p, lines);
			try {
				new PHInputFileLoader().load(p.toString());
				fail("expected an error for " + c[0]);
			} catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().contains("line " + (soil3 + 1) + ": ") && e.getMessage().contains(c[1]));
			}
		}
		Path p = folder.newFile().toPath();
		Files.writeString(p, Files.readString(Path.of("data/planthydraulics/ecosModeSite.txt")).replace("ECOS_MODE\n", "SOME_MODE\n"));
		try {
			new PHInputFileLoader().load(p.toString());
			fail("expected an error");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("rootMode must be ECOS_MODE or FULL_MODE"));
		}
	}

	@Test
	public void rootFractionsAgainstTheBetaRootProfile() throws Exception {
		List<Vertex2d> v = new ArrayList<>();
		new PHPlantSoilIds(1, 1, v).checkCoherenceWithBetaRootProfile(true);
		expectError(new PHPlantSoilIds(1, 1, v), "must be given");
		v.add(new Vertex2d(1, 0.33));
		v.add(new Vertex2d(2, 0.33));
		v.add(new Vertex2d(3, 0.33));
		new PHPlantSoilIds(1, 1, v).checkCoherenceWithBetaRootProfile(false);
		v.add(new Vertex2d(4, 0.2));
		expectError(new PHPlantSoilIds(1, 1, v), "sum to at most 1");
		v.set(3, new Vertex2d(4, -0.01));
		expectError(new PHPlantSoilIds(1, 1, v), "wrong root fraction");
	}

	private static void expectError(PHPlantSoilIds ids, String message) {
		try {
			ids.checkCoherenceWithBetaRootProfile(false);
			fail("expected: " + message);
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}
}
