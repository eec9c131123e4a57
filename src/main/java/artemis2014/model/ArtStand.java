package artemis2014.model;

import artemis2014.model.Utils.Artemis2014Utils;

import biosimclient.BioSimDataSet;

import canforservutility.predictor.biomass.lambert2005.Lambert2005BiomassPredictor;

import alvivia.defaulttype.Tree;
import alvivia.kernel.Step;
import alvivia.util.EnumProperty;
import alvivia.util.extendeddefaulttype.ExtConstantInitialParameters;
import alvivia.util.extendeddefaulttype.ExtInitialParameters;
import alvivia.util.extendeddefaulttype.ExtSimulationSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import jeeb.lib.util.Log;

import lerfob.carbonbalancetool.interfaces.CATSapling;

import pelratec.beechbarkdisease.BeechBarkDiseaseStand;
import pelratec.beechbarkdisease.BeechBarkDiseaseTree;
import pelratec.climatemap.Climate;
import pelratec.climatemap.pojo.ClimateData;
import pelratec.model.QcCompositeStand;
import pelratec.model.QcPlot;
import pelratec.model.QcSapling;
import pelratec.predictor.firstquality.PelraTecFirstQualityPredictor;
import pelratec.utility.ExceptionUtility;

import quebecmrnfutility.predictor.hdrelationships.generalhdrelation2014.Heightable2014Stand;
import quebecmrnfutility.predictor.saplings.PowerSaplingBasalAreaAndDensityCompatiblePlot;

import repicea.io.tools.REpiceaRecordReader;
import repicea.math.Matrix;
import repicea.math.SymmetricMatrix;
import repicea.math.utility.MatrixUtility;
import repicea.simulation.MonteCarloSettings;
import repicea.simulation.allometrycalculator.AllometryCalculableTree;
import repicea.simulation.covariateproviders.treelevel.TreeStatusProvider;
import repicea.simulation.hdrelationships.HeightPredictor;
import repicea.stats.Distribution;
import repicea.stats.StatisticalUtility;

/**
 * ArtStand is the extended plot representation in the Stochastic model  layer of Artemis 2014.
 *
 */
@SuppressWarnings("serial")
public class ArtStand extends QcPlot implements Heightable2014Stand, BeechBarkDiseaseStand {

	public static class Immutable extends QcPlot.Immutable {
		public ArtConstantInitialParameters.Art2014PotentialVegetation potentialVegetation;           	// type of potential vegetation
		public double fTotalPrecipitations;
		public double fSeasonPrecipitations;
		public double fUtilPrecipitations;
		public double fDPV;
		public final Matrix vDummyDrainage = new Matrix(1,4);            	// indicator vector for drainage (superior to inferior)
		public final Matrix vDummyEcoRegion = new Matrix(1,4);			 	// indicator vector for ecoregions
		public final List<Integer> m_oIndexEssGroup = new ArrayList<Integer>(); // ArrayList which concatenate the group of specie index for this stand (potential vegetation)
		public final Map<Integer, ArtSpeciesGroup.MatchElement> vIndexRelations = new TreeMap<Integer, ArtSpeciesGroup.MatchElement>(); // Map matching the original index with the index for this stand
		public HashMap<Integer,double[]> meanDailyAirTemperatureC = new HashMap<Integer, double[]>();  // daily means of air temperature
		public final Map<String, Double> m_oVolumeCorrectionTable = new HashMap<String, Double>(); 


		@Override
		public ArtStand.Immutable clone() {
			// The clone gets its own empty daily temperature map, so yearly series set on one copy
			// are not seen by the other. The other collections are left as super.clone() leaves
			// them.
			ArtStand.Immutable clone = (ArtStand.Immutable) super.clone();
			clone.meanDailyAirTemperatureC = new HashMap<Integer, double[]>();
			return clone;
		}

	}
	
	 
	private Matrix basalAreaBySpeciesGroup;               		// Basal  area by Specie or class in m2
	private Matrix numberOfStemsBySpeciesGroup;               		// stem number by Specie or class

	private double fGrowthPlotRandomEffect = 0d;        // random effect of growth equation for every Plot
	private double fRecruitDbhPlotRandomEffect = 0d;	// random effect of recruitment Dbh equation for every Plot
	private double fMortalityPlotRandomEffect = 0d;		// random effect of mortality for every Plot
	private double fRecruitPresPlotRandomEffect = 0d;	// random effect of presence of recruitment for every Plot

