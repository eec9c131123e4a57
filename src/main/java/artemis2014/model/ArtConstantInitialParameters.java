/*
 * Reads the Artemis-2014 parameter set from a fixed list of CSV files under one directory into
 * public maps and module-parameter objects, then builds a group tag for each species group. The
 * other instance methods read state that init must have set first, and applyAlternateParameters
 * rewrites entries keyed 3 and 4 in several of those maps in place. The nested enum turns
 * free-text potential vegetation codes into constants, sending some marginal codes to a substitute
 * through a lazily built map, and getPotentialVegetationCodes lists the three-letter codes that
 * lookup resolves.
 */
package artemis2014.model;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pelratec.model.QcConstantInitialParameters;
import pelratec.model.QcModuleParameters;

import repicea.math.Matrix;

/**
 * This class contains some parameters for the Artemis-2014 simulator.
 *
 */
public class ArtConstantInitialParameters extends QcConstantInitialParameters {
	
	/**
	 * Each constant's numeric code is its ordinal plus one, so declaration order fixes keys used
	 * elsewhere: FC1 is 1, FE2 is 3, FE3 is 4, FEX is 28 and FEY is 29; inserting or moving a
	 * constant shifts every later code.
	 */
	protected static enum Art2014PotentialVegetation {
		FC1, FE1, FE2, FE3, FE4, FE5, FE6, FO1, MF1, MJ1, MJ2, MS1, MS2, MS6, RB1, RB5, RC3, RE1, RE2, RE3, RP1, RS1, RS2, RS3, RS5, RT1, ME1, FEX, FEY;
	
		/**
		 * Built on first use by getImputationMap; each key is a three-letter code and its value is
		 * the constant that stands in for it.
		 */
		private static Map<String, Art2014PotentialVegetation> ImputationMapForMarginalPotentialVegetation;
		
		/**
		 * A null string or one shorter than three characters makes the lookup throw rather than
		 * return false; only an unknown three-letter prefix gives false.
		 */
		protected static boolean isPotentialVegetationRecognized(String vegetation) {
			return getPotentialVegetation(vegetation) != null;
		}
		
		/**
		 * Only the first three characters count, uppercased, so "rs4 extra" becomes RS4, which the
		 * imputation map turns into RS2.
		 */
		public static Art2014PotentialVegetation getPotentialVegetation(String vegetation) {
			if (vegetation == null || vegetation.length() < 3) {
				throw new InvalidParameterException("The potential vegetation " + vegetation + " is not recognized!");
			} else  {
				String code = vegetation.substring(0,3).toUpperCase();
				// The imputation map is checked before the enum names, so ME1 and RB5, though
				// constants themselves, resolve to RS2 and RB1.
				if (getImputationMap().containsKey(code)) {
					return getImputationMap().get(code);
				} else {
					try {
						return Art2014PotentialVegetation.valueOf(code);
					} catch (Exception e) {
						// valueOf throws for a prefix that names no constant, and that case
						// becomes null.
						return null;
					}
				}
			}
		}
		
		private static Map<String, Art2014PotentialVegetation> getImputationMap() {
			if (ImputationMapForMarginalPotentialVegetation == null) {
				ImputationMapForMarginalPotentialVegetation = new HashMap<String, Art2014PotentialVegetation>();
				ImputationMapForMarginalPotentialVegetation.put("ME1", RS2);
				ImputationMapForMarginalPotentialVegetation.put("MS4", MS2);
				ImputationMapForMarginalPotentialVegetation.put("RB2", RB1);
				ImputationMapForMarginalPotentialVegetation.put("RB5", RB1);
				ImputationMapForMarginalPotentialVegetation.put("RE4", RE2);
				ImputationMapForMarginalPotentialVegetation.put("RS4", RS2);
				ImputationMapForMarginalPotentialVegetation.put("RS7", RS2);
			}
			return ImputationMapForMarginalPotentialVegetation;
		}
		
		protected int getCode() {
			return 1 + this.ordinal();
		}
		
	}
	
	

