package alvivia.lib.samsara.natheo;

public class Growth {

	/**
	 * Returns dD_mm_year (yearly growth of the tree diameter, in mm), with:
	 * - dbh_mm: tree diameter, in mm
	 * - baTotal_m2Ha: basal area, in m2/ha 
	 * - lci: light competition index
	 * - sgdd: sum of growing degree days
	 * - aet2pet: actual evapotranspiration over potential evapotranspiration.
	 */
	public static double predictGrowth (
		double dbh_mm, double baTotal_m2Ha, double lci, double sgdd, double aet2pet, GrowthSpeciesParams params) {
		
		// dbh_mm must be > 0: log gives -Infinity at 0 and NaN below 0.
		double ontogeny = params.get_growth_p_dbh () * dbh_mm + params.get_growth_p_dbhLn () * Math.log (dbh_mm);
		
		// sgdd and aet2pet are used as divisors, so a zero value makes the sum infinite or NaN.
		double climate = params.get_growth_p_sgdd_inv () * (1/sgdd) + params.get_growth_p_aet2pet_inv () * (1/aet2pet)
			+ params.get_growth_p_sgdd_invXaet2pet_inv ()  * (1/sgdd) * (1/aet2pet)
			+ params.get_growth_p_sgdd () * sgdd + params.get_growth_p_sgdd2 () * sgdd * sgdd +
			params.get_growth_p_sgddXaet2pet_inv () * sgdd * (1/aet2pet);
		
		double compet_baTotal = params.get_growth_p_baTotal () * baTotal_m2Ha;
		
		double competXclimate_baTotal = params.get_growth_p_baTotalXsgdd () * baTotal_m2Ha * sgdd
			+ params.get_growth_p_baTotalXaet2pet_inv () * baTotal_m2Ha * (1/aet2pet)
			+ params.get_growth_p_baTotalXsgdd_inv () * baTotal_m2Ha * (1/sgdd);

		double compet_lci = params.get_growth_p_lci () * lci;
		
		double competXclimate_lci = params.get_growth_p_lciXsgdd () * lci * sgdd
			+ params.get_growth_p_lciXaet2pet_inv () * lci * (1/aet2pet)
			+ params.get_growth_p_lciXsgdd_inv () * lci * (1/sgdd);
		
		// Linear predictor on the log scale of the yearly diameter growth.
		double dD_mm_year_log = params.get_growth_p_intercept () + ontogeny + climate + compet_baTotal + 
				competXclimate_baTotal + compet_lci + competXclimate_lci;
		
		// Log-normal back-transform, mean = exp(mu + sigma^2/2). For example, sigma=0.5 gives a
		// factor exp(0.125) = 1.133.
		double correctionFactor = Math.exp (
			params.get_growth_p_sigma () * params.get_growth_p_sigma () / 2);
		double dD_mm_year = Math.exp (dD_mm_year_log) * correctionFactor; 
		
		return dD_mm_year;
	}

}
