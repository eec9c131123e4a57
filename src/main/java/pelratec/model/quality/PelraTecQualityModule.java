/*
 * Predicts how a tree's quality-class proportions change over one step, using per-species ordinal
 * logistic equations chosen by the tree's current DBH. The constructor loads each species'
 * coefficients, covariance matrices, effect lists and dummy-code vectors from CSV files into
 * static maps, once for all instances. process takes each stored quality entry of a tree and
 * builds a covariate row vector in calcEffects, in the order of the effect list. It combines that
 * vector with parameters drawn for the stand's Monte Carlo realization and turns the cumulative
 * logistic probabilities into new A, B, C or D entries. Proportions that land in the same class
 * are summed by adjusteProportion.
 */
package pelratec.model.quality;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeeb.lib.util.Log;

import pelratec.model.quality.PelraTecQualityTree.PelraTecQualitySpecies;
import pelratec.predictor.firstquality.PelraTecFirstQualityTree.MRNFQuality;
import pelratec.utility.QcParameterLoader;
import pelratec.utility.QcParameterLoader.PelraTecParameters;

import quebecmrnfutility.predictor.QuebecGeneralSettings;
import quebecmrnfutility.simulation.covariateproviders.treelevel.QcTreeQualityProvider.QcTreeQuality;

import repicea.io.javacsv.CSVReader;
import repicea.math.Matrix;
import repicea.math.SymmetricMatrix;
import repicea.simulation.HierarchicalLevel;
import repicea.simulation.ModelParameterEstimates;
import repicea.simulation.MonteCarloSimulationCompliantObject;
import repicea.simulation.REpiceaPredictor;
import repicea.stats.StatisticalUtility;
import repicea.util.ObjectUtility;

/**
 * The PelraTecQualityModule class implements the quality module of the MRNF model.
 */
public class PelraTecQualityModule extends REpiceaPredictor {

	
	/**
	 * Maps each covariate name found in the parameter files to the case that fills its slot or
	 * slots in calcEffects; the file text is what gets matched, so AccDbh matches "DDhpcm".
	 */
	private enum Effect {
		Intercept("Intercept"),
		Dhpcm("Dhpcm"),
		AccDbh("DDhpcm"),
		AccDbh2("DDhpcm*DDhpcm"),
		LogAccDbh("logDDhpcm"),
		Quality("Qualite"),
		BasalAreaSumHa("Sum_st_ha"),
		Transition("Transition"),
		PrecipitationTot("Ptot"),
		PotVeg("vp"),
		SDom("Sdom"),
		LogDbh("logdhp"),
		LogDt("logdt"),
		BasalAreaLargerThanSubjectM2Ha("st_ha_cumul_gt"),   
		MeanQuadraticDiameterCm("mq_dhpcm"),   
		MeanAnnualTemperature("tmoy"),  
		Intervention0("Coupe0"),
		Intervention("Coupe");  

		private String nameEffect;
		
		private Effect(String pNameEffect) {
			this.nameEffect = pNameEffect;
		}
		
		/**
		 * This method returns the Effect enum based on its string representation.
		 * @param text a String representation
		 * @return a Effect instance
		 */
		public static Effect fromString(String text) {
	        // Matching ignores case, so "SDOM" and "Sdom" both give SDom; null or an unknown name
	        // throws, which aborts calcEffects for the tree.
	        if (text != null) {
	            for (Effect b : Effect.values()) {
	                if (text.equalsIgnoreCase(b.nameEffect)) {
	                    return b;
	                }
	            }
	        }
	        throw new IllegalArgumentException("No constant with text " + text + " found");
	    }
	}
	
	/**
	 * Identifies the three DBH classes, each with its own coefficients and number of thresholds;
	 * the strings "1" to "3" are the keys used in the parameter files and in every reference map,
	 * and EQUATION_NONE marks trees outside all three.
	 */
	public enum Equation {
		EQUATION_1("1"),
		EQUATION_2("2"),
		EQUATION_3("3"),
		EQUATION_NONE("none");

		private String nameEquation;
		
		private Equation(String pName) {
			this.nameEquation = pName;
		}
		
		/**
		 * This method returns the Equation enum based on its string representation.
		 * @param text a String representation
		 * @return an Equation instance
		 */
		public static Equation fromString(String text) {
	        if (text != null) {
	            for (Equation b : Equation.values()) {
	                if (text.equalsIgnoreCase(b.nameEquation)) {
	                    return b;
	                }
	            }
	        }
	        throw new IllegalArgumentException("No constant with text " + text + " found");
	    }
		