	public static final double[] v = new double[]{-2.02018287045609, -.958572464613819, 0.0, .958572464613819, 2.02018287045609};
	public static final double[] w = new double[]{0.0199532420590459, 0.393619323152241, 0.945308720482942, 0.393619323152241, 0.0199532420590459};
	public QcModuleParameters m_oParameters; 
	public ArtModuleParameters m_oParamCovariance;
	public QcModuleParameters m_oOmega;
	public QcModuleParameters m_oFilterMeanNb;
	public QcModuleParameters m_oFilterCovNb;
	public QcModuleParameters m_oFilterMeanSt;
	public QcModuleParameters m_oFilterCovSt;
	public Map<String, Integer> speciesMap; 
	public ArtModuleEffects m_oEffects;
	public Map<Integer, TreeMap<Integer, ArtSpeciesGroup.MatchElement>> speciesToGroupsMap;
	public Map<Integer, List<Integer>> vIndexEssGroup;
	public Map<Integer, Map<Integer, Matrix>> m_oSpeciesGroupDummyMap;
	public Map<String, List<Double>> m_oMinMaxBasalAreaParameters;
	public Map<String, List<Double>> m_oQuantileRegressionParameters; 
	
	protected ArtConstantInitialParameters(String pathname) {
		super(pathname);
	}
		
	@Override
	protected void init() throws IOException {
		// Each file name is appended directly to getPathname(), so the path must already end with
		// a separator.
		String strSpeciesFileDefinitionPath = getPathname() + "0_Species.csv";
		String strSpeciesGroupsFileDefinitionPath = getPathname() + "0_SpeciesGroups.csv";
		String strSpeciesMatchFileDefinitionPath = getPathname() + "0_MatchSpeciesGroups.csv";
		String strModuleEffectsMatchFileDefinitionPath = getPathname() + "0_MatchModuleEffects.csv";
		String strModuleParametersMatchFileDefinitionPath = getPathname() + "0_MatchModuleParameters.csv";
		String strModuleParamCovarianceMatchFileDefinitionPath = getPathname() + "0_MatchModuleCovparms.csv";
		String strModuleOmegaFileDefinitionPath = getPathname() + "0_MatchModuleOmega.csv";
		String strModuleFilterMeanFileDefinitionPath = getPathname() + "0_FilterMeanNB.csv";
		String strModuleFilterCovFileDefinitionPath = getPathname() + "0_FilterCovbNB.csv";
		String strModuleFilterMeanStFileDefinitionPath = getPathname() + "0_FilterMeanST.csv";
		String strModuleFilterCovStFileDefinitionPath = getPathname() + "0_FilterCovbST.csv";
		String strMinMaxBasalAreaParametersFileDefinitionPath = getPathname() + "MinMaxSt.csv";
		String strQuantileRegressionParametersFileDefinitionPath = getPathname() + "TestRegressionQuantile.csv";
		
		speciesMap = ArtFileLoader.loadFileIntString(strSpeciesFileDefinitionPath, true);
		Map<Integer, String> speciesGroupMap = ArtFileLoader.loadFileIntString(strSpeciesGroupsFileDefinitionPath, false);
		speciesToGroupsMap = new TreeMap<Integer, TreeMap<Integer, ArtSpeciesGroup.MatchElement>>();
		vIndexEssGroup = new TreeMap<Integer, List<Integer>>();
		// The loader fills the two empty TreeMaps passed in, and the dummy map is derived from
		// vIndexEssGroup, so these lines must stay in this order.
		ArtFileLoader.loadFileSpeciesToGroupMap(strSpeciesMatchFileDefinitionPath, speciesToGroupsMap, vIndexEssGroup);
		m_oSpeciesGroupDummyMap = ArtSpeciesGroup.generateSpeciesGroupDummy(vIndexEssGroup);
		m_oEffects = ArtFileLoader.loadFileEffectsList(strModuleEffectsMatchFileDefinitionPath);
		m_oParameters = ArtFileLoader.loadFileModuleParameters(strModuleParametersMatchFileDefinitionPath);
		m_oParamCovariance = ArtFileLoader.loadCovParmModuleParameters(strModuleParamCovarianceMatchFileDefinitionPath);
		m_oOmega = ArtFileLoader.loadFileModuleParameters(strModuleOmegaFileDefinitionPath);
		m_oFilterMeanNb = ArtFileLoader.loadFilterParameters(strModuleFilterMeanFileDefinitionPath);
		m_oFilterCovNb = ArtFileLoader.loadFilterParameters(strModuleFilterCovFileDefinitionPath);
		m_oFilterMeanSt = ArtFileLoader.loadFilterParameters(strModuleFilterMeanStFileDefinitionPath);
		m_oFilterCovSt = ArtFileLoader.loadFilterParameters(strModuleFilterCovStFileDefinitionPath);
		m_oMinMaxBasalAreaParameters = ArtFileLoader.loadMinMaxBasalParameters(strMinMaxBasalAreaParametersFileDefinitionPath);
		m_oQuantileRegressionParameters = ArtFileLoader.loadQuantileRegressionParameters(strQuantileRegressionParametersFileDefinitionPath);
		
		// Resetting to null means the first tag created, in the key set's iteration order, gets a
		// null specimen and then becomes the specimen passed to every later tag.
		groupTagSpecimen = null;
		for (int groupID : speciesGroupMap.keySet()) {
			String groupName = speciesGroupMap.get(groupID);
			ArtGroupTag groupTag = new ArtGroupTag(groupID, groupName, groupTagSpecimen);
			groupTagMap.put(groupID, groupTag);
			if (groupTagSpecimen == null) {
				groupTagSpecimen = groupTag;
			}
		}
	}
		
