/*
 * Holds every parameter of a staged multi-criteria tree selection as public fields and moves them
 * between a thinner object and a keyword-and-record text file built on FileLoader. For export, the
 * thinner constructor copies the scalar values and builds one SpeciesRecord per species, then
 * prepareExport appends the comment, keyword and species records in a fixed order. For import, the
 * no-argument constructor leaves the fields at their defaults and registers SpeciesRecord with the
 * loader, and checks rejects a result with no species. The getStage… methods turn the species list
 * back into per-stage maps keyed by species name.
 */
package alvivia.lib.multicriteriathinner2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jeeb.lib.util.Record;
import jeeb.lib.util.RecordSet;
import jeeb.lib.util.fileloader.FileLoader;

public class MultiCriteriaThinner2ParameterLoader extends FileLoader {

	/**
	 * Stage 0 keyword values; prepareExport writes each one under a key spelled exactly like the
	 * field, so adding or renaming a parameter means changing the field, the thinner constructor
	 * and the key string together.
	 */
	public double stage0_nbRetentionTreesHa;
	public double stage0_distanceToClosestRetentionWeight;
	public double stage0_dbhWeight;
	public double stage0_tremWeight;
	public double stage0_ecologicalScoreWeight;
	public double stage0_speciesRarityWeight;
	public double stage0_valueWeight;
	public double stage0_randomWeight;
	
	public double stage1_nbFocalTreesHa;
	public double stage1_distanceToClosestFocalWeight;
	public double stage1_dbhWeight;
	public double stage1_tremWeight;
	public double stage1_ecologicalScoreWeight;
	public double stage1_speciesRarityWeight;
	public double stage1_volumeLueWeight;
	public double stage1_valueWeight;
	public double stage1_valueLueWeight;
	public double stage1_valueIncrementRateWeight;
	public double stage1_saplingDensityAroundWeight;
	public double stage1_slendernessWeight;
	public double stage1_crownRatioWeight;
	public double stage1_randomWeight;
	
	/**
	 * The only boolean parameter; prepareExport writes it as the text "true" or "false".
	 */
	public boolean stage2_cutFocalTrees;
	public double stage2_maxPercentageOfGCut;
	public double stage2_finalG;
	public double stage2_percentageOfThinningInGCut;
	
	public double stage2a_matureWeight;
	public double stage2a_dbhWeight;
	public double stage2a_tremWeight;
	public double stage2a_ecologicalScoreWeight;
	public double stage2a_speciesRarityWeight;
	public double stage2a_volumeLueWeight;
	public double stage2a_valueWeight;
	public double stage2a_valueLueWeight;
	public double stage2a_valueIncrementRateWeight;
	public double stage2a_volumeRelativeIncrementWeight;
	public double stage2a_saplingDensityAroundWeight;
	public double stage2a_distanceToClosestHarvestWeight;
	public double stage2a_randomWeight;
	
	public double stage2b_distanceToClosestFocalWeight;
	public double stage2b_dbhWeight;
	public double stage2b_tremWeight;
	public double stage2b_ecologicalScoreWeight;
	public double stage2b_speciesRarityWeight;
	public double stage2b_volumeLueWeight;
	public double stage2b_valueWeight;
	public double stage2b_valueLueWeight;
	public double stage2b_valueIncrementRateWeight;
	public double stage2b_saplingDensityAroundWeight;
	public double stage2b_distanceToClosestCutWeight;
	public double stage2b_distanceToClosestHarvestWeight;
	public double stage2b_randomWeight;

	public double stage3_percentageOfRecentDeadToBeHarvested;

	/**
	 * Null until setSpeciesRecords runs or a file fills it; checks and every getStage… method
	 * dereference it, so calling them earlier throws NullPointerException.
	 */
	public List<SpeciesRecord> speciesRecords;

