package alvivia.lib.planthydraulics.loader;

import alvivia.lib.planthydraulics.PHCell;
import alvivia.lib.planthydraulics.PHLeaf;
import alvivia.lib.planthydraulics.PHLeafAdditionalParameters;
import alvivia.lib.planthydraulics.PHOrgan;
import alvivia.lib.planthydraulics.PHPixel;
import alvivia.lib.planthydraulics.PHPlant;
import alvivia.lib.planthydraulics.PHRoot;
import alvivia.lib.planthydraulics.PHSite;
import alvivia.lib.planthydraulics.PHSoil;
import alvivia.lib.planthydraulics.PHSoilConductanceEquations;
import alvivia.lib.planthydraulics.PHSpecies;
import alvivia.lib.planthydraulics.PHTools;
import alvivia.lib.planthydraulics.climate.PHClimateTools;
import alvivia.lib.planthydraulics.parameter.PHApoplasmParameters;
import alvivia.lib.planthydraulics.parameter.PHEvaporativeSiteParameters;
import alvivia.lib.planthydraulics.parameter.PHSoilParameters;
import alvivia.lib.planthydraulics.parameter.PHSymplasmParameters;
import alvivia.lib.planthydraulics.stomatalregulationtype.StomatalRegulationType;
import alvivia.lib.planthydraulics.stomatalregulationtype.StomatalRegulationTypeFactory;
import alvivia.lib.planthydraulics.task.ToStringTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jeeb.lib.util.AdditionMap;
import jeeb.lib.util.ListMap;

/**
 * Interpreting the input file.
 *
 */
public class PHInputFileInterpretor {

	private PHInputFileLoader loader;

	private Map<Integer, PHSpeciesRecord> speciesRecordMap;
	private Map<Integer, PHPlantRecord> trunkId_plantRecordMap;
	private Map<Integer, PHAxisRecord> axisRecordMap;
	private Map<Integer, PHLeafRecord> leafRecordMap;
	private Map<Integer, PHStomataRecord> speciesId_stomataRecordMap;
	private Map<Integer, PHRootRecord> rootRecordMap;
	private Map<Integer, PHSoilRecord> soilRecordMap;
	/**
	 * Number of leaf records per plantId, held as a double by AdditionMap.
	 */
	private AdditionMap<Integer> plant_nbLeaves;
	private Map<String, Double> soilMaxDepthMap;
	private Map<String, Double> rootFractionInSoilMap;

	private Map<Integer, PHPixel> sureauPixelMap;
	private Map<Integer, PHSoil> sureauSoilMap;
	private Map<Integer, PHOrgan> sureauTrunkMap;
	private Map<Integer, PHOrgan> sureauAxisMap;
	private Map<Integer, PHOrgan> sureauRootMap;

	/**
	 * The deepest cumulated soil depth of any pixel, passed to every soil.
	 */
	private double deepestSoilMaxDepth;

	private PHSite site;

	public PHInputFileInterpretor(PHInputFileLoader loader) {
		this.loader = loader;
		soilMaxDepthMap = new HashMap<>();
		rootFractionInSoilMap = new HashMap<>();
		sureauPixelMap = new HashMap<>();
		sureauSoilMap = new HashMap<>();
		sureauTrunkMap = new HashMap<>();
		sureauAxisMap = new HashMap<>();
		sureauRootMap = new HashMap<>();

		plant_nbLeaves = new AdditionMap<>();
	}

	/**
	 * In ECOS_MODE each plantId may be carried by one axis only, and a second axis for it throws.
	 * Other modes are not checked.
	 */
	private void checkEcosMode() throws Exception {
		if (loader.rootMode.equals("ECOS_MODE")) {
			Set<Integer> checkSet = new HashSet<>();
			for (PHAxisRecord ar : axisRecordMap.values()) {
				if (checkSet.contains(ar.plantId)) {
					throw new Exception(
							"PHInputFileInterpretor error: in ECOS_MODE, expected only one axis per plant, error for plantId: "
									+ ar.plantId);
				}
				checkSet.add(ar.plantId);
			}
		}
	}