	private double meanAnnualTemp;
	private double totalAnnualPrecip;

	
	/**
	 * Constructor
	 * @param ID String
	 */
	protected ArtStand (String ID) {
		super (ID);
	}

	@Override
	protected ArtStand.Immutable getImmutable() {
		return (ArtStand.Immutable) immutable;
	}

	
	@Override
	protected void createImmutable() {
		immutable = new ArtStand.Immutable();
	}

	
	@Override
	public String toString () {
		return "ArtStand_" + getCaption();
	}


	/////////////////////////
	// INITIAL PARAMETERS ///
	/////////////////////////


	/**
	 * Set the potential vegetation, the species group index list and the species group index relations.
	 * @param strVegPot
	 * @param speciesToGroupsMap
	 * @param vIndexEssGroup
	 */
	protected void setPotentialVegetationID (String strVegPot,
			Map<Integer,TreeMap<Integer,ArtSpeciesGroup.MatchElement>> speciesToGroupsMap,
			Map<Integer,List<Integer>> vIndexEssGroup) {

		// Only the first three characters, upper-cased, select the potential vegetation, and a
		// shorter string throws. This must be set first because the next lines look up group lists
		// through getPotentialVegetationID.
		getImmutable().potentialVegetation = ArtConstantInitialParameters.Art2014PotentialVegetation.getPotentialVegetation(strVegPot.substring(0,3).toUpperCase());                     // extended this plot Potential Vegetation ID

		getImmutable().m_oIndexEssGroup.clear();
		// The list is replaced, not merged. A vegetation with no entry in the map makes addAll
		// throw a NullPointerException.
		getImmutable().m_oIndexEssGroup.addAll(vIndexEssGroup.get(getPotentialVegetationID()));

		getImmutable().vIndexRelations.clear();
		getImmutable().vIndexRelations.putAll(ArtSpeciesGroup.createIndexRelations(getPotentialVegetationID(), speciesToGroupsMap));

	}

	protected int getPotentialVegetationID () {
		return getImmutable().potentialVegetation.getCode();
	}



	/**
	 * Draws from N(0, s2) with the model's shared generator: a variance of 0.04 gives a standard
	 * deviation of 0.2. The covariance parameters must already be set for this plot. Each module
	 * keeps its plot variance in its own row: row 1 here and for mortality, row 0 for recruitment
	 * diameter, row 2 for recruitment presence.
	 */
	protected void setGrowthPlotRandomEffect() {
		double normalRandomNumber = ArtModel.RANDOM.nextGaussian();
		double s2_plot = getCovarianceParameters().get(ArtModel.ModuleID.DBH_GROWTH.getId()).getValueAt(1, 0);
		this.fGrowthPlotRandomEffect = normalRandomNumber * Math.sqrt(s2_plot);
	}
	
	
	@Override
	public String getPotentialVegetation() {
		return this.getImmutable().potentialVegetation.name();
	}

	
	protected void setRecruitDbhPlotRandomEffect() {
		double normalRandomNumber = ArtModel.RANDOM.nextGaussian();
		double s2_plot = getCovarianceParameters().get(ArtModel.ModuleID.RECRUITMENT_DBH.getId()).getValueAt(0, 0);
		this.fRecruitDbhPlotRandomEffect = normalRandomNumber * Math.sqrt(s2_plot);
	}
	
	
	protected void setRecruitPresPlotRandomEffect() {
		double normalRandomNumber = ArtModel.RANDOM.nextGaussian();
		double s2_plot = getCovarianceParameters().get(ArtModel.ModuleID.RECRUITMENT_PRESENCE.getId()).getValueAt(2, 0);
		this.fRecruitPresPlotRandomEffect = normalRandomNumber * Math.sqrt(s2_plot);
	}
	
	
	protected void setMortalityPlotRandomEffect() {
		double normalRandomNumber = ArtModel.RANDOM.nextGaussian();
		double s2_plot = getCovarianceParameters().get(ArtModel.ModuleID.MORTALITY.getId()).getValueAt(1, 0);
		this.fMortalityPlotRandomEffect = normalRandomNumber * Math.sqrt(s2_plot);
	}
	
	protected void setTotalPrecipitations (double fValue) {
		getImmutable().fTotalPrecipitations = fValue;
	}


	protected void setBasalAreaBySpeciesGroup () {
		basalAreaBySpeciesGroup = getGroupEssGN (getTrees(), true);
	}

