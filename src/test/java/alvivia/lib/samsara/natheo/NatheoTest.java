/*
 * Checks the Natheo growth, survival, allometry, water-stress and reservoir formulas against
 * values worked out by hand. Species parameters come from maps through NatheoExample.speciesParams
 * and are cast to the interface each model reads. A lambda climate that returns the same month for
 * every year and month makes the water-stress sums easy to write in closed form.
 */
package alvivia.lib.samsara.natheo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Test;

/** Values worked out by hand from the formulas of the code. */
public class NatheoTest {

	/** A climate source with the same month all year round. */
	private static WSCClimate constantClimate(double t, double sgdd, double p, double pet) {
		// The threshold is ignored and pet is passed into both of the last two fields.
		return (year, month, threshold) -> new ClimateMonth(year, month, t, sgdd, p, 0, pet, pet);
	}

	@Test
	public void growthIsTheBackTransformedLogLinearPredictor() {
		Object params = NatheoExample.speciesParams(Map.of("growth_p_intercept", 0.5, "growth_p_dbh", 0.01,
				"growth_p_sgdd_inv", 200.0, "growth_p_baTotal", -0.01, "growth_p_lci", -0.5, "growth_p_sigma", 0.2));
		// 0.5 + 0.01*50 + 200/2000 - 0.01*20 - 0.5*0.2 = 0.8, times exp(0.2^2/2)
		assertEquals(Math.exp(0.82), Growth.predictGrowth(50, 20, 0.2, 2000, 0.9, (GrowthSpeciesParams) params), 1e-12);
	}

	@Test
	public void survivalIsAConstantHazardOverTheYears() {
		Object params = NatheoExample.speciesParams(Map.of("survival_p_intercept", -4.0, "survival_p_dbhXbaTotal", 0.0001));
		// theta = -4 + 0.0001*20*50 = -3.9
		SurvivalSpeciesParams sp = (SurvivalSpeciesParams) params;
		// With theta = -3.9, five years give exp(-5 * exp(-3.9)), and zero years give exactly 1.
		assertEquals(Math.exp(-5 * Math.exp(-3.9)), Survival.predictSurvival(50, 20, 0.2, 2000, 0.9, 5, sp), 1e-12);
		assertEquals(1, Survival.predictSurvival(50, 20, 0.2, 2000, 0.9, 0, sp), 0);
	}

	@Test
	public void allometryHeightCrownAndTheirDeltas() {
		AllometrySpeciesParams ap = (AllometrySpeciesParams) NatheoExample.speciesParams(Map.of("height_b1", 30.0,
				"height_b2", 0.05, "height_b3", 1.0, "crown_diameter_p_a1", 0.5, "crown_diameter_p_a2", 0.8,
				"crown_diameter_p_bal", -0.01, "cbh_b1", 10.0, "cbh_b2", 0.1, "cbh_b3", 1.0));
		// 0.05 * 20 = 1, so the height is 1.3 + 30 * (1 - e^-1); the delta is the slope at 20, 30
		// * 0.05 * e^-1, and a shrinking diameter, 20 to 19, gives 0.
		assertEquals(1.3 + 30 * (1 - Math.exp(-1)), Allometry.computeTreeHeight(20, 5, ap), 1e-12);
		assertEquals(30 * 0.05 * Math.exp(-1), Allometry.computeDeltaHeight(20, 21, 5, 5, ap), 1e-12);
		assertEquals(0, Allometry.computeDeltaHeight(20, 19, 5, 5, ap), 0);
		// The coefficient is 0.5 - 0.01 * 10 = 0.4, and the delta is the slope 0.8 * 0.4 *
		// 20^-0.2.
		assertEquals(0.4 * Math.pow(20, 0.8), Allometry.computeCrownDiameter(20, 10, ap), 1e-12);
		assertEquals(0.8 * 0.4 * Math.pow(20, -0.2), Allometry.computeDeltaCrownDiameter(20, 21, 10, 10, ap), 1e-12);
		// 0.1 * 20 = 2, giving 1.3 + 10 * (1 - e^-2).
		assertEquals(1.3 + 10 * (1 - Math.exp(-2)), Allometry.computeCrownBaseHeight(20, 0, 25, ap), 1e-12);
		// capped at 0.9 * height, and the delta stops at the cap
		assertEquals(4.5, Allometry.computeCrownBaseHeight(20, 0, 5, ap), 1e-12);
		assertEquals(0.1, Allometry.computeDeltaCrownBaseHeight(20, 21, 0, 0, 5, 4.4, ap), 1e-12);
	}

	@Test
	public void waterStressOfAWetAndOfADryClimate() throws Exception {
		// 100 mm of rain against a PET of 50 every month keeps the ratio at 1, and sgdd totals 12
		// * 150.
		WaterStressCalculator wet = new WaterStressCalculator(2000, 500, 100, constantClimate(10, 150, 100, 50));
		assertEquals(1, wet.execute(), 0);
		assertEquals(12 * 150, wet.get_sgdd(), 1e-9);
		// a second run sums sgdd anew
		wet.execute();
		assertEquals(12 * 150, wet.get_sgdd(), 1e-9);

		// No rain: the store drains by exp(-50/100) a month from a full start 24 months before the
		// year of interest; aet of month k = content_k * (1 - exp(-0.5)).
		WaterStressCalculator dry = new WaterStressCalculator(2000, 500, 100, constantClimate(20, 0, 0, 50));
		double expected = 0;
		// Months 24 to 35 are the twelve of the year of interest; each aet is divided by the PET,
		// 50, and averaged over 12.
		for (int k = 24; k < 36; k++)
			expected += 100 * Math.exp(-0.5 * k) * (1 - Math.exp(-0.5)) / 50 / 12;
		assertEquals(expected, dry.execute(), 1e-12);
	}

	@Test
	public void sgddIsRefusedBeforeExecuteAndAFailingMonthIsNamed() throws Exception {
		// A rain of -1 makes the run fail; the first month read is January 1998, two years before
		// 2000, and the message names it.
		WaterStressCalculator wsc = new WaterStressCalculator(2000, 500, 100, constantClimate(10, 150, -1, 50));
		try {
			wsc.get_sgdd();
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("must be called after execute"));
		}
		try {
			wsc.execute();
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("year: 1998 and month 1"));
		}
	}

	@Test
	public void reservoirSnowAndMelt() throws Exception {
		Reservoir r = new Reservoir(2000, 500, 100);
		// at 0 deg below 1000 m: snow fraction 3.3 / 13.3; 40 mm of rain against a pet of 20
		r.update(1, 100 * 13.3 / 10, 20, 0);
		r.update(2, 0, 0, 20);
		// month 2 melts half of the month-1 snow (3.3 / 13.3 * 133 = 33 mm)
		assertEquals(3.3 / 13.3, r.getSnowFraction(0), 1e-12);
		// aet equals pet in both months, so each adds 1 to a twelve-month ratio: 2 / 12.
		assertEquals((1 + 1) / 12.0, r.get_aet2pet(), 1e-12);
		// With 1500 as the second argument and -1 degrees, all of the precipitation is snow.
		assertEquals(1, new Reservoir(2000, 1500, 100).getSnowFraction(-1), 0);
	}
}
