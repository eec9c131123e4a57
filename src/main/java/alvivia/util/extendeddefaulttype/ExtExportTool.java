/*
 * Base export tool of the extended models. init gives it the model and the step the export ends
 * at; getStepVector then lists every step from the root down to it, and the worker subclasses
 * build record sets for the selected ExportType formats. The format list is every ExportType in
 * declaration order, with English and French labels. Two protected repicea methods are re-exposed
 * so ExtExportToolDialog, in this package, can read and store the selection.
 */
package alvivia.util.extendeddefaulttype;

import alvivia.kernel.Step;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import repicea.io.REpiceaRecordSet;
import repicea.io.tools.REpiceaExportTool;
import repicea.util.REpiceaTranslator;

/**
 * The export tool of the extended models: it exports the scenes of the steps from the root of
 * the project to the step it was opened on, in the formats of ExportType.
 */
public abstract class ExtExportTool extends REpiceaExportTool {

	public static enum ExportType implements REpiceaTranslator.TextableEnum {
		TREE("Trees", "Arbres"),
		TREEBIO("Trees with biomass", "Arbres avec biomasse"),
		STAND_SPECIES("Plots by species group", "Placettes par groupe d'esp\u00e8ces"),
		STAND_SPECIES_BIO("Plots by species group with biomass", "Placettes par groupe d'esp\u00e8ces avec biomasse"),
		COMPOSITE_STAND("Stratum by species group", "Strate par groupe d'esp\u00e8ces"),
		COMPOSITE_STAND_WOODSTOCK("Stratum for Woodstock", "Strate pour Woodstock"),
		SCENARIO("Scenario", "Sc\u00e9nario"),
		TREELOG("Log grades by tree", "Grades de billes par arbre"),
		STANDLOG("Log grades by plot", "Grades de billes par placette"),
		STAND_DHP_CATEGORY("Plots by dbh class", "Placettes par classe de dhp"),
		TREE_QUALITY("Trees by quality", "Arbres par qualit\u00e9");

		ExportType(String englishText, String frenchText) {
			// The labels are registered with REpiceaTranslator when each constant is created, so
			// toString returns the text of the current language.
			setText(englishText, frenchText);
		}

		@Override
		public void setText(String englishText, String frenchText) {
			REpiceaTranslator.setString(this, englishText, frenchText);
		}

		@Override
		public String toString() {
			return REpiceaTranslator.getString(this);
		}
	}

	/**
	 * The worker of an export format, with the tool it exports for.
	 */
	@SuppressWarnings("rawtypes")
	protected static abstract class InternalSwingWorkerForRecordSet<P extends ExtExportTool> extends REpiceaExportTool.InternalSwingWorkerForRecordSet {

		/**
		 * Typed as the concrete tool, so workers call its methods without casting.
		 */
		protected final P caller;

		protected InternalSwingWorkerForRecordSet(P caller, Enum option, REpiceaRecordSet recordSet) {
			super(option, recordSet);
			this.caller = caller;
		}

		protected abstract void createTreeRecordSet() throws Exception;

		protected abstract void createCompositeStandRecordSet() throws Exception;

		protected abstract void createScenario() throws Exception;
	}

	/** The stratum written in the first column of the rows, none when null. */
	protected String stratumID;
	private ExtModel model;
	private Step step;

	protected ExtExportTool() {
		super(true);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected List<Enum> defineAvailableExportOptions() {
		// A new modifiable list, one entry per ExportType in declaration order.
		return new ArrayList<Enum>(Arrays.asList(ExportType.values()));
	}

	public void init(ExtModel model, Step step) {
		init(model, step, null);
	}

	/**
	 * The parent argument is not used here; model and step stay null until one of the init methods
	 * runs, and getMethodProvider needs the model.
	 */
	public void init(ExtModel model, Step step, ExtExportTool parent) {
		this.model = model;
		this.step = step;
	}

	protected ExtModel getModel() {
		return model;
	}

	protected ExtMethodProvider getMethodProvider() {
		return model.getMethodProvider();
	}

	/** The steps from the root of the project to the step of the tool, in that order. */
	public Vector<Step> getStepVector() {
		Vector<Step> steps = new Vector<Step>();
		// Each step is inserted at index 0 while walking up the father links, so the root comes
		// first. Example: root R, child A, tool step B give [R, A, B]; a null step gives an empty
		// vector.
		for (Step s = step; s != null; s = s.getFather()) {
			steps.add(0, s);
		}
		return steps;
	}

	/**
	 * Public access to the inherited selection, used when the dialog stores the chosen formats.
	 */
	@SuppressWarnings("rawtypes")
	public List<Enum> getSelectedExportFormats() {
		return getSelectedExportOptions();
	}

	/**
	 * Redeclared here so that classes of this package, such as ExtExportToolDialog, may call this
	 * protected method.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	protected List<Enum> getAvailableExportOptions() {
		return super.getAvailableExportOptions();
	}
}
