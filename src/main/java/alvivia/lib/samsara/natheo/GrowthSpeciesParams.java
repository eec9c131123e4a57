/*
 * Supplies the coefficients of the log-scale linear predictor in Growth.predictGrowth. These cover
 * an intercept, dbh and log dbh, climate terms with inverses and interactions, and competition by
 * total basal area and lci crossed with climate.
 */
package alvivia.lib.samsara.natheo;

public interface GrowthSpeciesParams {
	
	
	double get_growth_p_intercept();
	
	double get_growth_p_dbh();

	double get_growth_p_dbhLn();
	
	double get_growth_p_sgdd_inv();

	double get_growth_p_aet2pet_inv();
	
	double get_growth_p_baTotal();

	double get_growth_p_baTotalXsgdd();

	double get_growth_p_baTotalXaet2pet_inv();

	double get_growth_p_lci();

	double get_growth_p_lciXsgdd();

	double get_growth_p_lciXaet2pet_inv();
	
	/**
	 * Residual spread; predictGrowth multiplies exp of the predictor by exp(sigma^2/2).
	 */
	double get_growth_p_sigma();
	
	double get_growth_p_sgdd_invXaet2pet_inv();

	double get_growth_p_sgdd();

	double get_growth_p_sgdd2();

	double get_growth_p_lciXsgdd_inv();

	double get_growth_p_baTotalXsgdd_inv();

	double get_growth_p_sgddXaet2pet_inv();


}
