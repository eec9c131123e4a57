/*
 * Command-line driver that builds a two-step project from an inventory and runs ArtExportTool on
 * its last step. createSteps reads the inventory twice, once for the initial step and once for a
 * scene dated one time step later, which carries the evolution tracking. main then parses its
 * options in a fixed order, either opening the tool's dialog or exporting each named format in
 * turn. The process exits with status 1 on the first failing format, otherwise 0.
 */
package artemis2014.extension.ioformat;

import alvivia.gui.MainFrame;
import alvivia.kernel.Step;
import alvivia.util.extendeddefaulttype.ExtExportTool.ExportType;
import alvivia.util.extendeddefaulttype.ExtPlot;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import artemis2014.model.ArtCompositeStand;
import artemis2014.model.ArtEvolutionElement;
import artemis2014.model.ArtEvolutionParameters;
import artemis2014.model.ArtInitialParameters;
import artemis2014.model.ArtModel;

import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;

/**
 * Exports Artemis-2014 scenes as the platform does from its export menu. It reads the inventory
 * into the initial step and adds a step whose scene is a copy of it one time step (ten years)
 * later (the growth between the two is not part of this code), then opens the export tool on that
 * step: headless, to the file and formats named on the command line, or through its dialog. The
 * step follows the periods of a scenario file when one is given, else one plain period.
 * Usage: ArtExportDriver inventoryFile mappingFile.ife [--scenario file] [--interpolation] (--dialog | outputFile FORMAT...)
 */
public class ArtExportDriver {

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.out.println("Usage: ArtExportDriver inventoryFile mappingFile.ife [--scenario file] [--interpolation] (--dialog | outputFile FORMAT...)");
			return;
		}
		Log.initLogger(new File(PathManager.getDir("var")), "ArtExportDriver");
		// The options are read positionally after the two file arguments: --scenario must come
		// before --interpolation, and either may be omitted.
		int i = 2;
		ArtEvolutionParameters scenario = null;
		if (args[i].equals("--scenario")) {
			scenario = new ArtEvolutionParameters(args[i + 1]);
			i += 2;
		}
		Step step = createSteps(args[0], args[1], scenario);
		// The tool is built on the later step, so its step vector runs from the initial step to
		// it.
		ArtExportTool tool = new ArtExportTool((ArtModel) ((ArtCompositeStand) step.getScene()).getModel(), step);
		if (args[i].equals("--interpolation")) {
			tool.setFiveYrInterpolationActivated(true);
			i++;
		}
		if (args[i].equals("--dialog")) {
			// The dialog does the export itself; exiting afterwards ends the process.
			tool.showUI(MainFrame.getInstance());
			System.exit(0);
		}
		// The output folder is created first, so a file in a folder that does not exist yet can
		// still be written.
		new File(args[i]).getAbsoluteFile().getParentFile().mkdirs();
		// Every argument after the output file is an ExportType constant name.
		List<String> formats = Arrays.asList(args).subList(i + 1, args.length);
		int dot = args[i].lastIndexOf('.');
		for (String format : formats) {		// one at a time to tell which one fails, in the file the tool names after it when there are several
			// With several formats the name goes before the extension: "out.csv" with TREE and
			// SCENARIO gives "outTREE.csv" and "outSCENARIO.csv". With one format the file is used
			// as given.
			tool.setFilename(formats.size() > 1 ? args[i].substring(0, dot) + format + args[i].substring(dot) : args[i]);
			try {
				// ExportType.valueOf throws IllegalArgumentException on an unknown name, which the
				// catch reports like any failed export.
				tool.setSelectedOptions(Arrays.asList((Enum) ExportType.valueOf(format)));
				tool.exportRecordSets();
			} catch (Exception e) {
				System.out.println("Export of " + format + " failed: " + e.getMessage());
				System.exit(1);
			}
		}
		System.out.println("Exported " + formats + " to " + args[i] + (formats.size() > 1 ? ", one file per format named after it" : ""));
		System.exit(0);
	}

	/**
	 * Reads the inventory into the initial step and returns the step one time step (ten years)
	 * later, as a platform session with its main window; the scenario (may be null) gives its
	 * periods.
	 */
	static Step createSteps(String inventoryFile, String ifeFile, ArtEvolutionParameters scenario) throws Exception {
		// Each readInventory call builds its own parameters and model, so the two steps share no
		// scene, tree or model object.
		Step initStep = new Step(null, readInventory(inventoryFile, ifeFile));
		ArtCompositeStand scene = readInventory(inventoryFile, ifeFile);
		scene.setInitialScene(false);
		scene.setInterventionResult(false);
		// The later scene is dated one time step after the initial scene, for example ten years
		// with the default settings.
		scene.setDate(initStep.getScene().getDate() + scene.getModel().getSettings().getSimulationSettings().getTimeStep());
		// Only the plots of realization 0 exist after reading, and each gets the new date.
		for (ExtPlot plot : scene.getExtPlotSample().getPlots()) {
			plot.setDate(scene.getDate());
		}
		// Without a scenario file the tracking holds one element starting at the initial scene's
		// date; otherwise the scenario's own periods are added.
		if (scenario == null)
			scene.getEvolutionTracking().add(new ArtEvolutionElement(initStep.getScene().getDate(), 1, false, false, false));
		else
			scene.getEvolutionTracking().addAll(scenario);
		((ArtModel) scene.getModel()).getSettings().setGuiEnabled(true);
		return new Step(initStep, scene);
	}

	/** A scene of the inventory, its trees numbered from 1 in the order they are read. */
	private static ArtCompositeStand readInventory(String inventoryFile, String ifeFile) throws Exception {
		ArtInitialParameters parameters = new ArtInitialParameters();
		// The parameters go both to the new model and to buildInitScene, so the scene reads the
		// same settings the model holds.
		return parameters.buildInitScene(new ArtModel(parameters), inventoryFile, ifeFile);
	}
}
