/*
 * Models one tree of a simulated stand. It adds to QcTree a dbh variance, a residual accumulation
 * array, a harvest priority and a cached biomass matrix. It also maps the tree's species codes
 * onto the species enumerations that the harvest, volume, height, quality, log-grading and biomass
 * predictors expect. Most species lookups try the initial species name first, then the current
 * species name or a 1-based code from ArtSpeciesGroup, then a fixed group default. When the
 * stratum enables deterministic correction, squared dbh and log dbh are adjusted by the stored
 * variance. Commercial volume is floored on write and scaled by a per-species stand correction on
 * read.
 */
package artemis2014.model;

import artemis2014.extension.ioformat.DbhClassExport.DbhClassParameterTree;

import canforservutility.predictor.biomass.lambert2005.Lambert2005BiomassPredictor;
import canforservutility.predictor.biomass.lambert2005.Lambert2005Tree;

import alvivia.extension.modeltool.carbonstorageinra.CATTreeConnector;
import alvivia.util.extendeddefaulttype.ExtPlot;

import java.awt.Color;
import java.util.Set;
import java.util.TreeSet;

import jeeb.lib.util.Log;

import lerfob.carbonbalancetool.interfaces.CATAboveGroundBiomassProvider;
import lerfob.carbonbalancetool.memsconnectors.MEMSCompatibleTree;

import pelratec.beechbarkdisease.BeechBarkDiseaseTree;
import pelratec.model.QcCompositeStand;
import pelratec.model.QcPlot;
import pelratec.model.QcTree;
import pelratec.model.quality.PelraTecQualityTree;
import pelratec.predictor.firstquality.PelraTecFirstQualityTree;
import pelratec.predictor.petrotreelogger.PetroLoggableTreeV2;

import quebecmrnfutility.predictor.QuebecGeneralSettings;
import quebecmrnfutility.predictor.hdrelationships.generalhdrelation2009.Heightable2009Tree;
import quebecmrnfutility.predictor.hdrelationships.generalhdrelation2014.Heightable2014Tree;
import quebecmrnfutility.predictor.thinners.betaharvestmodule.BetaHarvestableTree;
import quebecmrnfutility.predictor.thinners.formerofficialharvestmodule.FormerOfficialHarvestableTree;
import quebecmrnfutility.predictor.thinners.officialharvestmodule.OfficialHarvestModel;
import quebecmrnfutility.predictor.thinners.officialharvestmodule.OfficialHarvestableTree;
import quebecmrnfutility.predictor.volumemodels.merchantablevolume.VolumableTree;
import quebecmrnfutility.simulation.covariateproviders.treelevel.QcHarvestPriorityProvider;
import quebecmrnfutility.simulation.covariateproviders.treelevel.QcTreeQualityProvider;
import quebecmrnfutility.treelogger.sybille.SybilleLoggableTree;

import repicea.math.Matrix;
import repicea.simulation.REpiceaPredictor;
import repicea.simulation.species.REpiceaSpecies;

/**
 * This implementation of model tree uses the Plot and SpeciesGroup objects.
 */