	/**
	 * Builds the site from the loaded records.
	 */
	public PHSite execute() throws Exception {

		// Prepare PHInputFileRecord Maps for easy access
		prepareMaps();

		// Must follow prepareMaps, which builds axisRecordMap.
		checkEcosMode();

		// Calculate the soil cumulated height from bottom to top, for each
		// soilId of pixel
		calculateSoilMaxDepths();

		// SOIL
		for (PHSoilRecord soilRecord : soilRecordMap.values()) {
			// Soils are built only after calculateSoilMaxDepths, because createSoil reads
			// soilMaxDepthMap and deepestSoilMaxDepth, which must already cover every pixel.
			createSoil(soilRecord);
		}

		// Axes
		for (PHAxisRecord axisRecord : axisRecordMap.values()) {
			// Axes go before roots and leaves, since those look up their parent in sureauTrunkMap
			// and sureauAxisMap. A bearer is created with its first branch, so it is skipped here.
			if (!sureauAxisMap.containsKey(axisRecord.axisId))
				createAxis(axisRecord);
		}
		// Roots
		for (PHRootRecord rootRecord : rootRecordMap.values()) {
			// Roots link to both a trunk and a soil, so this loop needs the soil and axis loops to
			// have run.
			createRoot(rootRecord);
		}

		// Leaves
		for (PHLeafRecord leafRecord : leafRecordMap.values()) {
			// Leaf area relies on plant_nbLeaves, which prepareMaps fills completely before any
			// leaf is built.
			createLeaf(leafRecord);
		}

		// Set coefficient (to estimate potential evapotranspiration)
		PHClimateTools.PT_COEF = loader.pt_coef;

		// SITE
		PHSite site = new PHSite(loader.latitude, loader.longitude, loader.timeZone, loader.standFootPrint_m2,
				loader.microClimateStandVCI, loader.gSoilMax, loader.storageCapacity);

		// Add soils to site
		for (PHSoil soil : sureauSoilMap.values()) {
			site.addSoil(soil);
		}

		// PLANT, we create the plant on the trunk (first axis for each plant)
		for (int trunkId : sureauTrunkMap.keySet()) {

			PHOrgan trunk = sureauTrunkMap.get(trunkId);

			// Species record
			int speciesId = searchSpecies(trunkId);
			PHSpeciesRecord spRecord = speciesRecordMap.get(speciesId);

			// Plant record
			PHPlantRecord plantRecord = trunkId_plantRecordMap.get(trunkId);

			PHPlantSoilIds plantSoilIds = plantRecord.decodeSoilIds();

			// A plant record holding soil ids means ECOS_MODE, with the trunk linked straight to
			// those soils; having no soil ids means FULL_MODE, with soils reached through roots.
			// Mixing the two modes in one input file throws.
			if (!plantSoilIds.isEmpty()) { // ECOS_MODE

				// To link every soil in the sureauSoilMap to the trunk
				for (int soilId : plantSoilIds.getSoilIds()) {
					// Every soil id decoded from the plant record must also appear as a soil
					// record, or a null soil is linked.
					PHSoil soil = sureauSoilMap.get(soilId);
					PHCell.link(trunk, soil);
				}

				// This check runs after the trunk has been linked to its soils, so the links are
				// already made when it throws.
				if (rootRecordMap.size() != 0) {
					throw new Exception(
							"PHInputFileInterpretor.execute (), error, found soilIds in plant record (ECOS_MODE) and found root records (FULL_MODE), please check the input file");
				}

			} else { // FULL_MODE

				// Roots are linked to the soils in createRoot ()
				if (rootRecordMap.size() == 0) {
					throw new Exception(
							"PHInputFileInterpretor.execute (), error, found no soilIds in plant record (FULL_MODE) and found no root records, please check the input file");
				}

			}

			// Species
			PHSpecies sp = new PHSpecies(
					spRecord.id, 
					spRecord.fineRootRadius, 
					spRecord.betaRootProfile, 
					spRecord.rootToLeafAreaRatio, 
					spRecord.maxHeight, 
					spRecord.root_maxDepth, 
					spRecord.deciduous, 					
 					spRecord.Fcrit, 
 					spRecord.Tbase,
					spRecord.dayStart,
					spRecord.nbDayLaiMax,
					spRecord.leaf_size, 
					spRecord.leaf_angle
				);

			// Works out as KPlantTotal / KFractionInRoots, since 1 / KPlantTotal is taken as the
			// whole-plant resistance and the fraction as the root share of it; with KPlantTotal 2
			// and fraction 0.5, the root share of resistance is 0.25, so the conductance is 4. A
			// fraction of 0 gives infinity.
			double KRootToTrunkTotalInitial = 1.0 / ((1.0 / plantRecord.KPlantTotal) * plantRecord.KFractionInRoots);

			
			// Plant
			PHPlant plant = new PHPlant(trunkId, trunk, sp, plantRecord.pixelId, plantSoilIds, // pixel soil areas
					plantRecord.footprint_m2, plantRecord.plantHeight,
					plantRecord.microClimateHeight, // microClimateHeight
					KRootToTrunkTotalInitial, plantRecord.leafAreaMax);
			
			
			// Phenology dates
			plant.setPhenologyDates(plantRecord.leafUnfoldingDate, plantRecord.leafFullyExpandedDate, plantRecord.leafSenescenceDate);

			// Light availability
			plant.setLightAvailability(plantRecord.lightAvailability);
			
			
			// Add the plant->site
			site.addPlant(plant);
		}

		// Final check of data
		site.checkSite();

		// And toString the first plant
		PHPlant pl = site.getPlants().get(0);
		// There must be at least one plant. Only the first one is described, but runTask and
		// traceAllConductances run whether or not tracing is on.
		int plantId = pl.getId();

		if (PHTools.traceOn)
			System.out.println();
		if (PHTools.traceOn)
			System.out.println("Plant: " + plantId + " at start time:");
		pl.runTask(new ToStringTask());
		site.getPlant(plantId).traceAllConductances();

		return site;
	}

