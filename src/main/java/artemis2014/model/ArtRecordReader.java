/*
 * Turns each row of a plot-and-tree input file into Artemis 2014 objects: a plot stand, created
 * the first time its plot name appears, and the trees added to it. defineFieldsToImport declares
 * the columns and their value types, extending the parent list with intervention, TBE and MSCR
 * priority fields. readLineRecord takes one parsed row. It validates the plot-level columns
 * through checkInputFieldsValue, builds or reuses the plot, then validates the tree-level columns
 * and splits the row's frequency into one or more trees. Validation collects every range error of
 * a row before throwing, and records an error or OK status for the plot in the shared
 * Artemis2014Utils instance.
 */
package artemis2014.model;

import artemis2014.model.Utils.Artemis2014Utils;

import alvivia.util.extendeddefaulttype.ExtRecordReader;

import java.util.List;
import java.util.TreeMap;

import jeeb.lib.util.Log;
import jeeb.lib.util.Translator;

import pelratec.model.QcRecordReader;
import pelratec.utility.ExceptionUtility;

import quebecmrnfutility.GeneralSettings;
import quebecmrnfutility.predictor.QuebecGeneralSettings;
import quebecmrnfutility.simulation.covariateproviders.plotlevel.QcDrainageClassProvider.QcDrainageClass;

import repicea.io.tools.ImportFieldElement;
import repicea.io.tools.ImportFieldElement.FieldType;
import repicea.io.tools.LevelProviderEnum;
import repicea.io.tools.REpiceaRecordReader.VariableValueException;
import repicea.simulation.io.FieldUtilities.FieldID;
import repicea.simulation.io.FieldUtilities.Level;

/**
 * Reads a data file, creates the trees and sets them to the Artemis 2014 stand.
 */
public class ArtRecordReader extends QcRecordReader<ArtInitialParameters> {

