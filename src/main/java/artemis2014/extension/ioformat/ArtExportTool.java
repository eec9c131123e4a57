/*
 * Turns the steps of an Artemis2014 simulation into export record sets. A background worker walks
 * the caller's step vector and builds one record set per step. Each set holds rows of one kind:
 * tree, tree biomass, tree quality, tree log, stand, stand biomass, stand log, diameter class,
 * composite stand, a wide one-row-per-step composite layout, or scenario parameters. Each set is
 * handed to addRecordSet, and the progress bar advances after it. The worker reads shared settings
 * from the tool that created it: the optional stratum id, the five-year interpolation flag, the
 * lazily built Sybille and Petro tree loggers and the diameter-class parameters. With
 * interpolation on, the tree, stand, composite and diameter-class builders keep the previous
 * step's rows and add midpoint rows from interpolateRecord ahead of each step's rows.
 */
package artemis2014.extension.ioformat;

import artemis2014.extension.ioformat.DbhClassExport.DbhClassParameter;
import artemis2014.model.ArtCompositeStand;
import artemis2014.model.ArtEvolutionElement;
import artemis2014.model.ArtMethodProvider;
import artemis2014.model.ArtModel;
import artemis2014.model.ArtStand;
import artemis2014.model.ArtTree;

import canforservutility.predictor.biomass.lambert2005.Lambert2005BiomassPredictor;

import alvivia.defaulttype.Tree;
import alvivia.defaulttype.TreeCollection;
import alvivia.kernel.GScene;
import alvivia.kernel.Step;
import alvivia.util.extendeddefaulttype.ExtCompositeStand;
import alvivia.util.extendeddefaulttype.ExtEvolutionParameters;
import alvivia.util.extendeddefaulttype.ExtExportTool;
import alvivia.util.extendeddefaulttype.ExtModel;
import alvivia.util.extendeddefaulttype.ExtPlot;
import alvivia.util.extendeddefaulttype.ExtPlotSample;
import alvivia.util.extendeddefaulttype.methodprovider.PeriodicAnnualIncrementEstimatesProvider;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ListSelectionEvent;

import jeeb.lib.util.Log;

import pelratec.extension.ioformat.PelraTecExportTool;
import pelratec.model.QcCompositeStand;
import pelratec.model.QcModel;
import pelratec.predictor.firstquality.PelraTecFirstQualityTree;
import pelratec.predictor.petrotreelogger.PetroLoggableTreeV2;
import pelratec.predictor.petrotreelogger.PetroTreeLoggerV2;

import quebecmrnfutility.treelogger.sybille.SybilleLoggableTree;
import quebecmrnfutility.treelogger.sybille.SybilleTreeLogger;

import repicea.io.GExportFieldDetails;
import repicea.io.GExportRecord;
import repicea.io.REpiceaRecordSet;
import repicea.io.tools.REpiceaExportTool;
import repicea.lang.MemoryWatchDog;
import repicea.simulation.MonteCarloSettings;
import repicea.simulation.allometrycalculator.AllometryCalculableTree;
import repicea.simulation.allometrycalculator.AllometryCalculator;
import repicea.simulation.covariateproviders.MethodProviderEnum;
import repicea.simulation.covariateproviders.treelevel.TreeStatusProvider;
import repicea.simulation.treelogger.TreeLoggerParameters;
import repicea.simulation.treelogger.WoodPiece;
import repicea.util.REpiceaTranslator;

/**
 * Adds Artemis2014-specific export formats to the PelraTec export tool. As an ItemListener it
 * receives state changes from the dialog's interpolation checkbox and copies the checkbox state
 * into fiveYrInterpolationActivated, which the worker reads on every step.
 */
public class ArtExportTool extends PelraTecExportTool implements ItemListener {
	/** Extension of the PelraTecExportTool class. It allows to export data from the Artemis2014 model.
	 * @see PelraTecExportTool
	 */
	private transient SybilleTreeLogger sybilleTreeLogger;
	/**
	 * Built on first use by getPetroTreeLogger from the model's Monte Carlo settings and reused
	 * afterwards. It is transient for the same reason as the Sybille logger.
	 */
	private transient PetroTreeLoggerV2 petroTreeLogger;

	/**
	 * Diameter-class limits used only by the diameter-category export. The getter creates a
	 * default instance if none was set.
	 */
	private transient DbhClassParameter dbhClassParameter;
	/**
	 * Read by every interpolating builder at each step. It can be set three ways: by the public
	 * setter, copied from a parent ArtExportTool in init, or toggled from the dialog checkbox in
	 * itemStateChanged.
	 */
	private boolean fiveYrInterpolationActivated;
	
	
	/**
	 * Column headers specific to this tool, each with an English and a French label. Records
	 * locate fields by the translated string, so the same language must be active while a record
	 * set is built and while its fields are looked up by name.
	 */
	public static enum ArtFieldName implements REpiceaTranslator.TextableEnum{
		TreeLogCategory ("LogGrade", "Grade"),
		TreeLogVolume ("Log_dm3", "bill_dm3"),
		TreeQuality ("Quality", "Qualité"),
		ApplyABCDQuality ("ApplyABCDQuality", "ApplyABCDQuality"),
		BeechBarkDisease ("BeechBark", "Mal_Cort."),
		vSmallDensity("vSmNbSt_HA", "vSmNbTi_HA"),
		SmallDensity("SmNbSt_HA", "SmNbTi_HA"),
		MediumDensity("MedNbSt_HA", "MedNbTi_HA"),
		LargeDensity("L_NbSt_HA", "L_NbTi_HA"),
		vSmallStandBasalArea("vSmBA_m2", "vSmST_m2"),
		SmallStandBasalArea("SmBA_m2", "SmST_m2"),
		MediumStandBasalArea("MedBA_m2", "MedST_m2"),
		LargeStandBasalArea("L_BA_m2", "L_ST_m2"),
		StandLogVolume("Log_m3_HA", "bill_m3_HA"),
		vSmallStandVolume("vSmVol_m3", "vSmVol_m3"),
		SmallStandVolume("SmVol_m3", "SmVol_m3"),
		MediumStandVolume("MedVol_m3", "MedVol_m3"),
		LargeStandVolume("L_Vol_m3", "L_Vol_m3"),
		OriginalTreeId("origTreeID", "origTreeID"),
		MeanHeight("MeanHeight", "Hauteur_Moy");
		
		/**
		 * Registers both labels with REpiceaTranslator as each constant is created, so the labels
		 * exist before any record uses them.
		 */
		ArtFieldName(String englishText, String frenchText){
			setText(englishText, frenchText);
		}
		
		public void setText(String englishText, String frenchText){
			REpiceaTranslator.setString(this, englishText, frenchText);
		}
		
		/**
		 * Returns the label for the translator's current language rather than the constant's name.
		 * Any code that concatenates or compares a field name therefore gets the translated text.
		 */
		@Override
		public String toString(){
			return REpiceaTranslator.getString(this);
		}
	}


	/**
	 * Runs one export off the event thread. The caller field is the ArtExportTool that created
	 * this worker, and it supplies steps, settings, loggers and the method provider. The
	 * record-set methods share the worker's cancellation flag and progress value.
	 */
	@SuppressWarnings("rawtypes")
	private static class InternalSwingWorker extends InternalSwingWorkerForRecordSet<ArtExportTool> {

		/**
		 * Only created through instantiateInternalSwingWorkerForRecordSet, which passes the tool
		 * itself as caller.
		 */
		private InternalSwingWorker(ArtExportTool caller, Enum selectedFormat, REpiceaRecordSet recordSet) {
			super(caller, selectedFormat, recordSet);
		}

		

		@Override
		protected void doThisJob() throws Exception {
			// Dispatches on the selected export option to exactly one builder. Each builder
			// appends its rows step by step through addRecordSet or addRecord.
			switch ((ExportType) getExportOption()) {
			case TREE:  createTreeRecordSet(); break;
			case TREEBIO: createTreeBioRecordSet(); break;
			case STAND_SPECIES:
				createStandRecordSet(); break;
			case STAND_SPECIES_BIO:
				createStandBioRecordSet(); break;			
			case COMPOSITE_STAND: 
				createCompositeStandRecordSet(); break;
			case COMPOSITE_STAND_WOODSTOCK:
				createCompositeStandRecordSetForWoodstock(); break;
			case SCENARIO: createScenario(); break;
			case TREELOG: createTreeLogRecordSet(); break;
			case STANDLOG: createStandLogRecordSet(); break;
			case STAND_DHP_CATEGORY: createStandByDiameterCategoryRecordSet(); break;
			case TREE_QUALITY: createTreeQualityRecordSet(); break;

			// An option that reaches the worker but has no builder here ends the job with an
			// exception rather than producing an empty export.
			default: throw new Exception("Unrecognized Export Format");
			}
		}