	// Constructor from the thinner, used for export
	//
	public MultiCriteriaThinner2ParameterLoader (MultiCriteriaThinner2 thinner)
		throws Exception {
		// Copies the thinner's scalar parameters one by one; a parameter missing from this block
		// is exported with its default value (0.0 or false) rather than the thinner's.
		stage0_nbRetentionTreesHa = thinner.stage0_nbRetentionTreesHa;
		stage0_distanceToClosestRetentionWeight = thinner.stage0_distanceToClosestRetentionWeight;
		stage0_dbhWeight = thinner.stage0_dbhWeight;
		stage0_tremWeight = thinner.stage0_tremWeight;
		stage0_ecologicalScoreWeight = thinner.stage0_ecologicalScoreWeight;
		stage0_speciesRarityWeight = thinner.stage0_speciesRarityWeight;
		stage0_valueWeight = thinner.stage0_valueWeight;
		stage0_randomWeight = thinner.stage0_randomWeight;

		stage1_nbFocalTreesHa = thinner.stage1_nbFocalTreesHa;
		stage1_distanceToClosestFocalWeight = thinner.stage1_distanceToClosestFocalWeight;
		stage1_dbhWeight = thinner.stage1_dbhWeight;
		stage1_tremWeight = thinner.stage1_tremWeight;
		stage1_ecologicalScoreWeight = thinner.stage1_ecologicalScoreWeight;
		stage1_speciesRarityWeight = thinner.stage1_speciesRarityWeight;
		stage1_volumeLueWeight = thinner.stage1_volumeLueWeight;
		stage1_valueWeight = thinner.stage1_valueWeight;
		stage1_valueLueWeight = thinner.stage1_valueLueWeight;
		stage1_valueIncrementRateWeight = thinner.stage1_valueIncrementRateWeight;
		stage1_saplingDensityAroundWeight = thinner.stage1_saplingDensityAroundWeight;
		stage1_slendernessWeight = thinner.stage1_slendernessWeight;
		stage1_crownRatioWeight = thinner.stage1_crownRatioWeight;
		stage1_randomWeight = thinner.stage1_randomWeight;
		
		stage2_cutFocalTrees = thinner.stage2_cutFocalTrees;
		stage2_maxPercentageOfGCut = thinner.stage2_maxPercentageOfGCut;
		stage2_finalG = thinner.stage2_finalG;
		stage2_percentageOfThinningInGCut = thinner.stage2_percentageOfThinningInGCut;
		
		stage2a_matureWeight = thinner.stage2a_matureWeight;
		stage2a_dbhWeight = thinner.stage2a_dbhWeight;
		stage2a_tremWeight = thinner.stage2a_tremWeight;
		stage2a_ecologicalScoreWeight = thinner.stage2a_ecologicalScoreWeight;
		stage2a_speciesRarityWeight = thinner.stage2a_speciesRarityWeight;
		stage2a_volumeLueWeight = thinner.stage2a_volumeLueWeight;
		stage2a_valueWeight = thinner.stage2a_valueWeight;
		stage2a_valueLueWeight = thinner.stage2a_valueLueWeight;
		stage2a_valueIncrementRateWeight = thinner.stage2a_valueIncrementRateWeight;
		stage2a_volumeRelativeIncrementWeight = thinner.stage2a_volumeRelativeIncrementWeight;
		stage2a_saplingDensityAroundWeight = thinner.stage2a_saplingDensityAroundWeight;
		stage2a_distanceToClosestHarvestWeight = thinner.stage2a_distanceToClosestHarvestWeight;
		stage2a_randomWeight = thinner.stage2a_randomWeight;
		
		stage2b_distanceToClosestFocalWeight = thinner.stage2b_distanceToClosestFocalWeight;
		stage2b_dbhWeight = thinner.stage2b_dbhWeight;
		stage2b_tremWeight = thinner.stage2b_tremWeight;
		stage2b_ecologicalScoreWeight = thinner.stage2b_ecologicalScoreWeight;
		stage2b_speciesRarityWeight = thinner.stage2b_speciesRarityWeight;
		stage2b_volumeLueWeight = thinner.stage2b_volumeLueWeight;
		stage2b_valueWeight = thinner.stage2b_valueWeight;
		stage2b_valueLueWeight = thinner.stage2b_valueLueWeight;
		stage2b_valueIncrementRateWeight = thinner.stage2b_valueIncrementRateWeight;
		stage2b_saplingDensityAroundWeight = thinner.stage2b_saplingDensityAroundWeight;
		stage2b_distanceToClosestCutWeight = thinner.stage2b_distanceToClosestCutWeight;
		stage2b_distanceToClosestHarvestWeight = thinner.stage2b_distanceToClosestHarvestWeight;
		stage2b_randomWeight = thinner.stage2b_randomWeight;

		stage3_percentageOfRecentDeadToBeHarvested = thinner.stage3_percentageOfRecentDeadToBeHarvested;
			
		// Builds the species list from the thinner's per-stage maps; it fails if any map lacks a
		// species found in the stage 0 map.
		setSpeciesRecords (thinner);
		
		// Both constructors register SpeciesRecord with the loader.
		addAdditionalClass (SpeciesRecord.class);
	}