	private void calculateSoilMaxDepths() {
		// Get all soilRecords from each pixel
		ListMap<Integer, PHSoilRecord> soilPatchId_soilRecords_ListMap = new ListMap<>();
		for (PHSoilRecord soilRecord : soilRecordMap.values()) {
			soilPatchId_soilRecords_ListMap.addObject(soilRecord.pixelId, soilRecord);
		}

		// For each soilPatchId, cumulate the height from bottom to top
		// of the soil
		for (int soilPatchId : soilPatchId_soilRecords_ListMap.getKeys()) {

			// Get all soilRecords from soilPatchId
			List<PHSoilRecord> soilRecords = soilPatchId_soilRecords_ListMap
					.getObjects(soilPatchId);

			// Sort by rank
			Collections.sort(soilRecords);

			// Calculate the cumulated height from the bottom to
			// this soilId in the soilPatchId
			double soilMaxDepth = 0;
			for (PHSoilRecord sr : soilRecords) {
				soilMaxDepth += sr.height_m;
				// The key is "pixelId_soilId", for example "1_3", and createSoil rebuilds the same
				// format. Depths accumulate in sorted order, so heights 0.3 and 0.5 store 0.3 and
				// then 0.8.
				soilMaxDepthMap.put("" + sr.pixelId + "_" + sr.soilId, soilMaxDepth);
				if (soilMaxDepth > deepestSoilMaxDepth) {
					// Keeps the greatest cumulated depth over all pixels. It starts at 0, so
					// negative depths are never kept.
					deepestSoilMaxDepth = soilMaxDepth;
				}
				if (PHTools.traceOn)
					System.out.println("PHInputFileInterpretor soilPatchId_soilId: " + sr.pixelId + "_"
							+ sr.soilId + ", soilMaxDepth: " + soilMaxDepth);
			}
		}

	}


	/**
	 * Find the species of a trunk.
	 */
	private int searchSpecies(int axisId) {
		// Go from axis to the trunk
		PHAxisRecord axisRecord = axisRecordMap.get(axisId);
		// The bearer chain must end at an axis whose bearer is -1; a missing bearer fails with a
		// NullPointerException, and a cycle never ends.
		while (axisRecord.bearerAxisId != -1) {
			axisRecord = axisRecordMap.get(axisRecord.bearerAxisId);
		}

		// trunk
		int trunkId = axisRecord.axisId;

		// Take the species from the plant record
		PHPlantRecord plantRecord = trunkId_plantRecordMap.get(trunkId);
		int speciesId = plantRecord.speciesId;

		return speciesId;
	}

