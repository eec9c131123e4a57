/*
 * Holds one tree of a QC plot at one step. Attributes fixed for the tree's whole life sit in an
 * Immutable object that survivors share by reference. Dbh, height, status, volume and qualities
 * belong to each step's own copy. A survivor starts with its parent's dbh as its previous dbh, so
 * growth is the difference between the two. Helper methods turn foliar biomass into annual
 * detritus carbon.
 */
package pelratec.model;

import alvivia.defaulttype.Tree;
import alvivia.util.EnumProperty;
import alvivia.util.extendeddefaulttype.ExtPlot;

import java.util.HashMap;
import java.util.Map;

import pelratec.model.quality.PelraTecQualityTree;
import pelratec.predictor.firstquality.PelraTecFirstQualityTree;

import quebecmrnfutility.predictor.QuebecGeneralSettings;
import quebecmrnfutility.predictor.hdrelationships.generalhdrelation2009.Heightable2009Tree;
import quebecmrnfutility.predictor.thinners.betaharvestmodule.BetaHarvestableTree;
import quebecmrnfutility.predictor.thinners.formerofficialharvestmodule.FormerOfficialHarvestableTree;
import quebecmrnfutility.predictor.thinners.officialharvestmodule.OfficialHarvestableTree;
import quebecmrnfutility.predictor.volumemodels.merchantablevolume.VolumableTree;
import quebecmrnfutility.simulation.covariateproviders.treelevel.QcHarvestPriorityProvider;
import quebecmrnfutility.simulation.covariateproviders.treelevel.QcTreeQualityProvider;

import repicea.simulation.REpiceaPredictor;
import repicea.simulation.allometrycalculator.AllometryCalculableTree;
import repicea.simulation.covariateproviders.treelevel.SpeciesNameProvider;
import repicea.simulation.covariateproviders.treelevel.SpeciesTypeProvider;
import repicea.simulation.covariateproviders.treelevel.TreeStatusProvider;
import repicea.simulation.species.REpiceaSpecies;

/**
 * The tree of the QC simulators. Its species is a species group; the species read in the
 * inventory is kept as the initial species name. Dbh in cm, height in m (-1 when unknown).
 */
