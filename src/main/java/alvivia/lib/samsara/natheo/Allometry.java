/*
 * Computes tree height, crown diameter and crown base height from a diameter (dbh) and the basal
 * area of larger trees (bal), with the coefficients taken from an AllometrySpeciesParams. Each
 * size function has a delta variant that takes reference and new dbh and bal. The variant returns
 * the first-order change, meaning the partial derivatives at the reference point times the deltas,
 * floored at zero. It does not take the difference of two direct calls.
 */
package alvivia.lib.samsara.natheo;

public class Allometry {

	/**
	 * Returns the tree height in m for the given dbh (cm) and basal area of
	 * the larger trees bal_m2ha (m2/ha).
	 */
	static public double computeTreeHeight(double dbh_cm, double bal_m2ha,
			AllometrySpeciesParams params) {

		// The asymptote above breast height grows or shrinks linearly with bal through b5.
		double a = params.get_height_b1() + params.get_height_b5() * bal_m2ha;
		double b = 1 - Math.exp(-params.get_height_b2() * dbh_cm - params.get_height_b4() * bal_m2ha);
		// For example, with b1=30, b2=0.05, b3=1, b4=b5=0 and dbh 20: b = 1-exp(-1) = 0.632, so
		// height = 1.3+30*0.632 = 20.27 m.
		double height_m = 1.3 + a * Math.pow(b, params.get_height_b3());
		return height_m;
	}

	static public double computeDeltaHeight(double refDbh, double newDbh,
			double refBal, double newBal, AllometrySpeciesParams params) {

		double deltaBal = newBal - refBal;
		double deltaDbh = newDbh - refDbh;

		double a = params.get_height_b1() + params.get_height_b5() * refBal;
		// The change in the asymptote a caused by the bal change.
		double da = params.get_height_b5() * deltaBal;

		double b = 1 - Math.exp(-params.get_height_b2() * refDbh - params.get_height_b4() * refBal);
		// The derivative of 1-exp(-u) is exp(-u) times the change in u.
		double db = (params.get_height_b2() * deltaDbh + params.get_height_b4() * deltaBal) * 
				Math.exp(-params.get_height_b2() * refDbh - params.get_height_b4() * refBal);
		
		// By the product and power rules, d(a*b^b3) = da*b^b3 + a*b3*b^(b3-1)*db.
		double deltaHeight = da * Math.pow(b, params.get_height_b3()) 
				+ a * params.get_height_b3() * db * Math.pow(b, params.get_height_b3() - 1);

		// A predicted shrink is reported as no growth, so height never decreases through this
		// method.
		if (deltaHeight < 0) {deltaHeight = 0;}
		
		return deltaHeight;
	}
	
	/**
	 * Returns the crown diameter for the given dbh (cm) and basal area of
	 * the larger trees bal_m2ha (m2/ha).
	 */
	static public double computeCrownDiameter(double dbh_cm, double bal_m2ha,
			AllometrySpeciesParams params) {
		
		double A = params.get_crown_diameter_p_a1() + 
				params.get_crown_diameter_p_bal() * bal_m2ha;
		// This is a power law in dbh, scaled by a factor that is linear in bal.
		double crownDiameter = A * Math.pow(dbh_cm, params.get_crown_diameter_p_a2());
		return crownDiameter;
	}
	
	static public double computeDeltaCrownDiameter(double refDbh_cm, double newDbh_cm,
			double refBal, double newBal, AllometrySpeciesParams params) {

		double deltaDbh = newDbh_cm - refDbh_cm;
		double deltaBal = newBal - refBal;

		double A = params.get_crown_diameter_p_a1() + 
				params.get_crown_diameter_p_bal() * refBal;
		double a = params.get_crown_diameter_p_bal() * deltaBal;
		
		// Derivative term in dbh: a2*A*dbh^(a2-1)*deltaDbh.
		double b = params.get_crown_diameter_p_a2() * A * deltaDbh;
		
		// For example, with a1=0.5, p_bal=0, a2=1, dbh 20 to 22: dcd = 0.5*2*20^0 = 1, which
		// matches 0.5*22 - 0.5*20.
		double dcd = a * Math.pow(refDbh_cm, params.get_crown_diameter_p_a2()) +
				b * Math.pow(refDbh_cm, params.get_crown_diameter_p_a2() - 1);
		
		if (dcd < 0) {dcd = 0;}
		return dcd;
	}
		
	/**
	 * Returns the crown base height in m for the given dbh, basal area of
	 * the larger trees bal_m2ha (m2/ha) and tree height, kept in
	 * [0, 0.9 * height].
	 */
	static public double computeCrownBaseHeight (double dbh, double bal_m2ha, 
			double height, AllometrySpeciesParams params) {
		
		// This uses the same functional form as computeTreeHeight, but with the cbh coefficients.
		double a = params.get_cbh_b1() + params.get_cbh_b5() * bal_m2ha;
		double b = 1 - Math.exp(-params.get_cbh_b2() * dbh - params.get_cbh_b4() * bal_m2ha);
		double cbh_m = 1.3 + a * Math.pow(b, params.get_cbh_b3());
		
		if (cbh_m < 0) {cbh_m = 0;}
		// With height 20 the crown base height is capped at 18.
		if (cbh_m > 0.9 * height) {cbh_m = 0.9*height;}
		return cbh_m;
	}
	
	static public double computeDeltaCrownBaseHeight(double refDbh, double newDbh,
			double refBal, double newBal, double newHeight, double refCbh, AllometrySpeciesParams params) {

		double deltaBal = newBal - refBal;
		double deltaDbh = newDbh - refDbh;

		double a = params.get_cbh_b1() + params.get_cbh_b5() * refBal;
		double da = params.get_cbh_b5() * deltaBal;

		double b = 1 - Math.exp(-params.get_cbh_b2() * refDbh - params.get_cbh_b4() * refBal);
		double db = (params.get_cbh_b2() * deltaDbh + params.get_cbh_b4() * deltaBal) * 
				Math.exp(-params.get_cbh_b2() * refDbh - params.get_cbh_b4() * refBal);
		
		// This is the same linearised derivative as computeDeltaHeight, built on the cbh
		// coefficients.
		double deltaCbh = da * Math.pow(b, params.get_cbh_b3()) + 
				a * params.get_cbh_b3() * db * Math.pow(b, params.get_cbh_b3() - 1);

		// Crown base height constraints
		if (deltaCbh < 0) {deltaCbh = 0;}
		
		double newCbh = refCbh + deltaCbh;
		// The increment is trimmed so that the crown base height stays at or below 0.9 of the new
		// height.
		if (newCbh > 0.9 * newHeight) {deltaCbh = 0.9 * newHeight - refCbh;}
		
		return deltaCbh;
	}
	
}