		/**
		 * Lower bounds are inclusive: 23.1 and 33.0 give EQUATION_1, 33.1 gives EQUATION_2, and
		 * 39.1 and above give EQUATION_3. Anything under 23.1 gives EQUATION_NONE, as does NaN,
		 * since every comparison on it fails.
		 */
		public static Equation fromDbh(double dbh) {
			if (dbh >= 23.1 && dbh < 33.1) {
				return Equation.EQUATION_1;
			} else if (dbh >= 33.1 && dbh < 39.1) {
				return Equation.EQUATION_2;
			} else if (dbh >= 39.1) {
				return Equation.EQUATION_3;
			} else {
				return Equation.EQUATION_NONE;
			}
		}
		
		public String getString() {
			return this.nameEquation;
		}
	}
	

	
	/**
	 * Stand-level Monte Carlo subject that copies the stand's ID and level but gives each species
	 * and equation pair its own realization ID, so parameter draws for different equations of one
	 * stand are keyed apart.
	 */
	protected static class QualityStandMonteCarlo implements MonteCarloSimulationCompliantObject {
		
		private final int monteCarloRealization;
		private String subjectID;
		private HierarchicalLevel hieraLevel;
		
		protected QualityStandMonteCarlo(MonteCarloSimulationCompliantObject subject, PelraTecQualitySpecies species, Equation pEquation) {
			// Example: realization 3, the species of ordinal 1 and EQUATION_2 give the text
			// "3_1_EQUATION_2", whose hash code becomes the ID; the enum's default toString
			// supplies the constant name, not "2".
			String id = subject.getMonteCarloRealizationId() + "_" + species.ordinal() + "_" + pEquation;
			this.monteCarloRealization = id.hashCode();
			subjectID = subject.getSubjectId();
			hieraLevel = subject.getHierarchicalLevel();
		}

		@Override
		public String getSubjectId() {
			return subjectID;
		}


		@Override
		public HierarchicalLevel getHierarchicalLevel() {
			return hieraLevel;
		}


		@Override
		public int getMonteCarloRealizationId() {
			return monteCarloRealization;
		}
		
	}

	
	
	/**
	 * Per-species coefficient vectors and covariance matrices keyed "1" to "3"; the constructor
	 * loads only while this map is empty, so all instances share one load.
	 */
	private static Map<PelraTecQualitySpecies, PelraTecParameters> betaMatrixReferenceMap = new HashMap<PelraTecQualitySpecies, PelraTecParameters>();
	/**
	 * Per species, then per equation key, the row vector that one-hot codes each quality class in
	 * the order the parameter file lists quality levels.
	 */
	private static Map<PelraTecQualitySpecies, Map<String, Map<QcTreeQuality, Matrix>>> qualityDummyReferenceMap = new HashMap<PelraTecQualitySpecies, Map<String, Map<QcTreeQuality, Matrix>>>();
	/**
	 * Per species and equation, each potential-vegetation code from the listeVp file mapped to its
	 * dummy row vector; a code whose corresponding level is not listed gets an all-zero vector.
	 */
	private static Map<PelraTecQualitySpecies, Map<String, Map<String, Matrix>>> vpDummyReferenceMap = new HashMap<PelraTecQualitySpecies, Map<String, Map<String, Matrix>>>();
	/**
	 * Per species and equation, each sub-domain code from the listeSdom file mapped to its dummy
	 * row vector, built the same way as the vegetation vectors.
	 */
	private static Map<PelraTecQualitySpecies, Map<String, Map<String, Matrix>>> sDomDummyReferenceMap = new HashMap<PelraTecQualitySpecies, Map<String, Map<String, Matrix>>>();
	/**
	 * Per species, the ordered effect names for each equation; a species is processed only when it
	 * has an entry here.
	 */
	private static Map<PelraTecQualitySpecies, PelraTecParameters> listEffectReferenceMap = new HashMap<PelraTecQualitySpecies, PelraTecParameters>();
	/**
	 * Step length given to the first constructor; later instances that pass another value keep
	 * this one, since this assignment runs only while the beta map is empty.
	 */
	private static int timeStep;
	
	