	/**
	 * Starts from the parent's field list and appends this model's columns. The FieldType given to
	 * each element matches the casts used when reading: Integer for intervention, TBE and status,
	 * Double for measurements, String for codes. Changing a type here therefore means changing
	 * those casts. Fields flagged true are ones readLineRecord reads with a null check or keeps as
	 * a nullable object, while DBH and frequency, flagged false, are unboxed directly.
	 */
	@Override
	protected List<ImportFieldElement> defineFieldsToImport() {

		List<ImportFieldElement> importFieldElements = super.defineFieldsToImport();

		// Stratum-level columns defined by ArtFieldID; an intervention value of 1 marks an
		// intervention, and any other value or an empty cell means none.
		importFieldElements.add(new ImportFieldElement(ArtFieldID.INTERVENTION, Translator.swap("ArtRecordReader.DescIntervention"), "alvivia.artemis.field.intervention", true, Translator.swap("ArtRecordReader.HelpIntervention"), FieldType.Integer));
		importFieldElements.add(new ImportFieldElement(ArtFieldID.TBE, Translator.swap("ArtRecordReader.DescTbe"), "alvivia.artemis.field.tbe", true, Translator.swap("ArtRecordReader.HelpTbe"), FieldType.Integer));

		// The drainage string is checked with QcDrainageClass during validation and converted to a
		// QcDrainageClass when the plot is created.
		importFieldElements.add(new ImportFieldElement(FieldID.DRAINAGE_CLASS, Translator.swap("ArtRecordReader.DescPlotDrainClass"), "alvivia.artemis.field.plotdrainclass", false, Translator.swap("ArtRecordReader.HelpPlotDrainClass"),
				FieldType.String));
		// Weight is optional and, when given, must lie in (0, 100]; missing precipitation and
		// temperature become NaN on the plot.
		importFieldElements.add(new ImportFieldElement(FieldID.PLOTWEIGHT, Translator.swap("ArtRecordReader.DescWeight"), "alvivia.artemis.field.weight", true, Translator.swap("ArtRecordReader.helpPlotWeight"), FieldType.Double));

		importFieldElements.add(new ImportFieldElement(FieldID.PRECTOT, Translator.swap("ArtRecordReader.DescPlotTotalPrec"), "alvivia.artemis.field.plottotalprec", true, Translator.swap("ArtRecordReader.HelpTotalPrec"),
				FieldType.Double));
		importFieldElements.add(new ImportFieldElement(FieldID.MEANTEMP, Translator.swap("ArtRecordReader.DescPlotMeanTemp"), "alvivia.artemis.field.plotaveragetemp", true, Translator.swap("ArtRecordReader.HelpPlotMeanTemp"),
				FieldType.Double));

		// Unlike the other fields, the tree ID takes its labels from GeneralSettings message IDs
		// rather than translator keys; an empty cell becomes an empty string.
		importFieldElements.add(new ImportFieldElement(FieldID.TREEID, GeneralSettings.MessageFieldID.DescTreeID.toString(), "alvivia.artemis.field.treeid", true, GeneralSettings.MessageFieldID.HelpTreeID.toString(), FieldType.String));
		importFieldElements.add(new ImportFieldElement(FieldID.SPECIES, Translator.swap("ArtRecordReader.DescTreeSpecies"), "alvivia.artemis.field.treeessence", false, Translator.swap("ArtRecordReader.HelpTreeSpecies"), FieldType.String));
		importFieldElements.add(new ImportFieldElement(FieldID.TREESTATUS, Translator.swap("ArtRecordReader.DescTreeStatus"), "alvivia.artemis.field.treestate", false, Translator.swap("ArtRecordReader.HelpTreeStatus"), FieldType.Integer));
		// DBH is in cm, and only rows with DBH of at least 9.1 produce trees.
		importFieldElements.add(new ImportFieldElement(FieldID.TREEDHPCM, Translator.swap("ArtRecordReader.DescTreeDBH"), "alvivia.artemis.field.treedhpcm", false, Translator.swap("ArtRecordReader.HelpTreeDBH"), FieldType.Double));
		importFieldElements.add(new ImportFieldElement(FieldID.TREEFREQ, Translator.swap("ArtRecordReader.DescTreeFreq"), "alvivia.artemis.field.treefreq", false, Translator.swap("ArtRecordReader.HelpTreeFreq"), FieldType.Double));
		// For height and volume, an empty cell or -1 both mean the value is not provided.
		importFieldElements.add(new ImportFieldElement(FieldID.TREEHEIGHT, Translator.swap("ArtRecordReader.DescTreeHeight"), "alvivia.artemis.field.treeheight", true, Translator.swap("ArtRecordReader.HelpTreeHeight"), FieldType.Double));
		importFieldElements.add(new ImportFieldElement(FieldID.TREEVOLUME, Translator.swap("ArtRecordReader.DescTreeVolume"), "alvivia.artemis.field.treevolume", true, Translator.swap("ArtRecordReader.HelpTreeVolume"), FieldType.Double));
		importFieldElements.add(new ImportFieldElement(FieldID.TREEQUALITY, Translator.swap("ArtRecordReader.DescTreeQuality"), "alvivia.artemis.field.treequality", true, Translator.swap("ArtRecordReader.HelpTreeQuality"), FieldType.String));

		// The MSCR priority is stored unchanged on every tree created from the row.
		importFieldElements.add(new ImportFieldElement(ArtFieldID.MSCR_PRIORITY, Translator.swap("ArtRecordReader.DescPriorityMSCR"), "alvivia.artemis.field.prioritymscr", true, Translator.swap("ArtRecordReader.HelpPriorityMSCR"), FieldType.String));

		return importFieldElements;
	}

	/**
	 * Protected, so instances come from this package or from subclasses.
	 */
	protected ArtRecordReader(ArtInitialParameters initParms) {
		super(initParms);
	}

	/**
	 * Import field IDs for columns the parent field set does not define; each carries the Level
	 * its value applies to, exposed through getFieldLevel for LevelProviderEnum.
	 */
	public enum ArtFieldID implements LevelProviderEnum {
		INTERVENTION(Level.stratumLevel), 
		TBE(Level.stratumLevel), 
		MSCR_PRIORITY(Level.treeLevel);

		private Level level;

		private ArtFieldID(Level level) {
			this.level = level;
		}

