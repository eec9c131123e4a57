/*
 * Serves both as a fixed climate source and as a runnable demo. main hands an instance to
 * WaterStressCalculator and reads aet2pet and sgdd back. It then builds a dynamic proxy from a
 * coefficient map and passes it as the species parameters of Growth, Survival and Allometry for
 * three tree sizes.
 */
package alvivia.lib.samsara.natheo;

import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Example of the natheo growth functions called the way a model calls them: the model hands in its
 * species parameters and a climate source (here three years of monthly climate of a mid-altitude
 * site), computes aet2pet and sgdd for the year of interest, then growth, survival and allometry
 * of a few trees.
 */
public class NatheoExample implements WSCClimate {

	private static final int FIRST_YEAR = 2018;
	/**
	 * February always has 28 days here, so leap years get no extra day of growing degrees.
	 */
	private static final int[] DAYS_IN_MONTH = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	private static final double[] TEMPERATURE = {-1.5, 0.2, 3.8, 7.4, 11.6, 15.1, 17.3, 16.8, 13.0, 8.6, 3.5, 0.1};
	private static final double[] PET = {5, 10, 28, 52, 85, 105, 118, 100, 65, 35, 12, 5};
	// one line per year, 2018 to 2020
	private static final double[][] PRECIPITATION = {
			{110, 95, 80, 70, 85, 60, 40, 55, 70, 95, 105, 120},
			{90, 80, 75, 60, 50, 35, 20, 25, 60, 100, 110, 100},
			{120, 100, 95, 80, 90, 75, 55, 45, 80, 110, 115, 125}};

	/**
	 * Monthly climate; sumGrowingDegreeDays sums the degrees above the threshold over the days of
	 * the month.
	 */
	@Override
	public ClimateMonth getClimateMonth(int year, int month, double sgddThreshold) throws Exception {
		// Years before FIRST_YEAR or past the last precipitation row throw instead of wrapping
		// around.
		int y = year - FIRST_YEAR;
		if (y < 0 || y >= PRECIPITATION.length)
			throw new Exception("NatheoExample: no climate for year " + year);
		// month runs from 1 to 12; any other value overruns the arrays and throws
		// ArrayIndexOutOfBoundsException.
		double t = TEMPERATURE[month - 1];
		// Example: March at 3.8 °C gives 0 with threshold 5, and 31 × 3.8 = 117.8 with threshold
		// 0.
		double sgdd = DAYS_IN_MONTH[month - 1] * Math.max(0, t - sgddThreshold);
		return new ClimateMonth(year, month, t, sgdd, PRECIPITATION[y][month - 1], 0, PET[month - 1], PET[month - 1]);
	}

	/**
	 * Species parameters as a model hands them in: each getter returns the coefficient of its name
	 * (without "get_"), 0 when the map has none.
	 */
	public static Object speciesParams(Map<String, Double> coefficients) {
		// One handler serves every getter of the three interfaces: substring(4) drops the
		// four-character prefix, so get_height_b1 reads height_b1, and the result is always a
		// boxed Double.
		return Proxy.newProxyInstance(NatheoExample.class.getClassLoader(),
				new Class<?>[] {GrowthSpeciesParams.class, SurvivalSpeciesParams.class, AllometrySpeciesParams.class},
				(proxy, method, args) -> coefficients.getOrDefault(method.getName().substring(4), 0d));
	}

	public static void main(String[] args) throws Exception {
		WaterStressCalculator wsc = new WaterStressCalculator(2020, 600, 120, new NatheoExample());
		double aet2pet = wsc.execute();
		double sgdd = wsc.get_sgdd();
		System.out.println("Year 2020, aet2pet: " + aet2pet + ", sgdd: " + sgdd);

		Object beech = speciesParams(Map.ofEntries(Map.entry("growth_p_intercept", 1.2),
				Map.entry("growth_p_dbh", -0.004), Map.entry("growth_p_dbhLn", 0.25),
				Map.entry("growth_p_sgdd_inv", -400.0), Map.entry("growth_p_aet2pet_inv", -0.3),
				Map.entry("growth_p_baTotal", -0.015), Map.entry("growth_p_lci", -0.8),
				Map.entry("growth_p_sigma", 0.5), Map.entry("survival_p_intercept", -4.5),
				Map.entry("survival_p_dbhLn", -0.4), Map.entry("survival_p_baTotal", 0.02),
				Map.entry("survival_p_lci", 1.0), Map.entry("height_b1", 32.0), Map.entry("height_b2", 0.04),
				Map.entry("height_b3", 1.1), Map.entry("height_b5", -0.05), Map.entry("crown_diameter_p_a1", 0.6),
				Map.entry("crown_diameter_p_a2", 0.7), Map.entry("crown_diameter_p_bal", -0.005),
				Map.entry("cbh_b1", 14.0), Map.entry("cbh_b2", 0.03), Map.entry("cbh_b3", 1.0),
				Map.entry("cbh_b5", 0.1)));

		double baTotal = 28;
		for (double dbh_cm : new double[] {10, 25, 45}) {
			// lci falls with diameter: 10, 25 and 45 cm give 0.5, 0.35 and 0.15.
			double lci = 0.6 - dbh_cm / 100;
			// bal falls as the tree grows: with baTotal 28, diameters of 10, 25 and 45 cm give
			// about 23.3, 16.3 and 7.
			double bal = baTotal * (1 - dbh_cm / 60);
			// Growth and survival take the diameter in mm, hence the factor 10, while the
			// allometry calls take cm.
			double dD_mm = Growth.predictGrowth(dbh_cm * 10, baTotal, lci, sgdd, aet2pet, (GrowthSpeciesParams) beech);
			double pSurv = Survival.predictSurvival(dbh_cm * 10, baTotal, lci, sgdd, aet2pet, 5, (SurvivalSpeciesParams) beech);
			AllometrySpeciesParams ap = (AllometrySpeciesParams) beech;
			double h = Allometry.computeTreeHeight(dbh_cm, bal, ap);
			// dD_mm / 10 turns the annual increment into cm, which gives the diameter one year
			// later for the delta calls; those calls reuse the same bal at both dates.
			double newDbh = dbh_cm + dD_mm / 10;
			System.out.println("dbh " + dbh_cm + " cm: growth " + dD_mm + " mm/yr, 5-yr survival " + pSurv
					+ ", height " + h + " m (+" + Allometry.computeDeltaHeight(dbh_cm, newDbh, bal, bal, ap) + ")"
					+ ", crown diameter " + Allometry.computeCrownDiameter(dbh_cm, bal, ap) + " m (+"
					+ Allometry.computeDeltaCrownDiameter(dbh_cm, newDbh, bal, bal, ap) + ")"
					+ ", crown base height " + Allometry.computeCrownBaseHeight(dbh_cm, bal, h, ap) + " m");
		}
	}
}
