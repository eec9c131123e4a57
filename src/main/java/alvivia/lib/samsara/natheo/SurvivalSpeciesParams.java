/*
 * Supplies the coefficients of the linear predictor theta in Survival.predictSurvival. It has the
 * same terms as GrowthSpeciesParams, except that it has no sigma and adds a dbh by basal area
 * interaction.
 */
package alvivia.lib.samsara.natheo;

public interface SurvivalSpeciesParams {
	

	double get_survival_p_intercept();
	
	double get_survival_p_dbh();

	double get_survival_p_dbhLn();
	
	double get_survival_p_sgdd();
	
	double get_survival_p_aet2pet_inv();
	
	double get_survival_p_baTotal();

	/**
	 * This coefficient multiplies baTotal_m2Ha * dbh_mm.
	 */
	double get_survival_p_dbhXbaTotal();
	
	double get_survival_p_baTotalXsgdd();

	double get_survival_p_baTotalXaet2pet_inv();

	double get_survival_p_lci();

	double get_survival_p_lciXsgdd();

	double get_survival_p_lciXaet2pet_inv();
	
	double get_survival_p_sgdd_invXaet2pet_inv();
	
	double get_survival_p_sgdd_inv();
	
	double get_survival_p_sgdd2();
	
	double get_survival_p_baTotalXsgdd_inv();
	
	double get_survival_p_lciXsgdd_inv();
	
	double get_survival_p_sgddXaet2pet_inv();


}