	protected void setNumberOfStemsBySpeciesGroup () {
		numberOfStemsBySpeciesGroup = getGroupEssGN (getTrees(), false);
	}
	
	protected void setUtilPrecipitations (double fValue) {
		getImmutable().fUtilPrecipitations = fValue;
	}

	protected void setSeasonPrecipitations (double fValue) {
		getImmutable().fSeasonPrecipitations = fValue;
	}

	protected void setDPV (double fValue) {
		getImmutable().fDPV = fValue;
	}

	/**
	 * Update climatic variables according to forests stand parameters and potential climate change scenarios
	 */
	protected void updateClimate () {
		// Climate ramps up from 2010 onward. At or before 2010, or when the temperature rate is
		// below 1e-6 (zero and negative rates included), the base values are used unchanged, even
		// when a precipitation rate is set.
		int periodOver2010 = this.date - 2010;
		if (!(getStratum().getImmutable().meanTempAnnIncreaseRate < 1e-6) && periodOver2010>0) { // we create a ramp from 2010
			double tempPointHigh = getImmutable().meanTemp + periodOver2010 * getStratum().getMeanTempAnnIncreaseRate();
			double precipPointHigh = getImmutable().fTotalPrecipitations * (1 + periodOver2010 * getStratum().getMeanPrecipAnnIncreaseRate());
			// Past 30 years the value is the mean of the points at p and p - 30 years, so it rises
			// by the full rate each year. With rate r and p = 40, the temperature is meanTemp +
			// (40r + 10r) / 2 = meanTemp + 25r.
			if (periodOver2010>30) {
				double tempPointLow = getImmutable().meanTemp + (periodOver2010-30) * getStratum().getMeanTempAnnIncreaseRate();
				double precipPointLow = getImmutable().fTotalPrecipitations * (1 + (periodOver2010-30) * getStratum().getMeanPrecipAnnIncreaseRate());
				this.meanAnnualTemp = (tempPointHigh + tempPointLow) / 2d;
				this.totalAnnualPrecip = (precipPointHigh + precipPointLow) / 2d;
			} else {
				// For up to 30 years the blend grows as p squared over 60 times the rate. With p =
				// 15 the temperature is meanTemp + 3.75r, and with p = 30 it is meanTemp + 15r,
				// which matches the branch above at the joint. Precipitation follows the same
				// shape as a relative change on the base total.
				double increaseProp = periodOver2010 / 30d;
				this.meanAnnualTemp = getImmutable().meanTemp * (1 - increaseProp) + increaseProp * (tempPointHigh + getImmutable().meanTemp) / 2d;
				this.totalAnnualPrecip = getImmutable().fTotalPrecipitations * (1 - increaseProp) + increaseProp * (precipPointHigh + getImmutable().fTotalPrecipitations) / 2d;
			}
		} else {
			this.meanAnnualTemp = getImmutable().meanTemp;
			this.totalAnnualPrecip = getImmutable().fTotalPrecipitations;
		}
	}
	
	/**
	 * Set relative basal area in larger trees of all trees.
	 */
	@Override
	protected void setTreesBAL () {

		super.setTreesBAL();
	}



	/**
	 * This method sets the volume correction factor (reference volume over predicted volume) by species.
	 * 
	 * @return true if the simulation can be made, false if a factor is below 0.5 or above 1.5.
	 */
	protected boolean setVolumeCorrection(boolean isStochastic) {
		boolean wierdLocalVolumes = false;
		Map<String, Collection<AllometryCalculableTree>> collectionsBySpecies = getCollectionsBySpecies();
		// The "TOT" entry is dropped from the returned map, so factors are stored per species
		// only.
		collectionsBySpecies.remove("TOT");
		for (String speciesName : collectionsBySpecies.keySet()) {
			double volume_ref = 0d;
			double volume_pred = 0d;
			double factor = 1d;
			Collection<AllometryCalculableTree> trees = collectionsBySpecies.get(speciesName);
			// Stochastic runs compute no factor and always return true. A species with no trees is
			// skipped.
			if (!trees.isEmpty() && !isStochastic) {
				for (AllometryCalculableTree t : trees) {
					ArtTree tree = (ArtTree) t;
					// Trees whose reference volume is 0 or -1 are left out of both sums.
					if (tree.getImmutable().fVolumeRef != 0 && tree.getImmutable().fVolumeRef != -1) {
						volume_ref += tree.getVolumeRef() * t.getNumber();
						volume_pred += tree.getCommercialVolumeM3() * tree.getNumber();
					}
				}
				// With no predicted volume the factor stays 1, nothing is stored, and the species
				// passes the bounds test. For example, 90 m3 reference over 100 m3 predicted
				// stores 0.9. A ratio of 40 over 100 gives 0.4 and the method returns false,
				// although that factor is still stored.
				if (volume_pred != 0) {
					factor = (volume_ref/volume_pred);
					getImmutable().m_oVolumeCorrectionTable.put(speciesName, factor);
				}
				
				if((factor < 0.5) || (factor > 1.5)) {
					wierdLocalVolumes = true;
				}
			}
		}
		return !wierdLocalVolumes;
	}