	// Constructor used for import
	//
	public MultiCriteriaThinner2ParameterLoader ()
		throws Exception {
		// Leaves every numeric field at 0.0, the boolean at false and speciesRecords at null until
		// a file is loaded into this object.
		addAdditionalClass (SpeciesRecord.class);
	}

	// **********************************************************************************
	// FileLoader methods
	// **********************************************************************************

	protected void checks () throws Exception {
		// A file without any species line fails here; if speciesRecords was never set, isEmpty
		// throws NullPointerException before the assertion message can be produced.
		checkAssertion (!speciesRecords.isEmpty(), "The speciesRecords list should not be empty");
	}

	
	/**
	 * One species line: the name, then four stage weights and a mature diameter; the field order
	 * matches the header columns that prepareExport writes above the species lines.
	 */
	static public class SpeciesRecord extends Record {
		
		public String spName;
		
			public double stage0Weight;
			
		public double stage1Weight;

		public double stage2aWeight;
		public double stage2aMatureDbh;

		public double stage2bWeight;
		
		
		/**
		 * Builds a record from a text line by handing it to the Record constructor.
		 */
		public SpeciesRecord (String line) throws Exception {
			super (line);
		}
		
		/**
		 * Builds a record from values, as setSpeciesRecords does for export.
		 */
		public SpeciesRecord (String spName, 
				double stage0Weight,
				double stage1Weight, 
				double stage2aWeight, 
				double stage2aMatureDbh, 
				double stage2bWeight) {
			this.spName = spName;
			this.stage0Weight = stage0Weight;
			this.stage1Weight = stage1Weight;
			this.stage2aWeight = stage2aWeight;
			this.stage2aMatureDbh = stage2aMatureDbh;
			this.stage2bWeight = stage2bWeight;
		}
	}

