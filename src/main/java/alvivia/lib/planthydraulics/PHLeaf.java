package alvivia.lib.planthydraulics;

import alvivia.lib.planthydraulics.climate.PHClimateHour;
import alvivia.lib.planthydraulics.parameter.PHApoplasmParameters;
import alvivia.lib.planthydraulics.parameter.PHEvaporativeSiteParameters;
import alvivia.lib.planthydraulics.parameter.PHSymplasmParameters;

/**
 * Leaf organ whose apoplasm reaches the symplasm only through an evaporative site.
 */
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
		PHCell.link(this.evaporativeSite, this.getSymplasm());
		this.leafAdditionalParameters = leafAdditionalParameters;
		this.leafEnergyBalance = new PHLeafEnergyBalance();
	}

	/**
	 * Returning false stops the PHOrgan constructor from linking the apoplasm straight to the
	 * symplasm.
	 */
	@Override
	protected boolean isApoplasmLinkedToSymplasm() {
		return false;
	}

	@Override
	public void computeEnergyBalance(double explicitSmallTimeStep, PHSpecies species, PHClimateHour climHour, double lightAvailability) {
		// This reads the evaporative site's gsLim and water potential as they stand, that is, the
		// values the site last computed.
		leafEnergyBalance.compute(climHour, species, this.getSymplasm(), evaporativeSite, lightAvailability);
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
