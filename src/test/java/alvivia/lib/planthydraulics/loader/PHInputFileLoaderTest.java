/*
 * Checks checkCoherenceWithBetaRootProfile on growing lists of soil id and root fraction pairs. An
 * empty list passes when the flag is true and fails when it is false, three fractions of 0.33
 * pass, and a fourth of 0.2 is refused; expectError always passes false.
 */
package alvivia.lib.planthydraulics.loader;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import jeeb.lib.util.Vertex2d;

/**
 * The root fractions of a plant.
 */
public class PHInputFileLoaderTest {

	@Test
	public void rootFractionsAgainstTheBetaRootProfile() throws Exception {
		List<Vertex2d> v = new ArrayList<>();
		new PHPlantSoilIds(1, 1, v).checkCoherenceWithBetaRootProfile(true);
		expectError(new PHPlantSoilIds(1, 1, v), "must be given");
		v.add(new Vertex2d(1, 0.33));
		v.add(new Vertex2d(2, 0.33));
		v.add(new Vertex2d(3, 0.33));
		new PHPlantSoilIds(1, 1, v).checkCoherenceWithBetaRootProfile(false);
		// The total becomes 0.99 + 0.2 = 1.19, above 1.
		v.add(new Vertex2d(4, 0.2));
		expectError(new PHPlantSoilIds(1, 1, v), "sum to at most 1");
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
