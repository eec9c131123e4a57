/*
 * Runs the hydraulic model on its own over a year. It loads and interprets the input file into a
 * site, builds a synthetic seasonal climate, runs the Sureau simulator with hourly steps, then
 * prints per-plant results and monthly stand water fluxes. The output files are closed before any
 * result is read.
 */
package alvivia.lib.planthydraulics;

import alvivia.lib.planthydraulics.climate.PHClimateDay;
import alvivia.lib.planthydraulics.climate.PHListOfHours;
import alvivia.lib.planthydraulics.forcepssureau.SureauClassOutput;
import alvivia.lib.planthydraulics.forcepssureau.SureauStandOutput;
import alvivia.lib.planthydraulics.loader.PHInputFileInterpretor;
import alvivia.lib.planthydraulics.loader.PHInputFileLoader;
import alvivia.util.CalendarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;

/**
 * Standalone driver: builds a site from an input file, simulates one year of climate days and
 * prints the coupling outputs. Arguments: the input file, the writing frequency
 * (WRITING_FREQUENCY_DAY, WRITING_FREQUENCY_YEAR, WRITING_DISABLED or a number of seconds), then
 * optionally microClimate, soilEvaporation, betaRootProfile and cavitationFlux; the year is 2021.
 * Output files go to the install folder's tmp/, named after the input file.
 */
public class PHYearlyRun {

	public static void main(String[] args) throws Exception {
		if (args.length < 2)
			throw new Exception("PHYearlyRun, usage: <input file> <writing frequency> [microClimate] [soilEvaporation] "
					+ "[betaRootProfile] [cavitationFlux]");
		// Options are matched by exact name anywhere after the first two arguments, in any order;
		// unknown words are ignored.
		List<String> options = List.of(args).subList(2, args.length);
		int year = 2021;

		Log.initLogger(new File(PathManager.getDir("var")), "sureauYearlyRunLog");

		PHInputFileLoader loader = new PHInputFileLoader();
		loader.load(args[0]);
		PHSite site = new PHInputFileInterpretor(loader).execute();
		site.setForcepsSureauMode();

		// climate days are computed after the interpretor has set PHClimateTools.PT_COEF
		List<PHClimateDay> climDays = makeClimateDays(year, site.getLatitude());

		// Only the last extension is dropped, so site.inp gives site_ and a.b.txt gives a.b_; a
		// name without a dot is kept whole.
		String prefix = new File(args[0]).getName().replaceFirst("\\.[^.]*$", "") + "_";
		// Each optional feature is on only when its word is present; args[1] is passed through
		// unchanged as the writing frequency.
		PHSureauSimulator simu = new PHSureauSimulator(site, 80.0, 1200.0, false, options.contains("microClimate"),
				options.contains("soilEvaporation"), options.contains("betaRootProfile"), options.contains("cavitationFlux"),
				0.0, false, args[1], prefix, "");
		simu.runForOneYear(year, climDays, PHListOfHours.LOH_24);
		// Closing here flushes the writers before the results are printed.
		simu.getWritingCentral().closeAll();

		// coupling outputs
		double yearlyTranspiration_cm = 0;
		for (PHPlant p : site.getPlants()) {
			SureauClassOutput plantResult = p.getForcepsSureauPlantResult();
			// Plant totals are summed into the stand transpiration given to SureauStandOutput.
			yearlyTranspiration_cm += plantResult.getYearlyTranspirationSum();
			// Empty daily lists print NaN for the minimum and the mean instead of failing.
			System.out.println("Plant " + p.getId() + ": yearly transpiration (cm): " + plantResult.getYearlyTranspirationSum()
					+ ", soil to leaf conductance: " + plantResult.getHydraulicConductance() + ", trunk PLC: "
					+ plantResult.getTrunkApoplasmPLC() + ", leaf PLC: " + plantResult.getLeafApoplasmPLC() + ", trunk turgor: "
					+ plantResult.getTrunkTurgorPressure() + ", days: " + plantResult.getDailyStomatalClosureList().size()
					+ ", lowest leaf water status at 3 h: "
					+ plantResult.getDailyLeafWaterStatusList().stream().mapToDouble(d -> d).min().orElse(Double.NaN)
					+ ", mean stomatal regulation: "
					+ plantResult.getDailyStomatalClosureList().stream().mapToDouble(d -> d).average().orElse(Double.NaN));
		}
		SureauStandOutput stand = new SureauStandOutput(simu.getDailyThroughfalls(), simu.getDailyETPs(),
				yearlyTranspiration_cm);
		List<Double> throughfalls = stand.getMonthlyThroughFalls(year);
		List<Double> etps = stand.getMonthlyETPs(year);
		System.out.println("Stand: month; throughfall (cm); ETP (cm)");
		// etps is indexed with the throughfall count, so both monthly lists must have the same
		// length.
		for (int m = 0; m < throughfalls.size(); m++)
			System.out.println((m + 1) + "; " + throughfalls.get(m) + "; " + etps.get(m));
		// The yearly totals are divided by 10 to print them in cm, next to the sums of the monthly
		// values for comparison.
		System.out.println("Stand: monthly sums (cm): throughfall " + throughfalls.stream().mapToDouble(d -> d).sum()
				+ ", ETP " + etps.stream().mapToDouble(d -> d).sum() + "; yearly totals (cm): throughfall "
				+ stand.getYearlyThroughFall() / 10 + ", ETP " + stand.getYearlyETP() / 10 + "; transpiration (cm): "
				+ stand.getYearlyTranspirationSum());
	}