	/**
	 * Find a plantRecord for this plantId (not trunkId !).
	 */
	private PHPlantRecord getPlantRecord(int plantId) {
		// Linear scan by plantId. Returns null when no record matches, and the callers dereference
		// the result without a check.
		for (PHPlantRecord pr : trunkId_plantRecordMap.values()) {
			if (pr.plantId == plantId)
				return pr;
		}
		return null;
	}

	/**
	 * Prepare Maps for access by ID.
	 */
	@SuppressWarnings("deprecation")
	private void prepareMaps() {

		speciesRecordMap = new HashMap<>();
		for (PHSpeciesRecord r : loader.speciesRecords) {
			speciesRecordMap.put(r.id, r);
		}

		trunkId_plantRecordMap = new HashMap<>();
		for (PHPlantRecord r : loader.plantRecords) {
			// Keyed by trunkId, so two plant records with the same trunk keep only the last one.
			trunkId_plantRecordMap.put(r.trunkId, r);
		}

		axisRecordMap = new HashMap<>();
		for (PHAxisRecord r : loader.axisRecords) {
			axisRecordMap.put(r.axisId, r);
		}

		leafRecordMap = new HashMap<>();
		for (PHLeafRecord r : loader.leafRecords) {

			leafRecordMap.put(r.leafId, r);

			// Needs axisRecordMap, which is why axes are mapped before leaves.
			this.update_plant_nbLeaves(r);
		}

		speciesId_stomataRecordMap = new HashMap<>();
		for (PHStomataRecord r : loader.stomataRecords) {
			// One stomata record per species; a later duplicate replaces the earlier one.
			speciesId_stomataRecordMap.put(r.speciesId, r);
		}

		rootRecordMap = new HashMap<>();
		for (PHRootRecord r : loader.rootRecords) {
			rootRecordMap.put(r.rootId, r);
		}

		// Rebuilt here, with exactly one pixel for each distinct pixelId found in the soil
		// records.
		sureauPixelMap = new HashMap<>();
		soilRecordMap = new HashMap<>();
		for (PHSoilRecord r : loader.soilRecords) {
			// Keyed by soilId alone, so soil ids must be unique across pixels, or a later record
			// replaces an earlier one.
			soilRecordMap.put(r.soilId, r);

			// Pixels are created in a hashMap
			if (!sureauPixelMap.containsKey(r.pixelId)) {
				PHPixel pixel = new PHPixel(r.pixelId);
				sureauPixelMap.put(r.pixelId, pixel);
			}
		}
	}

	/**
	 * Counts one more leaf for the plant bearing the axis of this leaf
	 * (leaf -> axis -> plant).
	 */
	private void update_plant_nbLeaves(PHLeafRecord leafRecord) {

		PHAxisRecord axisRecord = axisRecordMap.get(leafRecord.axisId);

		PHPlantRecord plantRecord = getPlantRecord(axisRecord.plantId);

		// Counted per plantId, not per trunkId, matching the lookup in createLeaf.
		plant_nbLeaves.addValue(plantRecord.plantId, 1.0);

	}