		/**
		 * Writes one row per tree and quality class for each step, covering living trees plus the
		 * trees returned for the "dead" key. A living tree with MRNF quality proportions is split
		 * into clones, one per class, and each clone carries its share of the tree's number. The
		 * interpolated set built here is cleared each step but is never filled or added.
		 */
		private void createTreeQualityRecordSet() throws Exception {
			// The percentage reached after each step. For example, with 4 steps the factor is 25,
			// so progress reads 25, 50, 75 and 100.
			double progressFactor = 100d / caller.getStepVector().size();		

			REpiceaRecordSet recordSetInterpolated = new REpiceaRecordSet();

			int i = 0;
			for (Step step : caller.getStepVector()) {
				REpiceaRecordSet recordSetFromCurrentStep = new REpiceaRecordSet();
				recordSetInterpolated.clear();
				boolean interventionStep = step.getScene().isInterventionResult ();
				GScene s = step.getScene();
				// The tree collection is filled inside the try block. If fetching the trees fails,
				// the stack trace is printed and the loop below still runs on whatever trees
				// holds.
				Collection trees = null;
				Collection<ArtTree> treesQuality = new ArrayList<ArtTree>();
				try {
					trees = ((TreeCollection) s).getTrees();
					Collection<Tree> deadTrees = ((ArtCompositeStand) s).getTrees("dead");
					// The dead trees are appended to the collection returned for the scene, so the
					// loop sees living and dead trees in that order.
					trees.addAll(deadTrees);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				for (Object t : trees) {
					if (isCancelled()) {
						return;
					}
					// Checked before each tree so a long export can stop when memory runs low
					// instead of filling the heap.
					MemoryWatchDog.checkAvailableMemory();

					//t is at begin any tree in the trees collection
					ArtTree oTree = (ArtTree) t;
					
					// The list is reused across trees, so it must be emptied before the current
					// tree's quality clones are added.
					treesQuality.clear();
					for (PelraTecFirstQualityTree.MRNFQuality quality : oTree.getMRNFQualities().values()) {
						// Each clone is given the original's scene explicitly, because the record
						// fields and later casts to ArtStand read the scene from the tree. The
						// clone's number is the proportion times the original number. For example,
						// 12 stems with a class proportion of 0.25 gives 3.
						ArtTree treeQuality = (ArtTree) oTree.clone();
						treeQuality.setScene(oTree.getScene());
						treeQuality.setNumber(quality.getProportion() * oTree.getNumber());
						treeQuality.setQualityABCD(quality.getTreeQuality().toString());
						treesQuality.add(treeQuality);
					}
					// A tree with no quality proportions is written once, with its own number.
					if (treesQuality.isEmpty()) {
						treesQuality.add(oTree);
					} else {
						// A dead tree that does have quality proportions is still written once,
						// unsplit, so its full number appears on a single row without a quality.
						if (oTree.getStatusClass() == TreeStatusProvider.StatusClass.dead) {
							treesQuality.clear();
							treesQuality.add(oTree);
						}
					}

					// Identifiers, size and volume come from the original tree. Only the number
					// and the quality come from the clone, so the rows of one tree differ only in
					// those two columns.
					for (ArtTree treeQuality : treesQuality) {

						GExportRecord r = new GExportRecord ();

						// The stratum column is present only when a stratum id is set. All rows of
						// one export therefore share the same layout.
						if (caller.stratumID != null) {
							r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.StratumID), caller.stratumID));
						}

						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Year), s.getDate()));
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString(REpiceaExportTool.FieldName.MonteCarloIteration), ((ArtStand) oTree.getScene()).getMonteCarloRealizationId()));
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.PlotID), ((ArtStand) oTree.getScene()).getId()));
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.PlotWeight), ((ArtStand) oTree.getScene()).getWeight()));

						// Residual is 1 for scenes produced by an intervention and 0 otherwise.
						// The same flag is applied in every builder.
						if (interventionStep) {
							r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Residual), 1));
						} else {
							r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Residual), 0));
						}

						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeID), oTree.getId()));

						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.OriginalTreeId), oTree.getOriginalTreeID()));

						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Species), oTree.getInitialSpeciesName()));

						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.SpeciesGroup), oTree.getSpecies().getName()));

						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Status), oTree.getStatusClass().toString()));

						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Number), treeQuality.getNumber()));

						// The quality is written only for a living clone with a quality set. Dead
						// trees and trees without a class get an empty string.
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.TreeQuality), treeQuality.getTreeQuality() != null && treeQuality.getStatusClass() == TreeStatusProvider.StatusClass.alive ? treeQuality.getTreeQuality() : ""));

						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeDBH), oTree.getDbh()));

						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeHeight), oTree.getHeight()));

						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeBasalArea), oTree.getStemBasalAreaM2()));

						// Commercial volume is converted from cubic metres to cubic decimetres.
						// For example, 0.25 m3 is written as 250.
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeVolume), oTree.getCommercialVolumeM3() * 1000));

						recordSetFromCurrentStep.add (r);
					}
				}
				// One record set is added per step, so the rows stay grouped in step order.
				addRecordSet (recordSetFromCurrentStep);
				i++;
				setProgress ((int) (i * progressFactor));
			}
		}
		
		
		/**
		 * Writes one or more log rows per tree and step. Trees with a stem-taper species get
		 * pieces from the Sybille logger. Trees with a Petro species and a DBH above 23 cm get
		 * pieces from the Petro logger. A tree that gets no pieces from either logger yields one
		 * "n/a" row with volume 0. Each logger runs at most once per step, on the step's whole
		 * tree collection, the first time a tree that needs it is met.
		 */
		private void createTreeLogRecordSet() throws Exception {
			SybilleTreeLogger stl = caller.getSybilleTreeLogger();
			PetroTreeLoggerV2 ptl = caller.getPetroTreeLogger();
			double progressFactor = 100d / caller.getStepVector().size();		
			
			// An empty list means the Sybille logger has not yet run for this step. Filling the
			// list both supplies its input and marks it as run.
			Collection<SybilleLoggableTree> sybilleTrees = new ArrayList<SybilleLoggableTree>();

			Collection<PetroLoggableTreeV2> petroTrees = new ArrayList<PetroLoggableTreeV2>();
			// Maps each tree that was split into MRNF quality clones to those clones. After the
			// Petro logger runs on the clones, this map lets the pieces of an original tree be
			// collected back from its clones.
			Map<PetroLoggableTreeV2, Collection<PetroLoggableTreeV2>> mapPetroTrees = new HashMap<PetroLoggableTreeV2, Collection<PetroLoggableTreeV2>>();  
			// Groups one tree's clone pieces by log category name. The linked map keeps grades in
			// the order they were first met, which fixes the row order.
			Map<String, Collection<WoodPiece>> woodPieceByGrade = new LinkedHashMap<String, Collection<WoodPiece>>();
			
			int i = 0;
			for (Step step : caller.getStepVector()) {
				REpiceaRecordSet recordSet = new REpiceaRecordSet();

				boolean interventionStep = step.getScene().isInterventionResult ();

				GScene s = step.getScene();

				Collection trees = null;
				try {
					trees = ((TreeCollection) s).getTrees();
					Collection<Tree> deadTrees = ((ArtCompositeStand) s).getTrees("dead");
					trees.addAll(deadTrees);
				} catch (Exception e) {
					e.printStackTrace();
				}
	
				Collection<WoodPiece> woodPiecesS = null;
				Collection<WoodPiece> woodPiecesP = null;
				// Cleared at the start of every step so both loggers run again on that step's
				// trees rather than reusing results from the previous scene.
				sybilleTrees.clear();
				petroTrees.clear();
				mapPetroTrees.clear();
				
				for (Object t : trees) {
					// Reset for every tree, so pieces found for one tree never spill into the next
					// tree's rows.
					woodPieceByGrade.clear();
					woodPiecesP = null;
					woodPiecesS = null;
					if (isCancelled()) {
						return;
					}
					MemoryWatchDog.checkAvailableMemory();

					//t is at begin any tree in the trees collection
					ArtTree tree = (ArtTree) t;

	
					// the Sybille logger is run once per step on the whole tree collection
					if (tree.getStemTaperTreeSpecies() != null) {
				        // The whole collection, not just this tree, is given to the logger, so a
				        // single run serves every later tree of the step.
				        if (sybilleTrees.isEmpty()) {
				        	sybilleTrees.addAll(trees);
				        	stl.init(sybilleTrees);
				        	stl.run();
				        }
						// The result is null when the logger produced no pieces for this tree.
						// That null steers the row layout below.
						woodPiecesS = (Collection) stl.getWoodPieces().get(tree);
					} // if
					// The DBH must be strictly above 23 cm, so a tree of exactly 23.0 cm is not
					// logged by Petro here.
					if (tree.getPetroLoggableTreeSpeciesV2() != null && tree.getDbhCm() > 23) {
				        if (petroTrees.isEmpty()) {
							// Builds the Petro input once per step. Each tree with MRNF qualities
							// is replaced by one clone per class, whose number is the class
							// proportion times the tree's number. Trees without qualities are
							// added unchanged.
							for (Object tPetro : trees) {
								ArtTree treePetro = (ArtTree) tPetro;
								if (!treePetro.getMRNFQualities().isEmpty()) {
									for (PelraTecFirstQualityTree.MRNFQuality quality : treePetro.getMRNFQualities().values()) {
										ArtTree treeQuality = (ArtTree) treePetro.clone();
										treeQuality.setScene(treePetro.getScene());
										treeQuality.setNumber(quality.getProportion() * treePetro.getNumber());
										treeQuality.setQualityABCD(quality.getTreeQuality().toString());
										petroTrees.add(treeQuality);
										if (mapPetroTrees.get(treePetro) == null) {
											mapPetroTrees.put(treePetro, new ArrayList<PetroLoggableTreeV2>());
										}
										mapPetroTrees.get(treePetro).add(treeQuality);
									}
								} else {
									petroTrees.add(treePetro);
								}
							}
							// The Petro logger must be initialised with the prepared list before
							// run, and both calls happen only the first time a qualifying tree is
							// met in the step.
							ptl.init(petroTrees);
							ptl.run();
				        }

						// A direct lookup finds pieces for trees that were passed to the logger
						// unchanged. For trees that were split, the clones' pieces are gathered
						// from the map below.
						woodPiecesP = (Collection) ptl.getWoodPieces().get(tree);
						
						if (woodPiecesP == null && mapPetroTrees.get(tree) != null) {
							// Pieces of all clones are merged into the first non-null collection
							// returned by the logger, so that collection grows as later clones'
							// pieces are added to it.
							for (PetroLoggableTreeV2 petroTree : mapPetroTrees.get(tree)) {
								Collection<WoodPiece> woodPiecesPetro = (Collection) ptl.getWoodPieces().get(petroTree);
								if (woodPiecesPetro != null ) {
									if (woodPiecesP ==null) {
										woodPiecesP = woodPiecesPetro;
									} else {
										woodPiecesP.addAll(woodPiecesPetro);
									}
								} 
							} 
							
							// Groups the merged clone pieces by log category so that one row per
							// grade can be written further down.
							if (woodPiecesP != null) {
								for (WoodPiece wp : woodPiecesP) {
									Collection<WoodPiece> woodPiecesT = woodPieceByGrade.get(wp.getLogCategory().getName());
									if (woodPiecesT == null) {
										woodPiecesT = new ArrayList<WoodPiece>();
										woodPieceByGrade.put(wp.getLogCategory().getName(), woodPiecesT);
									} 
									woodPiecesT.add(wp);
								}
							}
						}
					} // if

					
					// Base record with the tree's identifying and size columns. Each log row below
					// is a clone of it with the grade and log volume appended.
					GExportRecord r = new GExportRecord();

					if (caller.stratumID != null) {
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.StratumID), caller.stratumID));
					}

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Year), s.getDate()));
					r.addField (new GExportFieldDetails (REpiceaTranslator.getString(REpiceaExportTool.FieldName.MonteCarloIteration), ((ArtStand) tree.getScene()).getMonteCarloRealizationId()));
					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.PlotID), ((ArtStand) tree.getScene()).getId()));
					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.PlotWeight), ((ArtStand) tree.getScene()).getWeight()));

					if (interventionStep) {
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Residual), 1));
					} else {
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Residual), 0));
					}

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeID), tree.getId()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.OriginalTreeId), tree.getOriginalTreeID()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Species), tree.getInitialSpeciesName()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.SpeciesGroup), tree.getSpecies().getName()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Status), tree.getStatusClass().toString()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Number), tree.getNumber()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeDBH), tree.getDbh()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeHeight), tree.getHeight()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeBasalArea), tree.getStemBasalAreaM2()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeVolume), tree.getCommercialVolumeM3() * 1000));

					// With no pieces from either logger, the row is written with grade "n/a" and a
					// log volume of 0.0, so every tree still appears once.
					if (woodPiecesP == null && woodPiecesS == null) {
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString(ArtFieldName.TreeLogCategory), "n/a"));
						r.addField(new GExportFieldDetails(REpiceaTranslator.getString(ArtFieldName.TreeLogVolume), 0.0));
						recordSet.add(r);
					} else if (!woodPieceByGrade.isEmpty()) {
						
						// woodPieces de Petro regroupées par grade
						for (String category : woodPieceByGrade.keySet()) {
							double volm3 = 0d;
							for (WoodPiece woodPiece : woodPieceByGrade.get(category)) {
								volm3 += woodPiece.getWeightedWoodVolumeM3() * (1d / tree.getNumber());
							}
							GExportRecord rec = r.clone();
							rec.addField(new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.TreeLogCategory), category));
							rec.addField(new GExportFieldDetails(REpiceaTranslator.getString(ArtFieldName.TreeLogVolume), volm3 * 1000d));
							recordSet.add(rec);
						}
					} else if (woodPiecesP != null) {
						// woodPieces de Petro
						for (WoodPiece wp : woodPiecesP) {
							GExportRecord rec = r.clone();
							rec.addField(new GExportFieldDetails(REpiceaTranslator.getString(ArtFieldName.TreeLogCategory), wp.getLogCategory().getName()));
							rec.addField(new GExportFieldDetails(REpiceaTranslator.getString(ArtFieldName.TreeLogVolume), wp.getWoodVolumeM3() * 1000d));
							recordSet.add(rec);
						}
					}

					// Sybille pieces are written independently of the Petro branches, so a tree
					// that both loggers handled gets rows from both.
					if (woodPiecesS != null) {
						// woodPieces de Stem Taper
						for (WoodPiece wp : woodPiecesS) {
							GExportRecord rec = r.clone();
							rec.addField(new GExportFieldDetails(REpiceaTranslator.getString(ArtFieldName.TreeLogCategory), wp.getLogCategory().getName()));
							rec.addField(new GExportFieldDetails(REpiceaTranslator.getString(ArtFieldName.TreeLogVolume), wp.getWoodVolumeM3() * 1000d));
							recordSet.add(rec);
						}
					}
				}
				addRecordSet(recordSet);
				i++;
				setProgress((int) (i * progressFactor));
			}
		}

		/**
		 * Writes log volumes per hectare for each plot, step and species group. Both loggers run
		 * on one species group's trees at a time. Pieces are grouped by grade, and one row is
		 * written per grade. Two further rows are added when needed: "p_inf23_petro" for
		 * Petro-species trees of 23 cm DBH or less, and "n/a" for trees that received no grade.
		 * Each row also carries the group's merchantable volume per hectare.
		 */
		private void createStandLogRecordSet() throws Exception {
			SybilleTreeLogger stl = caller.getSybilleTreeLogger();
			PetroTreeLoggerV2 ptl = caller.getPetroTreeLogger();
			double progressFactor = 100d / caller.getStepVector().size();		
			
			
			// Working collections reused for every species group. Each is cleared before a group
			// is processed so results from one group never mix with the next.
			Map<String, Collection<WoodPiece>> woodPieceByGrade = new LinkedHashMap<String, Collection<WoodPiece>>();
			Collection<ArtTree> treeWithNoGrade = new ArrayList<ArtTree>();
			Collection<AllometryCalculableTree> treePetroPate = new ArrayList<AllometryCalculableTree>();
			Collection<SybilleLoggableTree> sybilleTrees = new ArrayList<SybilleLoggableTree>();

			Collection<PetroLoggableTreeV2> petroTrees = new ArrayList<PetroLoggableTreeV2>();
			Map<PetroLoggableTreeV2, Collection<PetroLoggableTreeV2>> mapPetroTrees = new HashMap<PetroLoggableTreeV2, Collection<PetroLoggableTreeV2>>();  

			int i = 0;
			for (Step step : caller.getStepVector()) {
				REpiceaRecordSet recordSet = new REpiceaRecordSet();

				boolean interventionStep = step.getScene().isInterventionResult ();

				ArtCompositeStand artCompositeStand = (ArtCompositeStand) step.getScene ();

				// Goes through every plot of every plot sample in the step's composite stand,
				// because each plot's rows are scaled by that plot's own area.
				for (ExtPlotSample plotSample : artCompositeStand.getPlotSamples()) {
					for (ExtPlot abstractStand : plotSample.getPlots()) {
						ArtStand artStand = (ArtStand) abstractStand;
						Collection trees = artStand.getTrees();

						Map<String, Collection<AllometryCalculableTree>> oSpeciesColl =
								(Map<String, Collection<AllometryCalculableTree>>) artStand.getCollectionsBySpecies();
						AllometryCalculator allometryCalculator = artStand.getAllometryCalculator();
						// Converts plot totals to per-hectare values. For example, an area of 400
						// gives a factor of 25.
						double areaFactor = 10000d / artStand.getArea();

						for (String speciesGroupName : oSpeciesColl.keySet()) {
							if (isCancelled()) {
								return;
							}
							MemoryWatchDog.checkAvailableMemory();
							woodPieceByGrade.clear();
							treeWithNoGrade.clear();
							treePetroPate.clear();
							sybilleTrees.clear();
							petroTrees.clear();
							mapPetroTrees.clear();
							// From here on, trees refers to the current species group's
							// collection. The loggers therefore run on this group only.
							trees = oSpeciesColl.get(speciesGroupName);

							// A group with no trees produces no rows at all: its base record is
							// built further down but never added.
							if (!trees.isEmpty()) {
								Collection<WoodPiece> woodPieces = null;
								for (Object t : trees) {
									ArtTree tree = (ArtTree) t;
									// stemTaperEquation non nulle
									if (tree.getStemTaperTreeSpecies() != null) {
										try {
											// Runs the Sybille logger once per species group, the
											// first time a stem-taper tree is met in that group.
											if (sybilleTrees.isEmpty()) {
									        	sybilleTrees.addAll(trees);
									        	stl.init(sybilleTrees);
									        	stl.run();
									        }
											Collection<WoodPiece> woodPiecesT = (Collection) stl.getWoodPieces().get(tree);
											if (woodPiecesT != null) {
												if (woodPieces ==null) {
													woodPieces = woodPiecesT;
												} else {
													woodPieces.addAll(woodPiecesT);	
												}
											} else {
												// A stem-taper tree for which the logger returned
												// nothing is reported under "n/a" instead of being
												// dropped.
												treeWithNoGrade.add(tree);
												// catch des arbres n'ayant pas de bullet List
											}
										} catch (Exception e) {
											Log.println(Log.ERROR, "ArtExport.createStandLogRecordSet()", "Error while exporting stand : " + artStand.getId());
											throw e;
										}
									}

									// Tree with petroTreeLoggerV2 -> couper le petro en 2 selon le 23cm
									if (tree.getPetroLoggableTreeSpeciesV2() != null) {
										if (tree.getDbhCm() > 23.0) {
											try {
									        	// Appliquer toutes les qualités du MRNF
										        if (petroTrees.isEmpty()) {
													// Same clone-per-quality preparation as in the
													// tree-log export, built once per species group
													// before the Petro logger runs.
													for (Object tPetro : trees) {
														ArtTree treePetro = (ArtTree) tPetro;
														if (!treePetro.getMRNFQualities().isEmpty()) {
															for (PelraTecFirstQualityTree.MRNFQuality quality : treePetro.getMRNFQualities().values()) {
																ArtTree treeQuality = (ArtTree) treePetro.clone();
																treeQuality.setScene(treePetro.getScene());
																treeQuality.setNumber(quality.getProportion() * treePetro.getNumber());
																treeQuality.setQualityABCD(quality.getTreeQuality().toString());
																petroTrees.add(treeQuality);
																if (mapPetroTrees.get(treePetro) == null) {
																	mapPetroTrees.put(treePetro, new ArrayList<PetroLoggableTreeV2>());
																}
																mapPetroTrees.get(treePetro).add(treeQuality);
															}
														} else {
															petroTrees.add(treePetro);
														}
													}
													ptl.init(petroTrees);
													ptl.run();
										        }
												Collection woodPiecesT = (Collection) ptl.getWoodPieces().get(tree);
												
												// A null direct result means the tree was split. Its
												// clones' pieces are then gathered instead.
												if (woodPiecesT == null) {
													
													if (mapPetroTrees.get(tree) != null) {
														for (PetroLoggableTreeV2 petroTree : mapPetroTrees.get(tree)) {
															Collection<WoodPiece> woodPiecesPetro = (Collection) ptl.getWoodPieces().get(petroTree);
															
															
															if (woodPiecesPetro != null ) {
																if (woodPieces == null) {
																	woodPieces = woodPiecesPetro;
																} else {
																	woodPieces.addAll(woodPiecesPetro);
																}
															} else {
																// When a clone has no pieces, the original tree is
																// counted as ungraded. It may be added several
																// times, but the list is only tested for emptiness,
																// so duplicates do not change the output.
																treeWithNoGrade.add(tree);
																// catch des arbres n'ayant pas de bullet List
															}
														}
													} 
												} else { 
													if (woodPieces == null) {
														woodPieces = woodPiecesT;
													} else {
														woodPieces.addAll(woodPiecesT);	
													}
												}
											} catch (Exception e) {
												Log.println(Log.ERROR, "ArtExport.createStandLogRecordSet()", "Error while exporting stand : " + artStand.getId());
												throw e;
											}
										} else { // dbh <= 23cm
											// Petro-species trees of 23 cm DBH or less are not
											// logged. Their commercial volume is reported later as
											// the "p_inf23_petro" category.
											treePetroPate.add(tree);
										}
									}

									// A tree with neither a stem-taper nor a Petro species cannot
									// be graded and is counted under "n/a".
									if ((tree.getStemTaperTreeSpecies() == null) && (tree.getPetroLoggableTreeSpeciesV2() == null)) {
										treeWithNoGrade.add(tree);
									}
								}
								
								// All pieces of the group, from both loggers, are grouped by log
								// category name. The linked map preserves first-seen order for the
								// output rows.
								if (woodPieces != null) {
									for (WoodPiece wp : woodPieces) {
										Collection<WoodPiece> woodPiecesT = woodPieceByGrade.get(wp.getLogCategory().getName());
										if (woodPiecesT == null) {
											woodPiecesT = new ArrayList<WoodPiece>();
											woodPieceByGrade.put(wp.getLogCategory().getName(), woodPiecesT);
										} 
										woodPiecesT.add(wp);
									}
								}
							}

							// Adjusting stand table per hectar
							double merchantableVolumeHA = allometryCalculator.getCommercialVolumeM3(trees) * areaFactor;
							// Base record carrying identifiers and the group's stand volume. The
							// category and log volume are added to clones of it.
							GExportRecord r = new GExportRecord();
							if (caller.stratumID != null) {
								r.addField(new GExportFieldDetails(REpiceaTranslator.getString(REpiceaExportTool.FieldName.StratumID), caller.stratumID));
							}
							r.addField(new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Year), artCompositeStand.getDate()));
							r.addField(new GExportFieldDetails (REpiceaTranslator.getString(REpiceaExportTool.FieldName.MonteCarloIteration), artStand.getMonteCarloRealizationId()));
							r.addField(new GExportFieldDetails (REpiceaTranslator.getString(REpiceaExportTool.FieldName.PlotID), artStand.getId()));
							r.addField(new GExportFieldDetails (REpiceaTranslator.getString(REpiceaExportTool.FieldName.PlotWeight), artStand.getWeight()));

							if (interventionStep) {
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Residual), 1));
							} else {
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Residual), 0));
							}

							r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.SpeciesGroup), speciesGroupName));
							r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandVolume), merchantableVolumeHA));	
							
	
							// Ajout des woodPieces par grade
							for (String category : woodPieceByGrade.keySet()) {
								double volm3 = 0d;
								for (WoodPiece woodPiece : woodPieceByGrade.get(category)) {
									// Here the weighted volumes are summed without dividing by the
									// tree number, which gives the plot total for the grade. For
									// example, 0.8 m3 on a 400 area plot becomes 0.8 × 25 = 20 per
									// hectare.
									volm3 += woodPiece.getWeightedWoodVolumeM3();
								}
								GExportRecord rec = r.clone();
								rec.addField(new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.TreeLogCategory), category));
				 				rec.addField(new GExportFieldDetails(REpiceaTranslator.getString(ArtFieldName.StandLogVolume), volm3 * areaFactor));
				 				recordSet.add(rec);
							}
							
							// Ajout des arbres petro < 23cm
							if (!treePetroPate.isEmpty()) {
								Double volume = 0d;
								String category = "p_inf23_petro";
								// The small Petro trees' volume comes from the plot's allometry
								// calculator rather than from a logger, and is then scaled per
								// hectare.
								volume += allometryCalculator.getCommercialVolumeM3(treePetroPate);
								
								GExportRecord rec = r.clone();
								rec.addField(new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.TreeLogCategory), category));
				 				rec.addField(new GExportFieldDetails(REpiceaTranslator.getString(ArtFieldName.StandLogVolume), volume * areaFactor));
				 				recordSet.add(rec);
							}
							
							
							// Ajout des arbres pas de grades
							if (!treeWithNoGrade.isEmpty()) {
								GExportRecord rec = r.clone();
								// The "n/a" row only signals that ungraded trees exist. Its log
								// volume is always 0, whatever volume those trees have.
								Double volume = 0d;
								String category = "n/a";

								rec.addField(new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.TreeLogCategory), category));
				 				rec.addField(new GExportFieldDetails(REpiceaTranslator.getString(ArtFieldName.StandLogVolume), volume ));
				 				recordSet.add(rec);
							}
						} // for speciesGroupName

					}
				}

				// One record set per step, covering all plots and species groups of that step.
				addRecordSet(recordSet);
				i++;
				setProgress((int) (i * progressFactor));
			}

		}
	


		/**
		 * Writes one row per tree, living or dead, for each step. With interpolation on, a
		 * midpoint row per tree is also produced between consecutive non-intervention steps and is
		 * added ahead of the step's own rows.
		 */
		@Override
		protected void createTreeRecordSet() throws Exception {
			double progressFactor = 100d / caller.getStepVector().size();		

			// The interpolated set is refilled every step. The previous-step set survives across
			// iterations and is replaced only when interpolation is active.
			REpiceaRecordSet recordSetInterpolated = new REpiceaRecordSet();
			REpiceaRecordSet recordSetFromPreviousStep = new REpiceaRecordSet();

			int i = 0;
			for (Step step : caller.getStepVector()) {
				REpiceaRecordSet recordSetFromCurrentStep = new REpiceaRecordSet();
				recordSetInterpolated.clear();
				boolean interventionStep = step.getScene().isInterventionResult ();
				GScene s = step.getScene();
				// Living trees with the "dead" trees appended, collected the same way as in the
				// quality export, so dead trees get rows too.
				Collection trees = null;
				try {
					trees = ((TreeCollection) s).getTrees();
					Collection<Tree> deadTrees = ((ArtCompositeStand) s).getTrees("dead");
					trees.addAll(deadTrees);
				} catch (Exception e) {
					e.printStackTrace();
				}
				for (Object t : trees) {
					if (isCancelled()) {
						return;
					}
					MemoryWatchDog.checkAvailableMemory();

					//t is at begin any tree in the trees collection
					ArtTree oTree = (ArtTree) t;

					// The field order of this record must stay identical from step to step.
					// interpolateRecord pairs old and new values by position, not by name.
					GExportRecord r = new GExportRecord ();

					if (caller.stratumID != null) {
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.StratumID), caller.stratumID));
					}

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Year), s.getDate()));
					r.addField (new GExportFieldDetails (REpiceaTranslator.getString(REpiceaExportTool.FieldName.MonteCarloIteration), ((ArtStand) oTree.getScene()).getMonteCarloRealizationId()));
					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.PlotID), ((ArtStand) oTree.getScene()).getId()));
					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.PlotWeight), ((ArtStand) oTree.getScene()).getWeight()));

					if (interventionStep) {
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Residual), 1));
					} else {
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Residual), 0));
					}

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeID), oTree.getId()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.OriginalTreeId), oTree.getOriginalTreeID()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Species), oTree.getInitialSpeciesName()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.SpeciesGroup), oTree.getSpecies().getName()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Status), oTree.getStatusClass().toString()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Number), oTree.getNumber()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeDBH), oTree.getDbh()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeHeight), oTree.getHeight()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeBasalArea), oTree.getStemBasalAreaM2()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeVolume), oTree.getCommercialVolumeM3() * 1000));

					recordSetFromCurrentStep.add (r);

					// No midpoint is computed for the initial scene, which has no predecessor, or
					// for an intervention result.
					if (caller.isFiveYrInterpolationActivated() && !s.isInitialScene()) {
						if (!interventionStep) {
							// Looks up this tree's row from the previous step by tree id. Only a
							// living tree with a match is narrowed to rows of the same status. Any
							// other tree keeps an empty set and falls through to the zero record.
							REpiceaRecordSet treesWithSameIDInPreviousRecordSet = recordSetFromPreviousStep.selectSubsetInRecordSet(REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeID), oTree.getId());
							REpiceaRecordSet treesWithSameStatusInPreviousRecordSet = new REpiceaRecordSet();
							if (!treesWithSameIDInPreviousRecordSet.isEmpty() && oTree.getStatusClass() == TreeStatusProvider.StatusClass.alive) {
								treesWithSameStatusInPreviousRecordSet = treesWithSameIDInPreviousRecordSet.selectSubsetInRecordSet(REpiceaTranslator.getString (REpiceaExportTool.FieldName.Status), oTree.getStatusClass().toString());
							}
							// A tree with no matching earlier row, such as a newly recruited or
							// newly dead tree, gets a made-up earlier record. It is the current
							// row with number, basal area and volume set to 0 and the year set to
							// the parent step's date. Its midpoint therefore holds half the
							// current values. For example, 12 stems and 300 dm3 give 6 and 150.
							if (treesWithSameStatusInPreviousRecordSet.isEmpty()) {
								GExportRecord fictiveOldRecord = r.clone();
								fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.Number))).setValue(0d);
								fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeBasalArea))).setValue(0d);
								fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeVolume))).setValue(0d);
								int lastStepDate = ((Step) s.getStep().getFather()).getScene().getDate();
								fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.Year))).setValue(lastStepDate);
								treesWithSameStatusInPreviousRecordSet.add(fictiveOldRecord);
							} else if (treesWithSameStatusInPreviousRecordSet.size() > 1) {
								Log.println(Log.ERROR, "ArtExport.createTreeRecordSet()", "Error while exporting trees");
								throw new Exception();
							}
							// The first matching earlier record is paired with the current one,
							// and their average becomes the intermediate row.
							recordSetInterpolated.add(interpolateRecord(treesWithSameStatusInPreviousRecordSet.peek(), r));
						}
					}
				}
				// Adding the interpolated rows before the current step's rows keeps the output in
				// chronological order.
				if (caller.isFiveYrInterpolationActivated()) {
					recordSetFromPreviousStep = recordSetFromCurrentStep;
					if (!recordSetInterpolated.isEmpty()) {
						addRecordSet(recordSetInterpolated);
					}
				}
				addRecordSet(recordSetFromCurrentStep);
				i++;
				setProgress((int) (i * progressFactor));
			}
		}

		
		/**
		 * Same rows and interpolation as the plain tree export, plus five above-ground biomass
		 * columns. Each column is read from the tree's biomass matrix at the row for that
		 * compartment and converted from Mg to kg. For example, 0.45 Mg is written as 450.
		 */
		protected void createTreeBioRecordSet() throws Exception {
			double progressFactor = 100d / caller.getStepVector().size();		

			REpiceaRecordSet recordSetInterpolated = new REpiceaRecordSet();
			REpiceaRecordSet recordSetFromPreviousStep = new REpiceaRecordSet();

			int i = 0;
			for (Step step : caller.getStepVector()) {
				REpiceaRecordSet recordSetFromCurrentStep = new REpiceaRecordSet();
				recordSetInterpolated.clear();
				boolean interventionStep = step.getScene().isInterventionResult ();
				GScene s = step.getScene();
				Collection trees = null;
				try {
					trees = ((TreeCollection) s).getTrees();
					Collection<Tree> deadTrees = ((ArtCompositeStand) s).getTrees("dead");
					trees.addAll(deadTrees);
				} catch (Exception e) {
					e.printStackTrace();
				}
				for (Object t : trees) {
					if (isCancelled()) {
						return;
					}
					MemoryWatchDog.checkAvailableMemory();

					//t is at begin any tree in the trees collection
					ArtTree oTree = (ArtTree) t;

					GExportRecord r = new GExportRecord ();

					if (caller.stratumID != null) {
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.StratumID), caller.stratumID));
					}

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Year), s.getDate()));
					r.addField (new GExportFieldDetails (REpiceaTranslator.getString(REpiceaExportTool.FieldName.MonteCarloIteration), ((ArtStand) oTree.getScene()).getMonteCarloRealizationId()));
					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.PlotID), ((ArtStand) oTree.getScene()).getId()));
					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.PlotWeight), ((ArtStand) oTree.getScene()).getWeight()));

					if (interventionStep) {
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Residual), 1));
					} else {
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Residual), 0));
					}

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeID), oTree.getId()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.OriginalTreeId), oTree.getOriginalTreeID()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Species), oTree.getInitialSpeciesName()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.SpeciesGroup), oTree.getSpecies().getName()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Status), oTree.getStatusClass().toString()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Number), oTree.getNumber()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeDBH), oTree.getDbh()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeHeight), oTree.getHeight()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeBasalArea), oTree.getStemBasalAreaM2()));

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeVolume), oTree.getCommercialVolumeM3() * 1000));
					
					// Add tree aboveground biomass per compartment
					r.addField (new GExportFieldDetails ("BioTotal_kg", oTree.getAboveGroundBiomassMatrixMg().getValueAt(Lambert2005BiomassPredictor.BiomassCompartment.TOTAL.ordinal(), 0) * 1000d));
					r.addField (new GExportFieldDetails ("BioWood_kg", oTree.getAboveGroundBiomassMatrixMg().getValueAt(Lambert2005BiomassPredictor.BiomassCompartment.WOOD.ordinal(), 0) * 1000d));
					r.addField (new GExportFieldDetails ("BioBark_kg", oTree.getAboveGroundBiomassMatrixMg().getValueAt(Lambert2005BiomassPredictor.BiomassCompartment.BARK.ordinal(), 0) * 1000d));
					r.addField (new GExportFieldDetails ("BioBranches_kg", oTree.getAboveGroundBiomassMatrixMg().getValueAt(Lambert2005BiomassPredictor.BiomassCompartment.BRANCHES.ordinal(), 0) * 1000d));
					r.addField (new GExportFieldDetails ("BioFoliage_kg", oTree.getAboveGroundBiomassMatrixMg().getValueAt(Lambert2005BiomassPredictor.BiomassCompartment.FOLIAGE.ordinal(), 0) * 1000d));


					recordSetFromCurrentStep.add (r);

					if (caller.isFiveYrInterpolationActivated() && !s.isInitialScene()) {
						if (!interventionStep) {
							REpiceaRecordSet treesWithSameIDInPreviousRecordSet = recordSetFromPreviousStep.selectSubsetInRecordSet(REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeID), oTree.getId());
							REpiceaRecordSet treesWithSameStatusInPreviousRecordSet = new REpiceaRecordSet();
							if (!treesWithSameIDInPreviousRecordSet.isEmpty() && oTree.getStatusClass() == TreeStatusProvider.StatusClass.alive) {
								treesWithSameStatusInPreviousRecordSet = treesWithSameIDInPreviousRecordSet.selectSubsetInRecordSet(REpiceaTranslator.getString (REpiceaExportTool.FieldName.Status), oTree.getStatusClass().toString());
							}
							// Only number, basal area and volume are zeroed in the made-up earlier
							// record. The biomass columns keep their current values, so the
							// midpoint for biomass equals the current value.
							if (treesWithSameStatusInPreviousRecordSet.isEmpty()) {
								GExportRecord fictiveOldRecord = r.clone();
								fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.Number))).setValue(0d);
								fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeBasalArea))).setValue(0d);
								fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.TreeVolume))).setValue(0d);
								
								int lastStepDate = ((Step) s.getStep().getFather()).getScene().getDate();
								fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.Year))).setValue(lastStepDate);
								treesWithSameStatusInPreviousRecordSet.add(fictiveOldRecord);
							} else if (treesWithSameStatusInPreviousRecordSet.size() > 1) {
								Log.println(Log.ERROR, "ArtExport.createTreeRecordSet()", "Error while exporting trees");
								throw new Exception();
							}
							recordSetInterpolated.add(interpolateRecord(treesWithSameStatusInPreviousRecordSet.peek(), r));
						}
					}
				}
				if (caller.isFiveYrInterpolationActivated()) {
					recordSetFromPreviousStep = recordSetFromCurrentStep;
					if (!recordSetInterpolated.isEmpty()) {
						addRecordSet(recordSetInterpolated);
					}
				}
				addRecordSet(recordSetFromCurrentStep);
				i++;
				setProgress((int) (i * progressFactor));
			}
		}

		
		/**
		 * Writes stand-table rows for each plot, step and tree status, with living trees first and
		 * then dead trees, and one row per species group. Density, basal area and merchantable
		 * volume are per hectare. The quadratic mean diameter, dominant height and mean height
		 * come from the plot's calculator and the method provider.
		 */
		private void createStandRecordSet() throws Exception {			
			double progressFactor = 100d / caller.getStepVector().size();		

			REpiceaRecordSet recordSetInterpolated = new REpiceaRecordSet();
			REpiceaRecordSet recordSetFromPreviousStep = new REpiceaRecordSet();

			int i = 0;
			for (Step step : caller.getStepVector()) {
				REpiceaRecordSet recordSetFromCurrentStep = new REpiceaRecordSet();
				recordSetInterpolated.clear();
				boolean interventionStep = step.getScene().isInterventionResult ();
				ArtCompositeStand artCompositeStand = (ArtCompositeStand) step.getScene();
				for (ExtPlotSample plotSample : artCompositeStand.getPlotSamples()) {
					for (ExtPlot abstractStand : plotSample.getPlots()) {
						ArtStand artStand = (ArtStand) abstractStand;
						Map<String, Collection<AllometryCalculableTree>> oSpeciesAliveColl = (Map<String, Collection<AllometryCalculableTree>>) artStand.getCollectionsBySpecies();
						Map<String, Collection<AllometryCalculableTree>> oSpeciesDeadColl = (Map<String, Collection<AllometryCalculableTree>>) artStand.getCollectionsBySpecies(TreeStatusProvider.StatusClass.dead);
						// A linked map keeps the alive-then-dead order, so the rows of each plot
						// always list living groups before dead ones.
						Map<TreeStatusProvider.StatusClass, Map<String, Collection<AllometryCalculableTree>>> oSpeciesCollStatus = new LinkedHashMap<TreeStatusProvider.StatusClass, Map<String, Collection<AllometryCalculableTree>>>();
						oSpeciesCollStatus.put(TreeStatusProvider.StatusClass.alive, oSpeciesAliveColl);
						oSpeciesCollStatus.put(TreeStatusProvider.StatusClass.dead, oSpeciesDeadColl);
						AllometryCalculator allometryCalculator = artStand.getAllometryCalculator();
						double areaFactor = 10000d / artStand.getArea();

						for (TreeStatusProvider.StatusClass status : oSpeciesCollStatus.keySet()) {
							Map<String, Collection<AllometryCalculableTree>> oSpeciesColl = oSpeciesCollStatus.get(status);
							for (String speciesGroupName : oSpeciesColl.keySet()) {
								if (isCancelled()) {
									return;
								}
								MemoryWatchDog.checkAvailableMemory();

								Collection<AllometryCalculableTree> oColl = oSpeciesColl.get(speciesGroupName);
								artStand.getTreesBySpecies(speciesGroupName);

								// Empty species groups are skipped, except the "TOT" group, so
								// every plot and status always has a total row even when it holds
								// no trees.
								if (oColl.isEmpty() && !speciesGroupName.equals("TOT")) {
									continue;
								}
								
								GExportRecord r = new GExportRecord();

								if (caller.stratumID != null) {
									r.addField(new GExportFieldDetails(REpiceaTranslator.getString(REpiceaExportTool.FieldName.StratumID), caller.stratumID));
								}

								r.addField(new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Year), artCompositeStand.getDate()));
								r.addField(new GExportFieldDetails (REpiceaTranslator.getString(REpiceaExportTool.FieldName.MonteCarloIteration), artStand.getMonteCarloRealizationId()));
								r.addField(new GExportFieldDetails (REpiceaTranslator.getString(REpiceaExportTool.FieldName.PlotID), artStand.getId()));
								r.addField(new GExportFieldDetails (REpiceaTranslator.getString(REpiceaExportTool.FieldName.PlotWeight), artStand.getWeight()));

								if (interventionStep) {
									r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Residual), 1));
								} else {
									r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Residual), 0));
								}
						
								
								double stemDensityHA = allometryCalculator.getNumberOfTrees(oColl) * areaFactor;
								double basalAreaHA = allometryCalculator.getBasalAreaM2(oColl) * areaFactor;
								double meanQuadDiam = allometryCalculator.getMeanQuadraticDiameterCm(oColl);


								// Adjusting stand table per hectar
								double merchantableVolumeHA = allometryCalculator.getCommercialVolumeM3(oColl) * areaFactor;

								double domHeightHA = 0;
									// Dominant height is computed only when the group has at least
									// 100 stems per hectare (400/4). Below that, 0 is written.
									if (stemDensityHA>=400d/4d) {
										domHeightHA = artStand.getDominantHeightM(oColl);
									} 

									// Mean height is obtained from the method provider for this
									// plot and collection, not from the allometry calculator.
									double meanHeight = this.caller.getMethodProvider().getMeanH(artStand, oColl);

									r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.SpeciesGroup), speciesGroupName));
									r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Status), status.toString()));
									r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandDensity), stemDensityHA));	
									r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandBasalArea), basalAreaHA));
									r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandMQD), meanQuadDiam));							
									r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandVolume), merchantableVolumeHA));							
									r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.DominantHeight), domHeightHA));
									r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.MeanHeight), meanHeight));

									
							 		recordSetFromCurrentStep.add(r);

							 		