public class ArtTree extends QcTree implements Heightable2014Tree,
		BeechBarkDiseaseTree, DbhClassParameterTree, PetroLoggableTreeV2,
		CATTreeConnector, Lambert2005Tree,
		CATAboveGroundBiomassProvider, MEMSCompatibleTree, SybilleLoggableTree {
	
	/**
	 * Extends the parent's immutable record with values set when the tree is built; fVolumeRef
	 * keeps -1 when no reference volume was given.
	 */
	public static class Immutable extends QcTree.Immutable {
		public ArtGroupTag groupTag;
		public double fVolumeRef = -1;
		public boolean hasPreviousHeightObservation = false;
		public double volumeCorrection = 1d;
		public boolean volumeCorrectionSet = false;
		public String originalTreeID;
	}

	
	static final public Color GREEN = new Color (153, 255, 155);
	static final public Color RED   = new Color (255, 102, 102);
	static final public Color BLUE  = new Color (153, 153, 255);

	/**
	 * Species codes that count toward getDummyTBE; the TreeSet makes contains an exact,
	 * case-sensitive match.
	 */
	private final static Set<String> SPECIES_FOR_TBE;
 	
	static {
		SPECIES_FOR_TBE = new TreeSet<String>();
		SPECIES_FOR_TBE.add("SAB");
		SPECIES_FOR_TBE.add("EPB");
		SPECIES_FOR_TBE.add("EPN");
		SPECIES_FOR_TBE.add("EPR");
		SPECIES_FOR_TBE.add("EPO");
		SPECIES_FOR_TBE.add("EPX");
	}
	
	/**
	 * Dbh variance used by the deterministic-correction covariates; initData resets it to 0, so
	 * until setDbhVariance is called those covariates equal the plain dbh forms.
	 */
	private double fVariance;
	private double fVarianceRecruit;
	/**
	 * Created lazily by getResAcc with one slot per allowed step of this tree.
	 */
	private double resAcc[] = null;  // residual accumulation in simulation
	/**
	 * Stays null until setMSCRPriority is called with one of the four recognised letters.
	 */
	private QcHarvestPriorityProvider.QcHarvestPriority mscrPriority;
	
	/**
	 * Cached predictor output in Mg, one row per biomass compartment; filled on first call to
	 * getAboveGroundBiomassMatrixMg.
	 */
	private Matrix biomassMg;
	
	/**
	 * Constructor 1.
	 */
	protected ArtTree (int id,
			QcPlot stand,
			int age,
			double height,
			double dbh,
			boolean marked,  // marked trees to harvest at step() 
			double number,
			ArtGroupTag groupTag,
			double fVolumeRef,
			String initialSpeciesName,
			ArtSpeciesGroup oSpeciesGroup,
			int maxNumberOfStepsForThisTree,
			String pQuality,
			String pOriginalTreeId) {

		super(id, stand, age, height, dbh, marked, number, initialSpeciesName, oSpeciesGroup, maxNumberOfStepsForThisTree);

		// The Immutable cast in getImmutable only works because createImmutable installs this
		// subclass, so these assignments come after the super constructor.
		getImmutable().groupTag = groupTag;
		getImmutable().originalTreeID = pOriginalTreeId;
		// The -1 sentinel is kept unscaled; any other value is multiplied by 0.001, e.g. 250
		// becomes 0.25.
		if (fVolumeRef != -1) {
			getImmutable().fVolumeRef = fVolumeRef * 0.001;
		}
		// The quality must be parsed first, because the MRNF quality built just below wraps
		// aBCDquality with a weight of 1.
		setQualityABCD(pQuality);
		if(getTreeQuality() != null) {
			setMRNFQuality(new PelraTecFirstQualityTree.MRNFQuality(1d, aBCDquality));
		}
		// initData runs last so it overrides any variance or volume state left by the super
		// constructor.
		initData();
	}


	/**
	 * Constructor 2.
	 * For cloning.
	 */
	private ArtTree(ArtTree modelTree, ArtStand stand) {
		// Copy constructor used by createSurvivorTree. The variances, quality, MRNF quality
		// entries, residual array and marked flag are copied. biomassMg is not copied, so the
		// survivor recomputes its biomass on first use.
		super(modelTree, stand);
		fVariance = modelTree.fVariance;
		fVarianceRecruit = modelTree.fVarianceRecruit;
		this.aBCDquality = modelTree.getTreeQuality();
		MRNQualities.putAll(modelTree.MRNQualities);
		if (modelTree.resAcc!=null) {
			// The array is cloned so residuals accumulated by the survivor do not alter the source
			// tree's array.
			resAcc = modelTree.resAcc.clone();
		}
		if (modelTree.isMarked()) {
			setMarked(true);
		}
	}


	/**
	 * Constructor 3
	 */
	protected ArtTree(
			int id,
			ArtStand stand,
			ArtGroupTag groupTag,
			String initialSpeciesName,
			ArtSpeciesGroup oSpecies,
			int maxNumberOfStepsForThisTree
			) {

		// Builds a tree with placeholder values: age 0, height, dbh and number set to -1, and not
		// marked.
		super(id, stand, 0, -1, -1, false, -1, initialSpeciesName, oSpecies, maxNumberOfStepsForThisTree);
		getImmutable().groupTag = groupTag;
		initData();
	}


	
	private void initData() {
		fVariance = 0d;
		// This call goes through the override below, which lifts -1 to 0.002.
		this.setCommercialVolumeM3(-1d);
	}

	

	@Override
	protected void createImmutable() {
		immutable = new Immutable();
	}

	@Override
	protected Immutable getImmutable() {
		return (Immutable) immutable;
	}


	
	
	protected double getVolumeRef() {return getImmutable().fVolumeRef;}
	public ArtGroupTag getGroupTag() { return getImmutable().groupTag; }
	
	protected void setDbhVariance(double dbhVariance) {
		fVariance = dbhVariance;
	}
	
	@Override
	public double getDbhCmVariance() {
		return fVariance;
	}

	protected void setDbhVarianceRecruit(double dbhVariance) {
		fVarianceRecruit = dbhVariance;
	}
	
	@Override
	public double getDbhCmVarianceRecruit() {
		return fVarianceRecruit;
	}
	
	
	/**
	 * Looks up a correction factor by species name in the stand's table. A species missing from a
	 * non-empty table gets a factor of 1, e.g. with the table {SAB: 0.9}, a SAB tree with base
	 * volume 0.5 returns 0.45 and any other species returns its base volume.
	 */
	@Override
	public double getCommercialVolumeM3() {
		ArtStand standOfThisTree = (ArtStand) getScene();

		if (!standOfThisTree.getImmutable().m_oVolumeCorrectionTable.isEmpty()) {
			double volumeCorrection =1d;
			if (standOfThisTree.getImmutable().m_oVolumeCorrectionTable.containsKey(getSpeciesName()))
				volumeCorrection = standOfThisTree.getImmutable().m_oVolumeCorrectionTable.get(getSpeciesName()).doubleValue();
			
			return super.getCommercialVolumeM3() * volumeCorrection;
		} else {
			return super.getCommercialVolumeM3();	
		}
	}
	
	
	/**
	 * Forces a minimum volume of 0.002 m3, which avoids negative values.
	 */
	@Override
	protected void setCommercialVolumeM3(double volume) {
		// Any value below 0.002, including zero, negative values and the -1 set by initData, is
		// stored as 0.002.
		if(volume < .002d) { 
			volume = .002;
		}
		super.setCommercialVolumeM3(volume);
	}
	
	/**
	 * This method checks if the deterministic correction is enabled in the stratum, meaning 
	 * that the code for residual variability correction should be used.
	 * @return a boolean
	 */
	private boolean isDeterministicCorrectionEnabled() {
		return ((ArtStand) getScene()).getStratum().isDeterministicCorrectionEnabled();
		
	}

	/**
	 * This method returns either the sum of the squared dbh plus residual variance
	 * or the default value depending on whether or not the residual deterministic 
	 * correction is enabled for a given stand.
	 */
	@Override
	public double getDbh2() {
		// With deterministic correction, the squared dbh becomes its expected value under the
		// stored variance, mean squared plus variance, e.g. dbh 20 and variance 4 give 404 instead
		// of 400.
		if (isDeterministicCorrectionEnabled()) {
			return dbh * dbh + fVariance; 
		} else {
			return super.getDbh2();
		}
}

	@Override
	public double getLnDbh() {
		// With correction, the log is reduced by half of ln(1 + variance/dbh²). For example, dbh
		// 20 and variance 4 give ln 20 − 0.5·ln 1.01 ≈ 2.9957 − 0.0050 = 2.9908; with variance 0
		// the result is plain ln(dbh).
		if (isDeterministicCorrectionEnabled())
			return Math.log(dbh) - .5d * Math.log(fVariance/(dbh * dbh) + 1d); 
		else {
			return Math.log(dbh);
		}
	}


	@Override
	public double getLnDbhCmPlus1() {
		// The same adjustment is applied to ln(dbh + 1), with the variance ratio taken over dbh²,
		// e.g. dbh 20 and variance 4 give ln 21 − 0.0050 ≈ 3.0395.
		if (isDeterministicCorrectionEnabled())
			return Math.log(this.getDbhCm() + 1d) - .5d * Math.log(fVariance/(this.getDbhCm() * this.getDbhCm()) + 1d); 
		else {
			return super.getLnDbhCmPlus1();
		}
	}



	/**
	 * Returns 1 only for the exact, case-sensitive species name "SAB", otherwise 0.
	 */
	protected int getDummySAB() {
		if (getSpeciesName().compareTo("SAB")==0) {
			return 1;
		} else {
			return 0;
		}
	}

	
	/**
	 * Returns 1 only when the TBE flag passed in is 1 and the species name is one of the six codes
	 * in SPECIES_FOR_TBE; any other flag value returns 0.
	 */
	protected int getDummyTBE(int TBE) {
		if(TBE == 1) {
			String name = getSpeciesName();
			if(SPECIES_FOR_TBE.contains(name)) {
				return 1;
			} else {
				return 0;
			}

		} else {
			return 0;
		}
	} 

	
	protected double[] getResAcc() {
		if (resAcc==null) {
			// The array starts at zero and has one slot per step allowed for this tree, so step
			// indexes must stay below maxNumberOfStepsForThisTree.
			resAcc = new double[immutable.maxNumberOfStepsForThisTree];
		}
		return resAcc;
	}
	
	
	
	@Override
	public ArtTree clone() {
		
		try {
			// super.clone makes a shallow copy, so the residual array would be shared without the
			// copy made below.
			ArtTree t = (ArtTree) super.clone();
			
			if (this.resAcc!=null) {
				// The clone gets its own residual array, and in this same branch its cached
				// biomass is dropped so it will be predicted again.
				t.resAcc = this.resAcc.clone();
				t.biomassMg = null;
			}

			return t;
			
		} catch (Exception exc) {
			
			// Any failure is logged with the source tree's id and the method returns null, so
			// callers receive null rather than an exception.
			Log.println (Log.ERROR, "ArtTree.clone ()", 
					"Error while cloning tree. Source tree="+this.toString()+" "+exc.toString(), exc);
			return null;
		}
	}


   @Override
   protected ArtTree createSurvivorTree(ExtPlot stand) {
      // Survivors are built with the copy constructor, which omits the cached biomass.
      return new ArtTree(this, (ArtStand) stand);
   }

	
	@Override
	public String toString() {
		return "ArtTree_" + getId();
	}


	
	/**
	 * This method returns the tree species for the former official harvest module.
	 * If the species name is not eligible, the species defaults to RES for coniferous
	 * species and to F_1 otherwise.
	 */
	@Override
	@Deprecated
	public FormerOfficialHarvestableTree.FormerOfficialHarvestableSpecies getFormerOfficialHarvestableTreeSpecies() {
		// The trimmed upper-case name must match an enum constant exactly. Otherwise valueOf
		// throws, and the catch falls back to RES for names in the coniferous set and to F_1 for
		// all others.
		String speciesName = getSpeciesName().trim().toUpperCase();
		try {
			return FormerOfficialHarvestableTree.FormerOfficialHarvestableSpecies.valueOf(speciesName);
		} catch (Exception e) {
			if (QuebecGeneralSettings.CONIFEROUS_SPECIES.contains(getSpeciesName().trim().toUpperCase())) {
				return FormerOfficialHarvestableTree.FormerOfficialHarvestableSpecies.RES;
			} else {
				return FormerOfficialHarvestableTree.FormerOfficialHarvestableSpecies.F_1;
			}
		}
	}


	
	/**
	 * This method returns the tree species as it defined for the official
	 * harvest module.
	 * The species is determined through the initial species if it is informed.
	 * If the initial species is undetermined, the species derives directly
	 * from the species attribute of the concrete tree.
	 * 
	 * <p>If no eligible species is found for the treatment type, the species
	 * defaults to RES for coniferous species and to FEU otherwise.
	 */
	@Override
	public OfficialHarvestableTree.OfficialHarvestableSpecies getOfficialHarvestableTreeSpecies(
			OfficialHarvestModel.TreatmentType treatment) {
		// An initial name of "???" or an empty one is treated as unknown and replaced by the
		// current species name before grouping.
		String speciesName = getInitialSpeciesName().trim().toUpperCase();
		if ("???".equals(speciesName) || speciesName.isEmpty()) {
			speciesName = getSpeciesName().trim().toUpperCase();
		}
		// The name is first grouped by getInitPrioriSpeciesGrouping, e.g. "EPN" becomes "EPX", and
		// then checked for eligibility under the given treatment.
		OfficialHarvestableTree.OfficialHarvestableSpecies harvestableSpecies = OfficialHarvestableTree.OfficialHarvestableSpecies.findEligibleSpecies(getInitPrioriSpeciesGrouping(speciesName), treatment);

		
		if (harvestableSpecies == null) {
			// The coniferous test uses the ungrouped name, so a name that is not eligible still
			// gets RES or FEU from its own code.
			if (QuebecGeneralSettings.CONIFEROUS_SPECIES.contains(speciesName)) {
				return OfficialHarvestableTree.OfficialHarvestableSpecies.RES;
			} else {
				return OfficialHarvestableTree.OfficialHarvestableSpecies.FEU;
			}
		}
		return harvestableSpecies;
	}

	
	
	@Deprecated
	@Override
	public BetaHarvestableTree.BetaHarvestableSpecies getBetaHarvestableTreeSpecies() {
		// getEssPrel is a 1-based code; it must lie between 1 and the number of constants, e.g. 3
		// selects the third constant.
		return BetaHarvestableTree.BetaHarvestableSpecies.values()[getSpecies().getEssPrel() - 1];
	}

	@Override
	public VolumableTree.VolSpecies getVolumableTreeSpecies() {
		// Any initial name the enum does not accept falls back to the 1-based getEssVol index.
		VolumableTree.VolSpecies species = VolumableTree.VolSpecies.findEligibleSpecies(getInitialSpeciesName());
		if (species == null) {
			species = VolumableTree.VolSpecies.values()[getSpecies().getEssVol() - 1];
		}
		return species;
	}
	
	@Override
	public Heightable2009Tree.Hd2009Species getHeightableTreeSpecies() {
		// Uses the 1-based getEssHD code as an index, so 1 maps to the first constant.
		return Heightable2009Tree.Hd2009Species.values()[getSpecies().getEssHD() - 1];
	}

	@Override
	public ArtSpeciesGroup getSpecies() {
		return (ArtSpeciesGroup) super.getSpecies();
	}

	
	/**
 	 * Compute the species grouping according to the specific rules
 	 * for timber stock priority. 
 	 * @param iniSpeciesName the initial species name
 	 * @return a String
 	 */
 	public static String getInitPrioriSpeciesGrouping(String iniSpeciesName){
		// Matching is case-sensitive and tested in order. For example, "CHR" becomes "CHX", "PET"
		// becomes "PEU", "EPB" becomes "EPX", and "PIB" or "PIR" becomes "PIN". Any other name,
		// including null, is returned unchanged.
		String result = iniSpeciesName;
		if (iniSpeciesName != null) {
			if(iniSpeciesName.startsWith("CH")) result = "CHX";
			else if(iniSpeciesName.startsWith("PE")) result = "PEU";
			else if(iniSpeciesName.startsWith("EP")) result = "EPX";
			else if(iniSpeciesName.compareTo("PIB") == 0 || iniSpeciesName.compareTo("PIR") == 0) result = "PIN";
		}
		return result;
	}
	

	/**
 	 * This method returns the quality class of the tree: Q for A, B or C qualities,
 	 * D for D quality and N otherwise.
 	 * @return the QualityClass
 	 */
 	public QualityClass getQualityClass(){
 		// A tree with no recorded quality stays at N.
 		QualityClass qc = QualityClass.N;
 		if(getTreeQuality() != null) { 
 			if(getTreeQuality() == QcTreeQualityProvider.QcTreeQuality.D) qc = QualityClass.D; 
			else if((getTreeQuality() == QcTreeQualityProvider.QcTreeQuality.C) || (getTreeQuality() == QcTreeQualityProvider.QcTreeQuality.B) || (getTreeQuality() == QcTreeQualityProvider.QcTreeQuality.A)) qc = QualityClass.Q;
 		}
 		return qc;
 	}
	
 	
 	/**
	 * This method cancels any MRNF quality information.
	 */
	public void cancelMRNFQualities() {
		// Clears both the ABCD grade and the map of MRNF qualities, so getQualityClass afterwards
		// returns N.
		aBCDquality = null;
		MRNQualities.clear();
	}


 	/**
 	 * Records in memory a tree quality after A, B, C and D classes.
 	 * @param quality a String representing the tree quality (A, B, C or D) or null if none
 	 */
 	public void setQualityABCD(String quality) {
 		// Matching ignores case, so "b" sets B. A null or unrecognised string leaves any earlier
 		// quality unchanged rather than clearing it.
 		if (quality != null) {
 			if ("A".equals(quality.toUpperCase())) {
 				aBCDquality = QcTreeQualityProvider.QcTreeQuality.A;
 			} else if ("B".equals(quality.toUpperCase())) {
 				aBCDquality = QcTreeQualityProvider.QcTreeQuality.B;
 			} else if ("C".equals(quality.toUpperCase())) {
 				aBCDquality = QcTreeQualityProvider.QcTreeQuality.C;
 			} else if ("D".equals(quality.toUpperCase())) {
 				aBCDquality = QcTreeQualityProvider.QcTreeQuality.D;
 			}
 		}
 	}


	public Hd2014Species getHeightable2014TreeSpecies() {
		// Falls back to the 1-based getEssHD index when the initial name is not eligible, the same
		// rule used by getHeightableTreeSpecies.
		Heightable2014Tree.Hd2014Species species = Heightable2014Tree.Hd2014Species.findEligibleSpecies(getInitialSpeciesName());
		if (species == null) {
			species = Heightable2014Tree.Hd2014Species.values()[getSpecies().getEssHD() - 1];
		}
		return species;
	}

	
	protected int getDummyHEG() {
		// Tests the current species name exactly and case-sensitively, whereas isHEGSpecies
		// ignores case and reads the name from the species group.
		if (getSpeciesName().compareTo("HEG")==0) {
			return 1;
		} else {
			return 0;
		}
	}


	@Override
	public boolean isHEGSpecies() {
		return "HEG".equalsIgnoreCase(getSpecies().getName());
	}


	@Override
	public DbhClassTreeSpecies getDbhClassTreeSpecies() {
		// The lookup tries the initial name first and then the current name. If both fail, a group
		// code such as "FEU" or "RES" is mapped to a fixed representative species, e.g. "PEU"
		// gives PET. A name outside this list returns null.
		DbhClassParameterTree.DbhClassTreeSpecies treeSpecies = DbhClassParameterTree.DbhClassTreeSpecies.findEligibleSpecies(getInitialSpeciesName());
		if (treeSpecies == null) {
			treeSpecies = DbhClassTreeSpecies.findEligibleSpecies(getSpeciesName());
		}
		if (treeSpecies == null) {
			if (getSpeciesName().trim().toUpperCase().equals("FEU")) {
				return DbhClassTreeSpecies.BOP;
			} else if (getSpeciesName().trim().toUpperCase().equals("CHX")) {
				return DbhClassTreeSpecies.CHR;
			} else if (getSpeciesName().trim().toUpperCase().equals("RES")) {
				return DbhClassTreeSpecies.EPN;
			} else if (getSpeciesName().trim().toUpperCase().equals("F_1")) {
				return DbhClassTreeSpecies.PET;
			} else if (getSpeciesName().trim().toUpperCase().equals("F0R")) {
				return DbhClassTreeSpecies.ERR;
			} else if (getSpeciesName().trim().toUpperCase().equals("EPX")) {
				return DbhClassTreeSpecies.EPN;
			} else if (getSpeciesName().trim().toUpperCase().equals("AUT")) {
				return DbhClassTreeSpecies.ERR;
			} else if (getSpeciesName().trim().toUpperCase().equals("F_0")) {
				return DbhClassTreeSpecies.BOJ;
			} else if (getSpeciesName().trim().toUpperCase().equals("PIN")) {
				return DbhClassTreeSpecies.PIB;
			} else if (getSpeciesName().trim().toUpperCase().equals("PEU")) {
				return DbhClassTreeSpecies.PET;
			}
		}
		return treeSpecies;
	}

	
	@Override
	public PelraTecQualityTree.PelraTecQualitySpecies getPelraTecQualitySpecies() {
		// Resolves the name the same way as getOfficialHarvestableTreeSpecies, with "???" or empty
		// replaced by the current name and then grouped.
		String speciesName = getInitialSpeciesName().trim().toUpperCase();
		if ("???".equals(speciesName) || speciesName.isEmpty()) {
			speciesName = getSpeciesName().trim().toUpperCase();
		}
		PelraTecQualityTree.PelraTecQualitySpecies qualitySpecies = PelraTecQualityTree.PelraTecQualitySpecies.findEligibleSpecies(getInitPrioriSpeciesGrouping(speciesName));
		if (qualitySpecies == null) {
			// The first eight codes are tested against the resolved name and the last five against
			// the initial name. A match gives FEN, an initial "BOG" gives BOP, and anything else
			// stays null.
			if (speciesName.equalsIgnoreCase("CAC") ||
					speciesName.equalsIgnoreCase("CAF") ||
					speciesName.equalsIgnoreCase("CAR") ||
					speciesName.equalsIgnoreCase("CEO") ||
					speciesName.equalsIgnoreCase("CET") ||
					speciesName.equalsIgnoreCase("FRA") ||
					speciesName.equalsIgnoreCase("FRN") ||
					speciesName.equalsIgnoreCase("FRP") ||
					getInitialSpeciesName().trim().equalsIgnoreCase("ORA") ||
					getInitialSpeciesName().trim().equalsIgnoreCase("ORR") ||
					getInitialSpeciesName().trim().equalsIgnoreCase("ORT") ||
					getInitialSpeciesName().trim().equalsIgnoreCase("OSV") ||
					getInitialSpeciesName().trim().equalsIgnoreCase("TIL")) {
				qualitySpecies = PelraTecQualityTree.PelraTecQualitySpecies.FEN;
			} else {
				if (getInitialSpeciesName().trim().equalsIgnoreCase("BOG")) {
					qualitySpecies = PelraTecQualityTree.PelraTecQualitySpecies.BOP;
				}
			}
		} else if (qualitySpecies == PelraTecQualityTree.PelraTecQualitySpecies.CHX && getDbh() >= 33.1){
			qualitySpecies = PelraTecQualityTree.PelraTecQualitySpecies.FEN;
		}
		return qualitySpecies;
	}
	

	@Override
	public PelraTecFirstQualityTree.PelraTecFirstQualitySpecies getPelraTecFirstQualitySpecies() {
		String speciesName = getInitialSpeciesName().trim().toUpperCase();
		if ("???".equals(speciesName) || speciesName.isEmpty()) {
			speciesName = getSpeciesName().trim().toUpperCase();
		}
		// Same resolution and fallbacks as getPelraTecQualitySpecies, but without the dbh
		// threshold for CHX.
		PelraTecFirstQualityTree.PelraTecFirstQualitySpecies qualitySpecies = PelraTecFirstQualityTree.PelraTecFirstQualitySpecies.findEligibleSpecies(getInitPrioriSpeciesGrouping(speciesName));
		if (qualitySpecies == null) {
			if (speciesName.equalsIgnoreCase("CAC") ||
					speciesName.equalsIgnoreCase("CAF") ||
					speciesName.equalsIgnoreCase("CAR") ||
					speciesName.equalsIgnoreCase("CEO") ||
					speciesName.equalsIgnoreCase("CET") ||
					speciesName.equalsIgnoreCase("FRA") ||
					speciesName.equalsIgnoreCase("FRN") ||
					speciesName.equalsIgnoreCase("FRP") ||
					getInitialSpeciesName().trim().equalsIgnoreCase("ORA") ||
					getInitialSpeciesName().trim().equalsIgnoreCase("ORR") ||
					getInitialSpeciesName().trim().equalsIgnoreCase("ORT") ||
					getInitialSpeciesName().trim().equalsIgnoreCase("OSV") ||
					getInitialSpeciesName().trim().equalsIgnoreCase("TIL")) {
				qualitySpecies = PelraTecFirstQualityTree.PelraTecFirstQualitySpecies.FEN;
			} else {
				if (getInitialSpeciesName().trim().equalsIgnoreCase("BOG")) {
					qualitySpecies = PelraTecFirstQualityTree.PelraTecFirstQualitySpecies.BOP;
				}
			}
		}
		return qualitySpecies;
	}


	@Override
	public StemTaperTreeSpecies getStemTaperTreeSpecies() {
		return StemTaperTreeSpecies.find(getInitialSpeciesName());
	}

	@Override
	public REpiceaSpecies.SpeciesLocale getSpeciesLocale() {
		return REpiceaSpecies.SpeciesLocale.Quebec;
	}

	@Override
	public double getBarkProportionOfWoodVolume(REpiceaSpecies.SpeciesLocale locale) {
		return getCATSpecies().getBarkProportionOfWoodVolume(locale);
	}

	@Override
	public PetroLoggerSpeciesV2 getPetroLoggableTreeSpeciesV2() {
		// The initial name is passed to valueOf exactly as stored, while the current name is
		// trimmed and upper-cased first. The method returns null when neither name is eligible.
		if (PetroLoggerSpeciesV2.isEligibleSpecies(getInitialSpeciesName())) {
			return PetroLoggerSpeciesV2.valueOf(getInitialSpeciesName());
		} else if (PetroLoggerSpeciesV2.isEligibleSpecies(getSpeciesName())) {
			return PetroLoggerSpeciesV2.valueOf(getSpeciesName().trim().toUpperCase());
		}
		return null;
	}

	
	public void setMSCRPriority(String priorityStr) {
		this.mscrPriority = getMSCRPriority(priorityStr);
	}

	private static QcHarvestPriorityProvider.QcHarvestPriority getMSCRPriority(String priorityStr) {
		// Comparison ignores case, so "m" gives M. Any other string, including null, gives null.
		if (QcHarvestPriorityProvider.QcHarvestPriority.M.toString().equalsIgnoreCase(priorityStr)) {
			return QcHarvestPriorityProvider.QcHarvestPriority.M;
		} else if (QcHarvestPriorityProvider.QcHarvestPriority.S.toString().equalsIgnoreCase(priorityStr)) {
			return QcHarvestPriorityProvider.QcHarvestPriority.S;
		} else if (QcHarvestPriorityProvider.QcHarvestPriority.C.toString().equalsIgnoreCase(priorityStr)) {
			return QcHarvestPriorityProvider.QcHarvestPriority.C;
		} else if (QcHarvestPriorityProvider.QcHarvestPriority.R.toString().equalsIgnoreCase(priorityStr)) {
			return QcHarvestPriorityProvider.QcHarvestPriority.R;
		}
		return null;
	}

	
	@Override
	public QcHarvestPriorityProvider.QcHarvestPriority getHarvestPriority() {
		// Returns null until setMSCRPriority has been given a recognised letter.
		return mscrPriority;
	}


	public REpiceaSpecies.Species getCATSpecies() {
        return getSpecies().getCATSpecies();
	}


	public Lambert2005Species getLambert2005Species() {
		return getSpecies().getLambert2005Species();
	}

	
	
	public double getAboveGroundBiomassMg() {
		// Reads the TOTAL compartment's row from column 0 of the cached matrix, which triggers the
		// prediction on first use.
		return getAboveGroundBiomassMatrixMg().getValueAt(Lambert2005BiomassPredictor.BiomassCompartment.TOTAL.ordinal(), 0);
	}

	
	public Matrix getAboveGroundBiomassMatrixMg() {
		if (biomassMg == null) {
			// The predictor is looked up through the composite stand, so the tree must belong to a
			// scene whose plot sample can reach one. Kilograms are converted to Mg by the factor
			// 0.001, e.g. 850 kg becomes 0.85 Mg.
			Lambert2005BiomassPredictor predictor = (Lambert2005BiomassPredictor) getScene().getPlotSample().getCompositeStand().getPredictor(QcCompositeStand.PelraTecPredictorID.BIOMASS_PREDICTOR);
			biomassMg = predictor.predictBiomassKg(this).scalarMultiply(0.001);
		}
		
		return biomassMg;
	}


	public String getOriginalTreeID() {
		// A null id is reported as an empty string, so callers never receive null.
		if (getImmutable().originalTreeID != null) {
			return getImmutable().originalTreeID;
		} else {
			return "";
		}
	}


	/**
	 * Tree-level growth is not processed for this tree.
	 */
	@Override
	protected void processGrowth(REpiceaPredictor growthPredictor, ExtPlot currentPlot, double ratioOfTimeStep) {}
	

	
	/**
	 * Delegates to QcTree's static helper, passing this tree as the biomass source.
	 */
	public double getAnnualFineRootDetritusCarbonProductionMgYr() {
		return QcTree.getAnnualFineRootDetritusCarbonProductionMgYr(this);
	}

	
	public double getFoliarBiomassMg() {
		// Uses the same cached matrix as the total, reading the FOLIAGE row.
		return getAboveGroundBiomassMatrixMg().getValueAt(Lambert2005BiomassPredictor.BiomassCompartment.FOLIAGE.ordinal(), 0);
	}


	public double getAnnualBranchDetritusCarbonProductionMgYr() {
		// Branch detritus is derived from the CAT species and from the foliar detritus production.
		return QcTree.getAnnualBranchDetritusCarbonProductionMgYr(getCATSpecies(),
				getAnnualFoliarDetritusCarbonProductionMgYr());
	}


	public boolean isAboveGroundBiomassPredictorStochastic() {
		// Performs the same predictor lookup as getAboveGroundBiomassMatrixMg, but only reads the
		// predictor's stochastic flag.
		Lambert2005BiomassPredictor predictor = (Lambert2005BiomassPredictor) getScene().getPlotSample().getCompositeStand().getPredictor(QcCompositeStand.PelraTecPredictorID.BIOMASS_PREDICTOR);
		return predictor.isStochastic();
	}

	
	
}