	/**
	 * The flag enables parameter draws in the predictor and also switches process from splitting
	 * proportions to sending each entry to one randomly chosen class.
	 */
	public PelraTecQualityModule(int pTimeStep, boolean isParametersVariabilityEnabled) {
		super(isParametersVariabilityEnabled, false, false);
		if (betaMatrixReferenceMap.isEmpty()) {
			timeStep = pTimeStep;
			init();
		}
	}

	
	protected final void init() {
		for (PelraTecQualitySpecies species : PelraTecQualitySpecies.values()) {
			// File names are built from the package path plus a lower-case species folder, with
			// the upper-case species name before ".csv", e.g. parameters, listeVp, listeSdom and
			// omega followed by that name.
			String path = ObjectUtility.getRelativePackagePath(getClass()) + species.name().toLowerCase() + "/";
			String suffix = species.name().toUpperCase().concat(".csv");
			String parameterFilename = path + "parameters".concat(suffix);
			String listVpFilename = path + "listeVp".concat(suffix);
			String listSdomFilename = path + "listeSdom".concat(suffix);
			String omegaFilename = path + "omega".concat(suffix);
			
			try {
				// Column 1 of the parameter file holds the coefficients; each equation key selects
				// its own vector, whose row order must follow the effect order in column 2,
				// because calcEffects pairs the two by position.
				PelraTecParameters beta = QcParameterLoader.loadParameterFromFile(1, parameterFilename, 1, Double.class);
				Matrix beta1 = beta.getMatrix(Equation.EQUATION_1.getString());
				Matrix beta2 = beta.getMatrix(Equation.EQUATION_2.getString());
				Matrix beta3 = beta.getMatrix(Equation.EQUATION_3.getString());

				// Covariance values start at field 8 of the omega file and are read separately for
				// each equation key.
				Matrix omega1 = loadOmegaFromFile(Equation.EQUATION_1.getString(), omegaFilename, 8);
				Matrix omega2 = loadOmegaFromFile(Equation.EQUATION_2.getString(), omegaFilename, 8);
				Matrix omega3 = loadOmegaFromFile(Equation.EQUATION_3.getString(), omegaFilename, 8);

				PelraTecParameters betaGaussian = new PelraTecParameters(); 
				betaGaussian.addParameter("1", new ModelParameterEstimates(beta1, SymmetricMatrix.convertToSymmetricIfPossible(omega1)));
				betaGaussian.addParameter("2", new ModelParameterEstimates(beta2, SymmetricMatrix.convertToSymmetricIfPossible(omega2)));
				betaGaussian.addParameter("3", new ModelParameterEstimates(beta3, SymmetricMatrix.convertToSymmetricIfPossible(omega3)));
				betaMatrixReferenceMap.put(species, betaGaussian);

				// Columns 4, 5 and 7 list, per equation, the quality, potential-vegetation and
				// sub-domain levels that have their own coefficients; the length of each list sets
				// the width of its dummy vectors.
				PelraTecParameters qualityParam = QcParameterLoader.loadParameterFromFile(1, parameterFilename, 4, String.class);
				Map<String, Map<QcTreeQuality, Matrix>> qualityDummyMap = new HashMap<String, Map<QcTreeQuality, Matrix>>();
				
				PelraTecParameters vpParam = QcParameterLoader.loadParameterFromFile(1, parameterFilename, 5, String.class);
				// listeVp maps each stand code in column 1 to the level in column 2 whose
				// coefficient it uses.
				PelraTecParameters vp = QcParameterLoader.loadParameterFromFile(1, listVpFilename, 1, String.class);
				PelraTecParameters vpCorresp = QcParameterLoader.loadParameterFromFile(1, listVpFilename, 2, String.class);
				Map<String, Map<String, Matrix>> vpDummyMap = new HashMap<String, Map<String, Matrix>>();
				
				PelraTecParameters sdParam = QcParameterLoader.loadParameterFromFile(1, parameterFilename, 7, String.class);
				PelraTecParameters sd = QcParameterLoader.loadParameterFromFile(1, listSdomFilename, 1, String.class);
				PelraTecParameters sdCorresp = QcParameterLoader.loadParameterFromFile(1, listSdomFilename, 2, String.class);
				Map<String, Map<String, Matrix>> sdDummyMap = new HashMap<String, Map<String, Matrix>>();

				for (int iEqua = 1; iEqua <= 3; iEqua ++) {
					List<String> listVpParam = vpParam.getVectorString(String.valueOf(iEqua));
					List<String> listVp = vp.getVectorString(String.valueOf(iEqua));
					List<String> listVpCorresp = vpCorresp.getVectorString(String.valueOf(iEqua));
					
					Map<String, Matrix> oMap = new HashMap<String, Matrix>();
					// With no listed levels for this equation the map stays empty, but it is still
					// stored under the equation key, so lookups return an empty map rather than
					// null.
					if (listVpParam != null) {
						for (int i = 0; i < listVp.size(); i++) {
							String vpKey = listVp.get(i);
							String vpValue = listVpCorresp.get(i);
							
							// Example: levels [x, y, z] and a code corresponding to y give [0, 1,
							// 0]; a code whose level is not listed keeps all zeros, acting as the
							// reference level.
							Matrix oMat = new Matrix(1,listVpParam.size());
							if (listVpParam.indexOf(vpValue) != -1) {
								oMat.setValueAt(0, listVpParam.indexOf(vpValue), 1);
							}
							oMap.put(vpKey, oMat);
						}
					}
					vpDummyMap.put(String.valueOf(iEqua), oMap);
					

					Map<QcTreeQuality, Matrix> oMapQ = new HashMap<QcTreeQuality, Matrix>();
					List<String> listQualityParam = qualityParam.getVectorString(String.valueOf(iEqua));
					if (listQualityParam != null) {
						// Every quality class gets a vector, listed or not, so calcEffects finds
						// one for each of A to D whenever the level list exists.
						for (QcTreeQuality quality : QcTreeQuality.values()) {
							Matrix oMat = new Matrix(1,listQualityParam.size());
							if (listQualityParam.indexOf(quality.toString()) != -1) {
								oMat.setValueAt(0, listQualityParam.indexOf(quality.toString()), 1);
							}
							oMapQ.put(quality, oMat);
						}
					}
					qualityDummyMap.put(String.valueOf(iEqua), oMapQ);

					
					List<String> listSdParam = sdParam.getVectorString(String.valueOf(iEqua));
					List<String> listSd = sd.getVectorString(String.valueOf(iEqua));	
					List<String> listSdCorresp = sdCorresp.getVectorString(String.valueOf(iEqua));
			
					Map<String, Matrix> oMapSd = new HashMap<String, Matrix>();
					if (listSdParam != null) {
						for (int i = 0; i < listSd.size(); i++) {
							String sdKey = listSd.get(i);
							String sdValue = listSdCorresp.get(i);
							
							Matrix oMat = new Matrix(1,listSdParam.size());
							int indexFound = listSdParam.indexOf(sdValue);
							if (indexFound != -1) {
								oMat.setValueAt(0, indexFound, 1);
							}
							
							oMapSd.put(sdKey, oMat);
						}
					}
					sdDummyMap.put(String.valueOf(iEqua), oMapSd);
					
				}
				vpDummyReferenceMap.put(species, vpDummyMap);
				qualityDummyReferenceMap.put(species, qualityDummyMap);
				sDomDummyReferenceMap.put(species, sdDummyMap);
				// Column 2 gives, per equation, the effect names in the order their coefficients
				// appear.
				PelraTecParameters effectParam = QcParameterLoader.loadParameterFromFile(1, parameterFilename, 2, String.class);
				listEffectReferenceMap.put(species, effectParam);
			} catch (IOException e) {
	        	// A failed species is logged and skipped while the other species still load. Any
	        	// map already filled for this species keeps its entry, but its trees are not processed
	        	// since the effect list, loaded last, is missing.
	        	Log.println(Log.ERROR, getClass().getName(), "Error loading PelraTecQualityModule", e);
			}
		}
	}	
	
	
	/**
	 * Re-estimates the quality entries of tree. currentTree only supplies the log-DBH effect,
	 * while currentStand supplies the stand covariates and the realization.
	 */
	public synchronized void process(PelraTecQualityStand currentStand, PelraTecQualityTree currentTree, PelraTecQualityTree tree) {
		List<MRNFQuality> listQualities = new ArrayList<MRNFQuality>(tree.getMRNFQualities().values());
		if (listQualities.isEmpty()) {
			// The placeholder has no class, so isQualityEvolAvailable rejects it and the final
			// branch does not store it; a tree that starts with no entries therefore ends with
			// none.
			listQualities.add(new MRNFQuality(1d, null));
		}
		
		
		// The old entries are copied first and the tree cleared, so each old proportion is
		// redistributed into the new classes. An entry that cannot evolve is put back as it was.
		tree.getMRNFQualities().clear();
		listQualities.forEach(quality -> {		
			if (isQualityEvolAvailable(tree, quality.getTreeQuality())) {	
				Equation equation = Equation.fromDbh(tree.getDbhCm());
				// A previous DBH above 23 with a current DBH under 23.1, e.g. 23.05, lands here,
				// and the entry is kept unchanged.
				if (equation == Equation.EQUATION_NONE) {
					tree.setMRNFQuality(quality);
					return; // exit from the lambda forEach operation (equivalent to continue)
				} else {		
					PelraTecParameters beta = betaMatrixReferenceMap.get(tree.getPelraTecQualitySpecies());
					// The predictor holds a single set of estimates, so the chosen equation's set
					// is installed before each draw; the method is synchronized, so calls on the
					// same instance cannot interleave this swap with the draw.
					setParameterEstimates((ModelParameterEstimates) beta.getParameter(equation.getString()).get(0));
					// Coefficients for this stand's realization of this species and equation; the
					// rows begin with as many intercepts as the equation has thresholds.
					Matrix oBeta = getParametersForThisRealization(new QualityStandMonteCarlo(currentStand, tree.getPelraTecQualitySpecies(), equation));

					double effects = calcEffects(oBeta, equation, currentStand, currentTree, tree, quality.getTreeQuality());
					
					
					// EQUATION_1 has one threshold: the logistic of intercept plus effects is the
					// chance of C, and the rest goes to D. For example, a linear sum of 0 gives
					// 0.5, so an entry of 0.6 yields C 0.3 and D 0.3.
					if (equation == Equation.EQUATION_1) {
						double interceptA = oBeta.getValueAt(0, 0);
						
						double eq1 = interceptA + effects;
						eq1 = 1d / (1d + Math.exp(-eq1));
						
						// In stochastic mode one uniform draw sends the entry's whole proportion
						// to a single class instead of splitting it.
						if (isParametersVariabilityEnabled) {
							double randomNumber = StatisticalUtility.getRandom().nextDouble();
							if (randomNumber <= eq1) {
								final double Qc = 1;					
								double n = quality.getProportion() * Qc;
								MRNFQuality qualityC = new MRNFQuality(n, QcTreeQuality.C);
								// Merged with any C already produced from another old entry before
								// being stored.
								adjusteProportion(tree, qualityC);
								tree.setMRNFQuality(qualityC);
							} else {
								final double Qd = 1;					
								double n  = quality.getProportion() * Qd;
								MRNFQuality qualityD = new MRNFQuality(n, QcTreeQuality.D);
								adjusteProportion(tree, qualityD);
								tree.setMRNFQuality(qualityD);
							}
						} else {
							final double Qc = eq1;					
							double n = quality.getProportion() * Qc;
							MRNFQuality qualityC = new MRNFQuality(n, QcTreeQuality.C);
							adjusteProportion(tree, qualityC);
							tree.setMRNFQuality(qualityC);
								
							final double Qd = 1d - eq1;					
							n = quality.getProportion() * Qd;
							MRNFQuality qualityD = new MRNFQuality(n, QcTreeQuality.D);
							adjusteProportion(tree, qualityD);
							tree.setMRNFQuality(qualityD);
						}
					} else if (equation == Equation.EQUATION_2) {
						double interceptA = oBeta.getValueAt(0, 0);
						double interceptB = oBeta.getValueAt(1, 0);
						
						double eq1 = interceptA + effects;
						eq1 = 1d / (1d + Math.exp(-eq1));

						double eq2 = interceptB + effects;
						eq2 = 1d / (1d + Math.exp(-eq2));

						if (isParametersVariabilityEnabled) {

							double randomNumber = StatisticalUtility.getRandom().nextDouble();
							if (randomNumber <= eq1) {
						            final double Qb = 1;					
									double n = quality.getProportion() * Qb;
									MRNFQuality qualityB = new MRNFQuality(n, QcTreeQuality.B);
									adjusteProportion(tree, qualityB);
									tree.setMRNFQuality(qualityB);
							} else {
								// Reached only when the draw exceeded eq1, so C covers the
								// interval from eq1 to eq2 and D the rest.
								if (randomNumber <= eq2) {
							        final double Qc = 1;					
							        double n = quality.getProportion() * Qc;
									MRNFQuality qualityC = new MRNFQuality(n, QcTreeQuality.C);
									adjusteProportion(tree, qualityC);
									tree.setMRNFQuality(qualityC);
								} else {
							        final double Qd = 1;					
							        double n = quality.getProportion() * Qd;
									MRNFQuality qualityD = new MRNFQuality(n, QcTreeQuality.D);
									adjusteProportion(tree, qualityD);
									tree.setMRNFQuality(qualityD);
								}
							}
						} else {
							
							// The shares telescope to eq1 + (eq2 - eq1) + (1 - eq2) = 1; for
							// example, eq1 0.3 and eq2 0.8 split an entry of 1 into B 0.3, C 0.5
							// and D 0.2.
							final double Qb = eq1;					
							double n = quality.getProportion() * Qb;
							MRNFQuality qualityB = new MRNFQuality(n, QcTreeQuality.B);
							adjusteProportion(tree, qualityB);
							tree.setMRNFQuality(qualityB);
								

							final double Qc = eq2 - eq1;					
							n = quality.getProportion() * Qc;
							MRNFQuality qualityC = new MRNFQuality(n, QcTreeQuality.C);
							adjusteProportion(tree, qualityC);
							tree.setMRNFQuality(qualityC);
								
							final double Qd = 1d - eq2;					
							n = quality.getProportion() * Qd;
							MRNFQuality qualityD = new MRNFQuality(n, QcTreeQuality.D);
							adjusteProportion(tree, qualityD);
							tree.setMRNFQuality(qualityD);
						}
					} else if (equation == Equation.EQUATION_3) {
						double interceptA = oBeta.getValueAt(0, 0);
						double interceptB = oBeta.getValueAt(1, 0);
						double interceptC = oBeta.getValueAt(2, 0);
						
						double eq1 = interceptA + effects;
						eq1 = 1d / (1d + Math.exp(-eq1));

						double eq2 = interceptB + effects;
						eq2 = 1d / (1d + Math.exp(-eq2));
					
						double eq3 = interceptC + effects;
						eq3 = 1d / (1d + Math.exp(-eq3));

						if (isParametersVariabilityEnabled) {

							double randomNumber = StatisticalUtility.getRandom().nextDouble();
							if (randomNumber <= eq1) {
						            final double Qa = 1;					
									double n = quality.getProportion() * Qa;
									MRNFQuality qualityA = new MRNFQuality(n, QcTreeQuality.A);
									adjusteProportion(tree, qualityA);
									tree.setMRNFQuality(qualityA);
							} else {
								if (randomNumber <= eq2) {
							        final double Qb = 1;					
							        double n = quality.getProportion() * Qb; 
									MRNFQuality qualityB = new MRNFQuality(n, QcTreeQuality.B);
									adjusteProportion(tree, qualityB);
									tree.setMRNFQuality(qualityB);
								} else {
									if (randomNumber <= eq3) {
								        final double Qc = 1;					
								        double n = quality.getProportion() * Qc;
										MRNFQuality qualityC = new MRNFQuality(n, QcTreeQuality.C);
										adjusteProportion(tree, qualityC);
										tree.setMRNFQuality(qualityC);
									} else {
								        final double Qd = 1;					
								        double n = quality.getProportion() * Qd;
										MRNFQuality qualityD = new MRNFQuality(n, QcTreeQuality.D);
										adjusteProportion(tree, qualityD);
										tree.setMRNFQuality(qualityD);
									}
								}
							}
						} else {
							
							// The four shares again telescope to 1, so the entry's proportion is
							// conserved across A to D.
							final double Qa = eq1;					
							double n = quality.getProportion() * Qa;
							MRNFQuality qualityA = new MRNFQuality(n, QcTreeQuality.A);
							adjusteProportion(tree, qualityA);
							tree.setMRNFQuality(qualityA);

							final double Qb = eq2 - eq1;					
							n = quality.getProportion() * Qb;
							MRNFQuality qualityB = new MRNFQuality(n, QcTreeQuality.B);
							adjusteProportion(tree, qualityB);
							tree.setMRNFQuality(qualityB);
								
							final double Qc = eq3 - eq2;					
							n = quality.getProportion() * Qc;
							MRNFQuality qualityC = new MRNFQuality(n, QcTreeQuality.C);
							adjusteProportion(tree, qualityC);
							tree.setMRNFQuality(qualityC);
								
							final double Qd = 1d - eq3;					
							n = quality.getProportion() * Qd;
							MRNFQuality qualityD = new MRNFQuality(n, QcTreeQuality.D);
							adjusteProportion(tree, qualityD);
							tree.setMRNFQuality(qualityD);
						}
					}
				}
			} else if (quality.getTreeQuality() != null) {
				tree.setMRNFQuality(quality);
			}
		});
	}


