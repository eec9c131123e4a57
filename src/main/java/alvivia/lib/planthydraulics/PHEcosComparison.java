/*
 * Builds a fixed test site from hard-coded values and runs the sureau simulator over one constant
 * climate day of 24 hours. A trunk organ is the hub: the leaf and three soil layers are each
 * linked to it, the soils are added to both the pixel and the site, and the plant wraps the trunk
 * with its species and root fractions. The order matters: the plant is added to the site before
 * checkSite, and the simulator is created only after the site holds everything.
 */
package alvivia.lib.planthydraulics;

import alvivia.lib.planthydraulics.climate.PHClimateDay;
import alvivia.lib.planthydraulics.climate.PHListOfHours;
import alvivia.lib.planthydraulics.loader.PHPlantSoilIds;
import alvivia.lib.planthydraulics.parameter.PHApoplasmParameters;
import alvivia.lib.planthydraulics.parameter.PHEvaporativeSiteParameters;
import alvivia.lib.planthydraulics.parameter.PHSoilParameters;
import alvivia.lib.planthydraulics.parameter.PHSymplasmParameters;
import alvivia.lib.planthydraulics.stomatalregulationtype.StomatalRegulationTypeFactory;
import alvivia.lib.planthydraulics.task.ToStringTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.Vertex2d;

public class PHEcosComparison {