	// Prepare the fileLoader for export : add all the records
	//
	public void prepareExport () {

		// Appends records in output order: a comment, then one key-value record per scalar
		// parameter grouped by stage. Values become text through string concatenation, so a double
		// of 100 is written as "100.0" and 0.5 as "0.5".
		add (new RecordSet.CommentRecord ("Keywords"));
		add (new RecordSet.KeyRecord ("stage0_nbRetentionTreesHa", ""+stage0_nbRetentionTreesHa));
		add (new RecordSet.KeyRecord ("stage0_distanceToClosestRetentionWeight", ""+stage0_distanceToClosestRetentionWeight));
		add (new RecordSet.KeyRecord ("stage0_dbhWeight", ""+stage0_dbhWeight));
		add (new RecordSet.KeyRecord ("stage0_tremWeight", ""+stage0_tremWeight));
		add (new RecordSet.KeyRecord ("stage0_ecologicalScoreWeight", ""+stage0_ecologicalScoreWeight));
		add (new RecordSet.KeyRecord ("stage0_speciesRarityWeight", ""+stage0_speciesRarityWeight));
		add (new RecordSet.KeyRecord ("stage0_valueWeight", ""+stage0_valueWeight));
		add (new RecordSet.KeyRecord ("stage0_randomWeight", ""+stage0_randomWeight));
	
		add (new RecordSet.KeyRecord ("stage1_nbFocalTreesHa", ""+stage1_nbFocalTreesHa));
		add (new RecordSet.KeyRecord ("stage1_distanceToClosestFocalWeight", ""+stage1_distanceToClosestFocalWeight));
		add (new RecordSet.KeyRecord ("stage1_dbhWeight", ""+stage1_dbhWeight));
		add (new RecordSet.KeyRecord ("stage1_tremWeight", ""+stage1_tremWeight));
		add (new RecordSet.KeyRecord ("stage1_ecologicalScoreWeight", ""+stage1_ecologicalScoreWeight));
		add (new RecordSet.KeyRecord ("stage1_speciesRarityWeight", ""+stage1_speciesRarityWeight));
		add (new RecordSet.KeyRecord ("stage1_volumeLueWeight", ""+stage1_volumeLueWeight));
		add (new RecordSet.KeyRecord ("stage1_valueWeight", ""+stage1_valueWeight));
		add (new RecordSet.KeyRecord ("stage1_valueLueWeight", ""+stage1_valueLueWeight));
		add (new RecordSet.KeyRecord ("stage1_valueIncrementRateWeight", ""+stage1_valueIncrementRateWeight));
		add (new RecordSet.KeyRecord ("stage1_saplingDensityAroundWeight", ""+stage1_saplingDensityAroundWeight));
		add (new RecordSet.KeyRecord ("stage1_slendernessWeight", ""+stage1_slendernessWeight));
		add (new RecordSet.KeyRecord ("stage1_crownRatioWeight", ""+stage1_crownRatioWeight));
		add (new RecordSet.KeyRecord ("stage1_randomWeight", ""+stage1_randomWeight));
		
		add (new RecordSet.KeyRecord ("stage2_cutFocalTrees", ""+stage2_cutFocalTrees));
		add (new RecordSet.KeyRecord ("stage2_maxPercentageOfGCut", ""+stage2_maxPercentageOfGCut));
		add (new RecordSet.KeyRecord ("stage2_finalG", ""+stage2_finalG));
		add (new RecordSet.KeyRecord ("stage2_percentageOfThinningInGCut", ""+stage2_percentageOfThinningInGCut));
		
		add (new RecordSet.KeyRecord ("stage2a_matureWeight", ""+stage2a_matureWeight));
		add (new RecordSet.KeyRecord ("stage2a_dbhWeight", ""+stage2a_dbhWeight));
		add (new RecordSet.KeyRecord ("stage2a_tremWeight", ""+stage2a_tremWeight));
		add (new RecordSet.KeyRecord ("stage2a_ecologicalScoreWeight", ""+stage2a_ecologicalScoreWeight));
		add (new RecordSet.KeyRecord ("stage2a_speciesRarityWeight", ""+stage2a_speciesRarityWeight));
		add (new RecordSet.KeyRecord ("stage2a_volumeLueWeight", ""+stage2a_volumeLueWeight));
		add (new RecordSet.KeyRecord ("stage2a_valueWeight", ""+stage2a_valueWeight));
		add (new RecordSet.KeyRecord ("stage2a_valueLueWeight", ""+stage2a_valueLueWeight));
		add (new RecordSet.KeyRecord ("stage2a_valueIncrementRateWeight", ""+stage2a_valueIncrementRateWeight));
		add (new RecordSet.KeyRecord ("stage2a_volumeRelativeIncrementWeight", ""+stage2a_volumeRelativeIncrementWeight));
		add (new RecordSet.KeyRecord ("stage2a_saplingDensityAroundWeight", ""+stage2a_saplingDensityAroundWeight));
		add (new RecordSet.KeyRecord ("stage2a_distanceToClosestHarvestWeight", ""+stage2a_distanceToClosestHarvestWeight));
		add (new RecordSet.KeyRecord ("stage2a_randomWeight", ""+stage2a_randomWeight));
		
		add (new RecordSet.KeyRecord ("stage2b_distanceToClosestFocalWeight", ""+stage2b_distanceToClosestFocalWeight));
		add (new RecordSet.KeyRecord ("stage2b_dbhWeight", ""+stage2b_dbhWeight));
		add (new RecordSet.KeyRecord ("stage2b_tremWeight", ""+stage2b_tremWeight));
		add (new RecordSet.KeyRecord ("stage2b_ecologicalScoreWeight", ""+stage2b_ecologicalScoreWeight));
		add (new RecordSet.KeyRecord ("stage2b_speciesRarityWeight", ""+stage2b_speciesRarityWeight));
		add (new RecordSet.KeyRecord ("stage2b_volumeLueWeight", ""+stage2b_volumeLueWeight));
		add (new RecordSet.KeyRecord ("stage2b_valueWeight", ""+stage2b_valueWeight));
		add (new RecordSet.KeyRecord ("stage2b_valueLueWeight", ""+stage2b_valueLueWeight));
		add (new RecordSet.KeyRecord ("stage2b_valueIncrementRateWeight", ""+stage2b_valueIncrementRateWeight));
		add (new RecordSet.KeyRecord ("stage2b_saplingDensityAroundWeight", ""+stage2b_saplingDensityAroundWeight));
		add (new RecordSet.KeyRecord ("stage2b_distanceToClosestCutWeight", ""+stage2b_distanceToClosestCutWeight));
		add (new RecordSet.KeyRecord ("stage2b_distanceToClosestHarvestWeight", ""+stage2b_distanceToClosestHarvestWeight));
		add (new RecordSet.KeyRecord ("stage2b_randomWeight", ""+stage2b_randomWeight));

		add (new RecordSet.KeyRecord ("stage3_percentageOfRecentDeadToBeHarvested", ""+stage3_percentageOfRecentDeadToBeHarvested));

		// A blank line and two comment lines separate the keywords from the species section; the
		// second comment is a tab-separated header naming the columns.
		add (new RecordSet.EmptyRecord ());
		add (new RecordSet.CommentRecord ("Species record section"));
		add (new RecordSet.CommentRecord ("species\tstage0_weights\tstage1_weights\tstage2a_weights\tstage2a_speciesMatureDbh\tstage2b_weights"));

		// Species lines follow the list order, which for an exported thinner is the key-set
		// iteration order of its stage 0 weight map.
		for (Iterator i = speciesRecords.iterator (); i.hasNext ();) {
			SpeciesRecord r = (SpeciesRecord) i.next ();
			add (r);
		}

	}

	
	/**
	 * Each getter builds a new HashMap from species name to one column of the records. Names are
	 * not checked for duplicates: if two records are both named "oak" with stage 0 weights 1.0
	 * then 2.0, put overwrites and the map holds 2.0.
	 */
	public Map <String, Double> getStage0_speciesWeights () {
		Map <String, Double> map = new HashMap<> ();
		for (SpeciesRecord rec : speciesRecords) {
			map.put (rec.spName, rec.stage0Weight);
		}
		return map;	
	}
	