// ----------------- 5-year interpolation should be reviewed: to avoid the iterations, and to be activated without applying for each species	

									if (caller.isFiveYrInterpolationActivated() && !artStand.isInitialScene() && !interventionStep) {
										REpiceaRecordSet speciesFromPreviousRecordSet = recordSetFromPreviousStep.selectSubsetInRecordSet(REpiceaTranslator.getString(REpiceaExportTool.FieldName.PlotID), artStand.getId()).selectSubsetInRecordSet(REpiceaTranslator.getString(REpiceaExportTool.FieldName.SpeciesGroup), speciesGroupName);
										if (speciesFromPreviousRecordSet.size() > 0) {
											speciesFromPreviousRecordSet = speciesFromPreviousRecordSet.selectSubsetInRecordSet(REpiceaTranslator.getString(REpiceaExportTool.FieldName.Status), status.toString());
										}
										if (speciesFromPreviousRecordSet.isEmpty()) {
											GExportRecord fictiveOldRecord = r.clone();
											fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandDensity))).setValue(0d);
											fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandBasalArea))).setValue(0d);
											fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandVolume))).setValue(0d);
											fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (ArtFieldName.MeanHeight))).setValue(0d);
											int lastStepDate = ((Step) artCompositeStand.getStep().getFather()).getScene().getDate();
											fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.Year))).setValue(lastStepDate);
											speciesFromPreviousRecordSet.add(fictiveOldRecord);
										} else {
											// Up to two earlier rows are accepted for the "TOT"
											// group and one for any other group. Exceeding that
											// stops the export with an exception.
											int maxNrecordSet = 1;
												if (speciesGroupName.equals("TOT")) {
													maxNrecordSet = 2;
												}
											if (speciesFromPreviousRecordSet.size() > maxNrecordSet) {
												Log.println(Log.ERROR, "ArtExport.createStandRecordSet()", "Error while exporting plots");
												throw new Exception();
											}
										}
										// The first earlier row and the current one are averaged
										// field by field into the midpoint row.
										recordSetInterpolated.add(interpolateRecord(speciesFromPreviousRecordSet.peek(), r));
									}
							} // for species
						}
					}
				}
				if (caller.isFiveYrInterpolationActivated()) {
					recordSetFromPreviousStep = recordSetFromCurrentStep;
					if (!recordSetInterpolated.isEmpty()) {
						addRecordSet(recordSetInterpolated);
					}
				}
				addRecordSet(recordSetFromCurrentStep);
				i++;
				setProgress((int) (i * progressFactor));
			}
		}
		
		
		/**
		 * Same plot, status and species-group rows as the stand export, with the same skip rule,
		 * dominant-height threshold and interpolation. Five biomass-per-hectare columns are
		 * appended.
		 */
		private void createStandBioRecordSet() throws Exception {			
			double progressFactor = 100d / caller.getStepVector().size();		

			REpiceaRecordSet recordSetInterpolated = new REpiceaRecordSet();
			REpiceaRecordSet recordSetFromPreviousStep = new REpiceaRecordSet();

			int i = 0;
			for (Step step : caller.getStepVector()) {
				REpiceaRecordSet recordSetFromCurrentStep = new REpiceaRecordSet();
				recordSetInterpolated.clear();
				boolean interventionStep = step.getScene().isInterventionResult ();
				ArtCompositeStand artCompositeStand = (ArtCompositeStand) step.getScene();
				for (ExtPlotSample plotSample : artCompositeStand.getPlotSamples()) {
					Collection<ExtPlot> plots = plotSample.getPlots();
					for (ExtPlot abstractStand : plots) {
						ArtStand artStand = (ArtStand) abstractStand;
						Map<String, Collection<AllometryCalculableTree>> oSpeciesAliveColl = (Map<String, Collection<AllometryCalculableTree>>) artStand.getCollectionsBySpecies();
						Map<String, Collection<AllometryCalculableTree>> oSpeciesDeadColl = (Map<String, Collection<AllometryCalculableTree>>) artStand.getCollectionsBySpecies(TreeStatusProvider.StatusClass.dead);
						Map<TreeStatusProvider.StatusClass, Map<String, Collection<AllometryCalculableTree>>> oSpeciesCollStatus = new LinkedHashMap<TreeStatusProvider.StatusClass, Map<String, Collection<AllometryCalculableTree>>>();
						oSpeciesCollStatus.put(TreeStatusProvider.StatusClass.alive, oSpeciesAliveColl);
						oSpeciesCollStatus.put(TreeStatusProvider.StatusClass.dead, oSpeciesDeadColl);
						AllometryCalculator allometryCalculator = artStand.getAllometryCalculator();
						// Scales plot counts, basal area and volume per hectare. The biomass
						// values below are taken as returned by the plot and are not multiplied by
						// this factor.
						double areaFactor = 10000d / artStand.getArea();

						for (TreeStatusProvider.StatusClass status : oSpeciesCollStatus.keySet()) {
							Map<String, Collection<AllometryCalculableTree>> oSpeciesCollWithThisStatus = oSpeciesCollStatus.get(status);
							for (String speciesGroupName : oSpeciesCollWithThisStatus.keySet()) {
								if (isCancelled()) {
									return;
								}
								MemoryWatchDog.checkAvailableMemory();
								Collection<AllometryCalculableTree> oColl = oSpeciesCollWithThisStatus.get(speciesGroupName);
								if (oColl.isEmpty() && !speciesGroupName.equals("TOT")) {
									continue;
								}

								GExportRecord r = new GExportRecord();

								if (caller.stratumID != null) {
									r.addField(new GExportFieldDetails(REpiceaTranslator.getString(REpiceaExportTool.FieldName.StratumID), caller.stratumID));
								}

								r.addField(new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Year), artCompositeStand.getDate()));
								r.addField(new GExportFieldDetails (REpiceaTranslator.getString(REpiceaExportTool.FieldName.MonteCarloIteration), artStand.getMonteCarloRealizationId()));
								r.addField(new GExportFieldDetails (REpiceaTranslator.getString(REpiceaExportTool.FieldName.PlotID), artStand.getId()));
								r.addField(new GExportFieldDetails (REpiceaTranslator.getString(REpiceaExportTool.FieldName.PlotWeight), artStand.getWeight()));

								if (interventionStep) {
									r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Residual), 1));
								} else {
									r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Residual), 0));
								}

								double stemDensityHA = allometryCalculator.getNumberOfTrees(oColl) * areaFactor;
								double basalAreaHA = allometryCalculator.getBasalAreaM2(oColl) * areaFactor;
								double meanQuadDiam = allometryCalculator.getMeanQuadraticDiameterCm(oColl);

								// Adjusting stand table per hectar
								double merchantableVolumeHA = allometryCalculator.getCommercialVolumeM3(oColl) * areaFactor;

								double domHeightHA = 0;
								if (stemDensityHA>=400d/4d) {
									domHeightHA = artStand.getDominantHeightM(oColl);
								} 

								double meanHeight = this.caller.getMethodProvider().getMeanH(artStand, oColl);

								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.SpeciesGroup), speciesGroupName));
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Status), status.toString()));
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandDensity), stemDensityHA));	
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandBasalArea), basalAreaHA));
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandMQD), meanQuadDiam));							
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandVolume), merchantableVolumeHA));							
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.DominantHeight), domHeightHA));
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.MeanHeight), meanHeight));

								// Add biomass per compartment per hectar
								r.addField (new GExportFieldDetails ("BioTotal_Mgha", artStand.getAboveGroundBiomassMgHa(oColl, Lambert2005BiomassPredictor.BiomassCompartment.TOTAL)));
								r.addField (new GExportFieldDetails ("BioWood_Mgha", artStand.getAboveGroundBiomassMgHa(oColl, Lambert2005BiomassPredictor.BiomassCompartment.WOOD)));
								r.addField (new GExportFieldDetails ("BioBark_Mgha", artStand.getAboveGroundBiomassMgHa(oColl, Lambert2005BiomassPredictor.BiomassCompartment.BARK)));
								r.addField (new GExportFieldDetails ("BioBranches_Mgha", artStand.getAboveGroundBiomassMgHa(oColl, Lambert2005BiomassPredictor.BiomassCompartment.BRANCHES)));
								r.addField (new GExportFieldDetails ("BioFoliage_Mgha", artStand.getAboveGroundBiomassMgHa(oColl, Lambert2005BiomassPredictor.BiomassCompartment.FOLIAGE)));


								recordSetFromCurrentStep.add(r);

								// The made-up earlier record leaves the biomass columns unchanged,
								// so without a previous row their midpoint equals the current
								// value.
								if (caller.isFiveYrInterpolationActivated() && !artStand.isInitialScene() && !interventionStep) {
									REpiceaRecordSet speciesFromPreviousRecordSet = recordSetFromPreviousStep.selectSubsetInRecordSet(REpiceaTranslator.getString(REpiceaExportTool.FieldName.PlotID), artStand.getId()).selectSubsetInRecordSet(REpiceaTranslator.getString(REpiceaExportTool.FieldName.SpeciesGroup), speciesGroupName);
									if (speciesFromPreviousRecordSet.size() > 0) {
										speciesFromPreviousRecordSet = speciesFromPreviousRecordSet.selectSubsetInRecordSet(REpiceaTranslator.getString(REpiceaExportTool.FieldName.Status), status.toString());
									}
									if (speciesFromPreviousRecordSet.isEmpty()) {
										GExportRecord fictiveOldRecord = r.clone();
										fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandDensity))).setValue(0d);
										fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandBasalArea))).setValue(0d);
										fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandVolume))).setValue(0d);
										fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (ArtFieldName.MeanHeight))).setValue(0d);
										int lastStepDate = ((Step) artCompositeStand.getStep().getFather()).getScene().getDate();
										fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.Year))).setValue(lastStepDate);
										speciesFromPreviousRecordSet.add(fictiveOldRecord);
									} else {
										int maxNrecordSet = 1;
											if (speciesGroupName.equals("TOT")) {
												maxNrecordSet = 2;
											}
										if (speciesFromPreviousRecordSet.size() > maxNrecordSet) {
											Log.println(Log.ERROR, "ArtExport.createStandRecordSet()", "Error while exporting plots");
											throw new Exception();
										}
									}
									recordSetInterpolated.add(interpolateRecord(speciesFromPreviousRecordSet.peek(), r));
								}
							} // for species
						}
					}
				}
				if (caller.isFiveYrInterpolationActivated()) {
					recordSetFromPreviousStep = recordSetFromCurrentStep;
					if (!recordSetInterpolated.isEmpty()) {
						addRecordSet(recordSetInterpolated);
					}
				}
				addRecordSet(recordSetFromCurrentStep);
				i++;
				setProgress((int) (i * progressFactor));
			}
		}


		/**
		 * Writes one row per species group for the whole composite stand at each step. Every value
		 * comes from the method provider and is scaled by 10000 over the composite stand's area.
		 * The periodic annual increments for growth, mortality and recruitment are reported only
		 * on the "TOT" row.
		 */
		@Override
		protected void createCompositeStandRecordSet() throws Exception {
			double progressFactor = 100d / caller.getStepVector().size();

			REpiceaRecordSet recordSetInterpolated = new REpiceaRecordSet();
			REpiceaRecordSet recordSetFromPreviousStep = new REpiceaRecordSet();
			int i = 0;
			for (Step step : caller.getStepVector()) {
				REpiceaRecordSet recordSetFromCurrentStep = new REpiceaRecordSet();
				recordSetInterpolated.clear();
				boolean interventionStep = step.getScene().isInterventionResult ();
				ArtCompositeStand artCompositeStand = (ArtCompositeStand) step.getScene();

				// Composite-level per-hectare factor, computed once per step from the whole
				// stand's area rather than plot by plot.
				double coefHA = 10000 / artCompositeStand.getArea();

				Map<String, Collection<AllometryCalculableTree>> oSpeciesColl = (Map<String, Collection<AllometryCalculableTree>>) artCompositeStand.getCollectionsBySpecies();

				// The three increment estimates use basal area and are computed once per step for
				// the whole stand, before the species loop.
				double paiSurvivor = caller.getMethodProvider().getPAIMeanEstimate(artCompositeStand, PeriodicAnnualIncrementEstimatesProvider.GrowthComponent.Growth, MethodProviderEnum.VariableForEstimation.G);
				double paiMortality = caller.getMethodProvider().getPAIMeanEstimate(artCompositeStand, PeriodicAnnualIncrementEstimatesProvider.GrowthComponent.Mortality, MethodProviderEnum.VariableForEstimation.G);
				double paiRecruitment = caller.getMethodProvider().getPAIMeanEstimate(artCompositeStand, PeriodicAnnualIncrementEstimatesProvider.GrowthComponent.Recruitment, MethodProviderEnum.VariableForEstimation.G);

				for (String speciesGroupName : oSpeciesColl.keySet()) {
					if (isCancelled()) {
						return;
					}
					MemoryWatchDog.checkAvailableMemory();
					Collection<AllometryCalculableTree> oColl = oSpeciesColl.get(speciesGroupName);

					// As in the plot exports, empty groups other than "TOT" produce no row.
					if (oColl.isEmpty() && !speciesGroupName.equals("TOT")) {
						continue;
					}

					GExportRecord r = new GExportRecord();

					if (caller.stratumID != null) {
						r.addField(new GExportFieldDetails(REpiceaTranslator.getString(REpiceaExportTool.FieldName.StratumID), caller.stratumID));
					}

					r.addField(new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Year), artCompositeStand.getDate()));
					// The number of plots is the size of the composite stand's plot sample list
					// and is the same on every row of the step.
					r.addField(new GExportFieldDetails (REpiceaTranslator.getString(REpiceaExportTool.FieldName.NumberOfPlots), artCompositeStand.getExtPlotSample().size()));

					if (interventionStep) {
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Residual), 1));
					} else {
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Residual), 0));
					}


					// Basal Area
					double basalAreaHA = (caller.getMethodProvider().getG(artCompositeStand, oColl)) * coefHA;

					// Stem Density
					double stemDensityHA = (caller.getMethodProvider().getN(artCompositeStand, oColl)) * coefHA;

					// QMD
					double meanQuadDiam = Math.sqrt ((basalAreaHA * 40000d) / (stemDensityHA * 3.14159));


					// The quadratic mean diameter is derived from basal area and density: sqrt(G ×
					// 40000 / (N × π)). For example, 20 per hectare of basal area and 1000 stems
					// give sqrt(800000 / 3141.59) ≈ 15.96. With a density of 0, the double
					// division yields NaN or infinity instead of throwing.
					double meanHeight = this.caller.getMethodProvider().getMeanH(artCompositeStand, oColl);

					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.SpeciesGroup), speciesGroupName));
					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandDensity), stemDensityHA));	
					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandBasalArea), basalAreaHA));	
					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandMQD), meanQuadDiam));	
					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandVolume), (caller.getMethodProvider().getV(artCompositeStand, oColl) * coefHA)));
					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.DominantHeight), (caller.getMethodProvider().getHdom(artCompositeStand, oColl))));	
					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.MeanHeight), meanHeight));	

					// Only the total row carries the stand's increment estimates. Species rows get
					// 0 in the same three columns so every row has the same layout.
					if (speciesGroupName.equals("TOT")) {
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.PAIGrowth), paiSurvivor, 5));	
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.PAIMortality), paiMortality, 5));
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.PAIRecruitment), paiRecruitment, 5));
					} else {
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.PAIGrowth), 0d, 5));	
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.PAIMortality), 0d, 5));
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.PAIRecruitment), 0d, 5));
					}
					
					recordSetFromCurrentStep.add(r);

					if (caller.isFiveYrInterpolationActivated() && !artCompositeStand.isInitialScene() && !interventionStep) {
						// There is one composite stand per step, so the earlier row is matched on
						// species group alone. More than one match stops the export.
						REpiceaRecordSet speciesFromPreviousRecordSet = recordSetFromPreviousStep.selectSubsetInRecordSet(REpiceaTranslator.getString(REpiceaExportTool.FieldName.SpeciesGroup), speciesGroupName);
						if (speciesFromPreviousRecordSet.isEmpty()) {
							// The made-up earlier record here also zeroes the dominant height,
							// unlike the plot-level exports.
							GExportRecord fictiveOldRecord = r.clone();
							fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandDensity))).setValue(0d);
							fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandBasalArea))).setValue(0d);
							fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandVolume))).setValue(0d);
							fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.DominantHeight))).setValue(0d);
							fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (ArtFieldName.MeanHeight))).setValue(0d);
							int lastStepDate = ((Step) artCompositeStand.getStep().getFather()).getScene().getDate();
							fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.Year))).setValue(lastStepDate);
							speciesFromPreviousRecordSet.add(fictiveOldRecord);
						} else if (speciesFromPreviousRecordSet.size() > 1) {
							Log.println(Log.ERROR, "ArtExport.createCompositeStandRecordSet()", "Error while exporting stand or stratum");
							throw new Exception();
						}
						recordSetInterpolated.add(interpolateRecord(speciesFromPreviousRecordSet.peek(), r));
					}
				}
				if (caller.isFiveYrInterpolationActivated()) {
					recordSetFromPreviousStep = recordSetFromCurrentStep;
					if (!recordSetInterpolated.isEmpty()) {
						addRecordSet(recordSetInterpolated);
					}
				}
				addRecordSet(recordSetFromCurrentStep);
				i++;
				setProgress((int) (i * progressFactor));
			}
		}

		/**
		 * Writes a single wide row per step for the whole composite stand. Each species group
		 * contributes five columns, named by a prefix followed by the group name; for example
		 * "YVOL" with "TOT" gives "YVOLTOT". Every group in the species map gets its columns, and
		 * groups with no trees get zeros.
		 */
		private void createCompositeStandRecordSetForWoodstock() throws Exception {
			double progressFactor = 100d / caller.getStepVector().size();		

			REpiceaRecordSet recordSetInterpolated = new REpiceaRecordSet();
			REpiceaRecordSet recordSetFromPreviousStep = new REpiceaRecordSet();
			int i = 0;
			for (Step step : caller.getStepVector()) {
				REpiceaRecordSet recordSetFromCurrentStep = new REpiceaRecordSet();
				recordSetInterpolated.clear();
				boolean interventionStep = step.getScene().isInterventionResult ();
				ArtCompositeStand artCompositeStand = (ArtCompositeStand) step.getScene();

				double coefHA = 10000 / artCompositeStand.getArea();

				Map<String, Collection<AllometryCalculableTree>> oSpeciesColl = (Map<String, Collection<AllometryCalculableTree>>) artCompositeStand.getCollectionsBySpecies();

				// One record per step collects the columns of all species groups. Its column order
				// follows the key order of the species map, which must match between steps for
				// position-based interpolation.
				GExportRecord r = new GExportRecord();

				if (caller.stratumID != null) {
					r.addField(new GExportFieldDetails(REpiceaTranslator.getString(REpiceaExportTool.FieldName.StratumID), caller.stratumID));
				}

				r.addField(new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Year), artCompositeStand.getDate()));
				r.addField(new GExportFieldDetails (REpiceaTranslator.getString(REpiceaExportTool.FieldName.NumberOfPlots), artCompositeStand.getExtPlotSample().size()));

				if (interventionStep) {
					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Residual), 1));
				} else {
					r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Residual), 0));
				}

				for (String speciesGroupName : oSpeciesColl.keySet()) {
					if (isCancelled()) {
						return;
					}
					MemoryWatchDog.checkAvailableMemory();
					Collection<AllometryCalculableTree> oColl = oSpeciesColl.get(speciesGroupName);

					// Stand variables per species group, left at 0 when the group is empty
					double nbStemsHA = 0d;
					double mqd = 0d;
					double domHeight  = 0d;
					double basalAreaHA = 0d;
					double volumeHA = 0d;

					// The method provider is only called for non-empty groups. Empty groups keep
					// the initial zero values instead.
					if (!oColl.isEmpty()) {
						nbStemsHA = (caller.getMethodProvider().getN(artCompositeStand, oColl)) * coefHA;

						mqd = (caller.getMethodProvider().getDg(artCompositeStand, oColl));

						domHeight = (caller.getMethodProvider().getHdom(artCompositeStand, oColl));

						basalAreaHA = (caller.getMethodProvider().getG(artCompositeStand, oColl)) * coefHA;

						volumeHA = (caller.getMethodProvider().getV(artCompositeStand, oColl)) * coefHA;
					}

					r.addField (new GExportFieldDetails ("YNBTI" + speciesGroupName, nbStemsHA));
					r.addField (new GExportFieldDetails ("YDMQ" + speciesGroupName, mqd));	
					r.addField (new GExportFieldDetails ("YHDOM" + speciesGroupName, domHeight));
					r.addField (new GExportFieldDetails ("YST" + speciesGroupName, basalAreaHA));
					r.addField (new GExportFieldDetails ("YVOL" + speciesGroupName, volumeHA));
				}

				recordSetFromCurrentStep.add(r);

				// The previous-step set must hold exactly the one row of the last step. It is only
				// filled after a step has run with interpolation on, and any other size stops the
				// export with an exception.
				if (caller.isFiveYrInterpolationActivated() && !artCompositeStand.isInitialScene() && !interventionStep) {
					REpiceaRecordSet recordFromPreviousRecordSet = recordSetFromPreviousStep;
					if (recordFromPreviousRecordSet.size() == 1) {
						recordSetInterpolated.add(interpolateRecord(recordFromPreviousRecordSet.peek(), r));
					} else {
						Log.println(Log.ERROR, "ArtExport.createCompositeStandRecordSetForWoodstock()", "Error while exporting stand or stratum");
						throw new Exception();
					}
				}

				if (caller.isFiveYrInterpolationActivated()) {
					recordSetFromPreviousStep = recordSetFromCurrentStep;
					if (!recordSetInterpolated.isEmpty()) {
						addRecordSet(recordSetInterpolated);
					}
				}
				addRecordSet(recordSetFromCurrentStep);
				i++;
				setProgress((int) (i * progressFactor));
			}
		}


		/**
		 * Writes plot stand rows like the stand export, each also split into four diameter
		 * classes. For each class, stem density, basal area and merchantable volume per hectare
		 * are written. The classes come from the caller's DbhClassParameter: trees below the
		 * smallest class, then the SMALL, MEDIUM and BIG classes.
		 */
		private void createStandByDiameterCategoryRecordSet() throws Exception {
			double progressFactor = 100d / caller.getStepVector().size();		

			REpiceaRecordSet recordSetInterpolated = new REpiceaRecordSet();
			REpiceaRecordSet recordSetFromPreviousStep = new REpiceaRecordSet();

			// Fetched once for the whole export, so all steps are split with the same class
			// limits.
			DbhClassParameter dbhClassParameter = caller.getDbhClassParameter();

			int i = 0;
			for (Step step : caller.getStepVector()) {
				REpiceaRecordSet recordSetFromCurrentStep = new REpiceaRecordSet();
				recordSetInterpolated.clear();
				boolean interventionStep = step.getScene().isInterventionResult ();
				ArtCompositeStand artCompositeStand = (ArtCompositeStand) step.getScene();
				for (ExtPlotSample plotSample : artCompositeStand.getPlotSamples()) {
					for (ExtPlot abstractStand : plotSample.getPlots()) {
						ArtStand artStand = (ArtStand) abstractStand;
						Map<String, Collection<AllometryCalculableTree>> oSpeciesAliveColl = (Map<String, Collection<AllometryCalculableTree>>) artStand.getCollectionsBySpecies();
						Map<String, Collection<AllometryCalculableTree>> oSpeciesDeadColl = (Map<String, Collection<AllometryCalculableTree>>) artStand.getCollectionsBySpecies(TreeStatusProvider.StatusClass.dead);
						Map<TreeStatusProvider.StatusClass, Map<String, Collection<AllometryCalculableTree>>> oSpeciesCollStatus = new LinkedHashMap<TreeStatusProvider.StatusClass, Map<String, Collection<AllometryCalculableTree>>>();
						oSpeciesCollStatus.put(TreeStatusProvider.StatusClass.alive, oSpeciesAliveColl);
						oSpeciesCollStatus.put(TreeStatusProvider.StatusClass.dead, oSpeciesDeadColl);
						AllometryCalculator allometryCalculator = artStand.getAllometryCalculator();
						double areaFactor = 10000d / artStand.getArea();

						for (TreeStatusProvider.StatusClass status : oSpeciesCollStatus.keySet()) {
							Map<String, Collection<AllometryCalculableTree>> oSpeciesColl = oSpeciesCollStatus.get(status);
							for (String speciesGroupName : oSpeciesColl.keySet()) {
								if (isCancelled()) {
									return;
								}
								MemoryWatchDog.checkAvailableMemory();

								Collection<AllometryCalculableTree> oColl = oSpeciesColl.get(speciesGroupName);

								// The class subsets are computed before the empty-group check, so
								// they are also built for groups that are then skipped.
								Collection<AllometryCalculableTree> oCollvSmall = dbhClassParameter.getTreesForSmallerDbh(oColl);
								Collection<AllometryCalculableTree> oCollSmall = dbhClassParameter.getTreesByDbhClass(oColl, DbhClassParameter.DbhClassCode.SMALL);
								Collection<AllometryCalculableTree> oCollMed = dbhClassParameter.getTreesByDbhClass(oColl, DbhClassParameter.DbhClassCode.MEDIUM);
								Collection<AllometryCalculableTree> oCollBig = dbhClassParameter.getTreesByDbhClass(oColl, DbhClassParameter.DbhClassCode.BIG);

								if (oColl.isEmpty() && !speciesGroupName.equals("TOT")) {
									continue;
								}

								GExportRecord r = new GExportRecord();

								if (caller.stratumID != null) {
									r.addField(new GExportFieldDetails(REpiceaTranslator.getString(REpiceaExportTool.FieldName.StratumID), caller.stratumID));
								}

								r.addField(new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Year), artCompositeStand.getDate()));
								r.addField(new GExportFieldDetails (REpiceaTranslator.getString(REpiceaExportTool.FieldName.MonteCarloIteration), artStand.getMonteCarloRealizationId()));
								r.addField(new GExportFieldDetails (REpiceaTranslator.getString(REpiceaExportTool.FieldName.PlotID), artStand.getId()));
								r.addField(new GExportFieldDetails (REpiceaTranslator.getString(REpiceaExportTool.FieldName.PlotWeight), artStand.getWeight()));

								if (interventionStep) {
									r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Residual), 1));
								} else {
									r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Residual), 0));
								}

								// Each class value uses the same calculator and area factor as the
								// whole-group value, so the class columns are on the same
								// per-hectare basis as the totals.
								double stemDensityHA = allometryCalculator.getNumberOfTrees(oColl) * areaFactor;
								double stemDensityvSmallHa = allometryCalculator.getNumberOfTrees(oCollvSmall) * areaFactor;
								double stemDensitySmallHa = allometryCalculator.getNumberOfTrees(oCollSmall) * areaFactor;
								double stemDensityMedHa = allometryCalculator.getNumberOfTrees(oCollMed) * areaFactor;
								double stemDensityBigHa = allometryCalculator.getNumberOfTrees(oCollBig) * areaFactor;

								double basalAreaHA = allometryCalculator.getBasalAreaM2(oColl) * areaFactor;
								double basalAreavSmallHA = allometryCalculator.getBasalAreaM2(oCollvSmall) * areaFactor;
								double basalAreaSmallHA = allometryCalculator.getBasalAreaM2(oCollSmall) * areaFactor;
								double basalAreaMedHA = allometryCalculator.getBasalAreaM2(oCollMed) * areaFactor;
								double basalAreaBigHA = allometryCalculator.getBasalAreaM2(oCollBig) * areaFactor;

								// Adjusting stand table per hectar
								double merchantableVolumeHA = allometryCalculator.getCommercialVolumeM3(oColl) * areaFactor;
								double merchantableVolumevSmallHA = allometryCalculator.getCommercialVolumeM3(oCollvSmall) * areaFactor;
								double merchantableVolumeSmallHA = allometryCalculator.getCommercialVolumeM3(oCollSmall) * areaFactor;
								double merchantableVolumeMedHA = allometryCalculator.getCommercialVolumeM3(oCollMed) * areaFactor;
								double merchantableVolumeBigHA = allometryCalculator.getCommercialVolumeM3(oCollBig) * areaFactor;

								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.SpeciesGroup), speciesGroupName));
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.Status), status.toString()));
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandDensity), stemDensityHA));
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.vSmallDensity), stemDensityvSmallHa));
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.SmallDensity), stemDensitySmallHa));
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.MediumDensity), stemDensityMedHa));
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.LargeDensity), stemDensityBigHa));

								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandBasalArea), basalAreaHA));
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.vSmallStandBasalArea), basalAreavSmallHA));
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.SmallStandBasalArea), basalAreaSmallHA));
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.MediumStandBasalArea), basalAreaMedHA));
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.LargeStandBasalArea), basalAreaBigHA));

								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandVolume), merchantableVolumeHA));
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.vSmallStandVolume), merchantableVolumevSmallHA));
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.SmallStandVolume), merchantableVolumeSmallHA));
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.MediumStandVolume), merchantableVolumeMedHA));
								r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.LargeStandVolume), merchantableVolumeBigHA));

								recordSetFromCurrentStep.add(r);

								// ----------------- 5-year interpolation should be reviewed: to avoid the iterations, and to be activated without applying for each species	

								if (caller.isFiveYrInterpolationActivated() && !artStand.isInitialScene() && !interventionStep) {
									REpiceaRecordSet speciesFromPreviousRecordSet = recordSetFromPreviousStep.selectSubsetInRecordSet(REpiceaTranslator.getString(REpiceaExportTool.FieldName.PlotID), artStand.getId()).selectSubsetInRecordSet(REpiceaTranslator.getString(REpiceaExportTool.FieldName.SpeciesGroup), speciesGroupName);
									if (speciesFromPreviousRecordSet.size() > 0) {
										speciesFromPreviousRecordSet = speciesFromPreviousRecordSet.selectSubsetInRecordSet(REpiceaTranslator.getString(REpiceaExportTool.FieldName.Status), status.toString());
									}
									if (speciesFromPreviousRecordSet.isEmpty()) {
										// With no earlier row, every density, basal area and
										// volume column, total and per class, is zeroed in the
										// made-up record. The year is set to the parent step's
										// date.
										GExportRecord fictiveOldRecord = r.clone();
										fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandDensity))).setValue(0d);
										fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (ArtFieldName.vSmallDensity))).setValue(0d);
										fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (ArtFieldName.SmallDensity))).setValue(0d);
										fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (ArtFieldName.MediumDensity))).setValue(0d);
										fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (ArtFieldName.LargeDensity))).setValue(0d);

										fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandBasalArea))).setValue(0d);
										fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (ArtFieldName.vSmallStandBasalArea))).setValue(0d);
										fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (ArtFieldName.SmallStandBasalArea))).setValue(0d);
										fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (ArtFieldName.MediumStandBasalArea))).setValue(0d);
										fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (ArtFieldName.LargeStandBasalArea))).setValue(0d);

										fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.StandVolume))).setValue(0d);
										fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (ArtFieldName.vSmallStandVolume))).setValue(0d);
										fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (ArtFieldName.SmallStandVolume))).setValue(0d);
										fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (ArtFieldName.MediumStandVolume))).setValue(0d);
										fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (ArtFieldName.LargeStandVolume))).setValue(0d);

										int lastStepDate = ((Step) artCompositeStand.getStep().getFather()).getScene().getDate();
										fictiveOldRecord.getFieldList().get(fictiveOldRecord.getFieldNameList().indexOf(REpiceaTranslator.getString (REpiceaExportTool.FieldName.Year))).setValue(lastStepDate);
										speciesFromPreviousRecordSet.add(fictiveOldRecord);
									} else {
										// As in the stand export, the "TOT" group may match up to
										// two earlier rows and any other group one. More than that
										// stops the export.
										int maxNrecordSet = 1;
										if (speciesGroupName.equals("TOT")) {
											maxNrecordSet = 2;
										}
										if (speciesFromPreviousRecordSet.size() > maxNrecordSet) {
											Log.println(Log.ERROR, "ArtExport.createStandByDiameterCategoryRecordSet()", "Error while exporting plots");
											throw new Exception();
										}
									}
									recordSetInterpolated.add(interpolateRecord(speciesFromPreviousRecordSet.peek(), r));
								}
							} // for species
						}
					}
				}
				if (caller.isFiveYrInterpolationActivated()) {
					recordSetFromPreviousStep = recordSetFromCurrentStep;
					if (!recordSetInterpolated.isEmpty()) {
						addRecordSet(recordSetInterpolated);
					}
				}
				addRecordSet(recordSetFromCurrentStep);
				i++;
				setProgress((int) (i * progressFactor));
			}
		}



		@Override
		protected void createScenario() throws Exception {
			((Step) caller.getStepVector().lastElement()).getScene();
			// The scenario comes from the evolution tracking list of the last step's composite
			// stand, so only the final scene is read.
			List<ExtEvolutionParameters> oVec = ((ExtCompositeStand) ((Step) caller.getStepVector().
					lastElement()).getScene()).getEvolutionTracking();
			// Computed before the emptiness check. An empty list never uses it, because that case
			// throws.
			double progressFactor = 100d / oVec.size();		

			int l = 0;
			if (!oVec.isEmpty()) {
				// Cancellation is tested in the loop condition. A cancelled scenario export stops
				// after the current record without an error.
				for (int i = 0; i < oVec.size() && !isCancelled (); i++) {
					MemoryWatchDog.checkAvailableMemory();
					ExtEvolutionParameters evolParams = oVec.get (i);
					GExportRecord r = evolParams.getRecord ();
					// Entries that are not ArtEvolutionElement instances get the beech bark and
					// ABCD quality columns appended with value 0.
					if (!(evolParams instanceof ArtEvolutionElement)) {
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.BeechBarkDisease), 0));
						r.addField (new GExportFieldDetails (REpiceaTranslator.getString (ArtFieldName.ApplyABCDQuality), 0));
					}

					addRecord (r);
					l++;
					setProgress ((int) (l * progressFactor));
				}
			} else {
				// An empty evolution list ends the export with an exception instead of writing
				// nothing.
				throw new Exception();
			}
		}

		/**
		 * Method to determine the interpolated values between the last recordSet from last iteration and the recordSet from
		 * current iteration
		 * @param oldRecord the record from the previous step
		 * @param newRecord the record from the current step
		 * @return a copy of newRecord whose Double and Integer fields hold the mean of both records
		 */
		private GExportRecord interpolateRecord(GExportRecord oldRecord, GExportRecord newRecord) {
			// Works on a clone of the new record, so strings and other non-numeric fields keep the
			// current step's values. Fields are paired by position, so both records must list the
			// same fields in the same order.
			GExportRecord interpolatedRecord = newRecord.clone();
			for (int i = 0; i < newRecord.getFieldList().size(); i++) {
				Object oldObject = oldRecord.getFieldList().get(i).getValue();
				Object newObject = newRecord.getFieldList().get(i).getValue();
				// The type test uses the old value, and the new value is cast to the same type. A
				// Double pair is averaged exactly; for example, 10.0 and 20.0 give 15.0.
				if (oldObject instanceof Double) {
					interpolatedRecord.getFieldList().get(i).setValue(((Double) oldObject + (Double) newObject) * 0.5d);
				}
				// An Integer pair uses integer division, which truncates. For example, 2010 and
				// 2015 give 2012, and 2010 and 2020 give 2015.
				if (oldObject instanceof Integer) {
					interpolatedRecord.getFieldList().get(i).setValue(((Integer) oldObject + (Integer) newObject) / 2);
				}
			}
			return interpolatedRecord;
		}
	}
	/** Constructor from model and step
	 */
	public ArtExportTool(QcModel model, Step step) throws Exception {
		// Runs the default constructor first, then init. The model passed must be an ArtModel, or
		// the cast throws.
		this();
		this.init((ArtModel) model, step);
	}

	/** Default constructor
	 */
	public ArtExportTool() throws Exception {
		super();
	}

	/** ExtExportTool interface
	 */
	@Override
	public void init(ExtModel model, Step step, ExtExportTool parent) {
		// The parent class is initialised first, so the export options exist before the scenario
		// option is removed from them.
		super.init (model, step, parent);

		// The scenario option is withdrawn when the chosen step's scene is the initial scene, and
		// also whenever the model's settings have the GUI disabled.
		if (step != null) {
			QcCompositeStand stand = (QcCompositeStand) step.getScene();
			if (stand.isInitialScene()) {
				removeExportOption (ExportType.SCENARIO);
			}
		}

		if (!model.getSettings().isGuiEnabled()) {
			removeExportOption (ExportType.SCENARIO);
		}
		
		// A child tool created from an ArtExportTool starts with the parent's interpolation
		// setting.
		if (parent != null && parent instanceof ArtExportTool) {
			this.setFiveYrInterpolationActivated(((ArtExportTool) parent).isFiveYrInterpolationActivated());
		}
	}

	
	/**
	 * This method returns the SybilleTreeLogger instance available for export.
	 * @return a SybilleTreeLogger instance
	 * @throws Exception
	 */
	protected SybilleTreeLogger getSybilleTreeLogger() throws Exception {
		// Built once from the method provider for the current model with its default parameters.
		// Later calls return the same instance until the setter replaces it.
		if (sybilleTreeLogger == null) {
			sybilleTreeLogger = ((ArtMethodProvider) getMethodProvider()).getSybilleTreeLogger(getModel());
			sybilleTreeLogger.setTreeLoggerParameters((TreeLoggerParameters) sybilleTreeLogger.createDefaultTreeLoggerParameters());
		}
		return sybilleTreeLogger;
	}
	
	protected void setSybilleTreeLogger(SybilleTreeLogger sybilleTreeLogger) {
		this.sybilleTreeLogger = sybilleTreeLogger;
	}


	/**
	 * This method returns the PetroTreeLogger instance available for export.
	 * @return a PetroTreeLoggerV2 instance
	 */
	protected PetroTreeLoggerV2 getPetroTreeLogger() {
		if (petroTreeLogger == null) {
			// The Petro logger takes the model's Monte Carlo settings for the tree-bucking source.
			// Default parameters are then applied once, at creation.
			petroTreeLogger = new PetroTreeLoggerV2(getModel().getSettings().getSimulationSettings().getMonteCarloSettings(MonteCarloSettings.MonteCarloVarSource.TreeBucking));
			petroTreeLogger.setTreeLoggerParameters(petroTreeLogger.createDefaultTreeLoggerParameters());
		}
		return petroTreeLogger;
	}
	
	/**
	 * This method returns the dbhClassParameter instance available for export.
	 * @return a DbhClassParameter instance
	 * @throws Exception
	 */
	protected DbhClassParameter getDbhClassParameter() throws Exception {
		// A default instance is created only if none was set through the setter.
		if (dbhClassParameter == null) {
			dbhClassParameter = new DbhClassParameter();
		}
		return dbhClassParameter;
	}
	
	protected void setDbhClassParameter(DbhClassParameter dbhClassParameter) {
		this.dbhClassParameter = dbhClassParameter;
	}
	
		
	protected boolean isFiveYrInterpolationActivated() {
		return fiveYrInterpolationActivated;
	}

	public void setFiveYrInterpolationActivated(boolean enabled) {
		this.fiveYrInterpolationActivated = enabled;
	}

	
	@Override
	protected QcModel getModel() {
		return (QcModel) super.getModel();
	}

	@Override
	public ArtExportToolDialog getUI(Container parent) {
		// The dialog is created once, on the first call, with the parent cast to Window. Later
		// calls, including those passing null, return the cached dialog and ignore the parent
		// argument.
		if (guiInterface == null) {
			guiInterface = new ArtExportToolDialog(this, (Window) parent);
		}
		return (ArtExportToolDialog) guiInterface;
	}

	@Override
	protected String getFilename(){
		return super.getFilename();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Only events from the dialog's five-year interpolation checkbox change the flag. Its
		// selected state is copied as is.
		if (e.getSource().equals(getUI(null).fiveYearInterpolation)) {
			fiveYrInterpolationActivated = getUI(null).fiveYearInterpolation.isSelected();
		}
		
	}
	
	@Override
	public void valueChanged(ListSelectionEvent arg0) {
		// After the parent class handles the selection change, the dialog re-evaluates whether the
		// interpolation checkbox should be enabled for the new selection.
		super.valueChanged(arg0);
		getUI(null).checkIfInterpolationCheckBoxShouldBeEnabled();
	}


	@Override
	protected InternalSwingWorkerForRecordSet instantiateInternalSwingWorkerForRecordSet(Enum selectedOption, REpiceaRecordSet recordSet) {
		// Gives the parent class an Artemis-specific worker, so a run goes through doThisJob above
		// with this tool as caller.
		return new InternalSwingWorker(this, selectedOption, recordSet);
	}

	@Override
	protected ArtMethodProvider getMethodProvider() {
		// The method provider is cast to ArtMethodProvider, so the record builders can use its
		// Artemis-specific calls.
		return (ArtMethodProvider) super.getMethodProvider();
	}

}