	/**
	 * Adds the proportion already stored under the same class to the new entry, so several old
	 * classes feeding one new class accumulate. Because process cleared the map first, only
	 * entries produced in the current call are found. Example: old A 0.6 and B 0.4 under
	 * EQUATION_1 with eq1 0.5 give C 0.3, then 0.3 + 0.2 = 0.5.
	 */
	private void adjusteProportion(PelraTecQualityTree tree, MRNFQuality quality) {
		MRNFQuality qualityOld = tree.getMRNFQualities().get(quality.getTreeQuality());
		if (qualityOld != null) {
			quality.setProportion(quality.getProportion() + qualityOld.getProportion());
		}
	}

	
	/**
	 * This method tests whether the quality evolution is applicable to the current stand<br>
	 * 
	 * @param tree					tree to be simulated
	 * @param quality				the quality class
	 * @return a boolean true if the quality evolution is applicable to the current stand
	 */
	private boolean isQualityEvolAvailable(PelraTecQualityTree tree, QcTreeQuality quality) {
		boolean result = true;
		
		if (tree.getPelraTecQualitySpecies() == null || !listEffectReferenceMap.containsKey(tree.getPelraTecQualitySpecies())) {
			return false; // because we cannot handle this species, or its files failed to load
		} else if (tree.getPreviousDbhCm() > 23) { // the previous DBH of the tree must be greater than 23 cm
			// The class-less placeholder from process always fails here.
			if (quality == null) {
				result = false;
			} else {
				result = true;
			}
		} else {
			result = false;
		}
		
		return result;
	}

	
	