	/**
	 * Any exception from model setup or the run ends the program, because main declares throws
	 * Exception.
	 */
	public static void main(String[] args) throws Exception {

		File varDir = new File(PathManager.getDir("var"));
		// The logger is set up under the "var" directory before any model object is built.
		Log.initLogger(varDir, "sureauTestLog");

		// source parameters
		PHApoplasmParameters ap = new PHApoplasmParameters(1552510.0, 0.0, 21.28, 15.53, 0.0, 60.0, -3.4);
		PHSymplasmParameters sp = new PHSymplasmParameters(824630.0, 0.0, 84.3, -2.1, 10.0, 3.0, 2.7);
		PHOrgan trunk = new PHOrgan(1, "Trunk", ap, sp);

		// leaf parameters
		PHApoplasmParameters ap1 = new PHApoplasmParameters(14580.0, 0.0, 52.5, 1.46, 0.0, 60.0, -3.4);
		// The same leaf area value goes to the leaf symplasm parameters and to the plant
		// constructor, so both read one number.
		double plantLeafAreaMax = 10.5;
		PHSymplasmParameters sp1 = new PHSymplasmParameters(43750.0, 0.0, 18.9, -2.1, 10.0, 3.0, plantLeafAreaMax);
		// evaporative site parameters
		PHEvaporativeSiteParameters esp = new PHEvaporativeSiteParameters(1458.0, 0.0, 18.9, 20.0, 200.0, 2.1, 1.46,
				0.006, 25.0, 17.0,
				StomatalRegulationTypeFactory
						.decode("GS_REGUL_SIGMOID(" + "-2.07" + "," + "-2.62" + ")"),
				45.0, 1.0);

		// leaf additional parameters
		PHLeafAdditionalParameters lap = new PHLeafAdditionalParameters(37.5, 1.2, 4.8);

		// create leaf with evaporative site as default one
		PHLeaf leaf = new PHLeaf(1, "Leaf", ap1, sp1, esp, lap);
		// link leaf to trunk
		PHCell.link(trunk, leaf);

		// create pixel
		PHPixel pixel = new PHPixel(1);

		// soil 1 parameters
		PHSoilConductanceEquations soilEq1 = new PHSoilConductanceEquations(0.28, 0.10, 2.0, 0.0005, 0.5, 5.0,
				"ECOS_MODE");
		// Field capacity and wilting point theta come from one set of soil retention arguments
		// (2.0, 0.0005, 0.28, 0.10), which are also passed to every soil conductance equation.
		double thetaFieldCapacity = PHTools.calculate_thetaAtGivenWaterPotential(PHSoil.WATER_POTENTIAL_AT_FIELD_CAPACITY, 2.0, 0.0005, 0.28, 0.10);
		double thetaAtWiltingPoint = PHTools.calculate_thetaAtGivenWaterPotential(PHSoil.WATER_POTENTIAL_AT_WILTING_POINT, 2.0, 0.0005, 0.28, 0.10);
		// The fourth argument grows by 0.373 per layer (0.373, 0.746, 1.119), and the last equals
		// deepestSoilMaxDepth.
		PHSoilParameters soilp1 = new PHSoilParameters(5802222.0, 0.0, 1, 0.373, 0.373, 0.0, 0.373, thetaFieldCapacity,
				thetaAtWiltingPoint, 0.28, 0.10, 1.75, "ECOS_MODE", soilEq1);
		double deepestSoilMaxDepth = 1.119;
		PHSoil soil1 = new PHSoil(1, "Soil_1", soilp1, deepestSoilMaxDepth);
		pixel.addSoil(soil1);
		// link soil 1 to trunk
		PHCell.link(trunk, soil1);

		// soil 2 parameters
		PHSoilConductanceEquations soilEq2 = new PHSoilConductanceEquations(0.28, 0.10, 2.0, 0.0005, 0.5, 5.0,
				"ECOS_MODE");
		// This call uses the same arguments as the first one, so each soil gets the same field
		// capacity, and the wilting point from the first soil is reused.
		thetaFieldCapacity = PHTools.calculate_thetaAtGivenWaterPotential(PHSoil.WATER_POTENTIAL_AT_FIELD_CAPACITY, 2.0, 0.0005, 0.28, 0.10);
		PHSoilParameters soilp2 = new PHSoilParameters(5802222.0, 0.0, 2, 0.746, 0.373, 0.0, 0.373, thetaFieldCapacity,
				thetaAtWiltingPoint, 0.28, 0.10, 1.75, "ECOS_MODE", soilEq2);
		PHSoil soil2 = new PHSoil(2, "Soil_2", soilp2, deepestSoilMaxDepth);
		pixel.addSoil(soil2);
		// link soil 2 to trunk
		PHCell.link(trunk, soil2);

		// soil 3 parameters
		PHSoilConductanceEquations soilEq3 = new PHSoilConductanceEquations(0.28, 0.10, 2.0, 0.0005, 0.5, 5.0,
				"ECOS_MODE");
		thetaFieldCapacity = PHTools.calculate_thetaAtGivenWaterPotential(PHSoil.WATER_POTENTIAL_AT_FIELD_CAPACITY, 2.0, 0.0005, 0.28, 0.10);
		PHSoilParameters soilp3 = new PHSoilParameters(5802222.0, 0.0, 3, 1.119, 0.373, 0.0, 0.373, thetaFieldCapacity,
				thetaAtWiltingPoint, 0.28, 0.10, 1.75, "ECOS_MODE", soilEq3);
		PHSoil soil3 = new PHSoil(3, "Soil_3", soilp3, deepestSoilMaxDepth);
		pixel.addSoil(soil3);
		// link soil 3 to trunk
		PHCell.link(trunk, soil3);

		// create site
		double siteFootPrint_m2 = 1.75;
		double siteVCI = 1.0;
		double gSoilMax = 30.0;
		double storageCapacity = 1.5;
		// The footprint of 1.75 is also passed to the plant constructor.
		PHSite site = new PHSite(48.73, 6.23, 0, siteFootPrint_m2, siteVCI, gSoilMax, storageCapacity);

		// add soils to site
		site.addSoil(soil1);
		site.addSoil(soil2);
		site.addSoil(soil3);

		// create species
		int plantId = 1;
		int speciesId = 1;
		double maxHeight = 45.0;
		double root_maxDepth = 5.0;
		boolean deciduous = true;
		double Fcrit = -1;
		double Tbase = -1;
		int dayStart = -1;
		int nbDayLaiMax = -1;
		double leaf_size = 40.0;
		double leaf_angle = 45.0;
		PHSpecies species = new PHSpecies(speciesId, 0.0002, 0.97, 1.0, maxHeight, root_maxDepth, deciduous, Fcrit,
				Tbase, dayStart, nbDayLaiMax, leaf_size, leaf_angle);

		// create plant 1
		double KRootToTrunkTotalInitial = 16.27;
		double plantHeight = 15.0;
		double microClimateHeight = -1.0;
		// Each Vertex2d pairs a soil id (1 to 3, matching the soil constructors) with that soil's
		// root fraction of 0.33.
		Collection soilIdsRootFractions = new ArrayList();
		soilIdsRootFractions.add(new Vertex2d(1, 0.33));
		soilIdsRootFractions.add(new Vertex2d(2, 0.33));
		soilIdsRootFractions.add(new Vertex2d(3, 0.33));
		PHPlantSoilIds plantSoilIds = new PHPlantSoilIds(plantId, speciesId, soilIdsRootFractions);
		// This must match the id given to PHPixel above.
		int pixelId = 1;
		PHPlant plant = new PHPlant(plantId, trunk, species, pixelId, plantSoilIds, 1.75, plantHeight, microClimateHeight,
				KRootToTrunkTotalInitial, plantLeafAreaMax);
		int leafUnfoldingDate = -1;
		int leafFullyExpandedDate = -1;
		int leafSenescenceDate = -1;
		// All three phenology dates are passed as -1, like Fcrit, Tbase, dayStart and nbDayLaiMax
		// in the species.
		plant.setPhenologyDates(leafUnfoldingDate, leafFullyExpandedDate, leafSenescenceDate);

		// add plant to site
		site.addPlant(plant);

		// check site
		site.checkSite();

		if (PHTools.traceOn) System.out.println();
		if (PHTools.traceOn) System.out.println("Plant: " + plantId + " at start time:");
		// The header lines print only when tracing is on, but the ToStringTask runs every time.
		site.getPlant(plantId).runTask(new ToStringTask());

		// prepare climate day
		PHClimateDay climDay = new PHClimateDay(2021, 116, 25.0, 35.0, 30.0, 25.0, 35.0, 25.0, 30.0, 30.0, 90.0, 0.0, 2.0);

		// create simulator
		double mortalityPLCThreshold = 80.0;
		// The mortality threshold is 80.0, and "ecosComparison_" is passed as the output name
		// prefix.
		PHSureauSimulator simu = new PHSureauSimulator(site, mortalityPLCThreshold, 1200.0, false, false, false, false, false, 0.0,
				false, "WRITING_FREQUENCY_DAY", "ecosComparison_", "");

		// run day
		simu.runConstantClimate(climDay, PHListOfHours.LOH_24);
	}

}