	/**
	 * Same pattern as the stage 0 getter, reading the stage 1 weight.
	 */
	public Map <String, Double> getStage1_speciesWeights () {
		Map <String, Double> map = new HashMap<> ();
		for (SpeciesRecord rec : speciesRecords) {
			map.put (rec.spName, rec.stage1Weight);
		}
		return map;	
	}

	/**
	 * Same pattern, reading the stage 2a weight.
	 */
	public Map <String, Double> getStage2a_speciesWeights () {
		Map <String, Double> map = new HashMap<> ();
		for (SpeciesRecord rec : speciesRecords) {
			map.put (rec.spName, rec.stage2aWeight);
		}
		return map;
	}
	
	/**
	 * Maps species name to stage2aMatureDbh rather than to a weight; a later duplicate name
	 * overwrites an earlier one in the same way.
	 */
	public Map <String, Double> getStage2a_speciesMatureDbh () {
		Map <String, Double> map = new HashMap<> ();
		for (SpeciesRecord rec : speciesRecords) {
			map.put (rec.spName, rec.stage2aMatureDbh);
		}
		return map;	
	}
	
	/**
	 * Same pattern, reading the stage 2b weight.
	 */
	public Map <String, Double> getStage2b_speciesWeights () {
		Map <String, Double> map = new HashMap<> ();
		for (SpeciesRecord rec : speciesRecords) {
			map.put (rec.spName, rec.stage2bWeight);
		}
		return map;	
	}
	
	// Build the species records from the species maps of the thinner
	public void setSpeciesRecords (MultiCriteriaThinner2 thinner) {
		// The stage 0 map alone decides which species get a record: species present only in the
		// other maps are dropped, and a species missing from any other map makes get return null,
		// so doubleValue throws NullPointerException.
		Set <String> species = thinner.stage0_speciesWeights.keySet ();
		
		// Replaces any earlier list instead of adding to it, so calling this again leaves only the
		// thinner's current species.
		speciesRecords = new ArrayList<> ();
		for (String sp : species) {
			SpeciesRecord r = new SpeciesRecord (sp, 
			thinner.stage0_speciesWeights.get (sp).doubleValue (), 
			thinner.stage1_speciesWeights.get (sp).doubleValue (), 
			thinner.stage2a_speciesWeights.get (sp).doubleValue (),
			thinner.stage2a_speciesMatureDbh.get (sp).doubleValue (),
			thinner.stage2b_speciesWeights.get (sp).doubleValue ());
			// Records are added in the key-set iteration order, which prepareExport keeps when
			// writing the species lines.
			speciesRecords.add (r);
		}		
	}
	
	
}
