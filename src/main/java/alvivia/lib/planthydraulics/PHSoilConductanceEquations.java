/*
 * Computes a soil layer's water potential, and its conductance toward a plant, from the water
 * quantity using van Genuchten–Mualem forms with m = 1 - 1/n. Both public computations first call
 * computeRewAndM, which refreshes the shared m and rew fields; getRew reports the last value. rew
 * is the relative water content between the residual and saturation quantities. computeConductance
 * needs setSoil to have been called, since it reads the bound layer's geometry and writes
 * conductance, conductivity and Bgc back into it.
 */
package alvivia.lib.planthydraulics;

import alvivia.lib.planthydraulics.loader.PHPlantSoilIds;

public class PHSoilConductanceEquations {

	private PHSoil soil;

	private double thetaSaturationCapacity;
	private double thetaResidual;
	private double n;
	private double alpha;
	private double L;
	private double KSat;
	private double m;
	private double kRhizoSat;
	private double saturationWaterQuantity;
	private double residualWaterQuantity;
	private double totalAvailableWater;
	private double rew;
	private String rootMode = "FULL_MODE";



	public PHSoilConductanceEquations(double thetaSaturationCapacity, double thetaResidual, double n, double alpha, double L,
									  double KSat, String rootMode) {
		this.thetaSaturationCapacity = thetaSaturationCapacity;
		this.thetaResidual = thetaResidual;
		this.n = n;
		this.alpha = alpha;

		this.L = L;
		this.KSat = KSat;
		this.rootMode = rootMode;
	}
	
	/**
	 * At saturation (rew = 1) the result is 0. rew is capped above but not floored, so at rew = 0
	 * the result is negative infinity.
	 */
	public double computeWaterPotential(double waterQuantity_mmol, double soilVolume_m3) {
		computeRewAndM(waterQuantity_mmol, soilVolume_m3);

		double waterPotential = -(Math.pow(Math.pow(1 / rew, 1 / m) - 1, 1 / n)) / alpha
				/ 10000;
		return waterPotential;

	  }