public abstract class QcTree implements Tree, AllometryCalculableTree, TreeStatusProvider, SpeciesNameProvider, Cloneable,
		Heightable2009Tree, VolumableTree, BetaHarvestableTree, FormerOfficialHarvestableTree, OfficialHarvestableTree,
		QcTreeQualityProvider, QcHarvestPriorityProvider, PelraTecFirstQualityTree, PelraTecQualityTree {

	/**
	 * The tree attributes that do not change from one step to the next, shared by the survivors.
	 */
	public static class Immutable {
		public int id;
		public String initialSpeciesName;
		public int maxNumberOfStepsForThisTree;
	}

	public static enum QualityClass {Q, D, N}

	/**
	 * Shared by reference between a tree, its survivors and its clones, so writing to it changes
	 * the tree at every step.
	 */
	protected Immutable immutable;
	protected double dbh;
	protected QcTreeQuality aBCDquality;
	/**
	 * Holds one entry per quality class: setMRNFQuality replaces any earlier quality stored for
	 * the same class.
	 */
	protected Map<QcTreeQuality, MRNFQuality> MRNQualities = new HashMap<QcTreeQuality, MRNFQuality>();

	private ExtPlot scene;
	private EnumProperty species;
	private double height;
	private double previousDbh;
	private double number;
	private boolean marked;
	/**
	 * New trees start alive; QcRecordReader.storeTreeInStand may set another status.
	 */
	private StatusClass statusClass = StatusClass.alive;
	private double commercialVolumeM3;
	private double socialStatusIndex;
	private double bal;

	protected QcTree(int id, QcPlot stand, int age, double height, double dbh, boolean marked, double number,
			String initialSpeciesName, EnumProperty species, int maxNumberOfStepsForThisTree) {
		// The Immutable object must exist before its fields are written; a subclass can override
		// createImmutable to supply its own.
		createImmutable();
		immutable.id = id;
		immutable.initialSpeciesName = initialSpeciesName;
		immutable.maxNumberOfStepsForThisTree = maxNumberOfStepsForThisTree;
		this.scene = stand;
		this.height = height;
		this.dbh = dbh;
		// Previous dbh equals dbh at creation, so a new tree shows no growth before its first
		// step.
		this.previousDbh = dbh;
		this.marked = marked;
		this.number = number;
		this.species = species;
	}

	/**
	 * Constructor of the survivor of a tree in the plot of the next step.
	 */
	protected QcTree(QcTree tree, QcPlot stand) {
		immutable = tree.immutable;
		scene = stand;
		species = tree.species;
		height = tree.height;
		dbh = tree.dbh;
		// The parent's current dbh becomes the previous dbh, so once processGrowth changes dbh the
		// difference is this step's increment. The marked flag, qualities, social status index and
		// BAL are not copied and start at their defaults.
		previousDbh = tree.dbh;
		number = tree.number;
		statusClass = tree.statusClass;
		commercialVolumeM3 = tree.commercialVolumeM3;
	}

	protected void createImmutable() {
		immutable = new Immutable();
	}

	protected Immutable getImmutable() {
		return immutable;
	}

	@Override
	public int getId() {return immutable.id;}

	public String getInitialSpeciesName() {return immutable.initialSpeciesName;}

	public EnumProperty getSpecies() {return species;}

	@Override
	public String getSpeciesName() {return species.getName();}

	public ExtPlot getScene() {return scene;}

	public void setScene(ExtPlot scene) {this.scene = scene;}

	@Override
	public double getDbh() {return dbh;}

	@Override
	public double getDbhCm() {return dbh;}

	public double getPreviousDbhCm() {return previousDbh;}

	public double getHeight() {return height;}

	@Override
	public double getHeightM() {return height;}

	public void setHeight(double height) {this.height = height;}

	@Override
	public double getNumber() {return number;}

	public void setNumber(double number) {this.number = number;}

	public boolean isMarked() {return marked;}

	public void setMarked(boolean marked) {this.marked = marked;}

	@Override
	public StatusClass getStatusClass() {return statusClass;}

	@Override
	public void setStatusClass(StatusClass statusClass) {this.statusClass = statusClass;}

	/**
	 * Circle area from a dbh in cm, times 1e-4 for m2: a 20 cm tree gives pi x 400 x 0.25e-4 =
	 * 0.0314 m2.
	 */
	@Override
	public double getStemBasalAreaM2() {return Math.PI * dbh * dbh * .25e-4;}

	@Override
	public double getCommercialVolumeM3() {return commercialVolumeM3;}

	protected void setCommercialVolumeM3(double volume) {this.commercialVolumeM3 = volume;}

	@Override
	public boolean isCommercialVolumeOverbark() {return false;}

	/**
	 * Returns the commercial value, so total and commercial volumes are both reported as
	 * underbark.
	 */
	@Override
	public double getTotalVolumeM3() {return getCommercialVolumeM3();}

	@Override
	public boolean isTotalVolumeOverbark() {return false;}

	public double getDbh2() {return dbh * dbh;}

	/**
	 * Gives negative infinity at dbh 0; the +1 form below stays finite there.
	 */
	public double getLnDbh() {return Math.log(dbh);}

	public double getLnDbhCmPlus1() {return Math.log(dbh + 1d);}

	public void setSocialStatusIndex(double socialStatusIndex) {this.socialStatusIndex = socialStatusIndex;}

	/** Basal area of the larger trees, m2/ha. */
	public void setBAL(double bal) {this.bal = bal;}

	/**
	 * Stays 0 until setBAL is called on this copy.
	 */
	public double getBasalAreaLargerThanSubjectM2Ha() {return bal;}

	@Override
	public QcTreeQuality getTreeQuality() {return aBCDquality;}

	@Override
	public Map<QcTreeQuality, MRNFQuality> getMRNFQualities() {return MRNQualities;}

	@Override
	public void setMRNFQuality(MRNFQuality quality) {MRNQualities.put(quality.getTreeQuality(), quality);}

	@Override
	public String getSubjectId() {return String.valueOf(getId());}

	@Override
	public int getMonteCarloRealizationId() {return scene.getMonteCarloRealizationId();}

	@Override
	public Enum<?> getHDRelationshipTreeErrorGroup() {return getHeightableTreeSpecies();}

	/**
	 * The scene's date serves as the index, so each date draws its own error term; the error group
	 * above is the height-model species.
	 */
	@Override
	public int getErrorTermIndex() {return scene.getDate();}

	/** Foliar biomass in Mg. */
	public abstract double getFoliarBiomassMg();

	/**
	 * Carbon (50% of the dry mass) of the foliage shed in a year: a third of the foliage of
	 * conifers, all of it for broadleaves.
	 */
	public double getAnnualFoliarDetritusCarbonProductionMgYr() {
		// Example: a conifer with 0.03 Mg of foliage yields 0.03 x 0.5 / 3 = 0.005 Mg C a year; a
		// broadleaf with the same foliage yields 0.015.
		double turnover = QuebecGeneralSettings.CONIFEROUS_SPECIES.contains(getSpeciesName()) ? 1d / 3 : 1d;
		return getFoliarBiomassMg() * .5 * turnover;
	}

	/** Fine roots taken as 30% of the foliar biomass, renewed every year, 50% carbon. */
	protected static double getAnnualFineRootDetritusCarbonProductionMgYr(QcTree tree) {
		// Example: 0.03 Mg of foliage gives 0.03 x 0.3 x 0.5 = 0.0045 Mg C a year.
		return tree.getFoliarBiomassMg() * .3 * .5;
	}

	/** Branch litter taken as 20% of the foliar litter for conifers and 40% for broadleaves. */
	protected static double getAnnualBranchDetritusCarbonProductionMgYr(REpiceaSpecies.Species species, double foliarDetritusMgYr) {
		boolean coniferous = species.getSpeciesType() == SpeciesTypeProvider.SpeciesType.ConiferousSpecies;
		// The input is already foliar detritus carbon, so the conifer example's 0.005 gives 0.005
		// x 0.2 = 0.001 of branch litter.
		return foliarDetritusMgYr * (coniferous ? .2 : .4);
	}

	/** Creates the tree that carries this one into the plot of the next step. */
	protected abstract QcTree createSurvivorTree(ExtPlot stand);

	protected abstract void processGrowth(REpiceaPredictor growthPredictor, ExtPlot currentPlot, double ratioOfTimeStep);

	@Override
	public QcTree clone() {
		try {
			// Object.clone copies fields shallowly, so the clone shares the Immutable, the species
			// and the scene.
			QcTree t = (QcTree) super.clone();
			// The quality map is copied so that setting a quality on the clone leaves the
			// original's map unchanged; the quality objects themselves stay shared.
			t.MRNQualities = new HashMap<QcTreeQuality, MRNFQuality>(MRNQualities);
			return t;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

}