	/////////////////////
	// GETTER METHODS ///
	/////////////////////

	protected double getGrowthPlotRandomEffect() {
		return this.fGrowthPlotRandomEffect;
	}
	
	protected double getRecruitDbhPlotRandomEffect() {
		return this.fRecruitDbhPlotRandomEffect;
	}
	
	protected double getfMortalityPlotRandomEffect() {
		return this.fMortalityPlotRandomEffect;
	}
	
	protected double getfRecruitPresPlotRandomEffect() {
		return this.fRecruitPresPlotRandomEffect;
	}

	/**
	 * Return the number of stems for this plot.
	 * @return double >= 0
	 */
	protected double getNumberOfStems () {
		// Stems per hectare times area in m2 times 0.0001. For example, 800 stems/ha on a 400 m2
		// plot gives 32.
		return getNumberOfStemsHa() * getArea() * .0001d;
	}


	/**
	 * Return the basal area by species group for this plot.
	 * 
	 * Basal area in m2.
	 * @return matrix of species group
	 */
	protected Matrix getBasalAreaBySpeciesGroup () {
		return basalAreaBySpeciesGroup;
	}
	
	
	/**
	 *  Return the numner of stems by species group for this plot.
	 * @return matrix of species group
	 */
	protected Matrix getNumberOfStemsBySpeciesGroup () {
		return numberOfStemsBySpeciesGroup;
	}
	
	/**
	 * Get the number of stems per ha by species group.
	 * @return matrix of species group
	 */
	protected Matrix getNumberOfStemsHaBySpeciesGroup () {
		// 10000 over the area in m2 scales plot totals to per hectare, so a 400 m2 plot multiplies
		// by 25. setNumberOfStemsBySpeciesGroup must have run first.
		return getNumberOfStemsBySpeciesGroup().scalarMultiply(10000d / this.getArea());
	}


	/**
	 * Get the basal area ha by species group.
	 * @return matrix of species group
	 */
	protected Matrix getBasalAreaHaBySpeciesGroup () {
		// Same scaling as the stem density. setBasalAreaBySpeciesGroup must have run first.
		return getBasalAreaBySpeciesGroup().scalarMultiply(10000d / this.getArea());
	}
	
	
	/**
	 * Return the vector parameter data for this plot
	 * 
	 * @return
	 */
	protected Map<Integer, Matrix> getFixedEffectsParameterEstimates () {
		return getStratum().getFixedEffectsParameterEstimatesForThisStand(this);
	}

	
	/**
	 * Return the matrix with the effects for this plot
	 * 
	 * @return
	 */
	protected Map<Integer, List<Integer>> getEffects () {
		return getStratum().getEffectsForThisStand(this);
	}
	
	
	/**
	 * Return the covariance parameters by module for this plot.
	 * 
	 * @return
	 */
	protected Map<Integer, Matrix> getCovarianceParameters () {
		return getStratum().getCovarianceParameterEstimatesForThisStand(this);
	}

	
	/**
	 * Return the list of the covariance parameter description
	 * 
	 * @return
	 */
	protected Map<Integer, List<String>> getCovarianceParametersDesc () {
		return getStratum().getCovarianceParameterDescForThisStand(this);
	}

	
	/**
	 * Return the Cholesky factor of the within-tree covariance matrix of diameter growth for this plot.
	 * 
	 * @return
	 */
	protected Matrix getGrowthWithinTreeMatrixC () {
		return getStratum().getGrowthWithinTreeCovarianceMatrixCholeskyForThisStand(this);
	}

	
	/**
	 * Return the species group index relation.
	 * 
	 * @return a map containing species group combination
	 */
	protected Map<Integer, ArtSpeciesGroup.MatchElement> getIndexRelations () {
		return getImmutable().vIndexRelations;
	
	}