	/**
	 * A year of climate days with a seasonal cycle (the caller's part: the part reads no climate
	 * file): mean temperature from 1 °C in winter to 19 °C in summer, clear sky radiation following
	 * the sun's height at noon, a rainy day every fourth day (cloudier, more humid), rainier in
	 * winter.
	 */
	static List<PHClimateDay> makeClimateDays(int year, double latitude) {
		List<PHClimateDay> days = new ArrayList<>();
		// A leap year gets a day 366.
		int n = CalendarUtil.isLeap(year) ? 366 : 365;
		for (int doy = 1; doy <= n; doy++) {
			// The cycle is shifted to put the coldest point on day 20, where the value is -1;
			// about half a year later it is 1.
			double season = -Math.cos(2 * Math.PI * (doy - 20) / n); // -1 in January, 1 in July
			boolean rainy = doy % 4 == 0;
			double meanTemp = 10 + 9 * season;
			// Solar declination in degrees: 0 on day 81, with a peak of 23.44.
			double declination = 23.44 * Math.sin(2 * Math.PI * (doy - 81) / n);
			// The noon sun height is floored at 5 degrees so that winter at high latitudes still
			// gets some radiation; e.g. latitude 45 on day 81 gives 45 degrees.
			double noonElevation = Math.max(5, 90 - Math.abs(latitude - declination));
			double potentialRg = 32 * Math.sin(Math.toRadians(noonElevation)) * (1 + 0.3 * season);
			// Rainy days keep 35% of the clear-sky radiation and dry days 75%.
			double rg = potentialRg * (rainy ? 0.35 : 0.75);
			// Rain falls on days 4, 8, 12 and so on: 10 mm in deep winter, 4 mm in high summer,
			// and none on other days.
			double ppt = rainy ? 7 - 3 * season : 0;
			// Dry days range from 75% RH in winter to 55% in summer; the daily extremes lie 20
			// points either side, with the maximum capped at 98.
			double meanRH = rainy ? 85 : 65 - 10 * season;
			// PAR is about 2.06 mol per MJ of global radiation
			days.add(new PHClimateDay(year, doy, meanTemp - 5, meanTemp + 5, meanTemp, meanRH - 20, Math.min(98, meanRH + 20),
					meanRH, rg, 2.06 * rg, 2.06 * potentialRg, ppt, 2.0));
		}
		return days;
	}

}
