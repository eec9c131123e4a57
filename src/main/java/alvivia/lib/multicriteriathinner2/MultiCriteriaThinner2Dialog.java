/*
 * A modal Swing dialog that edits the parameters of a MultiCriteriaThinner2 intervener over four
 * stages (retention, focal, harvest and thinning, recent dead trees), previews the resulting
 * selection and lets the user accept or cancel. Text fields are first filled from Settings in
 * createUI, or later from a parameter file through updateUI.
 * checkUserEntriesAndSetThinnerVariables validates every field, copies the numbers into the
 * intervener's public fields and writes them back to Settings. Preview, save and OK all pass
 * through that check first, so this dialog writes to the intervener only after every field has
 * passed. updatePreviewAction then runs the intervener without cutting and feeds its four tree
 * lists to the map preview and the DBH histograms, whose per-group series stay in fields for the
 * table window and its export.
 */
package alvivia.lib.multicriteriathinner2;

import alvivia.commongui.util.Helper;
import alvivia.defaulttype.SpatializedTree;
import alvivia.defaulttype.Tree;
import alvivia.gui.DialogWithClose;
import alvivia.gui.MainFrame;
import alvivia.util.Histogram;
import alvivia.util.JSmartFileChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import jeeb.lib.util.Alert;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.DefaultNumberFormat;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.PlottingPopup;
import jeeb.lib.util.Question;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;
import jeeb.lib.util.XYSeries;
import jeeb.lib.util.csvfileviewer.CsvTable;
import jeeb.lib.util.csvfileviewer.CsvTableModel;
import jeeb.lib.util.csvfileviewer.TableContentManager;
import jeeb.lib.util.gui.NorthPanel;

/**
 * Multi criteria thinner dialog. Left hand = parameter tabs, right hand = map
 * and distribution previews.
 */