	/**
	 * Return the special species group index relation.
	 * 
	 * @return an array containing species index
	 */
	protected List<Integer> getIndexEssGroup () {
		return getImmutable().m_oIndexEssGroup;
	}

	
	/**
	 * Return total precipitation.
	 * 
	 * @return double
	 */
	protected double getTotalPrecipitations() {
		return totalAnnualPrecip;
	}

	
	/**
	 * Return utility precipitation.
	 * 
	 * @return double
	 */
	protected double getUtilPrecipitations() {
		return getImmutable().fUtilPrecipitations;
	}
	
	
	/**
	 * Return seasons precipitation.
	 * 
	 * @return double
	 */
	protected double getSeasonPrecipitations() {
		return getImmutable().fSeasonPrecipitations;
	}

	
	/**
	 * Return DPV.
	 * 
	 * @return double
	 */
	protected double getDPV() {
		return getImmutable().fDPV;
	}
	
	
	@Override
	public ArtCompositeStand getStratum() {
		return (ArtCompositeStand) super.getStratum();
	}

	@Override
	public double getMeanAnnualTemperatureCelsius() {
		return meanAnnualTemp;
	}

	@Override
	public boolean isGoingToBeDefoliated() {
		return getStratum().isGoingToBeDefoliated();
	}

	@Override
	public boolean isSBWDefoliated() {
		return getStratum().isSBWDefoliated();
	}
	
	
	/**
	 * Compute the basal area in m2 (G true) or the number of stems (G false) by species group.
	 * @param trees
	 * @return
	 */
	protected Matrix getGroupEssGN (Collection<? extends Tree> trees, boolean G) { 
		Matrix oVector = new Matrix(1, getImmutable().m_oIndexEssGroup.size());
		oVector.scalarMultiply(0d);

		try {
			if (trees == null || trees.isEmpty()) {
				return oVector;
			}

			Iterator<? extends Tree> i = trees.iterator();

			while (i.hasNext()) {
				ArtTree t = (ArtTree) i.next();

				// Entries with zero or negative stem counts add nothing to either total.
				if (t.getNumber() > 0) {		
					// indexOf yields -1 for a species missing from this plot's group list.
					int pointeur = getImmutable().m_oIndexEssGroup.indexOf(t.getSpecies().getValue());
					double value = oVector.getValueAt(0, pointeur);
					if (G) {
						// Basal area is stem basal area times stem count, in m2 for the whole
						// plot, not per hectare.
						oVector.setValueAt(0, pointeur, value + t.getStemBasalAreaM2() * t.getNumber());
					} else {
						oVector.setValueAt(0, pointeur, value + t.getNumber());
					}
				}
			}

		} catch (Exception e) {
			Log.println (Log.ERROR,
					"ArtMethodProvider.getGroupEssGN ()",
					"Error while computing species group basal area or stem density",
					e);
			// A partial total is not returned as if it were whole.
			throw new IllegalStateException("Error while computing species group basal area or stem density", e);
		}
		return oVector;
	}
	