	/**
	 * Create axis-organ.
	 */
	private PHOrgan createAxis(PHAxisRecord axisRecord) {

		// Axis being the trunk or a branch
		boolean isTrunk = axisRecord.bearerAxisId == -1;

		// Plant record
		PHPlantRecord plantRecord = getPlantRecord(axisRecord.plantId);

		// Species
		int speciesId = searchSpecies(axisRecord.axisId);
		PHSpeciesRecord spRecord = speciesRecordMap.get(speciesId);

		// Common between the APO and the SYM
		double length_m = axisRecord.length_m;
		double diameter_m = axisRecord.diameter_m;
		int numberOfSegments = axisRecord.numberOfSegments;

		// Apoplast
		double apoplasticFraction = axisRecord.apoplasticFraction;
		double symplasmicFraction = axisRecord.symplasmicFraction;
		double initialWaterPotential = axisRecord.initialWaterPotential;

		// Symplast
		double forcedInterfaceArea = axisRecord.forcedInterfaceArea;
		double sym_conductivity = axisRecord.sym_conductivity;

		double osmoticPotentialAtFullTurgor = spRecord.axis_osmoticPotentialAtFullTurgor;
		double elasticityModulus = spRecord.axis_elasticityModulus;
		double cuticularConductanceAt20deg = spRecord.axis_cuticularConductanceAt20deg;

		double sapwoodFraction = axisRecord.sapwoodFraction;
		double apo_specificConductivity = axisRecord.apo_specificConductivity;
		double volumeSpecificCapacitance = spRecord.axis_volumeSpecificCapacitance;
		double initialPercentLossOfConductance = axisRecord.initialPercentLossOfConductance;
		double slope = spRecord.axis_slope;
		double p50 = spRecord.axis_p50;

		// Symplasm parameters

		PHSymplasmParameters sp = PHSymplasmParameters.createForTrunkAndBranch(length_m, diameter_m, numberOfSegments,
				symplasmicFraction, initialWaterPotential, sym_conductivity, osmoticPotentialAtFullTurgor,
				elasticityModulus, cuticularConductanceAt20deg, forcedInterfaceArea);

		// Apoplasm parameters
		PHApoplasmParameters ap = PHApoplasmParameters.createForTrunkAndBranch(length_m, diameter_m, numberOfSegments,
				sapwoodFraction, apoplasticFraction, initialWaterPotential,
				apo_specificConductivity, volumeSpecificCapacitance, initialPercentLossOfConductance,
				slope, p50, loader.rootMode, plantRecord.KPlantTotal, plantRecord.KFractionInAxes);

		// Debug trace
		if (PHTools.traceOn)
			System.out.println("Axis ap: " + ap.debugTrace());
		if (PHTools.traceOn)
			System.out.println("Axis sp: " + sp.debugTrace());

		// Create the new axis
		String axisName = isTrunk ? "Trunk" : "Branch"; // name
		PHOrgan organ = new PHOrgan(axisRecord.axisId, axisName, ap, sp);

		// Store in sureauAxisMap
		sureauAxisMap.put(axisRecord.axisId, organ);

		// Trunk stuff
		if (isTrunk) { // is Trunk
			// Add to map for link with plant
			sureauTrunkMap.put(axisRecord.axisId, organ);
		} else { // is branch
			// Link branch <-> bearer, a trunk or a branch, created first if this record is reached
			// before it
			PHOrgan bearer = sureauAxisMap.containsKey(axisRecord.bearerAxisId) ? sureauAxisMap.get(axisRecord.bearerAxisId)
					: createAxis(axisRecordMap.get(axisRecord.bearerAxisId));
			PHCell.link(bearer, organ);
		}

		return organ;
	}