	/**
	 * Builds the covariate row vector with one slot per coefficient, filling slots in the order of
	 * the effect list, then returns its dot product with oBeta. pointeur tracks the next free
	 * slot: dummy effects advance it by their width and every other effect by one, so the list
	 * must account for every coefficient row.
	 */
	private double calcEffects(Matrix oBeta, Equation equation, PelraTecQualityStand stand, PelraTecQualityTree tree, PelraTecQualityTree newTree, QcTreeQuality quality) {
		double fReturn = 0d;
		PelraTecParameters effectsParam = listEffectReferenceMap.get(newTree.getPelraTecQualitySpecies());
		List<String> effects = effectsParam.getUniqueVectorString(equation.getString());
		
		Map<QcTreeQuality, Matrix> dummyQuality = qualityDummyReferenceMap.get(newTree.getPelraTecQualitySpecies()).get(equation.getString());
		Map<String, Matrix> dummyVpMap = vpDummyReferenceMap.get(newTree.getPelraTecQualitySpecies()).get(equation.getString());
		Map<String, Matrix> dummySdMap = sDomDummyReferenceMap.get(newTree.getPelraTecQualitySpecies()).get(equation.getString());
		
		Matrix oXVector = new Matrix(1,oBeta.m_iRows);
		int pointeur = 0;
		for (String effectString : effects) {
				switch (Effect.fromString(effectString)) {
			case Intercept:
				// Intercept slots stay 0 so the sum leaves them out; process adds the matching
				// intercept separately for each threshold, which is why EQUATION_n reserves n
				// slots.
				if (equation == Equation.EQUATION_1) oXVector.setValueAt(0, pointeur++, 0d);
				if (equation == Equation.EQUATION_2) {
					oXVector.setValueAt(0, pointeur++, 0d);
					oXVector.setValueAt(0, pointeur++, 0d);
				}
				if (equation == Equation.EQUATION_3) {
					oXVector.setValueAt(0, pointeur++, 0d);
					oXVector.setValueAt(0, pointeur++, 0d);
					oXVector.setValueAt(0, pointeur++, 0d);
				}
				break;
			case Dhpcm:
				oXVector.setValueAt(0, pointeur++, newTree.getPreviousDbhCm());
				break;
			case AccDbh:
				// Mean growth per unit of step; for example, DBH 30 after 25 with a step of 10
				// gives 0.5.
				oXVector.setValueAt(0, pointeur++, (newTree.getDbhCm() - newTree.getPreviousDbhCm()) / timeStep); 
				break;
			case AccDbh2:
				{double acc = (newTree.getDbhCm() - newTree.getPreviousDbhCm()) / timeStep;
					// Expected square of the growth rate: the squared mean plus the variance
					// difference divided by the squared step. With zero variance, a rate of 0.5
					// gives 0.25.
					oXVector.setValueAt(0, pointeur++, (acc * acc) + ((newTree.getDbhCmVariance() - newTree.getDbhCmVarianceRecruit()) / Math.pow(timeStep,2)));
				}
				break;
			case LogAccDbh:
				{	double acc = ((newTree.getDbhCm() - newTree.getPreviousDbhCm()) / timeStep) + 1;
					double logAccDbh = Math.log(acc) - 0.5 * Math.log(((newTree.getDbhCmVariance() - newTree.getDbhCmVarianceRecruit() ) / Math.pow(timeStep, 2)) / (acc * acc) + 1);
					oXVector.setValueAt(0, pointeur++, logAccDbh);
				}
				break;
			case LogDbh:
				// Taken from the first tree argument, unlike the other tree effects, which read
				// newTree.
				oXVector.setValueAt(0, pointeur++, tree.getLnDbh());
				break;
			case Quality:
				// A class without a vector leaves its slots at zero, but the pointer still moves
				// by the width of A's vector, so later effects stay aligned.
				Matrix dummyQ = dummyQuality.get(quality);
				if (dummyQ != null)
					oXVector.setSubMatrix(dummyQ, 0, pointeur);
				else {
					dummyQ = dummyQuality.get(QcTreeQuality.A);
				}
				pointeur = pointeur + dummyQ.m_iCols;
				break;
			case BasalAreaSumHa: 
				oXVector.setValueAt(0, pointeur++, stand.getBasalAreaM2Ha());
				break;
			case Transition: // 1 if the tree belonged to another equation class at the previous step, 0 otherwise
				double transition = 1;
				// Example: a previous DBH of 32 falls under EQUATION_1, so if the current equation
				// is EQUATION_2 the value is 1; when both DBHs fall in the same class it is 0.
				if (Equation.fromDbh(newTree.getPreviousDbhCm()) == equation) {
					transition = 0;
				}
				oXVector.setValueAt(0, pointeur++, transition);
				break;
			case PrecipitationTot: 
				oXVector.setValueAt(0, pointeur++, stand.getTotalAnnualPrecipitationMm());
				break;
			case PotVeg:
				// The stand's code is upper-cased before the lookup, so codes differing only in
				// case match.
				Matrix dummyVP = dummyVpMap.get(stand.getPotentialVegetation().toUpperCase());
				oXVector.setSubMatrix(dummyVP, 0, pointeur);
				pointeur = pointeur + dummyVP.m_iCols;
				break;
			case MeanQuadraticDiameterCm: 
				oXVector.setValueAt(0, pointeur++, stand.getMeanQuadraticDiameterCm());
				break;
			case BasalAreaLargerThanSubjectM2Ha:
				oXVector.setValueAt(0, pointeur++, newTree.getBasalAreaLargerThanSubjectM2Ha());
				break;
			case MeanAnnualTemperature:
				oXVector.setValueAt(0, pointeur++, stand.getMeanAnnualTemperatureCelsius());
				break;
			case Intervention:
				// Only a 1 is ever written; the pointer moves either way, so the effect always
				// takes exactly one slot.
				if (stand.isInterventionResult(1)) {
					oXVector.setValueAt(0, pointeur, 1d);
				}
				pointeur++;
				break;
			case Intervention0:
				if (stand.isInterventionResult(0)) {
					oXVector.setValueAt(0, pointeur, 1d);
				}
				pointeur++;
				break;
			case SDom:
				String ecoRegion = stand.getEcoRegion();
				// The eco region is mapped to a sub-domain label through the shared Quebec
				// settings map; the label "1OUEST" is folded into "1" before the upper-cased
				// lookup.
				String subDomain = QuebecGeneralSettings.ECO_REGION_MAP.get(ecoRegion);
				if ("1OUEST".equalsIgnoreCase(subDomain)) {
					subDomain = "1";
				}
				Matrix dummySd = dummySdMap.get(subDomain.toUpperCase());
				oXVector.setSubMatrix(dummySd, 0, pointeur);
				
				pointeur = pointeur + dummySd.m_iCols;
				break;
			case LogDt:
				// The same value for every tree: the natural log of the step length.
				oXVector.setValueAt(0, pointeur++, Math.log(timeStep));
				break;
			}
		}
		// Dot product over all coefficient rows; the intercept slots contribute 0.
		for (int i = 0; i < oBeta.m_iRows; i++) {
			fReturn += (oXVector.getValueAt(0,i)*oBeta.getValueAt(i, 0));
		}

		return fReturn;
	}
	
	

