/*
 * Builds a linear predictor theta from tree size, climate (sgdd, aet2pet), competition (total
 * basal area, lci) and their interactions. It turns theta into the probability of surviving dyears
 * years as exp(-exp(theta)*dyears).
 */
package alvivia.lib.samsara.natheo;

public class Survival {

	/**
	 * Returns the surviving probablity of the tree for the next dyears years.
	 * 
	 */
	public static double predictSurvival (
		double dbh_mm, double baTotal_m2Ha, double lci, double sgdd, double aet2pet, int dyears, SurvivalSpeciesParams params) {
		
		// dbh_mm must be positive for the log.
		double ontogeny = params.get_survival_p_dbh () * dbh_mm + params.get_survival_p_dbhLn () * Math.log (dbh_mm);
		
		// sgdd and aet2pet appear as inverses, so a zero gives an infinite term.
		double climate = params.get_survival_p_aet2pet_inv () * (1/aet2pet) +
			params.get_survival_p_sgdd () * sgdd + params.get_survival_p_sgdd2 () * sgdd * sgdd + 
			params.get_survival_p_sgdd_inv () * (1/sgdd) +
			params.get_survival_p_sgdd_invXaet2pet_inv () * (1/sgdd) * (1/aet2pet) + 
			params.get_survival_p_sgddXaet2pet_inv () * sgdd * (1/aet2pet);

		// Unlike Growth, the competition effect of basal area also changes with tree size.
		double compet_baTotal = params.get_survival_p_baTotal () * baTotal_m2Ha + 
				params.get_survival_p_dbhXbaTotal () * baTotal_m2Ha * dbh_mm;
		
		double competXclimate_baTotal = params.get_survival_p_baTotalXsgdd () * baTotal_m2Ha * sgdd +
				params.get_survival_p_baTotalXaet2pet_inv () * baTotal_m2Ha * (1/aet2pet) + 
				params.get_survival_p_baTotalXsgdd_inv () * baTotal_m2Ha * (1/sgdd);

		double compet_lci = params.get_survival_p_lci () * lci;
		double competXclimate_lci = params.get_survival_p_lciXsgdd () * lci * sgdd + 
				params.get_survival_p_lciXaet2pet_inv () * lci * (1/aet2pet) + 
				params.get_survival_p_lciXsgdd_inv () * lci * (1/sgdd);		

		double theta = params.get_survival_p_intercept () + ontogeny + climate + compet_baTotal + competXclimate_baTotal 
				+ compet_lci + competXclimate_lci;
				
		// For example, theta = -4 gives a yearly hazard of exp(-4) = 0.0183; over 5 years p_morta
		// = 1 - exp(-0.0916) = 0.088.
		double p_morta = 1 - Math.exp (-Math.exp (theta) * dyears);
		// This equals exp(-exp(theta)*dyears), which lies in [0, 1] and falls as dyears grows.
		double p_surv = 1 - p_morta;
		
		return p_surv;
	}

}