	/**
	 * Makes FE2 and FE3 use the data stored for FEX and FEY by copying references into the dummy,
	 * parameter, effect, covariance, omega and NB filter maps. Afterwards both keys point at the
	 * same objects, so a change made through one key shows through the other. It must run after
	 * init, and the ST filter maps keep their loaded entries.
	 */
	public void applyAlternateParameters()	
	{
		// These keys equal getCode() of the matching enum constants, so they must change if the
		// enum order does.
		int indexFE2 = 3;
		int indexFE3 = 4;
		int indexFEX = 28;
		int indexFEY = 29;
		m_oSpeciesGroupDummyMap.put(indexFE2, m_oSpeciesGroupDummyMap.get(indexFEX));
		m_oSpeciesGroupDummyMap.put(indexFE3 ,m_oSpeciesGroupDummyMap.get(indexFEY));
		m_oParameters.getParametersMap().put(indexFE2, m_oParameters.getParametersMap().get(indexFEX));
		m_oParameters.getParametersMap().put(indexFE3, m_oParameters.getParametersMap().get(indexFEY));
		m_oEffects.getEffectsList().put(indexFE2, m_oEffects.getEffectsList().get(indexFEX));
		m_oEffects.getEffectsList().put(indexFE3 ,m_oEffects.getEffectsList().get(indexFEY));
		m_oParamCovariance.getParametersDescMap().put(indexFE2, m_oParamCovariance.getParametersDescMap().get(indexFEX));
		m_oParamCovariance.getParametersDescMap().put(indexFE3, m_oParamCovariance.getParametersDescMap().get(indexFEY));
		m_oOmega.getParametersMap().put(indexFE2, m_oOmega.getParametersMap().get(indexFEX));
		m_oOmega.getParametersMap().put(indexFE3 ,m_oOmega.getParametersMap().get(indexFEY));
		m_oFilterMeanNb.getParametersMap().put(indexFE2, m_oFilterMeanNb.getParametersMap().get(indexFEX));
		m_oFilterMeanNb.getParametersMap().put(indexFE3, m_oFilterMeanNb.getParametersMap().get(indexFEY));
		
		m_oFilterCovNb.getParametersMap().put(indexFE2, m_oFilterCovNb.getParametersMap().get(indexFEX));
		m_oFilterCovNb.getParametersMap().put(indexFE3, m_oFilterCovNb.getParametersMap().get(indexFEY));

	}
	
	/**
	 * Starts from the 29 enum names, adds the imputation keys not already among them (MS4, RB2,
	 * RE4, RS4, RS7), and sorts alphabetically, giving 34 codes.
	 */
	public static List<String> getPotentialVegetationCodes() {
		List<String> l = new ArrayList<String>();
		for (Art2014PotentialVegetation vp : Art2014PotentialVegetation.values()) {
			l.add(vp.name());
		}
		for (String k : Art2014PotentialVegetation.getImputationMap().keySet()) {
			if (!l.contains(k)) {
				l.add(k);
			}
		}
		Collections.sort(l);
		return l;
	}
	
}
