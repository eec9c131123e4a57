/*
 * A leaf organ that builds its own evaporative site and places it between the leaf apoplasm and
 * symplasm, so water reaches the symplasm through that site. Unlike the base organ, the apoplasm
 * is not linked straight to the symplasm. The leaf also owns an energy balance object, which it
 * fills from the hourly climate, and it scales cuticular conductance with air temperature.
 */
package alvivia.lib.planthydraulics;

import alvivia.lib.planthydraulics.climate.PHClimateHour;
import alvivia.lib.planthydraulics.parameter.PHApoplasmParameters;
import alvivia.lib.planthydraulics.parameter.PHEvaporativeSiteParameters;
import alvivia.lib.planthydraulics.parameter.PHSymplasmParameters;

public class PHLeaf extends PHOrgan {

	private PHEvaporativeSite evaporativeSite;
	private PHLeafAdditionalParameters leafAdditionalParameters;
	private PHLeafEnergyBalance leafEnergyBalance;
	
	public PHLeaf(int id, String name, PHApoplasmParameters ap, PHSymplasmParameters sp,
			PHEvaporativeSiteParameters esp, PHLeafAdditionalParameters leafAdditionalParameters) {
		super(id, name, ap, sp);
		// create by default a EvaporativeSite
		this.evaporativeSite = new PHEvaporativeSite(id, name + ".EvaporativeSite", this, esp);
		PHCell.link(this, this.evaporativeSite);
		// The symplasm is created by the PHOrgan constructor, so it already exists here.
		PHCell.link(this.evaporativeSite, this.getSymplasm());
		this.leafAdditionalParameters = leafAdditionalParameters;
		this.leafEnergyBalance = new PHLeafEnergyBalance();
	}

	@Override
	protected boolean isApoplasmLinkedToSymplasm() {
		// Returning false makes the PHOrgan constructor skip its apoplasm to symplasm link; the
		// two are joined through the evaporative site instead.
		return false;
	}

	@Override
	public void computeEnergyBalance(double explicitSmallTimeStep, PHSpecies species, PHClimateHour climHour, double lightAvailability) {
		// The leaf's symplasm and evaporative site are passed in, so the energy balance can read
		// their conductances and water potential.
		leafEnergyBalance.compute(climHour, species, this.getSymplasm(), evaporativeSite, lightAvailability);
	}

	/**
	 * The cuticular conductance rises with the temperature by Q10_1 up to the cuticle transition
	 * phase temperature and by Q10_2 above it, from its value at 20 degrees.
	 */
	@Override
	protected double computeCuticularConductance(double cuticularConductanceAt20deg, PHClimateHour climHour) {
		double T = climHour.temp;
		double Tp = leafAdditionalParameters.cuticuleTransitionPhaseTemperature;
		double Q10_1 = leafAdditionalParameters.Q10_1_leafCuticularConductance;
		// The two branches meet at T equal to Tp. With Tp 37.5 and Q10_1 1.2 from the comparison
		// run, T 30 gives 1.2^1 = 1.2 times the 20 degree value.
		if (T <= Tp)
			return cuticularConductanceAt20deg * Math.pow(Q10_1, (T - 20) / 10);
		// Above Tp the exponent is split at Tp. With Q10_2 4.8, T 40 gives 1.2^1.75 × 4.8^0.25 ≈
		// 1.376 × 1.480 ≈ 2.04 times the 20 degree value.
		return cuticularConductanceAt20deg * Math.pow(Q10_1, (Tp - 20) / 10)
				* Math.pow(leafAdditionalParameters.Q10_2_leafCuticularConductance, (T - Tp) / 10);
	}

	public PHEvaporativeSite getEvaporativeSite() {
		return evaporativeSite;
	}

	public PHLeafEnergyBalance getLeafEnergyBalance() {
		return leafEnergyBalance;
	}

	public PHLeafAdditionalParameters getLeafAdditionalParameters() {
		return leafAdditionalParameters;
	}

}