	/**
	 * Create leaf-organ.
	 */
	private PHOrgan createLeaf(PHLeafRecord leafRecord) throws Exception {

		// Axis record
		PHAxisRecord axisRecord = axisRecordMap.get(leafRecord.axisId);

		// Plant record
		PHPlantRecord plantRecord = getPlantRecord(axisRecord.plantId);

		// Species
		int speciesId = searchSpecies(axisRecord.axisId);
		PHSpeciesRecord spRecord = speciesRecordMap.get(speciesId);

		// Species - stomatal data
		PHStomataRecord stoRecord = speciesId_stomataRecordMap.get(speciesId);

		// We get the organ parent of this leaf, which should be an axis organ
		PHOrgan axisOrgan = sureauAxisMap.get(leafRecord.axisId);

		// Get the number of leaves for this plant
		int nbLeaves = (int) plant_nbLeaves.getValue(plantRecord.plantId);
		// Divide the total plant leafArea by the number of leaves
		if (nbLeaves == 0)
			nbLeaves=1;
			
		// The plant's leafAreaMax is split evenly over its leaves; 12 over 4 leaves gives 3 each.
		// A count of 0 is raised to 1 above, so a plant with no counted leaves never divides by
		// zero.
		double leafArea = plantRecord.leafAreaMax / nbLeaves;

		// Apoplasm parameters

		double leafSucculence = leafRecord.leafSucculence;
		double leafMassPerArea = leafRecord.leafMassPerArea;
		double apoplasticFraction = leafRecord.apoplasticFraction;

		// Symplast
		double sym_leafSpecificConductance = leafRecord.sym_leafSpecificConductance;

		double osmoticPotentialAtFullTurgor = spRecord.leaf_osmoticPotentialAtFullTurgor;
		double elasticityModulus = spRecord.leaf_elasticityModulus;
		double cuticularConductanceAt20deg = spRecord.leaf_cuticularConductanceAt20deg;

		// Apoplasm
		double leaf_apoSpecificConductance = spRecord.leaf_apoSpecificConductance;
		double volumeSpecificCapacitance = spRecord.leaf_volumeSpecificCapacitance;
		double initialPercentLossOfConductance = leafRecord.initialPercentLossOfConductance;
		double slope = spRecord.leaf_slope;
		double p50 = spRecord.leaf_p50;

		// initialWaterPotential
		double initialWaterPotential = leafRecord.initialWaterPotential;

		// Create the Symplasm parameters
		PHSymplasmParameters sp = PHSymplasmParameters.createForLeaf(
																leafArea, 
																leafSucculence, 
																leafMassPerArea, 
																apoplasticFraction, 
																initialWaterPotential, 
																sym_leafSpecificConductance, 
																osmoticPotentialAtFullTurgor, 
																elasticityModulus,
																cuticularConductanceAt20deg, 
																loader.rootMode, plantRecord.KPlantTotal,
																plantRecord.KFractionInLeaves);

		// Create the Apoplasm parameters
		PHApoplasmParameters ap = PHApoplasmParameters.createForLeaf(
																	leafArea, 
																	leafSucculence, 
																	leafMassPerArea,
																	apoplasticFraction, 
																	initialWaterPotential, 
																	leaf_apoSpecificConductance,
																	volumeSpecificCapacitance, 
																	initialPercentLossOfConductance, 
																	slope, 
																	p50,
																	loader.rootMode, plantRecord.KPlantTotal,
																	plantRecord.KFractionInLeaves);

		
		//--
		// Reduced initial leaf water quantity and conductance so that water
		// stress can develop during the year
		double initialWaterQuantity = ap.initialWaterQuantity;
		// Only the copy handed to the evaporative site is reduced to a tenth;
		// ap.initialWaterQuantity itself is left as computed.
		initialWaterQuantity/= 10;
		
		// Replaces the record's potential with the one held by the apoplasm parameters, so the
		// evaporative site uses that value.
		initialWaterPotential = ap.initialWaterPotential;
		double initialConductance = sp.initialConductance;
		// The symplasm's initial conductance is read into the local before it is scaled, so the
		// evaporative site gets half of the value from createForLeaf while the symplasm keeps 1.5
		// times it; with 4, the site gets 2 and the symplasm ends at 6.
		initialConductance/= 2;
		sp.initialConductance*=1.5;
		double initialCapacitance = ap.initialCapacitance;
		//--
		
		
		// Stomates parameters
		double gsNight = stoRecord.gsNight;
		double gsMax = stoRecord.gsMax;
		// Turgor pressure at full turgor is the negated osmotic potential, so -2 gives 2.
		double turgorPressureMax = -osmoticPotentialAtFullTurgor; 

		double JarvisPAR = stoRecord.JarvisPAR;
		double Tgs_optim = stoRecord.Tgs_optim;
		double Tgs_sens = stoRecord.Tgs_sens;

		// stomatal Regulation Type
		StomatalRegulationType stomatalRegulationType = StomatalRegulationTypeFactory
				.decode(stoRecord.stomatalRegulationType);

		double gCrown0 = spRecord.leaf_gCrown0;

		PHEvaporativeSiteParameters esp = new PHEvaporativeSiteParameters(
																		initialWaterQuantity, 
																		initialWaterPotential, 
																		initialConductance,
																		gsNight, gsMax, turgorPressureMax, initialCapacitance,
																		JarvisPAR, Tgs_optim, Tgs_sens, 
																		stomatalRegulationType, gCrown0,
																		plantRecord.lightAvailability
																		);

		// Debug trace
		if (PHTools.traceOn)
			System.out.println("Leaf ap: " + ap.debugTrace());

		if (PHTools.traceOn)
			System.out.println("Leaf sp: " + sp.debugTrace());

		if (PHTools.traceOn)
			System.out.println("Leaf esp: " + esp.debugTrace());

		// New cuticle parameters
		PHLeafAdditionalParameters lap = new PHLeafAdditionalParameters(spRecord.cuticuleTransitionPhaseTemperature,
				spRecord.Q10_1_leafCuticularConductance, spRecord.Q10_2_leafCuticularConductance);

		// Create the leaf organ
		PHLeaf leaf = new PHLeaf(leafRecord.leafId, "Leaf", ap, sp, esp, lap);

		// Link the leaf to its axis
		PHCell.link(axisOrgan, leaf);

		// Return the leaf
		return leaf;
	}

