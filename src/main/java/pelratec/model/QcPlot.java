/*
 * Holds one plot of a simulated stand: site attributes kept in an Immutable object, plot totals
 * cached in fields, and plot-level predictions for saplings and dead wood. The totals come from
 * the inherited allometry calculator and stay at zero until setBasalAreaHa, setNumberOfStemsHa and
 * setMeanQuadraticDiameterCm run. setSocialStatusIndex reads the cached quadratic mean diameter,
 * so it must run after setMeanQuadraticDiameterCm. Sapling and dead wood predictions fetch their
 * predictors from the composite stand reached through getPlotSample. Cover type and Resef forest
 * type are both derived from the first letters of the potential vegetation, which is cut from the
 * ecological type.
 */
package pelratec.model;

import biosimclient.BioSimDataSet;
import biosimclient.BioSimPlot;

import canforservutility.predictor.biomass.lambert2005.Lambert2005BiomassPredictor;
import canforservutility.predictor.disturbances.sprucebudworm.defoliation.gray2013.DefoliationPlot;

import alvivia.defaulttype.Tree;
import alvivia.kernel.Step;
import alvivia.util.extendeddefaulttype.ExtPlot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lerfob.carbonbalancetool.interfaces.CATSapling;

import pelratec.model.quality.PelraTecQualityStand;

import quebecmrnfutility.predictor.deadwood.ResefDeadWoodCompatiblePlot;
import quebecmrnfutility.predictor.deadwood.ResefDeadWoodPredictor;
import quebecmrnfutility.predictor.hdrelationships.generalhdrelation2009.Heightable2009Stand;
import quebecmrnfutility.predictor.saplings.PowerSaplingBasalAreaAndDensityCompatiblePlot;
import quebecmrnfutility.predictor.saplings.PowerSaplingBasalAreaPredictor;
import quebecmrnfutility.predictor.saplings.PowerSaplingNumberPredictor;
import quebecmrnfutility.predictor.thinners.betaharvestmodule.BetaHarvestableStand;
import quebecmrnfutility.predictor.thinners.formerofficialharvestmodule.FormerOfficialHarvestableStand;
import quebecmrnfutility.predictor.thinners.officialharvestmodule.OfficialHarvestableStand;
import quebecmrnfutility.predictor.volumemodels.merchantablevolume.VolumableStand;
import quebecmrnfutility.predictor.volumemodels.stemtaper.schneiderequations.StemTaperStand;
import quebecmrnfutility.predictor.volumemodels.wbirchloggrades.WBirchLogGradesStand;
import quebecmrnfutility.simulation.covariateproviders.plotlevel.QcDrainageClassProvider;
import quebecmrnfutility.simulation.covariateproviders.plotlevel.QcSlopeClassProvider;

import repicea.math.Matrix;
import repicea.simulation.allometrycalculator.AllometryCalculableTree;
import repicea.simulation.allometrycalculator.AllometryCalculator;
import repicea.simulation.allometrycalculator.LightAllometryCalculableTree;
import repicea.simulation.covariateproviders.plotlevel.CruiseLineIdProvider;
import repicea.simulation.covariateproviders.plotlevel.MeanQuadraticDiameterCmProvider;
import repicea.simulation.covariateproviders.plotlevel.PotentialVegetationProvider;
import repicea.simulation.covariateproviders.treelevel.TreeStatusProvider;
import repicea.simulation.disturbances.DisturbanceTypeProvider;
import repicea.simulation.hdrelationships.HeightPredictor;
import repicea.simulation.thinners.REpiceaThinningOccurrenceProvider;

/**
 * The model for the plot in the QC simulators.
 */
