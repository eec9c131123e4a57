/*
 * Supplies the per-species coefficients that Allometry reads: five for height, three for crown
 * diameter and five for crown base height.
 */
package alvivia.lib.samsara.natheo;

public interface AllometrySpeciesParams {

	double get_height_b1();

	double get_height_b2();

	double get_height_b3();

	double get_height_b4();

	double get_height_b5();
	
	double get_crown_diameter_p_a1();
	
	double get_crown_diameter_p_a2();

	double get_crown_diameter_p_bal();
	
	double get_cbh_b1();

	double get_cbh_b2();

	double get_cbh_b3();

	double get_cbh_b4();

	double get_cbh_b5();


}