public class MultiCriteriaThinner2Dialog extends AmapDialog implements
		ActionListener {

	/**
	 * Group colors for the four selections and for the remaining trees. The histogram and table
	 * series take them as their colors, except that for spatialized stands each group's color is
	 * passed to the map preview, which returns the crown and border colors actually used.
	 */
	public static final Color RETENTION_COLOR = Color.GREEN;
	public static final Color FOCAL_COLOR = Color.BLUE;
	public static final Color FOCAL_CUT_COLOR = Color.PINK;
	public static final Color HARVEST_COLOR = Color.RED;
	public static final Color THINNING_COLOR = Color.MAGENTA;
	public static final Color OTHER_COLOR = Color.GRAY;
	/**
	 * Two-decimal formatter for the value returned by getGha, shown read-only in the harvest and
	 * thinning tab and appended to the finalG error messages.
	 */
	private NumberFormat nf2 = DefaultNumberFormat.getInstance(2);

	/**
	 * The object every edit ends up in: validation writes the stage fields straight into it, its
	 * apply(false) produces the tree lists and score maps used by the previews, and its species
	 * names, scene and concerned trees shape the form.
	 */
	private MultiCriteriaThinner2 intervener;

	// Fields

	// stage0
	private JTextField stage0_nbRetentionTreesHa;
	/**
	 * Filled by getSpeciesPanel with one text field per species name. The same key set drives
	 * validation, get_stage0_speciesWeights and the per-species Settings keys, so species absent
	 * from this map are never read, checked or saved.
	 */
	private Map<String, JTextField> stage0_speciesWeights; // key=species,
															// value=weight
	protected JTextField stage0_dbhWeight;
	/**
	 * Each of these weight fields is created in createUI with a Settings value (default 0) and may
	 * sit in a hidden row; hidden fields are still validated and still copied to the intervener.
	 */
	protected JTextField stage0_tremWeight;
	protected JTextField stage0_ecologicalScoreWeight;
	protected JTextField stage0_speciesRarityWeight;
	protected JTextField stage0_valueWeight;
	protected JTextField stage0_distanceToClosestRetentionWeight;
	protected JTextField stage0_randomWeight;

	// stage1
	private JTextField stage1_nbFocalTreesHa;
	/**
	 * Per-species focal weights, filled by getSpeciesPanel from the same sorted species set as the
	 * retention map, so both maps share keys.
	 */
	private Map<String, JTextField> stage1_speciesWeights; // key=species,
															// value=weight
	protected JTextField stage1_dbhWeight;
	protected JTextField stage1_tremWeight;
	protected JTextField stage1_ecologicalScoreWeight;
	protected JTextField stage1_speciesRarityWeight;
	protected JTextField stage1_volumeLueWeight;
	protected JTextField stage1_valueWeight;
	protected JTextField stage1_valueLueWeight;
	protected JTextField stage1_valueIncrementRateWeight;
	protected JTextField stage1_saplingDensityAroundWeight;
	protected JTextField stage1_slendernessWeight;
	protected JTextField stage1_crownRatioWeight;
	protected JTextField stage1_distanceToClosestFocalWeight;
	/**
	 * Only checked to parse as a number, like every other weight; negative and zero weights are
	 * accepted.
	 */
	protected JTextField stage1_randomWeight;

	// stage2
	protected JCheckBox stage2_cutFocalTrees;
	/**
	 * Shared by the harvest and thinning sub-tabs. finalG must be non-negative; the two
	 * percentages must lie between 0 and 100 inclusive.
	 */
	protected JTextField stage2_finalG;
	protected JTextField stage2_maxPercentageOfGCut;
	protected JTextField stage2_percentageOfThinningInGCut;

	/**
	 * Shares its keys with stage2a_speciesMatureDbh: validation, updateUI and the Settings write
	 * look up the mature DBH field with this map's key, so both maps must be built over the same
	 * species set, as createUI does through getSpeciesPanel.
	 */
	private Map<String, JTextField> stage2a_speciesWeights; // key=species,
															// value=weight
	private Map<String, JTextField> stage2a_speciesMatureDbh; // key=species,
																// value=dbh

	protected JTextField stage2a_matureWeight;
	protected JTextField stage2a_dbhWeight;
	protected JTextField stage2a_tremWeight;
	protected JTextField stage2a_ecologicalScoreWeight;
	protected JTextField stage2a_speciesRarityWeight;
	protected JTextField stage2a_volumeLueWeight;
	protected JTextField stage2a_valueWeight;
	protected JTextField stage2a_valueLueWeight;
	protected JTextField stage2a_valueIncrementRateWeight;
	protected JTextField stage2a_volumeRelativeIncrementWeight;
	protected JTextField stage2a_saplingDensityAroundWeight;
	protected JTextField stage2a_distanceToClosestHarvestWeight;
	protected JTextField stage2a_randomWeight;

	private Map<String, JTextField> stage2b_speciesWeights; // key=species,
															// value=weight
	protected JTextField stage2b_dbhWeight;
	protected JTextField stage2b_tremWeight;
	protected JTextField stage2b_ecologicalScoreWeight;
	protected JTextField stage2b_speciesRarityWeight;
	protected JTextField stage2b_volumeLueWeight;
	protected JTextField stage2b_valueWeight;
	protected JTextField stage2b_valueLueWeight;
	protected JTextField stage2b_valueIncrementRateWeight;
	protected JTextField stage2b_saplingDensityAroundWeight;
	protected JTextField stage2b_distanceToClosestFocalWeight;
	protected JTextField stage2b_distanceToClosestCutWeight;
	protected JTextField stage2b_distanceToClosestHarvestWeight;
	protected JTextField stage2b_randomWeight;

	/**
	 * Percentage between 0 and 100 inclusive, validated and persisted like the other stage fields.
	 */
	protected JTextField stage3_percentageOfRecentDeadToBeHarvested;

	/**
	 * Stays null when the stand is not spatialized; every use sits behind isHasSpatializedTrees.
	 */
	private MultiCriteriaThinner2Preview mapPreview;
	/**
	 * Emptied and refilled by each updateHistograms call, which also replaces its GridLayout to
	 * match the number of charts.
	 */
	private JPanel histoPanel;

	// data
	private XYSeries retentionDistributionSeries; // for DBH histogram detailed
													// distributions
	private XYSeries focalDistributionSeries; // for DBH histogram detailed
												// distributions
	private XYSeries harvestDistributionSeries; // for DBH histogram detailed
												// distributions
	private XYSeries thinningDistributionSeries; // for DBH histogram detailed
													// distributions
	private XYSeries otherDistributionSeries; // for DBH histogram detailed
												// distributions

	// for table
	private XYZSeries retentionTreesSeries;
	/**
	 * Tree series with (treeId, dbh, score) points for the table window, rebuilt by
	 * updateHistograms. Each stays null when its group was skipped, and openTableAction only
	 * builds tabs for non-null series.
	 */
	private XYZSeries focalTreesSeries;
	private XYZSeries harvestTreesSeries;
	private XYZSeries thinningTreesSeries;
	/**
	 * Plain (treeId, dbh) series because trees outside the four groups have no score map.
	 */
	private XYSeries otherTreesSeries;

	/**
	 * Registered as the default button, so pressing Enter in a parameter field reruns the preview.
	 */
	private JButton updatePreview;
	/**
	 * Its state is written to Settings on every histogram update and restored when the dialog is
	 * built.
	 */
	private JCheckBox groupHistograms;
	private JButton openTable;

	protected JButton load;
	protected JButton save;
	protected JButton ok;
	protected JButton cancel;
	protected JButton help;

	/**
	 * Rebuilt by each openTableAction with one entry per tab that was built without error; the
	 * export button writes this map, so an export reflects the table window opened most recently.
	 */
	private Map<String, Object[][]> thinningTable; // table contents by
													// series name
	private JButton exportThinningTable;

	/**
	 * Standard constructor.
	 */
	public MultiCriteriaThinner2Dialog(MultiCriteriaThinner2 intervener) {
		// The order of these steps matters: the species maps must exist before createUI, because
		// getSpeciesPanel puts its fields into them, and createUI must run before
		// updatePreviewAction, which reads the fields, mapPreview, histoPanel and groupHistograms.
		this.intervener = intervener;

		stage0_speciesWeights = new HashMap<String, JTextField>();
		stage1_speciesWeights = new HashMap<String, JTextField>();
		stage2a_speciesWeights = new HashMap<String, JTextField>();
		stage2a_speciesMatureDbh = new HashMap<String, JTextField>();
		stage2b_speciesWeights = new HashMap<String, JTextField>();

		// The first concerned tree decides which criterion rows are visible, through the
		// instanceof tests in createUI. An empty concerned-tree list makes this get(0) throw, so
		// the intervener must hold at least one tree.
		Tree thisTree = intervener.getConcernedTrees().get(0);

		createUI(thisTree);

		// A first preview is computed before the dialog is shown. If stored Settings values fail
		// validation, the error message appears now and the preview panels stay empty until a
		// valid update.
		updatePreviewAction();

		this.setTitle(intervener.getName());
		this.setModal(true);
		// Remembers the dialog size under the class name, so all instances of this dialog share
		// one stored size.
		activateSizeMemorization(this.getClass().getName());
		pack();
		// show() on a modal dialog blocks until the dialog is hidden, so the constructor returns
		// only after the user closes it.
		show();
	}

	/**
	 * Click on ok.
	 */
	private void okAction() {

		// check userdata
		boolean ok = checkUserEntriesAndSetThinnerVariables();
		// On failure the message has already been shown by the check, and the dialog stays open
		// with the user's entries untouched.
		if (!ok) {
			return;
		}

		// Reached only after the intervener has received every validated value and Settings has
		// been updated.
		setValidDialog(true);

	}

	/**
	 * Lets the user pick a parameter file, reads it with MultiCriteriaThinner2ParameterLoader and
	 * copies its values into the text fields. The intervener is not touched here; the loaded
	 * values reach it at the next preview, save or OK, which all validate first.
	 */
	private void loadAction() {
		try {
			String filename = "";
			String title = "load";
			// The key becomes "multiCriteriaThinner2.load.path"; the stored value is the full name
			// of the last loaded file, which the chooser then uses as its start.
			String propertyName = "multiCriteriaThinner2." + title + ".path";
			String defaultExportPath = Settings.getProperty(propertyName,
					PathManager.getDir("data"));
			// Falls back to the install directory when Settings yields null or an empty string.
			if (defaultExportPath == null || defaultExportPath.equals("")) {
				defaultExportPath = PathManager.getInstallDir();
			}
			JFileChooser chooser = new JSmartFileChooser(title,
					Translator.swap("Shared.select"), defaultExportPath);
			// The chooser is parented to the main frame rather than to this dialog.
			int returnVal = chooser.showDialog(MainFrame.getInstance(), null);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				filename = chooser.getSelectedFile().toString();

				// A fresh loader with no intervener is enough for reading; load fills its fields,
				// then updateUI copies them into the form.
				MultiCriteriaThinner2ParameterLoader loader = new MultiCriteriaThinner2ParameterLoader();
				loader.load(filename);
				updateUI(loader);

				// Stored only when load and updateUI finished without throwing, so a failed load
				// keeps the previous path.
				Settings.setProperty(propertyName, filename);

			}

		} catch (Exception e) {
			// Any exception is both logged and shown to the user. If updateUI throws part way,
			// fields already written keep their new text.
			Log.println(Log.ERROR,
					"MultiCriteriaThinner2.actionPerformed ()",
					"Error while loading text file into MultiCriteriaThinner2 parameter",
					e);

			Alert.print(
					Translator.swap("MultiCriteriaThinner2.errorWhileLoadingParameters"),
					e);
		}
	}

	/**
	 * Validates first so the intervener holds the current form values, then writes them through a
	 * loader built from the intervener. Invalid entries stop the save with the usual message and
	 * no file chooser appears.
	 */
	private void saveAction() throws Exception {
		// check userdata
		boolean ok = checkUserEntriesAndSetThinnerVariables();
		if (!ok) {
			return;
		}

		String filename = "";
		String title = "save";
		// Same key scheme as loadAction but with "save", so load and save remember separate paths.
		String propertyName = "multiCriteriaThinner2." + title + ".path";
		String defaultExportPath = Settings.getProperty(propertyName,
				PathManager.getDir("data"));
		if (defaultExportPath == null || defaultExportPath.equals("")) {
			defaultExportPath = PathManager.getInstallDir();
		}
		JFileChooser chooser = new JSmartFileChooser(title,
				Translator.swap("Shared.select"), defaultExportPath);
		int returnVal = chooser.showDialog(MainFrame.getInstance(), null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			filename = chooser.getSelectedFile().toString();

			// The path is remembered before writing, so it is kept even if the write then fails.
			Settings.setProperty(propertyName, filename);

			try {

				// Unlike loading, the loader is built from the intervener, and prepareExport
				// copies its values into the loader before save writes them.
				MultiCriteriaThinner2ParameterLoader loader = new MultiCriteriaThinner2ParameterLoader(
						intervener);
				loader.prepareExport(); // set variables to loader
				loader.save(filename);
				System.out
						.println("MultiCriteriaThinner2Dialog.saveAction () - the file has been saved in "
								+ filename);

			} catch (IOException e) {
				// Only IOException is handled here; other exceptions propagate to actionPerformed,
				// which prints them.
				Log.println("MultiCriteriaThinner2",
						"MultiCriteriaThinner2Dialog.saveAction () , Error in writing the parameter file"
								+ e);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Copies a loaded parameter set into the text fields, with each value converted by string
	 * concatenation, so a double such as 12 appears as "12.0". Species keys come from the dialog's
	 * own maps, so species present in the file but not in the dialog are ignored. Neither the
	 * intervener nor the preview is updated here.
	 */
	private void updateUI(MultiCriteriaThinner2ParameterLoader loader) {

		// 0Retention
		stage0_nbRetentionTreesHa.setText("" + loader.stage0_nbRetentionTreesHa);
		// Iterates the dialog's species, not the loader's, and looks each one up in the loader's
		// map.
		for (String key : stage0_speciesWeights.keySet()) {
			String newValue = "" + loader.getStage0_speciesWeights().get(key);
			stage0_speciesWeights.get(key).setText(newValue);
		}

		stage0_dbhWeight.setText("" + loader.stage0_dbhWeight);
		stage0_tremWeight.setText("" + loader.stage0_tremWeight);
		stage0_ecologicalScoreWeight.setText("" + loader.stage0_ecologicalScoreWeight);
		stage0_speciesRarityWeight.setText("" + loader.stage0_speciesRarityWeight);
		stage0_valueWeight.setText("" + loader.stage0_valueWeight);
		stage0_distanceToClosestRetentionWeight.setText("" + loader.stage0_distanceToClosestRetentionWeight);
		stage0_randomWeight.setText("" + loader.stage0_randomWeight);

		// 1Focal
		stage1_nbFocalTreesHa.setText("" + loader.stage1_nbFocalTreesHa);
		for (String key : stage1_speciesWeights.keySet()) {
			String newValue = "" + loader.getStage1_speciesWeights().get(key);
			stage1_speciesWeights.get(key).setText(newValue);
		}

		stage1_dbhWeight.setText("" + loader.stage1_dbhWeight);
		stage1_tremWeight.setText("" + loader.stage1_tremWeight);
		stage1_ecologicalScoreWeight.setText("" + loader.stage1_ecologicalScoreWeight);
		stage1_speciesRarityWeight.setText("" + loader.stage1_speciesRarityWeight);
		stage1_volumeLueWeight.setText("" + loader.stage1_volumeLueWeight);
		stage1_valueWeight.setText("" + loader.stage1_valueWeight);
		stage1_valueLueWeight.setText("" + loader.stage1_valueLueWeight);
		stage1_valueIncrementRateWeight.setText("" + loader.stage1_valueIncrementRateWeight);
		stage1_saplingDensityAroundWeight.setText("" + loader.stage1_saplingDensityAroundWeight);
		stage1_slendernessWeight.setText("" + loader.stage1_slendernessWeight);
		stage1_crownRatioWeight.setText("" + loader.stage1_crownRatioWeight);
		stage1_distanceToClosestFocalWeight.setText("" + loader.stage1_distanceToClosestFocalWeight);
		stage1_randomWeight.setText("" + loader.stage1_randomWeight);

		// 2Harvest_thinning
		
		stage2_cutFocalTrees.setSelected(loader.stage2_cutFocalTrees); 
		stage2_finalG.setText("" + loader.stage2_finalG);
		stage2_maxPercentageOfGCut.setText("" + loader.stage2_maxPercentageOfGCut);
		stage2_percentageOfThinningInGCut.setText("" + loader.stage2_percentageOfThinningInGCut);
		
		// Weights and mature DBH are restored in one loop because the two maps share their keys.
		for (String key : stage2a_speciesWeights.keySet()) {
			String newValue = "" + loader.getStage2a_speciesWeights().get(key);
			stage2a_speciesWeights.get(key).setText(newValue);
			
			String newValueD = "" + loader.getStage2a_speciesMatureDbh().get(key);
			stage2a_speciesMatureDbh.get(key).setText(newValueD);
		}

		stage2a_matureWeight.setText("" + loader.stage2a_matureWeight);
		stage2a_dbhWeight.setText("" + loader.stage2a_dbhWeight);
		stage2a_tremWeight.setText("" + loader.stage2a_tremWeight);
		stage2a_ecologicalScoreWeight.setText("" + loader.stage2a_ecologicalScoreWeight);
		stage2a_speciesRarityWeight.setText("" + loader.stage2a_speciesRarityWeight);
		stage2a_volumeLueWeight.setText("" + loader.stage2a_volumeLueWeight);
		stage2a_valueWeight.setText("" + loader.stage2a_valueWeight);
		stage2a_valueLueWeight.setText("" + loader.stage2a_valueLueWeight);
		stage2a_valueIncrementRateWeight.setText("" + loader.stage2a_valueIncrementRateWeight);
		stage2a_volumeRelativeIncrementWeight.setText("" + loader.stage2a_volumeRelativeIncrementWeight);
		stage2a_saplingDensityAroundWeight.setText("" + loader.stage2a_saplingDensityAroundWeight);
		stage2a_distanceToClosestHarvestWeight.setText("" + loader.stage2a_distanceToClosestHarvestWeight);
		stage2a_randomWeight.setText("" + loader.stage2a_randomWeight);

		for (String key : stage2b_speciesWeights.keySet()) {
			String newValue = "" + loader.getStage2b_speciesWeights().get(key);
			stage2b_speciesWeights.get(key).setText(newValue);
		}

		stage2b_dbhWeight.setText("" + loader.stage2b_dbhWeight);
		stage2b_tremWeight.setText("" + loader.stage2b_tremWeight);
		stage2b_ecologicalScoreWeight.setText("" + loader.stage2b_ecologicalScoreWeight);
		stage2b_speciesRarityWeight.setText("" + loader.stage2b_speciesRarityWeight);
		stage2b_volumeLueWeight.setText("" + loader.stage2b_volumeLueWeight);
		stage2b_valueWeight.setText("" + loader.stage2b_valueWeight);
		stage2b_valueLueWeight.setText("" + loader.stage2b_valueLueWeight);
		stage2b_valueIncrementRateWeight.setText("" + loader.stage2b_valueIncrementRateWeight);
		stage2b_saplingDensityAroundWeight.setText("" + loader.stage2b_saplingDensityAroundWeight);
		stage2b_distanceToClosestFocalWeight.setText("" + loader.stage2b_distanceToClosestFocalWeight);
		stage2b_distanceToClosestCutWeight.setText("" + loader.stage2b_distanceToClosestCutWeight);
		stage2b_distanceToClosestHarvestWeight.setText("" + loader.stage2b_distanceToClosestHarvestWeight);
		stage2b_randomWeight.setText("" + loader.stage2b_randomWeight);

		// 3dead tree management
		stage3_percentageOfRecentDeadToBeHarvested.setText("" + loader.stage3_percentageOfRecentDeadToBeHarvested);
		
		

	}

	/**
	 * Check the dialog content.
	 * 
	 * @return true or false
	 */
	private boolean checkUserEntriesAndSetThinnerVariables() {

		// Holds the translated stage name put in front of the stage2a and stage2b messages; it is
		// reassigned per stage.
		String prefix;

		// Check the fields

		// //////////////////////////////////////////
		// Stage0

		// stage0_nbRetentionTreesHa
		if (!Check.isDouble(stage0_nbRetentionTreesHa.getText().trim())) {
			// Checks run in a fixed order and the first failing field shows its message and
			// returns false, so nothing reaches the intervener or Settings until every field
			// passes.
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage0_nbRetentionTreesHaMustBeAPositiveInteger"),
							new Icon[0]);
			return false;
		}
		// Parsed here only to check the sign; it is parsed again when copied to the intervener.
		// Fractional values such as 12.5 pass, and 0 is allowed; -3 is rejected.
		double candidateNbRetentionTrees = Double.parseDouble(stage0_nbRetentionTreesHa
				.getText().trim());
		if (candidateNbRetentionTrees < 0) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage0_nbRetentionTreesHaMustBeAPositiveInteger"),
							new Icon[0]);
			return false;
		}

		// stage0_speciesWeights
		for (String spName : stage0_speciesWeights.keySet()) {
			// Species weights only need to parse as a number; negative and zero values pass. The
			// message appends the species name so the user can find the field.
			JTextField f = stage0_speciesWeights.get(spName);
			if (!Check.isDouble(f.getText().trim())) {
				MessageDialog.print(this, Translator
						.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber")
						+ " : " + spName, new Icon[0]);
				return false;
			}
		}
		// Each scalar weight gets the same test; the message joins the field's translated label
		// with the shared "should be a number" text.
		if (!Check.isDouble(stage0_dbhWeight.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage0_dbhWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage0_tremWeight.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage0_tremWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage0_ecologicalScoreWeight.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage0_ecologicalScoreWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage0_speciesRarityWeight.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage0_speciesRarityWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage0_valueWeight.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage0_valueWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage0_distanceToClosestRetentionWeight.getText()
				.trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage0_distanceToClosestRetentionWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage0_randomWeight.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage0_randomWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}

		// //////////////////////////////////////////
		// Stage1

		// stage1_nbFocalTreesHa
		if (!Check.isDouble(stage1_nbFocalTreesHa.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage1_nbFocalTreesHaMustBeAPositiveInteger"),
							new Icon[0]);
			return false;
		}
		// Kept in a local because two later checks depend on it: the cut-focal-trees option and
		// the stage2b distance-to-focal weight.
		double candidateNbFocalTrees = Double
				.parseDouble(stage1_nbFocalTreesHa.getText().trim());

		// Zero passes here, which is what lets the later cross-checks treat 0 as "no focal trees
		// requested".
		if (candidateNbFocalTrees < 0) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage1_nbFocalTreesHaMustBeAPositiveInteger"),
							new Icon[0]);
			return false;
		}

		// stage1_speciesWeight
		for (String spName : stage1_speciesWeights.keySet()) {
			JTextField f = stage1_speciesWeights.get(spName);
			if (!Check.isDouble(f.getText().trim())) {
				MessageDialog.print(this, Translator
						.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber")
						+ " : " + spName, new Icon[0]);
				return false;
			}
		}
		if (!Check.isDouble(stage1_dbhWeight.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage1_dbhWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage1_tremWeight.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage1_tremWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage1_ecologicalScoreWeight.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage1_ecologicalScoreWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage1_speciesRarityWeight.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage1_speciesRarityWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage1_volumeLueWeight.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage1_volumeLueWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage1_valueWeight.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage1_valueWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}

		if (!Check.isDouble(stage1_valueLueWeight.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage1_valueLueWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}

		if (!Check.isDouble(stage1_valueIncrementRateWeight.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage1_valueIncrementRateWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}

		if (!Check
				.isDouble(stage1_saplingDensityAroundWeight.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage1_saplingDensityAroundWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}

		if (!Check.isDouble(stage1_slendernessWeight.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage1_slendernessWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}

		if (!Check.isDouble(stage1_crownRatioWeight.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage1_crownRatioWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}

		if (!Check.isDouble(stage1_distanceToClosestFocalWeight.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage1_distanceToClosestFocalWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}

		if (!Check.isDouble(stage1_randomWeight.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage1_randomWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}

		// //////////////////////////////////////////
		// Stage2

		// stage2_cutFocalTrees
		if (stage2_cutFocalTrees.isSelected()) {
			// Cross-field rule: cutting focal trees requires focal trees. With the checkbox ticked
			// and a focal count of "0" or "0.0", both parsing to 0, the check fails.
			if (candidateNbFocalTrees == 0) {
				MessageDialog
						.print(this,
								Translator
										.swap("MultiCriteriaThinnerDialog.stage2_cutFocalTrees")
										+ ", "
										+ Translator
												.swap("MultiCriteriaThinnerDialog.stage1_nbFocalTreeMustBeAPositiveInteger"),
								new Icon[0]);
				return false;
			}
		}

		// //////////////////////////////////////////
		// Stage2a

		prefix = Translator
				.swap("MultiCriteriaThinnerDialog.stage2a_harvest") + " - ";

		// Each species must have both a numeric weight and a numeric mature DBH; either one
		// failing gives the same weight message with the species name.
		for (String spName : stage2a_speciesWeights.keySet()) {
			JTextField f = stage2a_speciesWeights.get(spName);
			if (!Check.isDouble(f.getText().trim())
					|| !Check.isDouble(stage2a_speciesMatureDbh.get(spName).getText().trim())) {
				MessageDialog.print(this, prefix
						+ Translator
								.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber")
						+ " : " + spName, new Icon[0]);
				return false;
			}
		}
		// Each stage2a weight is tested in the same way as in the earlier stages, with the stage
		// prefix in front.
		if (!Check.isDouble(stage2a_matureWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2a_matureWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}

		if (!Check.isDouble(stage2a_dbhWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2a_dbhWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage2a_tremWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2a_tremWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage2a_ecologicalScoreWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2a_ecologicalScoreWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage2a_speciesRarityWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2a_speciesRarityWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage2a_volumeLueWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2a_volumeLueWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage2a_valueWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2a_valueWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage2a_valueLueWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2a_valueLueWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage2a_valueIncrementRateWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2a_valueIncrementRateWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage2a_volumeRelativeIncrementWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2a_volumeRelativeIncrementWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check
				.isDouble(stage2a_saplingDensityAroundWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2a_saplingDensityAroundWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}

		if (!Check
				.isDouble(stage2a_distanceToClosestHarvestWeight.getText()
						.trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2a_distanceToClosestHarvestWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}

		if (!Check.isDouble(stage2a_randomWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2a_randomWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}

		// //////////////////////////////////////////
		// Stage2b

		prefix = Translator.swap("MultiCriteriaThinnerDialog.stage2b_thinning")
				+ " - ";

		// Same per-species rule as the earlier stages: only the parse is checked.
		for (String spName : stage2b_speciesWeights.keySet()) {
			JTextField f = stage2b_speciesWeights.get(spName);
			if (!Check.isDouble(f.getText().trim())) {
				MessageDialog.print(this, prefix
						+ Translator
								.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber")
						+ " : " + spName, new Icon[0]);
				return false;
			}
		}

		if (!Check.isDouble(stage2b_dbhWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2b_dbhWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage2b_tremWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2b_tremWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage2b_ecologicalScoreWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2b_ecologicalScoreWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage2b_speciesRarityWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2b_speciesRarityWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage2b_volumeLueWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2b_volumeLueWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage2b_valueWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2b_valueWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage2b_valueLueWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2b_valueLueWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage2b_valueIncrementRateWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2b_valueIncrementRateWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check
				.isDouble(stage2b_saplingDensityAroundWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2b_saplingDensityAroundWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}
		if (!Check.isDouble(stage2b_distanceToClosestFocalWeight.getText()
				.trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2b_distanceToClosestFocalWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}

		// Parsed early because of the cross-field rule just below, which needs the value before
		// the remaining stage2b fields are checked.
		double distanceToClosestFocalWeight = Double.parseDouble(stage2b_distanceToClosestFocalWeight
				.getText().trim());
		// Example: weight 0.5 with a focal count of 0 is rejected; weight 0 with any focal count
		// passes, as does any weight with a positive focal count.
		if (distanceToClosestFocalWeight != 0 && candidateNbFocalTrees == 0) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2b_distanceToClosestFocalWeightWasSetAndNoFocalTreesWereRequired"),
							new Icon[0]);
			return false;
		}

		if (!Check
				.isDouble(stage2b_distanceToClosestCutWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2b_distanceToClosestCutWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}

		if (!Check.isDouble(stage2b_distanceToClosestHarvestWeight.getText()
				.trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2b_distanceToClosestHarvestWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}

		if (!Check.isDouble(stage2b_randomWeight.getText().trim())) {
			MessageDialog
					.print(this,
							prefix
									+ Translator
											.swap("MultiCriteriaThinnerDialog.stage2b_randomWeight")
									+ " : "
									+ Translator
											.swap("MultiCriteriaThinnerDialog.weightShouldBeANumber"),
							new Icon[0]);
			return false;
		}

		// This value only enters the two finalG messages as a reference; the checks below test
		// that finalG parses and is not negative.
		double availableG = intervener.getGha(intervener.concernedTrees);
		if (!Check.isDouble(stage2_finalG.getText().trim())) {
			MessageDialog.print(this, Translator
					.swap("MultiCriteriaThinnerDialog.stage2_finalG")
					+ " : "
					+ Translator
							.swap("MultiCriteriaThinnerDialog.finalGShouldBeAPositiveNumberLowerThan")
					+ " : " + nf2.format(availableG), new Icon[0]);
			return false;
		}
		double candidateFinalG = Double.parseDouble(stage2_finalG
				.getText().trim());
		// Zero is accepted; only negative values are rejected.
		if (candidateFinalG < 0) {
			MessageDialog.print(this, Translator
					.swap("MultiCriteriaThinnerDialog.stage2_finalG")
					+ " : "
					+ Translator
							.swap("MultiCriteriaThinnerDialog.finalGShouldBeAPositiveNumberLowerThan")
					+ " : " + nf2.format(availableG), new Icon[0]);
			return false;
		}

		if (!Check.isDouble(stage2_maxPercentageOfGCut.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage2_maxPercentageOfGCutmustBeBetween0And100"),
							new Icon[0]);
			return false;
		}
		// Bounds are inclusive: "0" and "100" pass, while "-1" or "150" are rejected with the same
		// message as non-numeric text.
		double percent = Check.doubleValue(stage2_maxPercentageOfGCut
				.getText().trim());
		if (percent < 0 || percent > 100) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage2_maxPercentageOfGCutmustBeBetween0And100"),
							new Icon[0]);
			return false;
		}

		if (!Check
				.isDouble(stage2_percentageOfThinningInGCut.getText().trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage2_stage2_percentageOfThinningInGCutMustBeBetween0And100"),
							new Icon[0]);
			return false;
		}
		// The same variable is reused for the second percentage with the same inclusive 0 to 100
		// range.
		percent = Check
				.doubleValue(stage2_percentageOfThinningInGCut.getText().trim());
		if (percent < 0 || percent > 100) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage2_stage2_percentageOfThinningInGCutMustBeBetween0And100"),
							new Icon[0]);
			return false;
		}

		// //////////////////////////////////////////
		// Stage3
		if (!Check
				.isDouble(stage3_percentageOfRecentDeadToBeHarvested.getText()
						.trim())) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage3_percentageOfRecentDeadToBeHarvestedMustBeBetween0And100"),
							new Icon[0]);
			return false;
		}
		// Same inclusive range for the share of recent dead trees; for example "100" passes and
		// "100.5" fails.
		double percent2 = Check
				.doubleValue(stage3_percentageOfRecentDeadToBeHarvested
						.getText().trim());
		if (percent2 < 0 || percent2 > 100) {
			MessageDialog
					.print(this,
							Translator
									.swap("MultiCriteriaThinnerDialog.stage3_percentageOfRecentDeadToBeHarvestedMustBeBetween0And100"),
							new Icon[0]);
			return false;
		}

		// //////////////////////////////////////////

		// if ok, set intervener variables

		intervener.stage0_nbRetentionTreesHa = Double
				.parseDouble(stage0_nbRetentionTreesHa.getText().trim());
		// Every field parsed successfully above, so these parseDouble calls do not throw. The
		// species maps are new HashMaps built from the current text, so later edits in the form do
		// not change what the intervener holds.
		intervener.stage0_speciesWeights = get_stage0_speciesWeights();
		intervener.stage0_dbhWeight = Double.parseDouble(stage0_dbhWeight
				.getText().trim());
		intervener.stage0_tremWeight = Double.parseDouble(stage0_tremWeight
				.getText().trim());
		intervener.stage0_ecologicalScoreWeight = Double
				.parseDouble(stage0_ecologicalScoreWeight.getText().trim());
		intervener.stage0_speciesRarityWeight = Double
				.parseDouble(stage0_speciesRarityWeight.getText().trim());
		intervener.stage0_valueWeight = Double.parseDouble(stage0_valueWeight
				.getText().trim());
		intervener.stage0_distanceToClosestRetentionWeight = Double
				.parseDouble(stage0_distanceToClosestRetentionWeight.getText()
						.trim());
		intervener.stage0_randomWeight = Double
				.parseDouble(stage0_randomWeight.getText().trim());

		intervener.stage1_nbFocalTreesHa = Double
				.parseDouble(stage1_nbFocalTreesHa.getText().trim());
		intervener.stage1_speciesWeights = get_stage1_speciesWeights();
		intervener.stage1_dbhWeight = Double.parseDouble(stage1_dbhWeight
				.getText().trim());
		intervener.stage1_tremWeight = Double.parseDouble(stage1_tremWeight
				.getText().trim());
		intervener.stage1_ecologicalScoreWeight = Double
				.parseDouble(stage1_ecologicalScoreWeight.getText().trim());
		intervener.stage1_speciesRarityWeight = Double
				.parseDouble(stage1_speciesRarityWeight.getText().trim());
		intervener.stage1_volumeLueWeight = Double
				.parseDouble(stage1_volumeLueWeight.getText().trim());
		intervener.stage1_valueWeight = Double.parseDouble(stage1_valueWeight
				.getText().trim());
		intervener.stage1_valueLueWeight = Double
				.parseDouble(stage1_valueLueWeight.getText().trim());
		intervener.stage1_valueIncrementRateWeight = Double
				.parseDouble(stage1_valueIncrementRateWeight.getText().trim());
		intervener.stage1_saplingDensityAroundWeight = Double
				.parseDouble(stage1_saplingDensityAroundWeight.getText().trim());
		intervener.stage1_slendernessWeight = Double
				.parseDouble(stage1_slendernessWeight.getText().trim());
		intervener.stage1_crownRatioWeight = Double
				.parseDouble(stage1_crownRatioWeight.getText().trim());
		intervener.stage1_distanceToClosestFocalWeight = Double
				.parseDouble(stage1_distanceToClosestFocalWeight.getText()
						.trim());
		intervener.stage1_randomWeight = Double
				.parseDouble(stage1_randomWeight.getText().trim());

		// The checkbox state goes across as a plain boolean; the cross-check with the focal count
		// already passed above.
		intervener.stage2_cutFocalTrees = stage2_cutFocalTrees.isSelected();
		intervener.stage2_finalG = Double.parseDouble(stage2_finalG.getText()
				.trim());
		intervener.stage2_maxPercentageOfGCut = Double
				.parseDouble(stage2_maxPercentageOfGCut.getText().trim());
		intervener.stage2_percentageOfThinningInGCut = Double
				.parseDouble(stage2_percentageOfThinningInGCut.getText().trim());

		// Mature DBH values are copied before the stage2a weights; the two maps are independent
		// copies over the same species keys.
		intervener.stage2a_speciesMatureDbh = get_stage2a_speciesMatureDbh();
		intervener.stage2a_matureWeight = Double
				.parseDouble(stage2a_matureWeight.getText().trim());
		
		intervener.stage2a_speciesWeights = get_stage2a_speciesWeights();
		intervener.stage2a_dbhWeight = Double
				.parseDouble(stage2a_dbhWeight.getText().trim());

		intervener.stage2a_tremWeight = Double.parseDouble(stage2a_tremWeight
				.getText().trim());
		intervener.stage2a_ecologicalScoreWeight = Double
				.parseDouble(stage2a_ecologicalScoreWeight.getText().trim());
		intervener.stage2a_speciesRarityWeight = Double
				.parseDouble(stage2a_speciesRarityWeight.getText().trim());
		intervener.stage2a_volumeLueWeight = Double
				.parseDouble(stage2a_volumeLueWeight.getText().trim());
		intervener.stage2a_valueWeight = Double
				.parseDouble(stage2a_valueWeight.getText().trim());
		intervener.stage2a_valueLueWeight = Double
				.parseDouble(stage2a_valueLueWeight.getText().trim());
		intervener.stage2a_valueIncrementRateWeight = Double
				.parseDouble(stage2a_valueIncrementRateWeight.getText().trim());
		intervener.stage2a_volumeRelativeIncrementWeight = Double
				.parseDouble(stage2a_volumeRelativeIncrementWeight.getText().trim());
		intervener.stage2a_saplingDensityAroundWeight = Double
				.parseDouble(stage2a_saplingDensityAroundWeight.getText()
						.trim());
		intervener.stage2a_distanceToClosestHarvestWeight = Double
				.parseDouble(stage2a_distanceToClosestHarvestWeight.getText()
						.trim());
		intervener.stage2a_randomWeight = Double
				.parseDouble(stage2a_randomWeight.getText().trim());

		intervener.stage2b_speciesWeights = get_stage2b_speciesWeights();
		intervener.stage2b_dbhWeight = Double
				.parseDouble(stage2b_dbhWeight.getText().trim());
		intervener.stage2b_tremWeight = Double
				.parseDouble(stage2b_tremWeight.getText().trim());
		intervener.stage2b_ecologicalScoreWeight = Double
				.parseDouble(stage2b_ecologicalScoreWeight.getText().trim());
		intervener.stage2b_speciesRarityWeight = Double
				.parseDouble(stage2b_speciesRarityWeight.getText().trim());
		intervener.stage2b_volumeLueWeight = Double
				.parseDouble(stage2b_volumeLueWeight.getText().trim());
		intervener.stage2b_valueWeight = Double
				.parseDouble(stage2b_valueWeight.getText().trim());
		intervener.stage2b_valueLueWeight = Double
				.parseDouble(stage2b_valueLueWeight.getText().trim());

		intervener.stage2b_valueIncrementRateWeight = Double
				.parseDouble(stage2b_valueIncrementRateWeight.getText().trim());
		intervener.stage2b_saplingDensityAroundWeight = Double
				.parseDouble(stage2b_saplingDensityAroundWeight.getText()
						.trim());
		intervener.stage2b_distanceToClosestFocalWeight = Double
				.parseDouble(stage2b_distanceToClosestFocalWeight.getText()
						.trim());
		intervener.stage2b_distanceToClosestCutWeight = Double
				.parseDouble(stage2b_distanceToClosestCutWeight.getText()
						.trim());
		intervener.stage2b_distanceToClosestHarvestWeight = Double
				.parseDouble(stage2b_distanceToClosestHarvestWeight.getText()
						.trim());
		intervener.stage2b_randomWeight = Double
				.parseDouble(stage2b_randomWeight.getText().trim());

		intervener.stage3_percentageOfRecentDeadToBeHarvested = Double
				.parseDouble(stage3_percentageOfRecentDeadToBeHarvested
						.getText().trim());

		/* Setting properties */

		// Stage0
		Settings.setProperty("MultiCriteriaThinnerDialog.stage0_nbRetentionTreesHa",
				intervener.stage0_nbRetentionTreesHa);
		// Per-species keys are "MultiCriteriaThinnerDialog.stage0_speciesWeights." plus the
		// species name, exactly what getSpeciesPanel reads back for its stageLabel, so the next
		// dialog reopens with these values. Fields in hidden rows are persisted too.
		for (String spName : intervener.stage0_speciesWeights.keySet()) {
			double v = intervener.stage0_speciesWeights.get(spName);
			Settings.setProperty("MultiCriteriaThinnerDialog.stage0_speciesWeights."
					+ spName, v);
		}
		Settings.setProperty("MultiCriteriaThinnerDialog.stage0_dbhWeight",
				intervener.stage0_dbhWeight);
		Settings.setProperty("MultiCriteriaThinnerDialog.stage0_tremWeight",
				intervener.stage0_tremWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage0_ecologicalScoreWeight",
				intervener.stage0_ecologicalScoreWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage0_speciesRarityWeight",
				intervener.stage0_speciesRarityWeight);
		Settings.setProperty("MultiCriteriaThinnerDialog.stage0_valueWeight",
				intervener.stage0_valueWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage0_distanceToClosestRetentionWeight",
				intervener.stage0_distanceToClosestRetentionWeight);
		Settings.setProperty("MultiCriteriaThinnerDialog.stage0_randomWeight",
				intervener.stage0_randomWeight);

		// Stage1
		Settings.setProperty("MultiCriteriaThinnerDialog.stage1_nbFocalTreesHa",
				intervener.stage1_nbFocalTreesHa);
		// Same key scheme for the focal stage, matching the stage1 stageLabel used in createUI.
		for (String spName : intervener.stage1_speciesWeights.keySet()) {
			double v = intervener.stage1_speciesWeights.get(spName);
			Settings.setProperty("MultiCriteriaThinnerDialog.stage1_speciesWeights."
					+ spName, v);
		}
		Settings.setProperty("MultiCriteriaThinnerDialog.stage1_dbhWeight",
				intervener.stage1_dbhWeight);
		Settings.setProperty("MultiCriteriaThinnerDialog.stage1_tremWeight",
				intervener.stage1_tremWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage1_ecologicalScoreWeight",
				intervener.stage1_ecologicalScoreWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage1_speciesRarityWeight",
				intervener.stage1_speciesRarityWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage1_volumeLueWeight",
				intervener.stage1_volumeLueWeight);
		Settings.setProperty("MultiCriteriaThinnerDialog.stage1_valueWeight",
				intervener.stage1_valueWeight);
		Settings.setProperty("MultiCriteriaThinnerDialog.stage1_valueLueWeight",
				intervener.stage1_valueLueWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage1_valueIncrementRateWeight",
				intervener.stage1_valueIncrementRateWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage1_saplingDensityAroundWeight",
				intervener.stage1_saplingDensityAroundWeight);
		Settings.setProperty("MultiCriteriaThinnerDialog.stage1_slendernessWeight",
				intervener.stage1_slendernessWeight);
		Settings.setProperty("MultiCriteriaThinnerDialog.stage1_crownRatioWeight",
				intervener.stage1_crownRatioWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage1_distanceToClosestFocalWeight",
				intervener.stage1_distanceToClosestFocalWeight);
		Settings.setProperty("MultiCriteriaThinnerDialog.stage1_randomWeight",
				intervener.stage1_randomWeight);

		// Stage2
		Settings.setProperty("MultiCriteriaThinnerDialog.stage2_cutFocalTrees",
				intervener.stage2_cutFocalTrees);
		Settings.setProperty("MultiCriteriaThinnerDialog.stage2_finalG",
				intervener.stage2_finalG);
		Settings.setProperty("MultiCriteriaThinnerDialog.stage2_maxPercentageOfGCut",
				intervener.stage2_maxPercentageOfGCut);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage2_percentageOfThinningInGCut",
				intervener.stage2_percentageOfThinningInGCut);

		// Mature DBH values are fetched with the weight map's keys, relying on both maps sharing
		// the same species set.
		for (String spName : intervener.stage2a_speciesWeights.keySet()) {
			double v = intervener.stage2a_speciesWeights.get(spName);
			Settings.setProperty("MultiCriteriaThinnerDialog.stage2a_speciesWeights."
					+ spName, v);
			
			double v2 = intervener.stage2a_speciesMatureDbh.get(spName);
			Settings.setProperty("MultiCriteriaThinnerDialog.stage2a_speciesMatureDbh."
					+ spName, v2);
		}

		Settings.setProperty("MultiCriteriaThinnerDialog.stage2a_matureWeight",
				intervener.stage2a_matureWeight);

		Settings.setProperty("MultiCriteriaThinnerDialog.stage2a_dbhWeight",
				intervener.stage2a_dbhWeight);

		Settings.setProperty("MultiCriteriaThinnerDialog.stage2a_tremWeight",
				intervener.stage2a_tremWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage2a_ecologicalScoreWeight",
				intervener.stage2a_ecologicalScoreWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage2a_speciesRarityWeight",
				intervener.stage2a_speciesRarityWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage2a_volumeLueWeight",
				intervener.stage2a_volumeLueWeight);
		Settings.setProperty("MultiCriteriaThinnerDialog.stage2a_valueWeight",
				intervener.stage2a_valueWeight);
		Settings.setProperty("MultiCriteriaThinnerDialog.stage2a_valueLueWeight",
				intervener.stage2a_valueLueWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage2a_valueIncrementRateWeight",
				intervener.stage2a_valueIncrementRateWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage2a_saplingDensityAroundWeight",
				intervener.stage2a_saplingDensityAroundWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage2a_distanceToClosestHarvestWeight",
				intervener.stage2a_distanceToClosestHarvestWeight);
		Settings.setProperty("MultiCriteriaThinnerDialog.stage2a_randomWeight",
				intervener.stage2a_randomWeight);

		for (String spName : intervener.stage2b_speciesWeights.keySet()) {
			double v = intervener.stage2b_speciesWeights.get(spName);
			Settings.setProperty("MultiCriteriaThinnerDialog.stage2b_speciesWeights."
					+ spName, v);
		}
		Settings.setProperty("MultiCriteriaThinnerDialog.stage2b_dbhWeight",
				intervener.stage2b_dbhWeight);
		Settings.setProperty("MultiCriteriaThinnerDialog.stage2b_tremWeight",
				intervener.stage2b_tremWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage2b_ecologicalScoreWeight",
				intervener.stage2b_ecologicalScoreWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage2b_speciesRarityWeight",
				intervener.stage2b_speciesRarityWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage2b_volumeLueWeight",
				intervener.stage2b_volumeLueWeight);
		Settings.setProperty("MultiCriteriaThinnerDialog.stage2b_valueWeight",
				intervener.stage2b_valueWeight);
		Settings.setProperty("MultiCriteriaThinnerDialog.stage2b_valueLueWeight",
				intervener.stage2b_valueLueWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage2b_valueIncrementRateWeight",
				intervener.stage2b_valueIncrementRateWeight);

		// This stage2a key is written among the stage2b entries; the order has no effect since
		// each key is independent.
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage2a_volumeRelativeIncrementWeight",
				intervener.stage2a_volumeRelativeIncrementWeight);
		
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage2b_saplingDensityAroundWeight",
				intervener.stage2b_saplingDensityAroundWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage2b_distanceToClosestFocalWeight",
				intervener.stage2b_distanceToClosestFocalWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage2b_distanceToClosestCutWeight",
				intervener.stage2b_distanceToClosestCutWeight);
		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage2b_distanceToClosestHarvestWeight",
				intervener.stage2b_distanceToClosestHarvestWeight);
		Settings.setProperty("MultiCriteriaThinnerDialog.stage2b_randomWeight",
				intervener.stage2b_randomWeight);

		Settings.setProperty(
				"MultiCriteriaThinnerDialog.stage3_percentageOfRecentDeadToBeHarvested",
				intervener.stage3_percentageOfRecentDeadToBeHarvested);

		// Only reached after every field passed, the intervener was updated and all values were
		// persisted.
		return true;
	}

	/**
	 * Launched by the update preview button and some checkboxes. Runs the
	 * thinner without cutting and refreshes the thinning previews.
	 */
	public void updatePreviewAction() {
		// Any exception thrown by the check, the intervener run or the preview updates is printed
		// to standard output and the previews keep their previous content.
		try {

			// check userdata
			boolean ok = checkUserEntriesAndSetThinnerVariables();
			// Invalid entries leave the previews as they were; the error message was already
			// shown.
			if (!ok) {
				return;
			}

			// run the thinner without cutting
			boolean actuallyDoTheCut = false; // just a simulation
			// With false the intervener computes its retention, focal, harvest and thinning lists
			// and score maps without removing any tree; both previews read those fields right
			// after.
			intervener.apply(actuallyDoTheCut);

			// maps
			if (intervener.isHasSpatializedTrees()) {

				// The map is refreshed only for spatialized stands, matching the guard under which
				// mapPreview was created.
				mapPreview.update(intervener.retentionTrees,
						intervener.focalTrees, intervener.harvestTrees,
						intervener.thinningTrees);
			}

			// histograms
			updateHistograms(intervener.retentionTrees, intervener.focalTrees,
					intervener.harvestTrees, intervener.thinningTrees,
					intervener.getConcernedTrees());

		} catch (Exception e) {
			System.out
					.println("MultiCriteriaThinnerDialog.updatePreviewAction (), exception");
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Open a table showing the thinning data
	 */
	private void openTableAction() {

		// Display panel, and inner viewers are in a JTabbedPane
		JTabbedPane tabs = new JTabbedPane();

		// Passed to the plotting popup for each table; false keeps header customisation off.
		boolean withHeaderCustomisationFeatures = false; // other possible
															// features :
															// "Plot"

		thinningTable = new HashMap<String, Object[][]>();

		// Each group gets a tab only when updateHistograms built its series. Points become rows in
		// x, y, z order, matching the columns treeId, dbh and score.
		if (retentionTreesSeries != null) {
			try {

				Object[][] tableContent = TableContentManager
						.createTableContent(retentionTreesSeries.getPoints());
				String[] tableColumnNames = new String[] { "treeId", "dbh",
						"score" };
				CsvTableModel tm = new CsvTableModel(
						retentionTreesSeries.getName(), tableColumnNames,
						tableContent);
				CsvTable csvTable = new CsvTable(retentionTreesSeries.getName(),
						tm, retentionTreesSeries.getColor());
				PlottingPopup.addPlottingFeaturesToTable(csvTable,
						withHeaderCustomisationFeatures);
				tabs.addTab(retentionTreesSeries.getName(),
						csvTable.getTableAndStatusBar());

				// Stored under the series name, which is the translated group label; only tabs
				// built without error are stored, so an error tab is left out of the export.
				thinningTable.put(retentionTreesSeries.getName(), tableContent);

			} catch (Exception e) {
				// On failure the tab shows the exception text instead of a table and the series is
				// not added to thinningTable.
				tabs.addTab(retentionTreesSeries.getName(), new JLabel("Error: "
						+ e.toString()));
			}
		}

		// Same sequence for the focal group, with the focal series' name and color.
		if (focalTreesSeries != null) {
			try {

				Object[][] tableContent = TableContentManager
						.createTableContent(focalTreesSeries.getPoints());
				String[] tableColumnNames = new String[] { "treeId", "dbh",
						"score" };
				CsvTableModel tm = new CsvTableModel(focalTreesSeries.getName(),
						tableColumnNames, tableContent);
				CsvTable csvTable = new CsvTable(focalTreesSeries.getName(),
						tm, focalTreesSeries.getColor());
				PlottingPopup.addPlottingFeaturesToTable(csvTable,
						withHeaderCustomisationFeatures);
				tabs
						.addTab(focalTreesSeries.getName(),
								csvTable.getTableAndStatusBar());

				thinningTable.put(focalTreesSeries.getName(), tableContent);

			} catch (Exception e) {
				tabs.addTab(focalTreesSeries.getName(), new JLabel("Error: "
						+ e.toString()));
			}
		}

		// Same sequence for the harvest group.
		if (harvestTreesSeries != null) {
			try {

				Object[][] tableContent = TableContentManager
						.createTableContent(harvestTreesSeries.getPoints());
				String[] tableColumnNames = new String[] { "treeId", "dbh",
						"score" };
				CsvTableModel tm = new CsvTableModel(
						harvestTreesSeries.getName(), tableColumnNames,
						tableContent);
				CsvTable csvTable = new CsvTable(harvestTreesSeries.getName(),
						tm, harvestTreesSeries.getColor());
				PlottingPopup.addPlottingFeaturesToTable(csvTable,
						withHeaderCustomisationFeatures);
				tabs.addTab(harvestTreesSeries.getName(),
						csvTable.getTableAndStatusBar());

				thinningTable.put(harvestTreesSeries.getName(), tableContent);

			} catch (Exception e) {
				tabs.addTab(harvestTreesSeries.getName(), new JLabel("Error: "
						+ e.toString()));
			}
		}

		// Same sequence for the thinning group.
		if (thinningTreesSeries != null) {
			try {

				Object[][] tableContent = TableContentManager
						.createTableContent(thinningTreesSeries.getPoints());
				String[] tableColumnNames = new String[] { "treeId", "dbh",
						"score" };
				CsvTableModel tm = new CsvTableModel(
						thinningTreesSeries.getName(), tableColumnNames,
						tableContent);
				CsvTable csvTable = new CsvTable(thinningTreesSeries.getName(),
						tm, thinningTreesSeries.getColor());
				PlottingPopup.addPlottingFeaturesToTable(csvTable,
						withHeaderCustomisationFeatures);
				tabs.addTab(thinningTreesSeries.getName(),
						csvTable.getTableAndStatusBar());

				thinningTable.put(thinningTreesSeries.getName(), tableContent);

			} catch (Exception e) {
				tabs.addTab(thinningTreesSeries.getName(), new JLabel("Error: "
						+ e.toString()));
			}
		}

		if (otherTreesSeries != null) {
			try {

				// The other-trees series is passed as a whole XYSeries rather than as a point
				// list, and its table has only the treeId and dbh columns.
				Object[][] tableContent = TableContentManager
						.createTableContent(otherTreesSeries);
				String[] tableColumnNames = new String[] { "treeId", "dbh" };
				CsvTableModel tm = new CsvTableModel(otherTreesSeries.getName(),
						tableColumnNames, tableContent);
				CsvTable csvTable = new CsvTable(otherTreesSeries.getName(),
						tm, otherTreesSeries.getColor());
				PlottingPopup.addPlottingFeaturesToTable(csvTable,
						withHeaderCustomisationFeatures);
				tabs
						.addTab(otherTreesSeries.getName(),
								csvTable.getTableAndStatusBar());

				thinningTable.put(otherTreesSeries.getName(), tableContent);
			} catch (Exception e) {
				tabs.addTab(otherTreesSeries.getName(), new JLabel("Error: "
						+ e.toString()));
			}
		}

		JPanel aux = new JPanel(new BorderLayout());
		aux.add(tabs, BorderLayout.CENTER);

		// Export
		LinePanel l1 = new LinePanel();
		l1.addGlue();

		// A new export button is created with each table window and registered on this dialog,
		// which dispatches it by identity in actionPerformed.
		exportThinningTable = new JButton(Translator
				.swap("MultiCriteriaThinnerDialog.exportThinningTable"));
		exportThinningTable.addActionListener(this);
		l1.add(exportThinningTable);
		l1.addStrut0();
		aux.add(l1, BorderLayout.SOUTH);

		// non modal
		String title = Translator
				.swap("MultiCriteriaThinnerDialog.treesPreview");
		boolean modal = false;
		// Non-modal, so the user can keep editing parameters; the tables are a snapshot of the
		// series at the moment the window opened.
		new DialogWithClose(this, aux, title, modal);
	}

	/**
	 * Export thinning table on user request.
	 */
	private void exportThinningTableAction() {
		// Ask the file name
		String proposedName = "thinningTable.txt";
		// Set when the user declines to overwrite an existing file, which reopens the chooser.
		boolean trouble = false;
		JFileChooser chooser = null;
		int returnVal = 0;
		do {
			trouble = false;
			// Each round starts in the folder of the last export, stored by this method, or the
			// tmp directory when none is stored.
			chooser = new JFileChooser(Settings
					.getProperty(
							"MultiCriteriaThinnerDialog.exportThinningTable",
							PathManager.getDir("tmp")));
			chooser.setApproveButtonText(Translator.swap("Shared.save"));
			chooser.setDialogTitle(Translator
					.swap("MultiCriteriaThinnerDialog.exportThinningTable"));
			chooser.setDialogType(JFileChooser.SAVE_DIALOG);
			// The proposed file sits under the "project.path" setting, a different property from
			// the starting folder, with the default name thinningTable.txt.
			chooser.setSelectedFile(new File(Settings.getProperty(
					"project.path", PathManager.getDir("tmp"))
					+ File.separator + proposedName));
			returnVal = chooser.showDialog(this, null);
			// Overwrite confirmation is asked only for an approved choice of an existing file;
			// declining repeats the loop, while cancelling the chooser ends it without exporting.
			if (returnVal == JFileChooser.APPROVE_OPTION
					&& chooser.getSelectedFile().exists()) {
				if (!Question
						.ask(this, Translator.swap("Shared.confirm"),
								"" + chooser.getSelectedFile().getPath()
										+ "\n"
										+ Translator
												.swap("Shared.fileExistsPleaseConfirmOverwrite"),
								Translator.swap("Shared.overwrite"))) {
					trouble = true;
				}
			}
		} while (trouble);

		// Cancelling leaves returnVal different from APPROVE_OPTION, so nothing is written and the
		// stored folder is unchanged.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			String fileName = file.getAbsolutePath();

			// Save property and save table
			Settings.setProperty(
					"MultiCriteriaThinnerDialog.exportThinningTable",
					file.getParent());

			// The parent folder is stored so the next export starts there; writing is delegated to
			// MultiCriteriaThinner2ExportThinningTable with the current thinningTable map.
			new MultiCriteriaThinner2ExportThinningTable(thinningTable,
					fileName).execute();

		}
	}

	/**
	 * Make a XYSeries (treeId, dbh).
	 */
	private XYSeries makeTreeIDAndDbhSeries(String seriesName, Color seriesColor,
			List<Tree> trees) {
		XYSeries series = new XYSeries(seriesName, seriesColor);
		// Copying into a TreeSet sorts the trees by their natural ordering and drops trees that
		// compare equal; Tree instances must therefore be Comparable or the constructor throws
		// ClassCastException.
		for (Tree t : new TreeSet<Tree>(trees)) {
			// The point's x is the tree id and y its DBH; the table columns treeId and dbh follow
			// this order.
			series.addPoint(t.getId(), t.getDbh());
		}
		return series;
	}

	/**
	 * Make a XYZSeries (treeId, dbh, score).
	 */
	private XYZSeries makeTreeIdDbhAndScoreSeries(String seriesName,
			Color seriesColor, List<Tree> trees, Map<Integer, Double> scoreMap) {
		XYZSeries series = new XYZSeries(seriesName, seriesColor);
		// Same sorting and deduplication as makeTreeIDAndDbhSeries, so tables list trees in one
		// consistent order.
		for (Tree t : new TreeSet<Tree>(trees)) {
			double score = 0d; // in case of incoherent data...
			try {
				// When the map holds no entry for the id, unboxing the null result throws and the
				// score stays 0; a null map ends the same way.
				score = scoreMap.get(t.getId());
			} catch (Exception e) {
				// no problem, score = 0
			}

			// The point is (treeId, dbh, score), read later in openTableAction as three table
			// columns.
			series.addPoint(t.getId(), t.getDbh(), score);
		}
		return series;
	}

	/**
	 * Update the thinning stand histograms on the dialog.
	 */
	private void updateHistograms(List<Tree> retentionTrees,
			List<Tree> focalTrees, List<Tree> harvestTrees,
			List<Tree> thinningTrees, List<Tree> concernedTrees) {

		// trees not in the 4 groups
		List<Tree> otherTrees = new ArrayList<Tree>();
		// Trees in none of the four lists become the "other" group; contains relies on equals.
		// Example: 100 concerned trees with 10 retention, 5 focal, 20 harvest and 15 thinning
		// trees, all distinct, leave 50 others.
		for (Tree tree : concernedTrees) {
			boolean isInOneOfThe4Lists = retentionTrees.contains(tree)
					|| focalTrees.contains(tree) || harvestTrees.contains(tree)
					|| thinningTrees.contains(tree);
			if (!isInOneOfThe4Lists) {
				otherTrees.add(tree);
			}
		}

		// All previous charts are removed before new ones are added, so each update rebuilds the
		// panel from scratch.
		histoPanel.removeAll();

		// DBH classes are 5 units wide and centered; both settings go to every DbhDistribution
		// built below.
		int classWidth = 5;
		boolean centered = true;
		String histogramTitle = "";
		String xAxisLabel = Translator
				.swap("MultiCriteriaThinnerDialog.dbhClasses");

		// Detailed distributions and tree series
		retentionDistributionSeries = null;
		// Reset so a group that fails now cannot keep its series from an earlier preview, in the
		// charts or in the table window.
		focalDistributionSeries = null;
		harvestDistributionSeries = null;
		thinningDistributionSeries = null;
		otherDistributionSeries = null;

		retentionTreesSeries = null;
		focalTreesSeries = null;
		harvestTreesSeries = null;
		thinningTreesSeries = null;
		otherTreesSeries = null;

		// Counts the groups that produced a distribution; it picks the grid shape when charts are
		// shown individually.
		int nbDistribution = 0;

		try {
			// Each group sits in its own try block, so a failure in one leaves its series null and
			// the others still appear.
			DbhDistribution retentionDist = new DbhDistribution(
					retentionTrees, classWidth, centered);

			Color treeColor = MultiCriteriaThinner2Dialog.OTHER_COLOR, treeBorderColor = MultiCriteriaThinner2Dialog.RETENTION_COLOR;
			// For spatialized stands the colors come from the map preview for the group's first
			// tree. With an empty list, get(0) throws and the whole group is skipped, including
			// its table series.
			if (intervener.isHasSpatializedTrees()) {
				Color[] twoColors = mapPreview.getTreeCrownAndBorderColors(retentionTrees.get(0), MultiCriteriaThinner2Dialog.RETENTION_COLOR);
				treeColor = twoColors[0];
				treeBorderColor = twoColors[1];
			}
			
			// Both the histogram series and the table series use the border color returned above,
			// or the plain group color when trees are not spatialized.
			retentionDistributionSeries = retentionDist.getXYSeries(Translator
					.swap("MultiCriteriaThinnerDialog.retentionTrees"), treeBorderColor);

			retentionTreesSeries = makeTreeIdDbhAndScoreSeries(Translator
					.swap("MultiCriteriaThinnerDialog.retentionTrees"), treeBorderColor,
					retentionTrees, intervener.retentionScoreMap);

			// Incremented only after both series were built, so the count matches the non-null
			// distribution series.
			nbDistribution++;
		} catch (Exception e) {
			// no retention histogram
		}

		try {
			// Same steps for the focal group, with FOCAL_COLOR as the base color and the focal
			// score map.
			DbhDistribution focalDist = new DbhDistribution(focalTrees,
					classWidth, centered);
			
			Color treeColor = MultiCriteriaThinner2Dialog.OTHER_COLOR, treeBorderColor = MultiCriteriaThinner2Dialog.FOCAL_COLOR;
			if (intervener.isHasSpatializedTrees()) {
				Color[] twoColors = mapPreview.getTreeCrownAndBorderColors(focalTrees.get(0), MultiCriteriaThinner2Dialog.FOCAL_COLOR);
				treeColor = twoColors[0];
				treeBorderColor = twoColors[1];
			}
			
			focalDistributionSeries = focalDist.getXYSeries(Translator
					.swap("MultiCriteriaThinnerDialog.focalTrees"), treeBorderColor);

			focalTreesSeries = makeTreeIdDbhAndScoreSeries(Translator
					.swap("MultiCriteriaThinnerDialog.focalTrees"), treeBorderColor, focalTrees,
					intervener.focalScoreMap);
			nbDistribution++;
		} catch (Exception e) {
			// no focal histogram
		}

		try {
			// Same steps for the harvest group, with HARVEST_COLOR and the harvest score map.
			DbhDistribution harvestDist = new DbhDistribution(harvestTrees,
					classWidth, centered);

			Color treeColor = MultiCriteriaThinner2Dialog.OTHER_COLOR, treeBorderColor = MultiCriteriaThinner2Dialog.HARVEST_COLOR;
			if (intervener.isHasSpatializedTrees()) {
				Color[] twoColors = mapPreview.getTreeCrownAndBorderColors(harvestTrees.get(0), MultiCriteriaThinner2Dialog.HARVEST_COLOR);
				treeColor = twoColors[0];
				treeBorderColor = twoColors[1];
			}

			harvestDistributionSeries = harvestDist.getXYSeries(Translator
					.swap("MultiCriteriaThinnerDialog.harvestTrees"), treeBorderColor);

			harvestTreesSeries = makeTreeIdDbhAndScoreSeries(Translator
					.swap("MultiCriteriaThinnerDialog.harvestTrees"), treeBorderColor,
					harvestTrees, intervener.harvestScoreMap);
			nbDistribution++;
		} catch (Exception e) {
			// no harvest histogram
		}
		try {
			// Same steps for the thinning group, with THINNING_COLOR and the thinning score map.
			DbhDistribution thinningDist = new DbhDistribution(thinningTrees,
					classWidth, centered);
			
			Color treeColor = MultiCriteriaThinner2Dialog.OTHER_COLOR, treeBorderColor = MultiCriteriaThinner2Dialog.THINNING_COLOR;
			if (intervener.isHasSpatializedTrees()) {
				Color[] twoColors = mapPreview.getTreeCrownAndBorderColors(thinningTrees.get(0), MultiCriteriaThinner2Dialog.THINNING_COLOR);
				treeColor = twoColors[0];
				treeBorderColor = twoColors[1];
			}
			
			thinningDistributionSeries = thinningDist.getXYSeries(Translator
					.swap("MultiCriteriaThinnerDialog.thinningTrees"), treeBorderColor);

			thinningTreesSeries = makeTreeIdDbhAndScoreSeries(Translator
					.swap("MultiCriteriaThinnerDialog.thinningTrees"), treeBorderColor,
					thinningTrees, intervener.thinningScoreMap);

			nbDistribution++;
		} catch (Exception e) {
			// no thinning histogram
		}
		try {
			// The other group always uses OTHER_COLOR, asks the map preview for nothing and gets a
			// series without scores.
			DbhDistribution otherDist = new DbhDistribution(otherTrees,
					classWidth, centered);
			Color otherColor = MultiCriteriaThinner2Dialog.OTHER_COLOR;
			otherDistributionSeries = otherDist.getXYSeries(Translator
					.swap("MultiCriteriaThinnerDialog.otherTrees"), otherColor);

			otherTreesSeries = makeTreeIDAndDbhSeries(Translator
					.swap("MultiCriteriaThinnerDialog.otherTrees"), otherColor,
					otherTrees);

			nbDistribution++;
		} catch (Exception e) {
			// no histogram for the other trees
		}

		// The checkbox state is persisted on every update, since toggling it also comes through
		// here via updatePreviewAction.
		boolean grouped = groupHistograms.isSelected();
		Settings.setProperty("MultiCriteriaThinnerDialog.groupHistograms",
				groupHistograms.isSelected());

		if (grouped) { // grouped
			// Grouped mode draws one chart holding every non-null distribution in the fixed order
			// retention, focal, harvest, thinning, other.
			histoPanel.setLayout(new GridLayout(1, 1));
			List<XYSeries> seriesList = new ArrayList<XYSeries>();
			if (retentionDistributionSeries != null)
				seriesList.add(retentionDistributionSeries);
			if (focalDistributionSeries != null)
				seriesList.add(focalDistributionSeries);
			if (harvestDistributionSeries != null)
				seriesList.add(harvestDistributionSeries);
			if (thinningDistributionSeries != null)
				seriesList.add(thinningDistributionSeries);
			if (otherDistributionSeries != null)
				seriesList.add(otherDistributionSeries);
			Histogram his = new Histogram(histogramTitle, xAxisLabel, seriesList);
			histoPanel.add(his);

		} else { // individual
			// Grid shape follows the chart count: 5 charts use 2 by 3, 3 or 4 charts use 2 by 2,
			// and 0 to 2 charts use 1 by 2. The later assignments override the earlier ones.
			histoPanel.setLayout(new GridLayout(2, 3));
			if (nbDistribution <= 4)
				histoPanel.setLayout(new GridLayout(2, 2));
			if (nbDistribution <= 2)
				histoPanel.setLayout(new GridLayout(1, 2));

			// Charts are added in the same fixed order as in grouped mode, so grid cells fill row
			// by row in that order.
			if (retentionDistributionSeries != null) {
				Histogram his = new Histogram(histogramTitle, xAxisLabel,
						retentionDistributionSeries);
				histoPanel.add(his);
			}
			if (focalDistributionSeries != null) {
				Histogram his = new Histogram(histogramTitle, xAxisLabel,
						focalDistributionSeries);
				histoPanel.add(his);
			}
			if (harvestDistributionSeries != null) {
				Histogram his = new Histogram(histogramTitle, xAxisLabel,
						harvestDistributionSeries);
				histoPanel.add(his);
			}
			if (thinningDistributionSeries != null) {
				Histogram his = new Histogram(histogramTitle, xAxisLabel,
						thinningDistributionSeries);
				histoPanel.add(his);
			}
			if (otherDistributionSeries != null) {
				Histogram his = new Histogram(histogramTitle, xAxisLabel,
						otherDistributionSeries);
				histoPanel.add(his);
			}
		}

		// Needed because children were removed and added on a container that may already be
		// displayed; without it the old layout would stay on screen.
		histoPanel.revalidate();
		histoPanel.repaint();
	}

	/**
	 * ActionListener interface.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {

		// The focal-cut checkbox and the grouping checkbox both rerun the full preview, including
		// validation and a new intervener run.
		if (evt.getSource().equals(stage2_cutFocalTrees)) {
			updatePreviewAction();

		} else if (evt.getSource().equals(groupHistograms)) {
			updatePreviewAction();

		} else if (evt.getSource().equals(updatePreview)) {
			updatePreviewAction();

		} else if (evt.getSource().equals(openTable)) {
			openTableAction();

		} else if (evt.getSource().equals(load)) {
			// loadAction already catches its own exceptions, so this handler only covers what
			// escapes it.
			try {
				loadAction();
			} catch (Exception e) {
				System.out
						.println("MultiCriteriaThinner2Dialog.actionPerformed : could not load the parameter file");
				e.printStackTrace();
			}

		} else if (evt.getSource().equals(save)) {
			try {
				// saveAction lets exceptions other than IOException through; they are printed here
				// and the dialog stays open.
				saveAction();
			} catch (Exception e) {
				System.out
						.println("MultiCriteriaThinner2Dialog.actionPerformed : could not save the parameter file");
				e.printStackTrace();
			}

		} else if (evt.getSource().equals(exportThinningTable)) {
			// Compared against the button of the most recently opened table window.
			exportThinningTableAction();

		} else if (evt.getSource().equals(ok)) {
			okAction();

		} else if (evt.getSource().equals(cancel)) {
			// Cancel marks the dialog invalid without validating, so the intervener keeps whatever
			// values the last successful check gave it.
			setValidDialog(false);

		} else if (evt.getSource().equals(help)) {
			Helper.helpFor(this);

		}

	}

	/**
	 * Build the 4 tabs : 
	 *	1. retention,
	 *	2. focal, 
	 *	3. harvest & thinning, 
	 *  4. dead trees,
	 * and the preview panel. Each tab contains a form for parameters.
	 */
	private void createUI(Tree thisTree) { // thisTree tells which criteria
											// are available

		// //////////////////////////////////////////////////////////////////////////////////
		// stage0 RETENTION tab
		// //////////////////////////////////////////////////////////////////////////////////

		JTabbedPane main = new JTabbedPane();

		// Each stage is a ColumnPanel inside a NorthPanel inside a scroll pane, so rows stack at
		// the top and the tab scrolls when the rows do not fit.
		ColumnPanel stage0 = new ColumnPanel();
		JScrollPane scroll;
		scroll = new JScrollPane(new NorthPanel(stage0));
		// Scrolls 20 pixels per arrow step.
		scroll.getVerticalScrollBar().setUnitIncrement(20); // default scroll =
															// 1
		main.addTab(Translator.swap("MultiCriteriaThinnerDialog.stage0"), scroll);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage0_nbRetentionTreesHa

		LinePanel l1d = new LinePanel();

		l1d.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage0_nbRetentionTreesHa")
				+ " : ", 250));

		// The initial text comes from Settings with 0 as default; createUI never reads the
		// intervener's current values.
		stage0_nbRetentionTreesHa = new JTextField();
		stage0_nbRetentionTreesHa.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage0_nbRetentionTreesHa", 0.));
		l1d.add(stage0_nbRetentionTreesHa);
		stage0.add(l1d);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage0_speciesWeights
		LinePanel l2d = new LinePanel(0, 0); // no gaps between magins and
												// components
		stage0.add(l2d);
		String prefix = "";
		String stageLabel = "MultiCriteriaThinnerDialog.stage0_speciesWeights";
		// Builds one field per species and stores them in stage0_speciesWeights, which validation
		// then reads.
		l2d.add(getSpeciesPanel(prefix, stageLabel, stage0_speciesWeights,
				intervener.speciesNames));

		// //////////////////////////////////////////////////////////////////////////////////
		// stage0_dbhWeight

		LinePanel l3d = new LinePanel();

		l3d.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage0_dbhWeight")
				+ " : ", 250));

		stage0_dbhWeight = new JTextField();
		stage0_dbhWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage0_dbhWeight", 0.));
		l3d.add(stage0_dbhWeight);
		stage0.add(l3d);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage0_tremWeight

		LinePanel l4d = new LinePanel();

		l4d.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage0_tremWeight")
				+ " : ", 250));

		stage0_tremWeight = new JTextField();
		stage0_tremWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage0_tremWeight", 0.));
		// Rows for criteria the first tree does not support are hidden, but their fields still
		// exist, still carry their Settings value and are still validated and copied to the
		// intervener.
		if (!(thisTree instanceof HasDendroHabitat)) {
			l4d.setVisible(false);
		}
		l4d.add(stage0_tremWeight);
		stage0.add(l4d);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage0_ecologicalScoreWeight

		LinePanel l5b = new LinePanel();

		l5b
				.add(new JWidthLabel(
						Translator
								.swap("MultiCriteriaThinnerDialog.stage0_ecologicalScoreWeight")
								+ " : ", 250));

		stage0_ecologicalScoreWeight = new JTextField();
		stage0_ecologicalScoreWeight.setText(""
				+ Settings
						.getProperty(
								"MultiCriteriaThinnerDialog.stage0_ecologicalScoreWeight",
								0.));

		// Same hiding rule, here keyed on HasEcologicalScore.
		if (!(thisTree instanceof HasEcologicalScore)) {
			l5b.setVisible(false);
		}

		l5b.add(stage0_ecologicalScoreWeight);
		stage0.add(l5b);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage0_speciesRarityWeight

		LinePanel l5c = new LinePanel();

		l5c
				.add(new JWidthLabel(
						Translator
								.swap("MultiCriteriaThinnerDialog.stage0_speciesRarityWeight")
								+ " : ", 250));

		stage0_speciesRarityWeight = new JTextField();
		stage0_speciesRarityWeight.setText(""
				+ Settings
						.getProperty(
								"MultiCriteriaThinnerDialog.stage0_speciesRarityWeight",
								0.));
		// Same hiding rule, here keyed on HasSpeciesMap.
		if (!(thisTree instanceof HasSpeciesMap)) {
			l5c.setVisible(false);
		}
		l5c.add(stage0_speciesRarityWeight);
		stage0.add(l5c);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage0_valueWeight

		LinePanel l5d = new LinePanel();

		l5d.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage0_valueWeight")
				+ " : ", 250));

		stage0_valueWeight = new JTextField();
		stage0_valueWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage0_valueWeight", 0.));

		// Same hiding rule, here keyed on HasMarketValue.
		if (!(thisTree instanceof HasMarketValue)) {
			l5d.setVisible(false);
		}

		l5d.add(stage0_valueWeight);
		stage0.add(l5d);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage0_distanceToClosestRetentionWeight

		LinePanel l6d = new LinePanel();

		l6d.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage0_distanceToClosestRetentionWeight")
				+ " : ", 250));

		stage0_distanceToClosestRetentionWeight = new JTextField();
		stage0_distanceToClosestRetentionWeight.setText(""
				+ Settings
						.getProperty(
								"MultiCriteriaThinnerDialog.stage0_distanceToClosestRetentionWeight",
								0.));

		// Distance-based criteria are shown only when the first tree is a SpatializedTree.
		if (!(thisTree instanceof SpatializedTree)) {
			l6d.setVisible(false);
		}

		l6d.add(stage0_distanceToClosestRetentionWeight);
		stage0.add(l6d);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage0_randomWeight

		LinePanel l7b = new LinePanel();

		l7b.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage0_randomWeight")
				+ " : ", 250));

		stage0_randomWeight = new JTextField();
		stage0_randomWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage0_randomWeight", 0.));
		// DBH and random weight rows have no type test, so they are shown for every tree type.
		l7b.add(stage0_randomWeight);
		stage0.add(l7b);

		// Add glue
		stage0.addGlue();

		// //////////////////////////////////////////////////////////////////////////////////
		// stage1 FOCAL tab
		// //////////////////////////////////////////////////////////////////////////////////

		ColumnPanel stage1 = new ColumnPanel();
		scroll = new JScrollPane(new NorthPanel(stage1));
		scroll.getVerticalScrollBar().setUnitIncrement(20); // default scroll =
															// 1
		main.addTab(Translator.swap("MultiCriteriaThinnerDialog.stage1"), scroll);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage1_nbFocalTreesHa

		LinePanel l1 = new LinePanel();

		l1.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage1_nbFocalTreesHa")
				+ " : ", 250));

		stage1_nbFocalTreesHa = new JTextField();
		stage1_nbFocalTreesHa.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage1_nbFocalTreesHa", 0.));
		l1.add(stage1_nbFocalTreesHa);
		stage1.add(l1);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage1_speciesWeights

		LinePanel l0a = new LinePanel(0, 0); // no gaps between magins and
												// components
		stage1.add(l0a);

		// The focal stage has no prefix, so its species panel title is the translated stage label
		// alone.
		prefix = "";
		stageLabel = "MultiCriteriaThinnerDialog.stage1_speciesWeights";
		l0a.add(getSpeciesPanel(prefix, stageLabel, stage1_speciesWeights,
				intervener.speciesNames));

		// //////////////////////////////////////////////////////////////////////////////////
		// stage1_dbhWeight

		LinePanel l3 = new LinePanel();

		l3.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage1_dbhWeight")
				+ " : ", 250));

		stage1_dbhWeight = new JTextField();
		stage1_dbhWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage1_dbhWeight", 0.));
		l3.add(stage1_dbhWeight);
		stage1.add(l3);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage1_tremWeight

		LinePanel l3a = new LinePanel();

		l3a.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage1_tremWeight")
				+ " : ", 250));

		stage1_tremWeight = new JTextField();
		stage1_tremWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage1_tremWeight", 0.));
		if (!(thisTree instanceof HasDendroHabitat)) {
			l3a.setVisible(false);
		}
		l3a.add(stage1_tremWeight);
		stage1.add(l3a);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage1_ecologicalScoreWeight

		LinePanel l3b = new LinePanel();

		l3b
				.add(new JWidthLabel(
						Translator
								.swap("MultiCriteriaThinnerDialog.stage1_ecologicalScoreWeight")
								+ " : ", 250));

		stage1_ecologicalScoreWeight = new JTextField();
		stage1_ecologicalScoreWeight.setText(""
				+ Settings
						.getProperty(
								"MultiCriteriaThinnerDialog.stage1_ecologicalScoreWeight",
								0.));

		if (!(thisTree instanceof HasEcologicalScore)) {
			l3b.setVisible(false);
		}

		l3b.add(stage1_ecologicalScoreWeight);
		stage1.add(l3b);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage1_speciesRarityWeight

		LinePanel l3c = new LinePanel();

		l3c
				.add(new JWidthLabel(
						Translator
								.swap("MultiCriteriaThinnerDialog.stage1_speciesRarityWeight")
								+ " : ", 250));

		stage1_speciesRarityWeight = new JTextField();
		stage1_speciesRarityWeight.setText(""
				+ Settings
						.getProperty(
								"MultiCriteriaThinnerDialog.stage1_speciesRarityWeight",
								0.));
		if (!(thisTree instanceof HasSpeciesMap)) {
			l3c.setVisible(false);
		}
		l3c.add(stage1_speciesRarityWeight);
		stage1.add(l3c);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage1_VolumeLueWeight

		LinePanel l4 = new LinePanel();

		l4.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage1_volumeLueWeight")
				+ " : ", 250));

		stage1_volumeLueWeight = new JTextField();
		stage1_volumeLueWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage1_volumeLueWeight", 0.));

		// Same hiding rule, here keyed on HasVolumeLUE.
		if (!(thisTree instanceof HasVolumeLUE)) {
			l4.setVisible(false);
		}

		l4.add(stage1_volumeLueWeight);
		stage1.add(l4);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage1_valueWeight

		LinePanel l4a = new LinePanel();

		l4a.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage1_valueWeight")
				+ " : ", 250));

		stage1_valueWeight = new JTextField();
		stage1_valueWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage1_valueWeight", 0.));

		if (!(thisTree instanceof HasMarketValue)) {
			l4a.setVisible(false);
		}

		l4a.add(stage1_valueWeight);
		stage1.add(l4a);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage1_valueLueWeight

		LinePanel l4b = new LinePanel();

		l4b.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage1_valueLueWeight")
				+ " : ", 250));

		stage1_valueLueWeight = new JTextField();
		stage1_valueLueWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage1_valueLueWeight", 0.));

		// Same hiding rule, here keyed on HasMarketLUE.
		if (!(thisTree instanceof HasMarketLUE)) {
			l4b.setVisible(false);
		}

		l4b.add(stage1_valueLueWeight);
		stage1.add(l4b);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage1_valueIncrementRateWeight

		LinePanel l4c = new LinePanel();

		l4c
				.add(new JWidthLabel(
						Translator
								.swap("MultiCriteriaThinnerDialog.stage1_valueIncrementRateWeight")
								+ " : ", 250));

		stage1_valueIncrementRateWeight = new JTextField();
		stage1_valueIncrementRateWeight
				.setText(""
						+ Settings
								.getProperty(
										"MultiCriteriaThinnerDialog.stage1_valueIncrementRateWeight",
										0.));

		// Same hiding rule, here keyed on HasIncrementRate.
		if (!(thisTree instanceof HasIncrementRate)) {
			l4c.setVisible(false);
		}

		l4c.add(stage1_valueIncrementRateWeight);
		stage1.add(l4c);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage1_saplingDensityAroundWeight

		LinePanel l4g = new LinePanel();

		l4g
				.add(new JWidthLabel(
						Translator
								.swap("MultiCriteriaThinnerDialog.stage1_saplingDensityAroundWeight")
								+ " : ", 250));

		stage1_saplingDensityAroundWeight = new JTextField();
		stage1_saplingDensityAroundWeight
				.setText(""
						+ Settings
								.getProperty(
										"MultiCriteriaThinnerDialog.stage1_saplingDensityAroundWeight",
										0.));

		// Unlike stages 2a and 2b, this sapling density row has no type test and is shown for
		// every tree type.
		l4g.add(stage1_saplingDensityAroundWeight);
		stage1.add(l4g);
		

		// //////////////////////////////////////////////////////////////////////////////////
		// stage1_slendernessWeight

		LinePanel l4e = new LinePanel();

		l4e.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage1_slendernessWeight")
				+ " : ", 250));

		stage1_slendernessWeight = new JTextField();
		stage1_slendernessWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage1_slendernessWeight",
						0.));

		// Same hiding rule, here keyed on HasSlenderness.
		if (!(thisTree instanceof HasSlenderness)) {
			l4e.setVisible(false);
		}

		l4e.add(stage1_slendernessWeight);
		stage1.add(l4e);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage1_crownRatioWeight

		LinePanel l4f = new LinePanel();

		l4f.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage1_crownRatioWeight")
				+ " : ", 250));

		stage1_crownRatioWeight = new JTextField();
		stage1_crownRatioWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage1_crownRatioWeight",
						0.));

		// Same hiding rule, here keyed on HasCrownRatio.
		if (!(thisTree instanceof HasCrownRatio)) {
			l4f.setVisible(false);
		}

		l4f.add(stage1_crownRatioWeight);
		stage1.add(l4f);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage1_distanceToClosestFocalWeight

		LinePanel l2 = new LinePanel();

		l2.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage1_distanceToClosestFocalWeight")
				+ " : ", 250));

		stage1_distanceToClosestFocalWeight = new JTextField();
		stage1_distanceToClosestFocalWeight.setText(""
				+ Settings
						.getProperty(
								"MultiCriteriaThinnerDialog.stage1_distanceToClosestFocalWeight",
								0.));

		if (!(thisTree instanceof SpatializedTree)) {
			l2.setVisible(false);
		}

		l2.add(stage1_distanceToClosestFocalWeight);
		stage1.add(l2);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage1_randomWeight

		LinePanel l5 = new LinePanel();

		l5.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage1_randomWeight")
				+ " : ", 250));

		stage1_randomWeight = new JTextField();
		stage1_randomWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage1_randomWeight", 0.));
		l5.add(stage1_randomWeight);
		stage1.add(l5);

		// stage1 glue
		stage1.addGlue();

		// //////////////////////////////////////////////////////////////////////////////////
		// stage2 HARVEST & THINNING tab
		// //////////////////////////////////////////////////////////////////////////////////

		ColumnPanel stage2 = new ColumnPanel();
		scroll = new JScrollPane(new NorthPanel(stage2));
		scroll.getVerticalScrollBar().setUnitIncrement(20); // default scroll =
															// 1
		main.addTab(Translator.swap("MultiCriteriaThinnerDialog.stage2"), scroll);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage2_cutFocalTrees

		LinePanel l6 = new LinePanel();

		stage2_cutFocalTrees = new JCheckBox(Translator
				.swap("MultiCriteriaThinnerDialog.stage2_cutFocalTrees"));
		// Registered before setSelected; setSelected does not fire action events, so building the
		// form triggers no preview.
		stage2_cutFocalTrees.addActionListener(this);
		stage2_cutFocalTrees.setSelected(Settings.getProperty(
				"MultiCriteriaThinnerDialog.stage2_cutFocalTrees", false));
		l6.add(stage2_cutFocalTrees);
		l6.addGlue();
		stage2.add(l6);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage2_finalG

		ColumnPanel c3 = new ColumnPanel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2_finalG_0"));

		LinePanel l13 = new LinePanel();
		c3.add(l13);

		// Computed once when the form is built and shown read-only next to the finalG field as a
		// reference.
		double availableGha = intervener.getGha(intervener.concernedTrees);
		l13.add(new JLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2_finalG_1")
				+ " : "));
		JTextField aux = new JTextField();
		aux.setText(nf2.format(availableGha));
		// Disabled so the reference value cannot be edited; it is never read back.
		aux.setEnabled(false);
		l13.add(aux);

		l13.add(new JWidthLabel(20));
		l13.add(new JLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2_finalG_2")
				+ " : "));
		stage2_finalG = new JTextField();
		stage2_finalG.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage2_finalG", 0.));
		l13.add(stage2_finalG);

		l13.add(new JLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2_finalG_percent")
				+ " : "));
		// Defaults to 100 when no value is stored, unlike most fields, which default to 0.
		stage2_maxPercentageOfGCut = new JTextField();
		stage2_maxPercentageOfGCut
				.setText(""
						+ Settings
								.getProperty(
										"MultiCriteriaThinnerDialog.stage2_maxPercentageOfGCut",
										100.));
		l13.add(stage2_maxPercentageOfGCut);
		l13.add(new JWidthLabel(20));
		l13.addGlue();

		// //////////////////////////////////////////////////////////////////////////////////
		// stage2_percentageOfThinningInGCut

		LinePanel l14 = new LinePanel();
		c3.add(l14);

		l14.add(new JLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2_percentageOfThinningInGCut")
				+ " : "));

		// Defaults to 25 when no value is stored.
		stage2_percentageOfThinningInGCut = new JTextField();
		stage2_percentageOfThinningInGCut
				.setText(""
						+ Settings
								.getProperty(
										"MultiCriteriaThinnerDialog.stage2_percentageOfThinningInGCut",
										25.));
		l14.add(stage2_percentageOfThinningInGCut);
		l14.addGlue();

		stage2.add(c3);

		// /////////////////////////////////////////////////////////////////////////////////
		// sub tabs stage2a/stage2b

		JTabbedPane stage2_tabs = new JTabbedPane();
		// The harvest and thinning forms are nested sub-tabs inside the stage 2 tab, below the
		// shared basal-area controls.
		stage2.add(stage2_tabs);

		// HARVEST
		ColumnPanel stage2a = new ColumnPanel();
		scroll = new JScrollPane(new NorthPanel(stage2a));
		scroll.getVerticalScrollBar().setUnitIncrement(20); // default scroll =
															// 1
		stage2_tabs.addTab(Translator
				.swap("MultiCriteriaThinnerDialog.stage2a_harvest"), scroll);

		// ////////////////////////////////////////////////////////////////////////////////////
		// stage2a_speciesWeights

		LinePanel l8 = new LinePanel(0, 0); // no gaps between magins and
											// components
		stage2a.add(l8);

		// The harvest prefix goes in front of both species panels' titles in this sub-tab.
		prefix = Translator
				.swap("MultiCriteriaThinnerDialog.stage2a_harvest")
				+ " - ";
		stageLabel = "MultiCriteriaThinnerDialog.stage2a_speciesWeights";
		l8.add(getSpeciesPanel(prefix, stageLabel, stage2a_speciesWeights,
				intervener.speciesNames));

		// ////////////////////////////////////////////////////////////////////////////////////
		// stage2a_speciesMatureDbh

		LinePanel l8b = new LinePanel(0, 0); // no gaps between magins and
												// components
		stage2a.add(l8b);

		prefix = Translator
				.swap("MultiCriteriaThinnerDialog.stage2a_harvest")
				+ " - ";
		stageLabel = "MultiCriteriaThinnerDialog.stage2a_speciesMatureDbh";
		// A second per-species panel for mature DBH, built over the same species as the weights,
		// which the shared key lookups rely on.
		l8b.add(getSpeciesPanel(prefix, stageLabel, stage2a_speciesMatureDbh,
				intervener.speciesNames));

		
		// ////////////////////////////////////////////////////////////////////////////////////
		// stage2a_dbhWeight

		LinePanel l9 = new LinePanel();

		l9.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2a_dbhWeight")
				+ " : ", 250));

		stage2a_dbhWeight = new JTextField();
		stage2a_dbhWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage2a_dbhWeight", 0.));
		l9.add(stage2a_dbhWeight);
		stage2a.add(l9);

		// ////////////////////////////////////////////////////////////////////////////////////
		// stage2a_matureWeight

		LinePanel l9d = new LinePanel();

		l9d.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2a_matureWeight")
				+ " : ", 250));

		stage2a_matureWeight = new JTextField();
		stage2a_matureWeight
				.setText(""
						+ Settings
								.getProperty(
										"MultiCriteriaThinnerDialog.stage2a_matureWeight",
										0.));

		// The mature weight row has no type test and is shown for every tree type.
		l9d.add(stage2a_matureWeight);
		stage2a.add(l9d);

		
		// ////////////////////////////////////////////////////////////////////////////////////
		// stage2a_tremWeight

		LinePanel l9a = new LinePanel();

		l9a.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2a_tremWeight")
				+ " : ", 250));

		stage2a_tremWeight = new JTextField();
		stage2a_tremWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage2a_tremWeight", 0.));
		if (!(thisTree instanceof HasDendroHabitat)) {
			l9a.setVisible(false);
		}
		l9a.add(stage2a_tremWeight);
		stage2a.add(l9a);

		// ////////////////////////////////////////////////////////////////////////////////////
		// stage2a_ecologicalScoreWeight

		LinePanel l9b = new LinePanel();

		l9b
				.add(new JWidthLabel(
						Translator
								.swap("MultiCriteriaThinnerDialog.stage2a_ecologicalScoreWeight")
								+ " : ", 250));

		stage2a_ecologicalScoreWeight = new JTextField();
		stage2a_ecologicalScoreWeight
				.setText(""
						+ Settings
								.getProperty(
										"MultiCriteriaThinnerDialog.stage2a_ecologicalScoreWeight",
										0.));
		if (!(thisTree instanceof HasEcologicalScore)) {
			l9b.setVisible(false);
		}
		l9b.add(stage2a_ecologicalScoreWeight);
		stage2a.add(l9b);

		// ////////////////////////////////////////////////////////////////////////////////////
		// stage2a_speciesRarityWeight

		LinePanel l9c = new LinePanel();

		l9c
				.add(new JWidthLabel(
						Translator
								.swap("MultiCriteriaThinnerDialog.stage2a_speciesRarityWeight")
								+ " : ", 250));

		stage2a_speciesRarityWeight = new JTextField();
		stage2a_speciesRarityWeight
				.setText(""
						+ Settings
								.getProperty(
										"MultiCriteriaThinnerDialog.stage2a_speciesRarityWeight",
										0.));
		if (!(thisTree instanceof HasSpeciesMap)) {
			l9c.setVisible(false);
		}
		l9c.add(stage2a_speciesRarityWeight);
		stage2a.add(l9c);

		// ////////////////////////////////////////////////////////////////////////////////////
		// stage2a_volumeLueWeight

		LinePanel l10 = new LinePanel();

		l10.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2a_volumeLueWeight")
				+ " : ", 250));

		stage2a_volumeLueWeight = new JTextField();
		stage2a_volumeLueWeight.setText(""
				+ Settings
						.getProperty(
								"MultiCriteriaThinnerDialog.stage2a_volumeLueWeight",
								0.));

		if (!(thisTree instanceof HasVolumeLUE)) {
			l10.setVisible(false);
		}

		l10.add(stage2a_volumeLueWeight);
		stage2a.add(l10);

		// ////////////////////////////////////////////////////////////////////////////////////
		// stage2a_valueWeight

		LinePanel l10a = new LinePanel();

		l10a.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2a_valueWeight")
				+ " : ", 250));

		stage2a_valueWeight = new JTextField();
		stage2a_valueWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage2a_valueWeight", 0.));

		if (!(thisTree instanceof HasMarketValue)) {
			l10a.setVisible(false);
		}

		l10a.add(stage2a_valueWeight);
		stage2a.add(l10a);

		// ////////////////////////////////////////////////////////////////////////////////////
		// stage2a_valueLueWeight

		LinePanel l10b = new LinePanel();

		l10b.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2a_valueLueWeight")
				+ " : ", 250));

		stage2a_valueLueWeight = new JTextField();
		stage2a_valueLueWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage2a_valueLueWeight", 0.));

		if (!(thisTree instanceof HasMarketLUE)) {
			l10b.setVisible(false);
		}

		l10b.add(stage2a_valueLueWeight);
		stage2a.add(l10b);

		// ////////////////////////////////////////////////////////////////////////////////////
		// stage2a_valueIncrementRateWeight

		LinePanel l11b = new LinePanel();

		l11b.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2a_valueIncrementRateWeight")
				+ " : ", 250));

		stage2a_valueIncrementRateWeight = new JTextField();
		stage2a_valueIncrementRateWeight
				.setText(""
						+ Settings
								.getProperty(
										"MultiCriteriaThinnerDialog.stage2a_valueIncrementRateWeight",
										0.));

		if (!(thisTree instanceof HasIncrementRate)) {
			l11b.setVisible(false);
		}

		l11b.add(stage2a_valueIncrementRateWeight);
		stage2a.add(l11b);

		// ////////////////////////////////////////////////////////////////////////////////////
		// stage2a_volumeRelativeIncrementWeight

		LinePanel l11d = new LinePanel();

		l11d.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2a_volumeRelativeIncrementWeight")
				+ " : ", 250));

		stage2a_volumeRelativeIncrementWeight = new JTextField();
		stage2a_volumeRelativeIncrementWeight
				.setText(""
						+ Settings
								.getProperty(
										"MultiCriteriaThinnerDialog.stage2a_volumeRelativeIncrementWeight",
										0.));

		// This row has no type test and is shown for every tree type.
		l11d.add(stage2a_volumeRelativeIncrementWeight);
		stage2a.add(l11d);

		// ////////////////////////////////////////////////////////////////////////////////////
		// stage2a_saplingDensityAroundWeight

		LinePanel l11c = new LinePanel();

		l11c
				.add(new JWidthLabel(
						Translator
								.swap("MultiCriteriaThinnerDialog.stage2a_saplingDensityAroundWeight")
								+ " : ", 250));

		stage2a_saplingDensityAroundWeight = new JTextField();
		stage2a_saplingDensityAroundWeight
				.setText(""
						+ Settings
								.getProperty(
										"MultiCriteriaThinnerDialog.stage2a_saplingDensityAroundWeight",
										0.));
		// Sapling density is hidden in stages 2a and 2b when the first tree is not
		// HasSaplingsAround.
		if (!(thisTree instanceof HasSaplingsAround)) {
			l11c.setVisible(false);
		}
		l11c.add(stage2a_saplingDensityAroundWeight);
		stage2a.add(l11c);

		// ////////////////////////////////////////////////////////////////////////////////////
		// stage2a_distanceToClosestHarvestWeight

		LinePanel l11 = new LinePanel();

		l11
				.add(new JWidthLabel(
						Translator
								.swap("MultiCriteriaThinnerDialog.stage2a_distanceToClosestHarvestWeight")
								+ " : ", 250));

		stage2a_distanceToClosestHarvestWeight = new JTextField();
		stage2a_distanceToClosestHarvestWeight
				.setText(""
						+ Settings
								.getProperty(
										"MultiCriteriaThinnerDialog.stage2a_distanceToClosestHarvestWeight",
										0.));

		// The distance-to-closest-harvest row in stage 2a is hidden for non-spatialized trees.
		if (!(thisTree instanceof SpatializedTree)) {
			l11.setVisible(false);
		}

		l11.add(stage2a_distanceToClosestHarvestWeight);
		stage2a.add(l11);

		// ////////////////////////////////////////////////////////////////////////////////////
		// stage2a_randomWeight

		LinePanel l12 = new LinePanel();

		l12
				.add(new JWidthLabel(
						Translator
								.swap("MultiCriteriaThinnerDialog.stage2a_randomWeight")
								+ " : ", 250));

		stage2a_randomWeight = new JTextField();
		stage2a_randomWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage2a_randomWeight", 0.));
		l12.add(stage2a_randomWeight);
		stage2a.add(l12);

		// stage2a gluing
		stage2a.addGlue();

		// THINNING
		ColumnPanel stage2b = new ColumnPanel();
		scroll = new JScrollPane(new NorthPanel(stage2b));
		scroll.getVerticalScrollBar().setUnitIncrement(20); // default scroll =
															// 1
		stage2_tabs.addTab(Translator
				.swap("MultiCriteriaThinnerDialog.stage2b_thinning"), scroll);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage2b_speciesWeights

		LinePanel m8 = new LinePanel(0, 0); // no gaps between magins and
											// components
		stage2b.add(m8);

		prefix = Translator
				.swap("MultiCriteriaThinnerDialog.stage2b_thinning")
				+ " - ";
		stageLabel = "MultiCriteriaThinnerDialog.stage2b_speciesWeights";
		// The thinning sub-tab's species panel, prefixed with the thinning stage name.
		m8.add(getSpeciesPanel(prefix, stageLabel, stage2b_speciesWeights,
				intervener.speciesNames));

		// //////////////////////////////////////////////////////////////////////////////////
		// stage2b_dbhWeight

		LinePanel m9 = new LinePanel();

		m9.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2b_dbhWeight")
				+ " : ", 250));

		stage2b_dbhWeight = new JTextField();
		stage2b_dbhWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage2b_dbhWeight", 0.));
		m9.add(stage2b_dbhWeight);
		stage2b.add(m9);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage2b_tremWeight

		LinePanel m9a = new LinePanel();

		m9a.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2b_tremWeight")
				+ " : ", 250));

		stage2b_tremWeight = new JTextField();
		stage2b_tremWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage2b_tremWeight", 0.));
		if (!(thisTree instanceof HasDendroHabitat)) {
			m9a.setVisible(false);
		}
		m9a.add(stage2b_tremWeight);
		stage2b.add(m9a);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage2b_ecologicalScoreWeight

		LinePanel m9b = new LinePanel();

		m9b
				.add(new JWidthLabel(
						Translator
								.swap("MultiCriteriaThinnerDialog.stage2b_ecologicalScoreWeight")
								+ " : ", 250));

		stage2b_ecologicalScoreWeight = new JTextField();
		stage2b_ecologicalScoreWeight
				.setText(""
						+ Settings
								.getProperty(
										"MultiCriteriaThinnerDialog.stage2b_ecologicalScoreWeight",
										0.));
		if (!(thisTree instanceof HasEcologicalScore)) {
			m9b.setVisible(false);
		}
		m9b.add(stage2b_ecologicalScoreWeight);
		stage2b.add(m9b);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage2b_speciesRarityWeight

		LinePanel m9c = new LinePanel();

		m9c
				.add(new JWidthLabel(
						Translator
								.swap("MultiCriteriaThinnerDialog.stage2b_speciesRarityWeight")
								+ " : ", 250));

		stage2b_speciesRarityWeight = new JTextField();
		stage2b_speciesRarityWeight
				.setText(""
						+ Settings
								.getProperty(
										"MultiCriteriaThinnerDialog.stage2b_speciesRarityWeight",
										0.));
		if (!(thisTree instanceof HasSpeciesMap)) {
			m9c.setVisible(false);
		}
		m9c.add(stage2b_speciesRarityWeight);
		stage2b.add(m9c);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage2b_volumeLueWeight

		LinePanel m10 = new LinePanel();

		m10.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2b_volumeLueWeight")
				+ " : ", 250));

		stage2b_volumeLueWeight = new JTextField();
		stage2b_volumeLueWeight.setText(""
				+ Settings
						.getProperty(
								"MultiCriteriaThinnerDialog.stage2b_volumeLueWeight",
								0.));

		if (!(thisTree instanceof HasVolumeLUE)) {
			m10.setVisible(false);
		}

		m10.add(stage2b_volumeLueWeight);
		stage2b.add(m10);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage2b_valueWeight

		LinePanel m10a = new LinePanel();

		m10a.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2b_valueWeight")
				+ " : ", 250));

		stage2b_valueWeight = new JTextField();
		stage2b_valueWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage2b_valueWeight", 0.));

		if (!(thisTree instanceof HasMarketValue)) {
			m10a.setVisible(false);
		}

		m10a.add(stage2b_valueWeight);
		stage2b.add(m10a);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage2b_valueLueWeight

		LinePanel m10b = new LinePanel();

		m10b.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2b_valueLueWeight")
				+ " : ", 250));

		stage2b_valueLueWeight = new JTextField();
		stage2b_valueLueWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage2b_valueLueWeight", 0.));

		if (!(thisTree instanceof HasMarketLUE)) {
			m10b.setVisible(false);
		}

		m10b.add(stage2b_valueLueWeight);
		stage2b.add(m10b);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage2b_valueIncrementRateWeight

		LinePanel m11b = new LinePanel();

		m11b.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2b_valueIncrementRateWeight")
				+ " : ", 250));

		stage2b_valueIncrementRateWeight = new JTextField();
		stage2b_valueIncrementRateWeight
				.setText(""
						+ Settings
								.getProperty(
										"MultiCriteriaThinnerDialog.stage2b_valueIncrementRateWeight",
										0.));

		if (!(thisTree instanceof HasIncrementRate)) {
			m11b.setVisible(false);
		}

		m11b.add(stage2b_valueIncrementRateWeight);
		stage2b.add(m11b);

		
		// ////////////////////////////////////////////////////////////////////////////////////
		// stage2b_saplingDensityAroundWeight

		LinePanel m11c = new LinePanel();

		m11c
				.add(new JWidthLabel(
						Translator
								.swap("MultiCriteriaThinnerDialog.stage2b_saplingDensityAroundWeight")
								+ " : ", 250));

		stage2b_saplingDensityAroundWeight = new JTextField();
		stage2b_saplingDensityAroundWeight
				.setText(""
						+ Settings
								.getProperty(
										"MultiCriteriaThinnerDialog.stage2b_saplingDensityAroundWeight",
										0.));
		if (!(thisTree instanceof HasSaplingsAround)) {
			m11c.setVisible(false);
		}
		m11c.add(stage2b_saplingDensityAroundWeight);
		stage2b.add(m11c);
		

		// //////////////////////////////////////////////////////////////////////////////////
		// stage2b_distanceToClosestFocalWeight

		LinePanel m7 = new LinePanel();

		m7.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2b_distanceToClosestFocalWeight")
				+ " : ", 250));

		stage2b_distanceToClosestFocalWeight = new JTextField();
		stage2b_distanceToClosestFocalWeight.setText(""
				+ Settings
						.getProperty(
								"MultiCriteriaThinnerDialog.stage2b_distanceToClosestFocalWeight",
								0.));

		// Both focal and cut distance rows in stage 2b are hidden for non-spatialized trees.
		if (!(thisTree instanceof SpatializedTree)) {
			m7.setVisible(false);
		}

		m7.add(stage2b_distanceToClosestFocalWeight);
		stage2b.add(m7);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage2b_distanceToClosestCutWeight

		LinePanel m11 = new LinePanel();

		m11.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2b_distanceToClosestCutWeight")
				+ " : ", 250));

		stage2b_distanceToClosestCutWeight = new JTextField();
		stage2b_distanceToClosestCutWeight.setText(""
				+ Settings
						.getProperty(
								"MultiCriteriaThinnerDialog.stage2b_distanceToClosestCutWeight",
								0.));

		if (!(thisTree instanceof SpatializedTree)) {
			m11.setVisible(false);
		}

		m11.add(stage2b_distanceToClosestCutWeight);
		stage2b.add(m11);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage2b_distanceToClosestHarvestWeight

		LinePanel m11a = new LinePanel();

		m11a
				.add(new JWidthLabel(
						Translator
								.swap("MultiCriteriaThinnerDialog.stage2b_distanceToClosestHarvestWeight")
								+ " : ", 250));

		stage2b_distanceToClosestHarvestWeight = new JTextField();
		stage2b_distanceToClosestHarvestWeight
				.setText(""
						+ Settings
								.getProperty(
										"MultiCriteriaThinnerDialog.stage2b_distanceToClosestHarvestWeight",
										0.));

		// The stage 2b harvest distance row has no type test, unlike its stage 2a counterpart, so
		// it is shown for every tree type.
		m11a.add(stage2b_distanceToClosestHarvestWeight);
		stage2b.add(m11a);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage2b_randomWeight

		LinePanel m12 = new LinePanel();

		m12.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage2b_randomWeight")
				+ " : ", 250));

		stage2b_randomWeight = new JTextField();
		stage2b_randomWeight.setText(""
				+ Settings.getProperty(
						"MultiCriteriaThinnerDialog.stage2b_randomWeight", 0.));

		m12.add(stage2b_randomWeight);
		stage2b.add(m12);

		// stage2b gluing
		stage2b.addGlue();

		// //////////////////////////////////////////////////////////////////////////////////
		// stage3 DEAD TREES tab
		// //////////////////////////////////////////////////////////////////////////////////

		ColumnPanel stage3 = new ColumnPanel();
		scroll = new JScrollPane(new NorthPanel(stage3));
		scroll.getVerticalScrollBar().setUnitIncrement(20); // default scroll =
															// 1
		main.addTab(Translator.swap("MultiCriteriaThinnerDialog.stage3"), scroll);

		// //////////////////////////////////////////////////////////////////////////////////
		// stage3_percentageOfRecentDeadToBeHarvested

		LinePanel l20 = new LinePanel();

		l20.add(new JWidthLabel(Translator
				.swap("MultiCriteriaThinnerDialog.stage3_percentageOfRecentDeadToBeHarvested")
				+ " : ", 250));

		stage3_percentageOfRecentDeadToBeHarvested = new JTextField();
		stage3_percentageOfRecentDeadToBeHarvested
				.setText(""
						+ Settings
								.getProperty(
										"MultiCriteriaThinnerDialog.stage3_percentageOfRecentDeadToBeHarvested",
										0.));
		// The dead-tree tab holds this single percentage field.
		l20.add(stage3_percentageOfRecentDeadToBeHarvested);
		stage3.add(l20);

		// Add glue
		stage3.addGlue();

		// //////////////////////////////////////////////////////////////////////////////////
		// Preview panel
		// //////////////////////////////////////////////////////////////////////////////////

		ColumnPanel previewPanel = new ColumnPanel(Translator
				.swap("MultiCriteriaThinnerDialog.preview"));

		// The map preview is built only for spatialized stands. Every later use of mapPreview
		// sits behind the same test.
		if (intervener.isHasSpatializedTrees()) {
			mapPreview = new MultiCriteriaThinner2Preview(
					intervener.scene, intervener.concernedTrees);
			previewPanel.add(mapPreview);
		}

		// Starts as a 2 by 2 grid; updateHistograms replaces the layout on each run.
		histoPanel = new JPanel(new GridLayout(2, 2));
		previewPanel.add(histoPanel);

		LinePanel l99 = new LinePanel();
		l99.addGlue();
		updatePreview = new JButton(Translator
				.swap("MultiCriteriaThinnerDialog.updatepreview"));
		// Clicking reruns validation and the preview; being the default button, Enter does the
		// same.
		updatePreview.addActionListener(this);
		l99.add(updatePreview);
		// groupHistograms
		groupHistograms = new JCheckBox(Translator
				.swap("MultiCriteriaThinnerDialog.groupHistograms"));
		// Restores the last grouping choice from Settings, defaulting to individual charts.
		groupHistograms
				.setSelected(Settings.getProperty(
						"MultiCriteriaThinnerDialog.groupHistograms", false));
		groupHistograms.addActionListener(this);
		l99.add(groupHistograms);
		// openTable
		openTable = new JButton(Translator
				.swap("MultiCriteriaThinnerDialog.openTable"));
		// Opens the non-modal table window built from the series of the last preview.
		openTable.addActionListener(this);
		l99.add(openTable);
		l99.addGlue();
		previewPanel.add(l99);

		// //////////////////////////////////////////////////////////////////////////////////////////////
		// Control Panel
		// //////////////////////////////////////////////////////////////////////////////////////////////
		LinePanel controlPanel = new LinePanel();
		// The control buttons are all registered on this dialog and dispatched by source in
		// actionPerformed.
		save = new JButton(Translator.swap("MultiCriteriaThinnerDialog.save"));
		load = new JButton(Translator.swap("MultiCriteriaThinnerDialog.load"));
		ok = new JButton(Translator.swap("Shared.ok"));
		cancel = new JButton(Translator.swap("Shared.cancel"));
		help = new JButton(Translator.swap("Shared.help"));
		controlPanel.addGlue();
		controlPanel.add(save);
		controlPanel.add(load);
		controlPanel.add(ok);
		controlPanel.add(cancel);
		controlPanel.add(help);
		controlPanel.addStrut0();
		save.addActionListener(this);
		load.addActionListener(this);
		ok.addActionListener(this);
		cancel.addActionListener(this);
		help.addActionListener(this);

		// //////////////////////////////////////////////////////////////////////////////////////////////
		// Main panel
		// //////////////////////////////////////////////////////////////////////////////////////////////

		// Main panel
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, main,
				previewPanel);
		// Asks for an even split between the parameter tabs and the preview panel.
		split.setDividerLocation(.5);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(controlPanel, BorderLayout.SOUTH);

		// Makes Enter trigger the preview button, per the AmapDialog default-button call.
		setDefaultButton(updatePreview);

	}

	/**
	 * Returns a panel with one text field per species. Field property name =
	 * stageLabel + "." + spName. Field value = getProperty (name, 0d)
	 */

	private ColumnPanel getSpeciesPanel(String prefix, String stageLabel,
			Map<String, JTextField> textFielMap, Set<String> speciesNames) {

		// Three species per row; for example 7 species give rows of 3, 3 and 1, and 6 species give
		// two full rows.
		int NB_SPECIES_FIELDS_PER_LINE = 3;

		ColumnPanel main = new ColumnPanel(prefix
				+ Translator.swap(stageLabel));
		LinePanel line = new LinePanel();

		int k = 0;
		// Iterates intervener.speciesNames in sorted order, so the fields appear alphabetically,
		// independent of the set's own order.
		for (String spName : new TreeSet<String>(intervener.speciesNames)) {
			k++;
			JTextField f = new JTextField();
			// The key is stageLabel plus "." plus the species name, the same key the validation
			// step writes, so values survive between dialogs; a missing key gives 0.
			double value = Settings.getProperty(stageLabel + "." + spName, 0d);
			f.setText("" + value);
			// Putting into the caller's map is what later lets validation and the get_ methods
			// find each field; an existing entry for the same species is replaced.
			textFielMap.put(spName, f);

			line.add(new JWidthLabel(spName + " : ", 100));
			line.add(f);

			// When a row holds three species it is closed and added, and k restarts from 0 for a
			// new row.
			if (k >= NB_SPECIES_FIELDS_PER_LINE) {
				line.addStrut0();
				main.add(line);
				line = new LinePanel();
				k = 0;
			}

		}

		// last line has not been added
		if (line.getComponentCount() != 0) {
			line.addStrut0();
			main.add(line);
		}

		// Closes the column after the last row, whether that row was full or partial.
		main.addStrut0();
		return main;
	}

	/**
	 * For each spName, retrieve the corresponding text field and return its
	 * value
	 */

	public Map<String, Double> get_stage0_speciesWeights() {
		// Builds a new map from the current text on each call. Double.parseDouble throws
		// NumberFormatException on text that is not a number, so callers use it only after
		// validation has accepted every species field.
		Map<String, Double> map = new HashMap<String, Double>();
		for (String spName : stage0_speciesWeights.keySet()) {
			JTextField f = stage0_speciesWeights.get(spName);
			double v = Double.parseDouble(f.getText().trim());
			map.put(spName, v);
		}
		return map;
	}

	/**
	 * Same conversion for the focal species weights.
	 */
	public Map<String, Double> get_stage1_speciesWeights() {
		Map<String, Double> map = new HashMap<String, Double>();
		for (String spName : stage1_speciesWeights.keySet()) {
			JTextField f = stage1_speciesWeights.get(spName);
			double v = Double.parseDouble(f.getText().trim());
			map.put(spName, v);
		}
		return map;
	}

	/**
	 * Same conversion for the harvest species weights.
	 */
	public Map<String, Double> get_stage2a_speciesWeights() {
		Map<String, Double> map = new HashMap<String, Double>();
		for (String spName : stage2a_speciesWeights.keySet()) {
			JTextField f = stage2a_speciesWeights.get(spName);
			double v = Double.parseDouble(f.getText().trim());
			map.put(spName, v);
		}
		return map;
	}

	/**
	 * Same conversion for the harvest mature DBH fields; its keys match the harvest weight map.
	 */
	public Map<String, Double> get_stage2a_speciesMatureDbh() {
		Map<String, Double> map = new HashMap<String, Double>();
		for (String spName : stage2a_speciesMatureDbh.keySet()) {
			JTextField f = stage2a_speciesMatureDbh.get(spName);
			double v = Double.parseDouble(f.getText().trim());
			map.put(spName, v);
		}
		return map;
	}

	/**
	 * Same conversion for the thinning species weights.
	 */
	public Map<String, Double> get_stage2b_speciesWeights() {
		Map<String, Double> map = new HashMap<String, Double>();
		for (String spName : stage2b_speciesWeights.keySet()) {
			JTextField f = stage2b_speciesWeights.get(spName);
			double v = Double.parseDouble(f.getText().trim());
			map.put(spName, v);
		}
		return map;
	}

	/**
	 * A simple not drawable collection of XYZ points used to get Z values for
	 * trees. This collection is used in openTableAction ().
	 */
	private static class XYZSeries {
		/**
		 * Holds a name, a color and a list of Vertex3d points, where x is the tree id, y the DBH
		 * and z the score, as filled by makeTreeIdDbhAndScoreSeries.
		 */
		private String name;
		private Color color;
		private List<Vertex3d> points;

		/**
		 * Constructor.
		 */
		public XYZSeries(String name, Color color) {
			this.name = name;
			this.color = color;

			// The list is created empty here and only grows through addPoint; getPoints returns
			// this same list, not a copy.
			points = new ArrayList<Vertex3d>();
		}

		/**
		 * Add a point to this serie
		 */
		public void addPoint(double x, double y, double z) {
			// Each call appends one point; no deduplication happens here, which the TreeSet in the
			// caller handles.
			points.add(new Vertex3d(x, y, z));
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Color getColor() {
			return color;
		}

		public List<Vertex3d> getPoints() {
			return points;
		}

		public int size() {
			// Returns 0 when the list is null; the constructor always creates one.
			return points == null ? 0 : points.size();
		}

		/**
		 * For debugging
		 */
		@Override
		public String toString() {
			// Lists the name, the point count and each point's own string form, separated by
			// spaces.
			StringBuffer b = new StringBuffer("XYZSeries " + "name: " + name
					+ " #points: " + points.size());
			for (Vertex3d p : points) {
				b.append(" ");
				b.append(p);
			}
			return b.toString();
		}

	}

}