	/**
	 * Create root-organ.
	 */
	private PHOrgan createRoot(PHRootRecord rootRecord) throws Exception {

		// Species
		int speciesId = searchSpecies(rootRecord.trunkId);
		PHSpeciesRecord spRecord = speciesRecordMap.get(speciesId);

		// We get the organ parent of this root, which should be an axis organ
		PHOrgan trunk = sureauTrunkMap.get(rootRecord.trunkId);

		double oneRootVolume = rootRecord.oneRootVolume;

		// Apoplasm parameters

		double interfaceArea = rootRecord.interfaceArea;
		double apoplasticFraction = rootRecord.apoplasticFraction;

		double sym_conductivity = rootRecord.sym_conductivity;

		double osmoticPotentialAtFullTurgor = spRecord.root_osmoticPotentialAtFullTurgor;
		double elasticityModulus = spRecord.root_elasticityModulus;
		double cuticularConductanceAt20deg = spRecord.root_cuticularConductanceAt20deg;
		double initialConductance = rootRecord.initialConductance;
		double sapwoodFraction = rootRecord.sapwoodFraction;

		double apo_specificConductivity = rootRecord.apo_specificConductivity;
		double volumeSpecificCapacitance = spRecord.root_volumeSpecificCapacitance;
		double initialWaterPotential = rootRecord.initialWaterPotential;
		double initialPercentLossOfConductance = rootRecord.initialPercentLossOfConductance;
		double slope = spRecord.root_slope;
		double p50 = spRecord.root_p50;

		double endodermConductance = spRecord.endodermConductance;

		// Symplasm parameters
		PHSymplasmParameters sp = PHSymplasmParameters.createForRoot(
															oneRootVolume, 
															interfaceArea,
															sapwoodFraction, 
															apoplasticFraction, 
															initialWaterPotential,
															sym_conductivity, 
															osmoticPotentialAtFullTurgor, 
															elasticityModulus,
															cuticularConductanceAt20deg
				                                            );

		// Apoplasm parameters
		PHApoplasmParameters ap = PHApoplasmParameters.createForRoot(
													oneRootVolume, 
													initialConductance,
													sapwoodFraction, 
													apoplasticFraction, 
													initialWaterPotential,
													apo_specificConductivity, 
													volumeSpecificCapacitance,
													initialPercentLossOfConductance, 
													slope, 
													p50);

		// Create the root organ
		PHRoot root = new PHRoot(rootRecord.rootId, "Root", ap, sp,
				endodermConductance);

		// Map
		sureauRootMap.put(rootRecord.rootId, root);

		// Link the root to its trunk
		PHCell.link(root, trunk);

		// Get the soil
		PHSoil soil = sureauSoilMap.get(rootRecord.soilId);
		
		// Link the root to its soil
		PHCell.link(root, soil);

		// Return the root
		return root;
	}