	@Override
	public Map<String, Collection<AllometryCalculableTree>> getCollectionsBySpecies(TreeStatusProvider.StatusClass statusClass) {
		Map<Integer, EnumProperty> speciesGroupTags = getStratum().getSpeciesGroupTags();
		Collection<EnumProperty> selectedGroupTags = new ArrayList<EnumProperty>();
		// Only this plot's species groups are selected. An index with no tag adds null to the
		// selection.
		for (Integer i : getIndexEssGroup()) {
			selectedGroupTags.add(speciesGroupTags.get(i));
		}
		return getStratum().getCollectionsBySpecies(selectedGroupTags, getTrees(statusClass));
	}
	
	
	@Override
	public void setTreeHeights() {
		// The initial scene sets heights on all trees; later scenes set them only on the trees
		// from getTrees().
		Collection trees = isInitialScene() ? getAllTrees() : getTrees();
		HeightPredictor heightModelbeta = (HeightPredictor) getStratum().getPredictor(QcCompositeStand.PelraTecPredictorID.HD_RELATIONSHIP);

		Iterator iterTree = trees.iterator();
		while (iterTree.hasNext()) {
			ArtTree tree = (ArtTree) iterTree.next();
			double height;
			try {
				height = heightModelbeta.predictHeightM(this, tree);
			} catch (Exception e) {
				// -1 marks a failed prediction, and the tree then keeps its previous height.
				height = -1;
				Log.println (Log.ERROR,
						"BetaHeightPredictor.predictHeight ()",
						"Error while computing Height of the tree :" + tree.getId(),
						e);
			}
			if (height != -1) {
				tree.setHeight(height);
			}
		}
	}
	
	
	protected void setFirstQuality() {
		try {
			Collection trees = getTrees();
			PelraTecFirstQualityPredictor module = (PelraTecFirstQualityPredictor) getStratum().getPredictor(QcCompositeStand.PelraTecPredictorID.ABCD_FIRST_QUALITY_PREDICTOR);

			Iterator iterTree = trees.iterator();
			while (iterTree.hasNext()) {
				ArtTree tree = (ArtTree) iterTree.next();
				try {
					// A failure on one tree is logged and the loop goes on. The outer catch covers
					// failing to get or cast the predictor.
					module.process(this, tree);
				} catch (Exception e) {
					Log.println(Log.ERROR, getClass().getName(), "Error while in setFirstQuality for tree :" + tree.getId(), e);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.println(Log.ERROR, "ArtStand.setFirstQuality()", "Unable to process first quality", e);
		}
	}



	@Override
	public double getTotalAnnualPrecipitationMm() {
		return totalAnnualPrecip;
	}


	@Override
	public double getHEGBasalAreaM2Ha(BeechBarkDiseaseTree tree) {
		ArtTree t = (ArtTree) tree;
		// The per-hectare vector is recomputed from the stored plot totals on each call.
		int pointeur = getImmutable().m_oIndexEssGroup.indexOf(t.getSpecies().getValue());
		return getBasalAreaHaBySpeciesGroup().getValueAt(0, pointeur);
	}
	
	public double getAboveGroundBiomassMgHa(Collection<AllometryCalculableTree> trees, Lambert2005BiomassPredictor.BiomassCompartment compartment) {
		double sum = 0d;
		Iterator<AllometryCalculableTree> iterTree = trees.iterator();
		while (iterTree.hasNext()) {
			ArtTree tree = (ArtTree) iterTree.next();
			// The compartment's ordinal picks the row of the tree's biomass matrix, so the enum
			// order must match the matrix rows. The sum in Mg is divided by the area in hectares.
			sum += tree.getAboveGroundBiomassMatrixMg().getValueAt(compartment.ordinal(), 0) * tree.getNumber();
		}
		return sum / getAreaHa(); 
	}
	
	
	public ArrayList<ArtTree> getTreesBySpecies(String speciesName){
		ArrayList<ArtTree> treesSpecies = new ArrayList<ArtTree>();
		Collection trees = getTrees();
		Iterator iterTree = trees.iterator();
		while (iterTree.hasNext()){
			ArtTree tree = (ArtTree) iterTree.next();
			// "TOT" selects every tree.
			if (tree.getSpeciesName().equals(speciesName) || speciesName.equals("TOT")){
				treesSpecies.add(tree);
			}
		}
		return treesSpecies;
	}
	
	
	@Override
	public boolean isInterventionResult(int pNstepBack) {
		// Only depths 0 to 2 are handled. A negative depth never matches i, so it walks to the
		// root and returns false.
		if (pNstepBack > 2) {
			throw new IllegalArgumentException("Over 2 stepBack not supported");
		}
		if (pNstepBack == 0) {
			return isInterventionResult() ;
		} else {
			int i = 0;

			// walk up the step ancestors; i counts how many steps back were found
			Step currentStep = getStratum().getStep();
			while (currentStep.getFather() != null) {
				Step step = currentStep.getFather();
				// The walk stops at the requested depth. If the plot at that step was not cut, the
				// answer is false, because none of the fallback cases below applies once i equals
				// pNstepBack.
				if (++i == pNstepBack) {
					ArtCompositeStand scene = (ArtCompositeStand) step.getScene();
					ArtStand standCoupe = (ArtStand) scene.getExtPlot(getMonteCarloRealizationId(),getId());
					if (standCoupe.isInterventionResult()) {
						return true;
					}	
					break;
				}
				currentStep = step;
			}

			// not enough simulated steps: rely on the last cut time of the initial data
			if (pNstepBack == 1 && i == 0) {
				// Fallback when fewer steps exist than requested. One step back with no ancestor,
				// or two back with only one ancestor, checks for CUT_1. Two back with no ancestor
				// checks for CUT_2.
				ArtCompositeStand scene = getStratum();
				if (scene.getInitLastCutTime() == ArtModel.EffectIntervention.CUT_1) {
					return true;
				}
			} else if (pNstepBack == 2) {
				if (i == 1) {
					ArtCompositeStand scene = getStratum();
					if (scene.getInitLastCutTime() == ArtModel.EffectIntervention.CUT_1) {
						return true;
					}	
				} else if (i == 0) {
					ArtCompositeStand scene = getStratum();
					if (scene.getInitLastCutTime() == ArtModel.EffectIntervention.CUT_2) {
						return true;
					}		
				}
			} 
		}
		return false;
	}

	

	protected void setClimateVariables() throws Exception {
		REpiceaRecordReader.VariableValueException excep = null;
		// The climate lookup runs only when temperature or precipitation is missing, and only the
		// missing value is filled, so supplied values are kept.
		if (Double.isNaN(getImmutable().meanTemp) || Double.isNaN(getImmutable().fTotalPrecipitations)) {
			ClimateData climateData = Climate.search(getLongitudeDeg(), getLatitudeDeg());
			// A plot with no climate record has the error recorded for its id, and initialisation
			// stops with the exception.
			if (climateData == null) {
				excep = ExceptionUtility.appendException(excep, "La localisation de la placette est situ\u00e9e en dehors du territoire qu\u00e9b\u00e9cois.");
				Artemis2014Utils.getInstance().openAndWriteErrorInMap("La localisation de la placette est situ\u00e9e en dehors du territoire qu\u00e9b\u00e9cois.", getId());
				throw excep;
			} else {
				if (Double.isNaN(getImmutable().meanTemp)) {
					setMeanAnnualTemperatureCelcius(climateData.getTmean());
				}
				if (Double.isNaN(getImmutable().fTotalPrecipitations)) {
				 	setTotalPrecipitations(climateData.getTotalPrecipitation());
				}
			}
		}
	}
		
				
	protected void initializePlot(ExtInitialParameters parms) {
		
		ExtSimulationSettings generalSettings = parms.getSimulationSettings();


		ExtConstantInitialParameters constantParms = parms.getConstantInitialParameters();

		// data to generate before the simulation by the initialisation module (modul parameters)
		
		setFirstQuality();

		int iVegPot = getPotentialVegetationID();
		ArtConstantInitialParameters constantInitialParameters = (ArtConstantInitialParameters) constantParms;
		
		// Alternate parameters are applied before the parameter tables are read below.
		if (((ArtInitialParameters) parms).isApplyAlternativeEquation()) {
			constantInitialParameters.applyAlternateParameters();
		}
		
		Map<Integer, Matrix> moduleParametersForThisStand = getFixedEffectsParameterEstimates();

		// Parameters are built only when none exist yet for this stand, so a second call keeps the
		// first draw.
		if (moduleParametersForThisStand == null) {
			
			for (ArtModel.ModuleID moduleID : ArtModel.ModuleID.values()) {


				Matrix referenceModuleParameters = constantInitialParameters.m_oParameters.get(iVegPot, moduleID.getId());
				if (parms.isStochastic()) { // Betas are randomly generated around the fitted values
					
					SymmetricMatrix mSquareSym = constantInitialParameters.m_oOmega.get(iVegPot, moduleID.getId()).squareSym();
					Matrix omegaChol = mSquareSym.getLowerCholTriangle();
					Matrix randomVector = StatisticalUtility.drawRandomVector(omegaChol.m_iRows, Distribution.Type.GAUSSIAN);
					// With L the lower Cholesky factor of omega and z standard normal, L z has
					// covariance omega. The added deviates therefore follow the parameters'
					// estimated covariance.
					Matrix randomDeviates = omegaChol.multiply(randomVector); // those are deviations to a mean equal zero

					referenceModuleParameters = MatrixUtility.performSpecialAdd(referenceModuleParameters, randomDeviates);
					
					getStratum().setFixedEffectsParameterEstimatesForThisStand(this, moduleID.getId(), referenceModuleParameters);
				} else { // Betas are fixed to the fitted values
					
					getStratum().setFixedEffectsParameterEstimatesForThisStand(this, moduleID.getId(), referenceModuleParameters);				
				}

				// Effects and covariances are written to the initial scene but read back below
				// through getStratum(). The growth matrix is built correctly only when both are
				// the same composite stand.
				ArtStand stand = this;
				((ArtCompositeStand) parms.getInitScene()).setEffectsForThisStand(this, moduleID.getId(), constantInitialParameters.m_oEffects.get(iVegPot, moduleID.getId()));
				((ArtCompositeStand) parms.getInitScene()).setCovarianceParameterEstimatesForThisStand(stand, moduleID.getId(), constantInitialParameters.m_oParamCovariance.get(iVegPot, moduleID.getId()));
				((ArtCompositeStand) parms.getInitScene()).setCovarianceParameterDescForThisStand(stand, moduleID.getId(), constantInitialParameters.m_oParamCovariance.getDesc(iVegPot, moduleID.getId()));

				if (moduleID == ArtModel.ModuleID.DBH_GROWTH) {
					// Rows 3 and 2 of the growth covariance hold the tree variance and the
					// correlation. Entry 2 of the descriptions picks the correlation structure:
					// power for "SP(POW)", linear otherwise.
					double s2_tree = stand.getCovarianceParameters().get(moduleID.getId()).getValueAt(3, 0);
					double correlation = stand.getCovarianceParameters().get(moduleID.getId()).getValueAt(2, 0); // get the correlation parameter
					List<Integer> outputVec = new ArrayList<Integer>();
					// One date per possible step, both ends included. Starting in 2010 with 10
					// steps of 5 years gives the dates 2010 to 2060, 11 in all.
					int maxYear =  parms.getInitialDateYr() + parms.getSimulationSettings().getMaxNumberOfSteps() * parms.getSimulationSettings().getTimeStep();
					for (int year = parms.getInitialDateYr(); year <= maxYear; year += parms.getSimulationSettings().getTimeStep()) {
						outputVec.add(year);
					}
					Matrix years  = new Matrix(outputVec);
					String desc = stand.getCovarianceParametersDesc().get(moduleID.getId()).get(2);
					StatisticalUtility.TypeMatrixR typeMatrix = StatisticalUtility.TypeMatrixR.LINEAR;
					if ("SP(POW)".equals(desc)) {
						typeMatrix = StatisticalUtility.TypeMatrixR.POWER;
					}
					SymmetricMatrix matrixR = StatisticalUtility.constructRMatrix(Arrays.asList(new Double[] {s2_tree, correlation}), typeMatrix, new Matrix[] {years});  
					((ArtCompositeStand) parms.getInitScene()).setGrowthWithinTreeCovarianceMatrixCholeskyForThisStand(stand, matrixR);
				}
			}


		}

		// the plot random effect of growth is drawn only when diameter growth is stochastic
		if (generalSettings.getMonteCarloSettings(MonteCarloSettings.MonteCarloVarSource.DiameterGrowth)) {
			// This must come after the block above, since the draw reads the growth variance set
			// there.
			setGrowthPlotRandomEffect();
		}
	}
	
	
	@Override
	protected QcSapling createQcSapling(QcPlot plot, double dbhCm, PowerSaplingBasalAreaAndDensityCompatiblePlot.CoverType coverType, double number) {
		return new Art2014Sapling(plot, dbhCm, coverType, number);
	}
	
	 
	@Override
	protected List<CATSapling> getSaplings() {
		return super.getSaplings();
	}
	
	
	/**
	 * Sets the values of the daily means of air temperature for a particular year.
	 * @param year the year of interest
	 * @param arraysToBeStored an array of doubles.
	 */
	protected void setMeanDailyAirTemperatureCForThisYear(int year, double[] arraysToBeStored) {
		// The array replaces any earlier one for that year and is stored without copying, so later
		// edits by the caller show here.
		getImmutable().meanDailyAirTemperatureC.put(year, arraysToBeStored);
	}
	
	
	/**
	 * Sets the values of the daily means of air temperature for a particular year.
	 * @param year the year of interest
	 * @param dataSet a BioSimDataSet
	 */
	protected void setMeanDailyAirTemperatureCForThisYear(int year, BioSimDataSet dataSet) {
		// indexOf gives -1 when the data set has no "Tair" field.
		List<Object> temperatureAir = dataSet.getFieldValues(dataSet.getFieldNames().indexOf("Tair"));
		double[] arraysToBeStored = Stream.of(temperatureAir.toArray(new Double[] {})).mapToDouble(Double::doubleValue).toArray();
		setMeanDailyAirTemperatureCForThisYear(year, arraysToBeStored);
	}
	
	
}