		@Override
		public Level getFieldLevel() {
			return level;
		}
	}

	
	/**
	 * Validates one row in one of two passes: with fileHeader true it checks the plot-level
	 * columns, otherwise the tree-level ones. Every failing check appends its message to a single
	 * VariableValueException, so a row with both a bad latitude and a bad altitude reports both.
	 * Afterwards the plot's status is written to the shared map, as an error followed by the
	 * throw, or as OK.
	 */
	private void checkInputFieldsValue(Object[] oArray, boolean fileHeader) throws Exception {
		VariableValueException excep = null;
		int index;
		if (fileHeader) {
			index = getImportFieldManager().getIndexOfThisField(FieldID.LATITUDE);
			// Latitude must lie in [45, 53] and longitude in [-80, -57] degrees.
			if((Double)oArray[index] < 45 || (Double)oArray[index] > 53) {
				excep = ExceptionUtility.appendException(excep,GeneralSettings.MessageFieldID.LatitudeError.toString());	
			}
			index = getImportFieldManager().getIndexOfThisField(FieldID.LONGITUDE);
			if((Double)oArray[index] < -80 || (Double)oArray[index] > -57) {
				excep = ExceptionUtility.appendException(excep,GeneralSettings.MessageFieldID.LongitudeError.toString());	
			}
			index = getImportFieldManager().getIndexOfThisField(FieldID.ALTITUDE);
			// Altitude must lie in [0, 1300].
			if((Double)oArray[index] < 0 || (Double)oArray[index] > 1300) {
				excep = ExceptionUtility.appendException(excep,GeneralSettings.MessageFieldID.AltitudeError.toString());	
			}
			
			
			
			index = getImportFieldManager().getIndexOfThisField(FieldID.ECOREGION);
			// The eco region must be a key of ECO_REGION_MAP; the rejected value is appended to
			// the message.
			if(!QuebecGeneralSettings.ECO_REGION_MAP.containsKey(oArray[index])) {
				excep = ExceptionUtility.appendException(excep, GeneralSettings.MessageFieldID.EcolRegError.toString() + oArray[index]);			
			}
			
			index = getImportFieldManager().getIndexOfThisField(FieldID.TYPEECO);
			// The ecological type needs at least four characters, and its first three,
			// upper-cased, must be a recognised potential vegetation; for example "xyz1" is looked
			// up as "XYZ". A three-character type is therefore rejected even though only three
			// characters are looked up.
			if(((String)oArray[index]).length() < 4 ) {
				excep = ExceptionUtility.appendException(excep, GeneralSettings.MessageFieldID.EcolTypeError.toString() + oArray[index]);			
			} else if (!ArtConstantInitialParameters.Art2014PotentialVegetation.isPotentialVegetationRecognized(oArray[index].toString().substring(0,3).toUpperCase())) {
				excep = ExceptionUtility.appendException(excep, GeneralSettings.MessageFieldID.VegPotError.toString() + oArray[index]);			
			}
			
			
			
			index = getImportFieldManager().getIndexOfThisField(FieldID.DRAINAGE_CLASS);
			if (!QcDrainageClass.isEligibleDrainageString((String) oArray[index])) {
				excep = ExceptionUtility.appendException(excep,GeneralSettings.MessageFieldID.DrainageError.toString() + oArray[index]);
			}

			index = getImportFieldManager().getIndexOfThisField(FieldID.PLOTWEIGHT);
			// Weight, precipitation and mean temperature are range-checked only when present:
			// weight in (0, 100], precipitation in [0, 1700], mean temperature in [-7, 10].
			if (oArray[index] != null) {
				if ((Double)oArray[index] <= 0 || (Double)oArray[index] > 100) {
					excep = ExceptionUtility.appendException(excep, GeneralSettings.MessageFieldID.WeightError.toString());
				}
				
			}		
			
			index = getImportFieldManager().getIndexOfThisField(FieldID.PRECTOT);
			if (oArray[index] != null) {
				if ((Double)oArray[index] < 0 || (Double)oArray[index] > 1700) {
					excep = ExceptionUtility.appendException(excep, GeneralSettings.MessageFieldID.TotalPrecError.toString());
				}
			}

			index = getImportFieldManager().getIndexOfThisField(FieldID.MEANTEMP);
			if (oArray[index] != null) {
				if ((Double)oArray[index] < -7 || (Double)oArray[index] > 10) {
					excep = ExceptionUtility.appendException(excep, GeneralSettings.MessageFieldID.MeanTempError.toString());
				}
			}
			
		} else {
			
			// Replaces the raw species code in the row with its a priori grouping before checking
			// it, so later reads of this column in readLineRecord see the grouped name. The result
			// must be in the species map or in the shrub list.
			index = getImportFieldManager().getIndexOfThisField(FieldID.SPECIES);
			oArray[index] = ArtTree.getInitPrioriSpeciesGrouping((String) oArray[index]);
			if (!getSettings().getConstantInitialParameters().speciesMap.containsKey(oArray[index]) && !QuebecGeneralSettings.SHRUB_SPECIES_LIST.contains(oArray[index])) {
				excep = ExceptionUtility.appendException(excep,GeneralSettings.MessageFieldID.SpeciesError.toString() + oArray[index]);
			}
			
			index = getImportFieldManager().getIndexOfThisField(FieldID.TREESTATUS);
 			// The status code must be a key of TREE_STATUS_LIST, which readLineRecord later uses
 			// to turn it into a status string.
 			if (!QuebecGeneralSettings.TREE_STATUS_LIST.containsKey(oArray[index])) {
 				excep = ExceptionUtility.appendException(excep,GeneralSettings.MessageFieldID.StatusError.toString() + oArray[index]);
			}
			
			index = getImportFieldManager().getIndexOfThisField(FieldID.TREEDHPCM);
 			// DBH must lie in [0, 300].
 			if ((Double)oArray[index] < 0 || (Double)oArray[index] > 300 ) {
 				excep = ExceptionUtility.appendException(excep,GeneralSettings.MessageFieldID.DBHError.toString());
			}
 			
 			// index still points at the DBH column here. The frequency range [0, 300] is thus
 			// checked only for trees over 9 cm, so a 5 cm tree passes with any frequency.
 			if ((Double)oArray[index] > 9) {
 				index = getImportFieldManager().getIndexOfThisField(FieldID.TREEFREQ);
 				if((Double)oArray[index] < 0 || (Double)oArray[index] > 300) {
 					excep = ExceptionUtility.appendException(excep,GeneralSettings.MessageFieldID.TreeFreqError.toString());
 				}
 			}

 			index = getImportFieldManager().getIndexOfThisField(FieldID.TREEHEIGHT);
 			if (oArray[index] != null) {
 				// Both an empty cell and the sentinel -1 skip the [0, 50] height check; volume
 				// below follows the same scheme with a limit of 30.
 				if (((Double)oArray[index]).doubleValue() != -1d ) {
 					if ((Double)oArray[index] < 0 || (Double)oArray[index] > 50 ) {
 						excep = ExceptionUtility.appendException(excep,GeneralSettings.MessageFieldID.TreeHeightError.toString());
 					}
 				}
 			}

 			
 			index = getImportFieldManager().getIndexOfThisField(FieldID.TREEVOLUME);
 			if (oArray[index] != null) {
 				if (((Double)oArray[index]).doubleValue() != -1d ) {
 					if ((Double)oArray[index] < 0 || (Double)oArray[index] > 30 ) {
 						excep = ExceptionUtility.appendException(excep,GeneralSettings.MessageFieldID.TreeVolumeError.toString());
 					}
 				}
 			}
			
		}
		// The plot ID keys the status map; it is read in both passes, so every row writes a status
		// twice.
		String placcetteId = (String)oArray[getImportFieldManager().getIndexOfThisField(FieldID.PLOT)];

		Artemis2014Utils instance = Artemis2014Utils.getInstance();

		// The error is recorded before throwing, so the plot is marked as failed even though the
		// row is then abandoned.
		if (excep != null) {
			instance.openAndWriteErrorInMap(excep.getMessage(), placcetteId);
			throw excep;
		} 
		instance.openAndWriteOkInMap(placcetteId);
	}
	