	/**
	 * Collects the rows whose first field equals keyIndices into a matrix, reading values from
	 * startFieldIndex onward. Rows are placed in file order, and zero values are skipped, leaving
	 * the cell at 0. The result keeps the matched rows and as many columns as the last matching
	 * row had nonzero values.
	 */
	public Matrix loadOmegaFromFile(String keyIndices, String filename, int startFieldIndex) throws IOException {
		CSVReader reader = null;
		try {
			reader = new CSVReader(filename);
			// Sized for every record and every value column, then trimmed once the matches are
			// known.
			Matrix omega = new Matrix(reader.getRecordCount(), reader.getFieldCount() - startFieldIndex);
			Object[] lineRead = reader.nextRecord();	
			
			int record = 0; 
			int col = 0;
			while (lineRead != null) {
				
				if (keyIndices.equals(lineRead[0].toString())) {
					col = 0;
					for (int i=0; i < reader.getFieldCount() - startFieldIndex; i++) {
						double parameter = Double.parseDouble(lineRead[i + startFieldIndex].toString());
						if (parameter != 0d) {
							omega.setValueAt(record, i, parameter);
							col++;
						}
					}
					record++;
				}
				lineRead = reader.nextRecord();
			}
			reader.close();
			// Adding the trimmed block to a zero matrix of the same shape yields a matrix holding
			// only the matched rows and counted columns.
			Matrix ret = new Matrix(record, col);
			ret = ret.add(omega.getSubMatrix(0, record - 1, 0, col - 1));
			return ret;
		} catch (Exception e) {
			// Any failure, including a value that does not parse as a double, is rethrown as an
			// IOException, which init catches and logs for that species.
			if (reader != null) {
				reader.close();
			}
			throw new IOException("loadOmegaFromFile() : Unable to read table");
		}

	}
	
}
