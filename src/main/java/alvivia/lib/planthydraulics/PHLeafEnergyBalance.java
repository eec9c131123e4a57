package alvivia.lib.planthydraulics;

import alvivia.lib.planthydraulics.climate.PHClimateHour;

/**
 * Computes leaf temperature, boundary-layer conductance and leaf VPD for one hour. The results
 * stay in the fields until the next call.
 */
public class PHLeafEnergyBalance {

	private double leafTemperature;
	private double leafBoundaryLayerConductance;
	private double LeafVPD;

	public void compute(PHClimateHour climHour, PHSpecies species, PHSymplasm symplasm, PHEvaporativeSite evaporativeSite, double lightAvailability) {
		// prepare input values
		double Tair = climHour.temp;
		double PAR = climHour.PAR;
		// Wind speed is floored at 0.1 below, which keeps the boundary-layer resistance finite in
		// still air.
		double WS = climHour.windSpeed;
		double RH = climHour.rh;
		double gs = evaporativeSite.getGsLim();
		double g_cuti = symplasm.getCuticularConductance();
		double PsiLeaf = evaporativeSite.waterPotential;

		double leaf_size = species.leaf_size;
		double leaf_angle = species.leaf_angle;

		// adjust WS value for calculations
		WS = Math.max(WS, 0.1);

		// apply light availability to PAR
		double effectivePAR = PAR * lightAvailability;

		// convert PAR to SWR
		double SWR = effectivePAR * 0.5495;

		// define other needed constants and parameters
		double aSWR = 0.5;

		double gflat = 0.00662;
		double gcyl = 0.00403;
		double jflat = 0.5;
		double jcyl = 0.6;
		double em_leaf = 0.97;
		double SB = 5.6704e-08; // Stefan-Boltzmann Constant, W m-2 K-4

		double p = 1.292; // density of air, kg.m-3
		double Cp = 1010.0; // specific heat capacity of air, J.kg-1.K-1
		double y = 0.066; // psychrometer "constant", kPa.K-1
		double a = 0.61121;
		double b = 17.502;
		double z = 240.97;

		// cloud cover used for the longwave emission from the atmosphere
		double cloud_cover;
		// Cloud cover uses the raw PAR, not effectivePAR. It is 0 whenever potentialPAR is not
		// positive, and capped at 1 below.
		if (climHour.potentialPAR>0) { // day time
			cloud_cover = PAR / climHour.potentialPAR;
		}else { // night time
			cloud_cover = 0;
		}

		// sometimes, PAR from the input file is greater than the max daily PAR
		if (cloud_cover > 1) {
			cloud_cover = 1;
		}

		// Calculate saturation vapour pressure (Magnus-Tetens formula, free water)
		double esat = a * Math.exp(b * Tair / (Tair + z));

		// Calculate water vapour pressure in ambient air
		double ea = esat * (RH / 100);

		// calculate the slope of the saturation curve (derivative of Magnus-Tetens equation)
		double TairZ = Tair + z;
		// This is the slope of the saturation curve, the derivative of esat with respect to Tair.
		double s = esat * b * z / (TairZ * TairZ);

		// Calculate apparent emissivity of the atmosphere
		double em_air = (1 - 0.84 * cloud_cover) * 1.31 * Math.pow(10 * ea / (Tair + 273.15), 0.14285714) + 0.84 * cloud_cover;

		// VPD of air in kPa
		double VPDx = esat - ea;

		// Calculate solar irradiation absorbed and emitted by the leaf
		double SWRabs = aSWR * Math.cos(leaf_angle * Math.PI / 180.0) * SWR;
		double LWRin = em_air * SB * Math.pow(Tair + 273.15, 4);
		double LWRouti = em_leaf * SB * Math.pow(Tair + 273.15, 4);
		double Rni = SWRabs + LWRin - LWRouti;

		// Calculate the radiative resistance (Stefan-Boltzmann)
		double rr = (p * Cp) / (4 * em_leaf * SB * Math.pow(Tair + 273.15, 3));

		// Calculate the leaf boundary layer resistance, flat or cylindrical leaf
		double rbl = 0;
		// Leaves larger than 3 use the flat-plate coefficients, and smaller ones use the cylinder
		// coefficients. leaf_size is divided by 1000 before use.
		if (leaf_size > 3) {
			rbl = 1.0 / (1.5 * gflat * (Math.pow(WS, jflat) / Math.pow((leaf_size / 1000.0), (1.0 - jflat))));
		} else {
			rbl = 1.0 / (1.5 * gcyl * (Math.pow(WS, jcyl) / Math.pow((leaf_size / 1000.0), (1.0 - jcyl))));
		}
		// This uses the same *1000*40 scaling as rst below, so both values are on one scale.
		leafBoundaryLayerConductance = (1 / rbl)*1000*40;

		// Calculate the combined boundary layer and radiative resistance
		double rblr = 1.0 / ((1.0 / rbl) + (1.0 / rr));

		// Calculate the total leaf resistance, rst, from the stomatal and cuticular conductances
		// note that total conductance does not include leaf boundary layer conductance, only the parallel of rcuti and rs
		double rst=0.0;
		// A total conductance of zero or less gets a fixed rst of 9999.99, which avoids division
		// by zero.
		if((gs+g_cuti)>0.0) {
			rst = 1.0 / (gs + g_cuti) * 1000 * 40 ;
		}else {
			rst = 9999.99;
		}
		
		// Calculate the ym parameter
		double ym = y * (rst / rblr);

		// Solve for Delta_T
		double Delta_T = (((ym * Rni * rblr) / (p * Cp)) - VPDx) / (s + ym);

		// Calculate the final value of leaf temperature
		leafTemperature = Tair + Delta_T;

		// adjust VPD for end calculation
		// 1st VPD_Air in kPa
		double e_sat_air = 611.21 * Math.exp((18.678 - Tair / 234.5) * Tair / (257.14 + Tair)); // Pa
		double e_air = e_sat_air * RH / 100.0;
		double VPD_Air = (e_sat_air - e_air) / 1000.0;
		// 2nd VPD_Leaf in kPa
		double e_sat = 611.21 * Math.exp((18.678 - leafTemperature / 234.5) * leafTemperature / (257.14 + leafTemperature)); // e_sat in Pa
		// A negative PsiLeaf lowers the vapour pressure inside the leaf below saturation. The VPD
		// on the next line is clamped at 0.
		double e = e_sat * Math.exp((PsiLeaf * 2.16947115) / (leafTemperature + 273.15));
		LeafVPD = Math.max(0.0, (e - e_air) / 1000.0);

	}

	public double getLeafTemperature() {
		return leafTemperature;
	}

	public double getLeafBoundaryLayerConductance() {
		return leafBoundaryLayerConductance;
	}

	public double getLeafVPD() {
		return LeafVPD;
	}

}