	/**
	 * Handles one parsed row. Plot checks run first, so a row with invalid plot values creates
	 * neither a plot nor a tree. Tree checks run only after the plot has been found or created, so
	 * a tree-level failure still leaves the plot in the stand. Any exception is caught at the end:
	 * in GUI mode it is rethrown, otherwise it is logged and the row is skipped.
	 */
	@Override
	protected void readLineRecord (Object[] oArray, int lineCounter) throws Exception {

		String strPlacetteName = "";
		ArtCompositeStand initStand = null;
		try {
			strPlacetteName = (String)oArray[getImportFieldManager().getIndexOfThisField(FieldID.PLOT)];


			initStand = (ArtCompositeStand)getSettings().getInitScene();

			checkInputFieldsValue(oArray, true);

			// Only an intervention value equal to 1 sets the flag; null, 0 or any other number
			// gives false. This flag and the TBE year are set on the composite stand for every
			// row, not only for the first row of a plot.
			Integer interventionYear = (Integer)oArray[getImportFieldManager().getIndexOfThisField(ArtFieldID.INTERVENTION)];
			boolean isIntervYear = false;
			if (interventionYear != null) {
				if (new Integer(1).equals(interventionYear)) {
					isIntervYear = true;
				}
			}
			initStand.setInterventionResult(isIntervYear);

			Integer tbeYear = (Integer)oArray[getImportFieldManager().getIndexOfThisField(ArtFieldID.TBE)];
			initStand.setInitLastTbeTime(tbeYear);

			// Plots are looked up by name in realization 0. The plot values of a name's first row
			// are the ones used; later rows of the same plot only go through validation.
			ArtStand artStand = (ArtStand) initStand.getExtPlot(0, strPlacetteName);
			if (artStand == null) {
				artStand = new ArtStand(strPlacetteName);
				artStand.setSourceName(strPlacetteName);
				artStand.setLatitudeDeg((Double)oArray[getImportFieldManager().getIndexOfThisField(FieldID.LATITUDE)]);
				artStand.setLongitudeDeg(((Double)oArray[getImportFieldManager().getIndexOfThisField(FieldID.LONGITUDE)]).doubleValue());
				artStand.setElevation(((Double)oArray[getImportFieldManager().getIndexOfThisField(FieldID.ALTITUDE)]).doubleValue());
				artStand.setEcoRegion((String)oArray[getImportFieldManager().getIndexOfThisField(FieldID.ECOREGION)]);
				artStand.setEcologicalType((String)oArray[getImportFieldManager().getIndexOfThisField(FieldID.TYPEECO)]);
				// The potential vegetation ID is derived from the ecological type and the
				// species-group tables; each tree later uses it to pick its species-group match
				// table.
				artStand.setPotentialVegetationID(artStand.getEcologicalType(), getSettings().getConstantInitialParameters().speciesToGroupsMap, getSettings().getConstantInitialParameters().vIndexEssGroup);
				int index = getImportFieldManager().getIndexOfThisField(FieldID.DRAINAGE_CLASS);
				String drainageStr = (String) oArray[index];
				QcDrainageClass drainageClass = QcDrainageClass.getDrainageClassFromString(drainageStr);
				artStand.setDrainageClass(drainageClass);

				index = getImportFieldManager().getIndexOfThisField(FieldID.PLOTWEIGHT);
				if (oArray[index] != null) {
					artStand.setWeight(((Double)oArray[index]).doubleValue());
				}				
				index = getImportFieldManager().getIndexOfThisField(FieldID.PRECTOT);
				// Missing precipitation and temperature are stored as NaN rather than 0 before
				// setClimateVariables is called.
				double precipitation;
				if (oArray[index] != null) {
					precipitation = ((Double)oArray[index]).doubleValue();
				}
				else {
					precipitation = Double.NaN;
				}
				artStand.setTotalPrecipitations(precipitation);
				
				index = getImportFieldManager().getIndexOfThisField(FieldID.MEANTEMP);
				double meanTemp;
				if (oArray[index] != null) {
					meanTemp=((Double)oArray[index]).doubleValue();
				}
				else {
					meanTemp = Double.NaN;
				}
				artStand.setMeanAnnualTemperatureCelcius(meanTemp);
				
				artStand.setClimateVariables();

				artStand.setDate(getSettings().getInitialDateYr());
				artStand.setArea(400d);		// 20 x 20 m plot, i.e. 400 m2
				// The plot is registered in the same realization searched above, so the next row
				// with this name finds it.
				initStand.getRealization(0).addPlot(strPlacetteName, artStand);
			} 


			/************** DEBUT DE LA LECTURE DU PLACETTE ********************/
			String initStrTreeSpecies;
			double fTreeDbhcm;
			double fTreeHeightM;
			double fTreeVolumeM3;
			double fTreeFreq;
			String treeQuality;
			String mscrPriority;
			ArtSpeciesGroup.ArtSpGroupName speciesGroupName;
			String strSpGrp;
			int iTreeStatus;
			String statusStr;
			String speciesName;
			double heightM;
			double vdm3_ref;
			String originalTreeID;
			
			// The raw species code is read before the tree checks because checkInputFieldsValue
			// overwrites this column with the grouped species. Each ArtTree receives the raw code,
			// while the grouped name drives the species-map lookup.
			initStrTreeSpecies = (String)oArray[getImportFieldManager().getIndexOfThisField(FieldID.SPECIES)];
			
			checkInputFieldsValue(oArray, false);

			speciesName = (String)oArray[getImportFieldManager().getIndexOfThisField(FieldID.SPECIES)];
			iTreeStatus = ((Integer) oArray[getImportFieldManager().getIndexOfThisField(FieldID.TREESTATUS)]).intValue();
			fTreeDbhcm = ((Double)oArray[getImportFieldManager().getIndexOfThisField(FieldID.TREEDHPCM)]).doubleValue();
			fTreeFreq = ((Double)oArray[getImportFieldManager().getIndexOfThisField(FieldID.TREEFREQ)]).doubleValue();

			
			int index = getImportFieldManager().getIndexOfThisField(FieldID.TREEID);
			
			if (oArray[index] != null) {
				originalTreeID = oArray[index].toString();
			} else {
				originalTreeID = "";
			}
			
			// A missing height or volume becomes -1, the sentinel the loop below tests for.
			index = getImportFieldManager().getIndexOfThisField(FieldID.TREEHEIGHT);
			if (oArray[index] != null) {
				fTreeHeightM = ((Double)oArray[index]).doubleValue();	
			} else {
				fTreeHeightM = -1d;
			}
			
			index = getImportFieldManager().getIndexOfThisField(FieldID.TREEVOLUME);
			if (oArray[index] != null) {
				fTreeVolumeM3 = ((Double)oArray[index]).doubleValue();	
			}
			else {
				fTreeVolumeM3 = -1d;
			}
			
			treeQuality = null;
			mscrPriority = null;
			
			if (oArray[getImportFieldManager().getIndexOfThisField(FieldID.TREEQUALITY)] != null) {
				treeQuality = (String) oArray[getImportFieldManager().getIndexOfThisField(FieldID.TREEQUALITY)];
			}

			if (oArray[getImportFieldManager().getIndexOfThisField(ArtFieldID.MSCR_PRIORITY)] != null) {
				mscrPriority = (String) oArray[getImportFieldManager().getIndexOfThisField(ArtFieldID.MSCR_PRIORITY)];
			}
			

			// Turns the status code, already validated, into its status string.
			statusStr = (String) QuebecGeneralSettings.TREE_STATUS_LIST.get(iTreeStatus);

			//ne conserve que les arbres de DHP >= 9.1 cm et d'espèce commerciale
			if (fTreeDbhcm >= 9.1 && getSettings().getConstantInitialParameters().speciesMap.containsKey(speciesName)) {

				// Picks this species' group match under the plot's potential vegetation, then
				// replaces speciesName with that group's name. The name must be a constant of
				// ArtSpGroupName, or valueOf throws.
				int vegPotID = artStand.getPotentialVegetationID();
				TreeMap<Integer, ArtSpeciesGroup.MatchElement> matchElements = getSettings().getConstantInitialParameters().speciesToGroupsMap.get(vegPotID);
				int speciesID = getSettings().getConstantInitialParameters().speciesMap.get(speciesName);
				ArtSpeciesGroup.MatchElement matchElement = matchElements.get(speciesID);

				strSpGrp = getSettings().getConstantInitialParameters().groupTagMap.get(matchElement.m_iSpeciesGroup).getName();
				speciesName = strSpGrp;
				speciesGroupName = ArtSpeciesGroup.ArtSpGroupName.valueOf(speciesName);
				ArtSpeciesGroup oSpeciesGroup = new ArtSpeciesGroup(matchElement, speciesGroupName, null);
				ArtGroupTag groupTag = getSettings().getSpeciesGroupTag(oSpeciesGroup.getValue());

				double freq;
				int numberOfTreeProcessed = 0;
				// Splits the row's frequency into trees. Each pass asks calculateFreq for one
				// tree's share, given how many trees have been processed, and advances the counter
				// by that share rounded up. If a call returned 2.5 for a row frequency of 2.5, the
				// counter would go from 0 to 3 and the loop would end after one tree.
				while (numberOfTreeProcessed < fTreeFreq) {
					freq = ExtRecordReader.calculateFreq(numberOfTreeProcessed, fTreeFreq, fTreeHeightM, getSettings().isStochastic(), getSettings().isForceFrequenceModeEnabled());

					if (numberOfTreeProcessed == 0 && fTreeHeightM != -1d) {		// the first tree get the supplied height (even if subsequent trees' heights are calculated according to their species)
						heightM = fTreeHeightM;
					} else {
						heightM = -1d;				// slave tree calculate their heights according to their specie
					}
					
					if (fTreeVolumeM3 != -1d) {		// The volume is provided in m3.  
						vdm3_ref = fTreeVolumeM3 * 1000;				// we need to have it in dm3					
					} else {
						vdm3_ref = -1d;
					}
						
					// A share of 1E-6 or less creates no tree but still advances the counter by
					// its rounded-up value.
					if (freq > 1E-6) {
						ArtTree tree = new ArtTree(getSettings().getTreeIdDispenser().getNext(),
								artStand,
								0,									// age 0
								heightM,
								fTreeDbhcm,
								false,
								freq,
								groupTag,		// group tag 
								vdm3_ref,
								initStrTreeSpecies,
								oSpeciesGroup,
								getSettings().getSimulationSettings().getMaxNumberOfSteps(),
								treeQuality,
								originalTreeID);
						// The MSCR priority is null when the column was empty.
						tree.setMSCRPriority(mscrPriority);
						
						storeTreeInStand(statusStr, tree, artStand, freq);
					}
					numberOfTreeProcessed += (int) Math.ceil(freq);
				}
			}
			/************** FIN DE LA LECTURE DE L'ARBRE ********************/

		} catch (Exception e) {
			// The error is logged in both modes before deciding whether to rethrow.
			Log.println(Log.ERROR, "ArtRecordReader.readLineRecord()", "Error while loading tree at line " + lineCounter, e);
			if (getSettings().isGuiEnabled()) {
				throw e;
			} else {
				// Outside the GUI, the error goes to the script log with the stratum and plot when
				// present, and the method returns normally so reading moves on to the next row.
				// Stratum and plot are read straight from the row, so they are available even when
				// the failure came before the plot was created.
				String param = "";
				String stratum = (String)oArray[getImportFieldManager().getIndexOfThisField(FieldID.STRATUM)];
				String plot = (String)oArray[getImportFieldManager().getIndexOfThisField(FieldID.PLOT)];
				if (stratum != null) {
					param = " Stratum:" + stratum+" ";
				}
				if (plot != null) {
					param += " PlotOfCells:" + plot;				
				}
				Log.println("ArtRecordReaderScript", Log.ERROR, "ArtRecordReader.readLineRecord()", "Error while loading tree at line " + lineCounter + param + " " + e.getMessage());
			}
		} 
	}

	
}