	/**
	 * Create soil-organ.
	 */
	private PHSoil createSoil(PHSoilRecord soilRecord) throws Exception {

		int rank = soilRecord.rank;

		double height_m = soilRecord.height_m;
		double rockFraction = soilRecord.rockFraction;

		// Initial soil water quantity fraction
		double initialWaterQuantityFraction = soilRecord.initialWaterQuantityFraction;

		double thetaSaturationCapacity = soilRecord.thetaSaturationCapacity;
		double thetaResidual = soilRecord.thetaResidual;
		double vanGenuchten_n = soilRecord.vanGenuchten_n;
		double vanGenuchten_alpha = soilRecord.vanGenuchten_alpha;

		double vanGenuchten_L = soilRecord.vanGenuchten_L;
		double vanGenuchten_KSat = soilRecord.vanGenuchten_KSat;

		// Van Genuchten coefficients
		PHSoilConductanceEquations soilConductanceEquations = new PHSoilConductanceEquations(
				thetaSaturationCapacity, thetaResidual, vanGenuchten_n, vanGenuchten_alpha, vanGenuchten_L,
				vanGenuchten_KSat, loader.rootMode);

		// Theta at field capacity and at wilting point
		double thetaFieldCapacity = PHTools.calculate_thetaAtGivenWaterPotential(
				PHSoil.WATER_POTENTIAL_AT_FIELD_CAPACITY, vanGenuchten_n, vanGenuchten_alpha,
				thetaSaturationCapacity, thetaResidual);
		double thetaAtWiltingPoint = PHTools
				.calculate_thetaAtGivenWaterPotential(PHSoil.WATER_POTENTIAL_AT_WILTING_POINT, vanGenuchten_n,
						vanGenuchten_alpha, thetaSaturationCapacity, thetaResidual);

		// Always present, since both maps are built from the same soilRecordMap values.
		double soilMaxDepth = soilMaxDepthMap.get("" + soilRecord.pixelId + "_" + soilRecord.soilId);

		// Calculate soilVolume with height & area
		double soilVolume_m3_per_m2 = height_m * (1 - rockFraction);
		// Volume excludes rock. A height of 0.5 with a rock fraction of 0.2 gives 0.4 m3 per m2,
		// or 40 m3 over a 100 m2 pixel.
		double soilVolume_m3 = soilVolume_m3_per_m2 * loader.pixelFootPrint_m2;

		double initialWaterQuantity_mmol_per_m2 = PHTools.m3_to_mmol(soilVolume_m3_per_m2 * thetaFieldCapacity * initialWaterQuantityFraction);
		// The starting water is field-capacity water times initialWaterQuantityFraction, both per
		// m2 and for the whole pixel.
		double initialWaterQuantity_mmol = PHTools.m3_to_mmol(soilVolume_m3 * thetaFieldCapacity * initialWaterQuantityFraction);

		// The potential comes from the whole-pixel quantity and volume, while the parameters store
		// the per-m2 quantity.
		double initialWaterPotential = soilConductanceEquations.computeWaterPotential( 
																					initialWaterQuantity_mmol,
																					soilVolume_m3
																					);
		PHSoilParameters soilParam = new PHSoilParameters(
																initialWaterQuantity_mmol_per_m2, 
																initialWaterPotential, 
																rank,
																soilMaxDepth,
																height_m, 
																rockFraction,
																soilVolume_m3_per_m2, 
																thetaFieldCapacity, 
																thetaAtWiltingPoint,
																thetaSaturationCapacity, thetaResidual, 
																loader.pixelFootPrint_m2, // pixelArea
																loader.rootMode, soilConductanceEquations
														);

		// Debug trace
		if (PHTools.traceOn)
			System.out.println("Soil " + soilRecord.soilId + " soilParam: " + soilParam.debugTrace());

		// Create the soil
		PHSoil soil = new PHSoil(soilRecord.soilId, "Soil", soilParam, deepestSoilMaxDepth);

		// Get the pixel
		PHPixel pixel = sureauPixelMap.get(soilRecord.pixelId);

		// Add the soil to the pixel
		pixel.addSoil(soil);

		// Keyed by soilId; createRoot and execute look soils up here.
		sureauSoilMap.put(soilRecord.soilId, soil);

		// Return the soil
		return soil;
	}

}