	public double computeConductance(double waterQuantity_mmol, double soilVolume_m3, PHPlant plant) {


		computeRewAndM(waterQuantity_mmol, soilVolume_m3);
		
		double fineRootRadius = plant.getSpecies().getFineRootRadius();
		double rootToLeafAreaRatio = plant.getSpecies().getRootToLeafAreaRatio();
		double betaRootProfile = plant.getSpecies().getBetaRootProfile();
		double leafAreaMax = plant.getLeafAreaMax();
		double soilHeight = soil.getHeight();
		double soilMaxDepth = soil.getMaxDepth();

		// The root fraction comes either from the plant's per-voxel table or from the beta profile
		// with depths in cm. For example, with beta 0.97 a layer from 0 to 0.3 m gets 1 - 0.97^30
		// ≈ 0.60.
		double rootFractionInSoil = 0;
		if(this.soil.betaRootProfileActivated == false){
			PHPlantSoilIds plantSoilIds = plant.getPlantSoilIds();
			rootFractionInSoil = plantSoilIds.getRootFractionInVoxel(this.soil.getId());
		} else {
			double rootFractionInSoilMax = 1. - Math.pow(betaRootProfile, soilMaxDepth*100.);
			double rootFractionInSoilMin = 1. - Math.pow(betaRootProfile, (soilMaxDepth-soilHeight)*100.);
			// the deepest layer takes all the roots below its top
			if(soilMaxDepth == this.soil.getDeepestSoilMaxDepth()){
				rootFractionInSoilMax = 1. - Math.pow(betaRootProfile, (99.99*10000));
			}
			rootFractionInSoil = rootFractionInSoilMax - rootFractionInSoilMin;
		}

		// The roots are treated as cylinders: the root area is converted to a length using the
		// fine-root radius. That length is then related to the plant footprint and to the soil
		// volume, and b is derived from the length per volume before the Bgc geometry factor is
		// formed.
		double totalFineRootArea = leafAreaMax * rootToLeafAreaRatio * rootFractionInSoil;
		double fineRootLength = totalFineRootArea / (2 * Math.PI * fineRootRadius);
		double fineRootLengthPerAreaUnit = fineRootLength / plant.getFootPrint_m2();
		double fineRootLengthPerSoilVolume = fineRootLength / soilVolume_m3;
		double b = 1 / Math.sqrt(Math.PI * fineRootLengthPerSoilVolume);
		double Bgc = (fineRootLengthPerAreaUnit * 2 * Math.PI) / (Math.log(b / fineRootRadius));
		kRhizoSat = 1000 * KSat * Bgc;


		
		// Conductivity is 1 at rew = 1 and falls as rew drops, then scales the saturated
		// rhizosphere conductance.
		double soilConductivity = Math.pow(rew, L) * Math.pow(1 - Math.pow(1 - Math.pow(rew, 1 / m), m), 2);
		
		double soilConductance = kRhizoSat * soilConductivity;
		soil.setSoilConductance(soilConductance);
		soil.setSoilConductivity(soilConductivity);
		soil.setBgc(Bgc);
		
		
		double conductance = soilConductance;
		

		// In this mode the soil path is put in series with the root-to-trunk conductance. That
		// conductance is reduced by trunk cavitation, so a 50% loss of conductance halves it
		// before the root fraction is applied.
		if(this.rootMode.equals("ECOS_MODE")) {
			PHApoplasm trunkApoplasm = plant.getTrunk();
			double cavitation = (100 - trunkApoplasm.percentLossOfConductance) / 100.;
			double KRootToTrunkTotal = plant.getKRootToTrunkTotalInitial() * cavitation;
			double rootToTrunkConductance = KRootToTrunkTotal * rootFractionInSoil;
			double soilToTrunkConductance = 1 / ((1/soilConductance) + (1/rootToTrunkConductance));
			conductance = soilToTrunkConductance;
		}
		
		return conductance;
	}
	
	/**
	 * Recomputes the conductance for fixed sample values and prints it only when PHTools.traceOn
	 * is set.
	 */
	public static void main(String[] args) {
		double L = 0.5;
		double m = 0.3548387;
		double KSat = 1.69;
		double Bgc = 1277.593;
		double rew = 0.18;

		double kRhizoSat = 1000 * KSat * Bgc;

		double soilConductivity = Math.pow(rew, L) * Math.pow(1 - Math.pow(1 - Math.pow(rew, 1 / m), m), 2);

		double soilConductance = kRhizoSat * soilConductivity;

		if (PHTools.traceOn) {
			System.out.println("PHSoilConductanceEquations, checking conductance: " + soilConductance);
		}
	}

	/**
	 * θ·volume in m3 is converted to mmol as ×1e9/18, so θs 0.4 in 1 m3 gives about 2.22e7 mmol.
	 * rew is capped at 1 but is not clamped below 0.
	 */
	private void computeRewAndM(double waterQuantity_mmol, double soilVolume_m3) {
		this.m = 1 - 1 / n;

		saturationWaterQuantity =
				thetaSaturationCapacity
				* soilVolume_m3
				* 1000
				* 1000
				* 1000
				/ 18
				;
		residualWaterQuantity =
				thetaResidual
				* soilVolume_m3
				* 1000
				* 1000
				* 1000
				/ 18
				;

		rew = (waterQuantity_mmol - residualWaterQuantity) / (saturationWaterQuantity - residualWaterQuantity);
		totalAvailableWater = (saturationWaterQuantity - residualWaterQuantity);
		if(rew > 1){
			rew = 1;
		}
		

	}

	public void setSoil(PHSoil soil) {
		this.soil = soil;
		
	}

	public double getThetaSaturationCapacity() {
		return thetaSaturationCapacity;
	}

	public double getRew() {
		return rew;
	}
	
}