public class QcPlot extends ExtPlot implements BetaHarvestableStand, 
													FormerOfficialHarvestableStand,
													OfficialHarvestableStand,
													VolumableStand, 
													Heightable2009Stand, 
													StemTaperStand, 
													WBirchLogGradesStand,
													PotentialVegetationProvider,
													MeanQuadraticDiameterCmProvider,
													PelraTecQualityStand,
													QcSlopeClassProvider,
													CruiseLineIdProvider,
													DefoliationPlot,
													BioSimPlot,
													PowerSaplingBasalAreaAndDensityCompatiblePlot,
													ResefDeadWoodCompatiblePlot {
	
	
	
	/**
	 * Site attributes for the plot; createImmutable installs this subclass, so getImmutable can
	 * cast the inherited immutable field to it.
	 */
	public static class Immutable extends ExtPlot.Immutable {
		public QcSlopeClass slopeClass;
		public String cruiseLineId;
		public String ecoRegion;
		public String ecologicalType;
		public double meanTemp;
		public QcDrainageClassProvider.QcDrainageClass drainageClass;
	}
	
	/**
	 * These three values are cached here by the set methods and are read back unchanged by the
	 * getters until the set methods run again.
	 */
	private double basalAreaM2Ha;			// basal area in square meter per hectare for this plot
	private double numberOfStemsHa;			// number of stems per hectare for this plot
	private double meanDiameterBA;			// mean diameter for this plot
	
	/**
	 * Set only through setSBWDefoliated, apart from isGoingToBeDefoliated, which asks the
	 * inherited disturbance query instead.
	 */
	private boolean isSBWDefoliated;
	
	/**
	 * Constructor for this class
	 * @param ID
	 */
	protected QcPlot(String ID) {
		super(ID);
	}
		
	@Override
	public QcCompositeStand getStratum() {
		return (QcCompositeStand) super.getStratum();
	}

	@Override
	protected void createImmutable() {
		immutable = new Immutable();
	}

	@Override
	protected Immutable getImmutable() {
		return (Immutable) immutable;
	}

	public void setEcoRegion(String ecoRegion) {
		getImmutable().ecoRegion = ecoRegion;
	}

	/**
	 * Convenience method to set the basal area per hectare.
	 */
	protected void setBasalAreaHa() {
		// Plot area is in square metres here, so 0.5 m² of basal area on a 400 m² plot gives 0.5 ×
		// 10000 / 400 = 12.5 m²/ha.
		basalAreaM2Ha = getAllometryCalculator().getBasalAreaM2(getTrees()) * 10000d / getArea();		// convert m2/m2 to m2/ha
	}

	/**
	 * Convenience method to set the number of stems per hectare.
	 */
	protected void setNumberOfStemsHa() {
		// Same scaling as basal area: 10 trees on a 400 m² plot give 250 stems per hectare.
		numberOfStemsHa = getAllometryCalculator().getNumberOfTrees(getTrees()) * 10000d / getArea();
	}

	public double getNumberOfStemsHa() {
		return numberOfStemsHa;
	}

	
	/**
	 * Convenience method to compute the quadratic mean diameter with the appropriate 
	 * allometry calculator.
	 */
	public void setMeanQuadraticDiameterCm() {
		// The cached value is also the reference diameter used by setSocialStatusIndex.
		meanDiameterBA = getAllometryCalculator().getMeanQuadraticDiameterCm(getTrees());
	}

	
	@Override
	public double getMeanQuadraticDiameterCm() {
		return meanDiameterBA;
	}

	public boolean isGoingToBeDefoliated() {
		return isThisPlotGoingToBeAffectedByThisNaturalDisturbance(DisturbanceTypeProvider.DisturbanceType.SpruceBudwormOutbreak);
	}
	

	public double getDominantHeightM(Collection<AllometryCalculableTree> trees) {
		// Uses the plot area in hectares, unlike the m² area used by setBasalAreaHa.
		return getAllometryCalculator().getDominantHeightM(trees, getAreaHa(), false);
	}
	
	@Override
	public Step getStep() {
		return getStratum().getStep();
	}
	
	public Collection<? extends Tree> getCutTrees() {
		return getTrees(TreeStatusProvider.StatusClass.cut);
	}

	public Collection<? extends Tree> getDeadTrees() {
		return getTrees(TreeStatusProvider.StatusClass.dead);
	}

	public void setMeanAnnualTemperatureCelcius(double meanTemp) {
		getImmutable().meanTemp = meanTemp;
	}
	
	@Override
	public double getMeanAnnualTemperatureCelsius() {
		return getImmutable().meanTemp;
	}
	
	public void setDrainageClass(QcDrainageClassProvider.QcDrainageClass drClass) {
		getImmutable().drainageClass = drClass;
	}
	
	public void setEcologicalType(String ecologicalType) {
		getImmutable().ecologicalType = ecologicalType;
	}
	
	public String getEcologicalType() {
		return getImmutable().ecologicalType;
	}
	
	/**
	 * Sets the social status index of the trees in the plot. The index is the squared difference with
	 * the quadratic mean diameter of the plot.
	 */
	protected void setSocialStatusIndex() {
		// Example: a tree of 20 cm dbh in a plot whose quadratic mean diameter is 15 cm gets (20 −
		// 15)² = 25, and a tree of 10 cm gets the same 25. Every tree must be a QcTree or the cast
		// fails.
		Iterator<? extends Tree> i = getTrees().iterator();
		while (i.hasNext()) {
			QcTree t = (QcTree) i.next();
			double fDiff = t.getDbhCm() - getMeanQuadraticDiameterCm();
			t.setSocialStatusIndex(fDiff * fDiff);
		}
	}
	
	/**
	 * For each tree, sums the basal area of the trees that getTreesLarger returns for its dbh and
	 * divides by the plot area in ha. For example, 0.2 m² of larger trees on 0.04 ha gives 5
	 * m²/ha. The work grows with the square of the tree count, because the whole tree list is
	 * scanned once for each tree.
	 */
	protected void setTreesBAL() {
		AllometryCalculator allometryCalculator = getAllometryCalculator();
		for (Tree tree : getTrees()) {
			QcTree t = (QcTree) tree;
			Collection<LightAllometryCalculableTree> largerTrees = allometryCalculator.getTreesLarger(getTrees(), t.getDbhCm());
			t.setBAL(allometryCalculator.getBasalAreaM2(largerTrees) / getAreaHa());
		}
	}
	
	public boolean isSBWDefoliated() { return isSBWDefoliated; }

	public final void setSBWDefoliated(boolean isSBWDefoliated) { this.isSBWDefoliated = isSBWDefoliated; }


	/**
	 * Returns the eco-region where the plot is located.
	 * @return a String
	 */
	@Override
	public String getEcoRegion() {
		return getImmutable().ecoRegion;
	}
	
	/**
	 * Returns the drainage class of the plot.
	 * @return a QcDrainageClass object
	 */
	public QcDrainageClassProvider.QcDrainageClass getDrainageClass() {
		return getImmutable().drainageClass;
	}
	
	@Override
	public double getBasalAreaM2Ha() {
		return basalAreaM2Ha;
	}


	@Override
	public String getPotentialVegetation() {
		String ecologicalType = getEcologicalType();
		// Ecological types that are null or shorter than three characters yield null.
		if (ecologicalType == null || ecologicalType.isEmpty() || ecologicalType.length() < 3) {
			return null;		// no potential vegetation returned
		} else {
			// For example, "MS22" gives "MS2".
			return ecologicalType.substring(0, 3);	// keep only the three first letters
		}
	}


	@Override
	public double getTotalAnnualPrecipitationMm() {
		// Fixed at zero for every plot.
		return 0;
	}
	
	
	@Override
	public boolean isInterventionResult(int pNstepBack) {
		// A value of 0 checks this plot, and values of 1 or 2 check the plot with the same Monte
		// Carlo realization and id in an ancestor step.
		if (pNstepBack > 2) {
			throw new IllegalArgumentException("Over 2 stepBack not supported");
		} else if (pNstepBack == 0) {
			return isInterventionResult();
		}
		// Walks up the father chain from the stratum's current step, counting generations. For
		// pNstepBack = 1 it stops at the first father.
		step = getStratum().getStep();
		int i = 0;
		while (step.getFather() != null) {
			step = (Step) step.getFather();
			i++;
			if (i == pNstepBack) {
				QcCompositeStand scene = (QcCompositeStand) step.getScene();
				// Looks up the counterpart plot in the scene of the ancestor step.
				QcPlot standCoupe = (QcPlot) scene.getExtPlot(getMonteCarloRealizationId(), getId());
				if (standCoupe.isInterventionResult()) {
					return true;
				}
				break;
			}
		}
		// Also reached when the chain is shorter than pNstepBack, or when pNstepBack is negative,
		// because i then never matches.
		return false;
	}
	
	protected BioSimPlot isThereAnyClimateVariableToBeImputed() {
		// Default returns null and setNormals does nothing.
		return null;
	}

	protected void setNormals(BioSimDataSet dataset) {}
	
	/**
	 * Returns the slope class of the plot.
	 * @return a QcSlopeClass object
	 */
	public QcSlopeClass getSlopeClass() {
		// Falls back to class A when no slope class was set.
		if (getImmutable().slopeClass == null) {
			return QcSlopeClass.A;
		} else {
			return getImmutable().slopeClass;
		}
	}
	
	/**
	 * Returns the ID of the cruiseline where this plot is located.
	 * @return a String
	 */
	public String getCruiseLineID() {
		return getImmutable().cruiseLineId;
	}

	/**
	 * Returns the black spruce volume in m^3/ha.
	 * @return a double
	 */
	public double getVolumeM3HaOfBlackSpruce() {
		List<String> speciesList = new ArrayList<String>();
		speciesList.add("EPN");
		// Species codes absent from the plot add nothing, so the volume can be zero.
		Collection<AllometryCalculableTree> trees = getTreesOfTheseSpecies(speciesList);
		double v = getAllometryCalculator().getCommercialVolumeM3(trees);
		// Commercial volume in m³ of the selected trees, divided by the plot area in ha.
		return v / getAreaHa();
	}
	
	/**
	 * Gathers trees from the per-species map in list order. Codes that are missing are skipped,
	 * and a code listed twice adds its trees twice.
	 */
	protected final Collection<AllometryCalculableTree> getTreesOfTheseSpecies(List<String> species) {
		Collection<AllometryCalculableTree> trees = new ArrayList<AllometryCalculableTree>();
		Map<String, Collection<AllometryCalculableTree>> oMap = getCollectionsBySpecies();
		for (String sp : species) {
			if (oMap.containsKey(sp)) {
				trees.addAll(oMap.get(sp));
			} 
		}
		return trees;
	}
	
	
	/**
	 * Returns the volume of balsam fir, white spruce and red spruce in m^3/ha.
	 * @return a double
	 */
	public double getVolumeM3HaOfFirAndOtherSpruces() {
		List<String> speciesList = new ArrayList<String>();
		speciesList.add("SAB");
		speciesList.add("EPB");
		speciesList.add("EPR");
		Collection<AllometryCalculableTree> trees = getTreesOfTheseSpecies(speciesList);
		double v = getAllometryCalculator().getCommercialVolumeM3(trees);
		return v / getAreaHa();
	}


	public double getProportionForestedArea() {
		return 1d;
	}


	@Override
	public void retrievePlotHistoryFromFormerPlot(ExtPlot formerPlot) {}

	public REpiceaThinningOccurrenceProvider getThinningOccurrence() {
		return getLastThinningOccurrence();
	}
	
	protected List<CATSapling> getSaplings() {
		List<CATSapling> saplings = new ArrayList<CATSapling>();
		HeightPredictor heightModel = (HeightPredictor) getPlotSample().getCompositeStand()
												.getPredictor(QcCompositeStand.PelraTecPredictorID.HD_RELATIONSHIP);
		Lambert2005BiomassPredictor lambertModel = (Lambert2005BiomassPredictor) getPlotSample().getCompositeStand()
				.getPredictor(QcCompositeStand.PelraTecPredictorID.BIOMASS_PREDICTOR);
		
		PowerSaplingBasalAreaPredictor baPredictor = (PowerSaplingBasalAreaPredictor) getPlotSample().getCompositeStand()
				.getPredictor(QcCompositeStand.PelraTecPredictorID.SAPLINGBASALAREA_PREDICTOR);
		
		PowerSaplingNumberPredictor densityPredictor = (PowerSaplingNumberPredictor) getPlotSample().getCompositeStand()
				.getPredictor(QcCompositeStand.PelraTecPredictorID.SAPLINGDENSITY_PREDICTOR);
		
		// With a stochastic predictor, ten independent draws each add their own quadrat count.
		// Otherwise one deterministic draw is scaled by 10. Either way the saplings total ten 40
		// m² quadrats.
		boolean stochastic = densityPredictor.isStochastic() || baPredictor.isStochastic();
		
		int nbRuns = 1;
		if (stochastic) {
			nbRuns = 10;
		}
		for (int i = 0; i < nbRuns; i++) {
			double saplingNumberIn40M2 = densityPredictor.predictSaplingNumber(this);
			double saplingBAHa = baPredictor.predictSaplingBasalAreaM2Ha(this);
			// A draw that predicts no saplings or no basal area adds nothing.
			if (saplingNumberIn40M2 > 0 && saplingBAHa > 0) {
				// Quadratic mean diameter in cm from basal area per hectare and count per 40 m²
				// (×250 per ha). For example, 2 m²/ha and 4 saplings give sqrt(80000 / (π × 1000))
				// ≈ 5.05 cm.
				double saplingDBH = Math.sqrt(saplingBAHa * 40000 / (Math.PI * saplingNumberIn40M2 * 250));
				double saplingNumber = saplingNumberIn40M2 * (stochastic ? 1 : 10);
				while (saplingNumber > 0) {
					// The count is split into unit saplings plus one fractional remainder: 2.5
					// becomes 1, 1 and 0.5.
					double number = saplingNumber > 1 ? 1 : saplingNumber;
					saplingNumber -= number;
					QcSapling sapling = createQcSapling(this, saplingDBH, getCoverType(), number);
					// Height is predicted before biomass, so the biomass model sees the predicted
					// height on the sapling.
					sapling.heightM = heightModel.predictHeightM(this, sapling);
					Matrix biomass = lambertModel.predictBiomassKg(sapling);
					// The Lambert predictor returns kilograms, and multiplying by 1E-3 stores
					// megagrams.
					sapling.aboveGroundBiomassMg = biomass.getValueAt(Lambert2005BiomassPredictor.BiomassCompartment.TOTAL.ordinal(), 0) * 1E-3;
					sapling.foliageBiomassMg = biomass.getValueAt(Lambert2005BiomassPredictor.BiomassCompartment.FOLIAGE.ordinal(), 0) * 1E-3;
					saplings.add(sapling.muteToCATSapling());
				}
			}
		}
		return saplings;
	}
	
	/**
	 * This method creates the sapling. This method should be overwritten in subclasses.
	 * @param plot a QcPlot instance
	 * @param dbhCm the diameter of the sapling at breast height in cm
	 * @param coverType the cover type
	 * @param number the number of saplings in the quadrat
	 * @return a QcSapling instance
	 */
	protected QcSapling createQcSapling(QcPlot plot, 
			double dbhCm,
			CoverType coverType,
			double number) {
		// getSaplings calls this method, so a subclass must override it before sapling prediction
		// can work.
		throw new UnsupportedOperationException("The method is not implemented for classes other than ArtSapling and Art2014Sapling ");
	}
	
	public final CoverType getCoverType() {
		String potentialVegetation = getPotentialVegetation();
		// Requires an ecological type of at least three characters, because the potential
		// vegetation is dereferenced without a null check. "RE…" maps to BlackSpruce, other "R…"
		// and "M…" map to Fir, and anything else maps to Maple.
		if (potentialVegetation.startsWith("R")) {
			return potentialVegetation.startsWith("RE") ? CoverType.BlackSpruce : CoverType.Fir;
		} else {
			return potentialVegetation.startsWith("M") ? CoverType.Fir : CoverType.Maple;
		}
	}


	/**
	 * Returns the cover type according to the ResefDeadWoodPredictor standard.
	 */
	public final ResefForestType getResefForestType() {
		String potentialVegetation = getPotentialVegetation();
		// Uses the same prefix rules as getCoverType, mapped to the Resef stand types.
		if (potentialVegetation.startsWith("R")) {
			return potentialVegetation.startsWith("RE") ? ResefForestType.SpruceDominatedStand : ResefForestType.FirDominatedStand;
		} else {
			return potentialVegetation.startsWith("M") ? ResefForestType.FirDominatedStand : ResefForestType.SugarMapleDominatedStand;
		}
	}

	public final double getDeadWoodBiomassMg() {
		// The predictor comes from the composite stand of this plot's sample and must be
		// registered under DEADWOODBIOMASS_PREDICTOR.
		ResefDeadWoodPredictor predictor = (ResefDeadWoodPredictor) getPlotSample().getCompositeStand()
				.getPredictor(QcCompositeStand.PelraTecPredictorID.DEADWOODBIOMASS_PREDICTOR);
		return predictor.predictDeadWoodBiomassMg(this, false);
	}

	
}
