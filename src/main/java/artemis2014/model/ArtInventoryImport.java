/*
 * Runs the Artemis-2014 inventory import from the command line and prints a summary of each plot.
 * It sets the run's options on a new ArtInitialParameters, builds the model and the initial scene
 * from it, and wraps the scene in a root Step. It then prints each imported plot with its
 * messages, followed by the plots that only have messages because they were not imported. The
 * process exits with 1 when the import throws and with 0 otherwise.
 */
package artemis2014.model;

import alvivia.kernel.Step;
import alvivia.util.extendeddefaulttype.ExtPlot;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import artemis2014.model.Utils.Artemis2014Utils;

import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;

import repicea.simulation.covariateproviders.treelevel.TreeStatusProvider.StatusClass;

/**
 * Imports an inventory into the initial scene of Artemis-2014, as the platform does when a
 * project starts, and prints each plot: trees read, G/ha, N/ha, QMD, climate and the validation
 * messages. Usage: ArtInventoryImport inventoryFile [mappingFile.ife | --gui] [--stochastic]
 * [--alternative-equation] [--force-frequency]. With a .ife file the fields are matched in script
 * mode; with --gui, or no .ife file, repicea's import dialog asks for the matching. The options set
 * the simulation's stochastic mode, the FEX and FEY parameters for FE2 and FE3, and one tree record
 * per line. The reading log goes to var/ArtInventoryImport.log.
 */
public class ArtInventoryImport {

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.out.println("Usage: ArtInventoryImport inventoryFile [mappingFile.ife | --gui] [--stochastic] [--alternative-equation] [--force-frequency]");
			return;
		}
		// The second argument is the mapping file only when it does not start with "--": "inv.csv
		// map.ife --stochastic" uses map.ife, while "inv.csv --gui" or "inv.csv" gives null and so
		// the dialog.
		String ifeFile = args.length > 1 && !args[1].startsWith("--") ? args[1] : null;
		// Options are looked up anywhere in the argument list, in any order.
		List<String> options = Arrays.asList(args);
		Log.initLogger(new File(PathManager.getDir("var")), "ArtInventoryImport");

		ArtInitialParameters parameters = new ArtInitialParameters();
		// The GUI is enabled exactly when no mapping file is given, matching the dialog branch of
		// buildInitScene.
		parameters.setGuiEnabled(ifeFile == null);
		parameters.getSimulationSettings().setStochastic(options.contains("--stochastic"));
		parameters.setApplyAlternativeEquation(options.contains("--alternative-equation"));
		parameters.setForceFrequenceModeEnabled(options.contains("--force-frequency"));
		ArtModel model = new ArtModel(parameters);
		ArtCompositeStand scene = null;
		try {
			scene = parameters.buildInitScene(model, args[0], ifeFile);
		} catch (Exception e) {		// in the import dialog's mode a rejected line stops the import
			System.out.println("Import stopped: " + e.getMessage());
			System.exit(1);
		}
		// A step with no father, so periodic increments of this scene are 0.
		Step step = new Step(null, scene);
		System.out.println("Initial step: " + step.getScene().getDate() + ", " + scene.getRealization(0).getPlots().size() + " plots");

		Map<String, List<String>> messages = Artemis2014Utils.getInstance().getMessages();
		for (ExtPlot p : scene.getRealization(0).getPlots()) {
			ArtStand plot = (ArtStand) p;
			Collection<ArtTree> trees = plot.getTrees();
			// Records carry frequencies, so the stem count adds the numbers: two records of 3.0
			// and 1.5 give 4.5 stems.
			double stems = 0;
			for (ArtTree t : trees) {
				stems += t.getNumber();
			}
			System.out.println(String.format("Plot %s (%s): %d tree records (%.1f stems), %d dead; G = %.2f m2/ha, N = %.1f stems/ha, QMD = %.2f cm; "
					+ "mean temperature %.2f C, precipitation %.0f mm",
					plot.getId(), plot.getPotentialVegetation(), trees.size(), stems, plot.getTrees(StatusClass.dead).size(),
					plot.getBasalAreaM2Ha(), plot.getNumberOfStemsHa(), plot.getMeanQuadraticDiameterCm(),
					plot.getMeanAnnualTemperatureCelsius(), plot.getTotalAnnualPrecipitationMm()));
			printMessages(messages.get(plot.getId()));
		}
		// Messages are keyed by plot id, so ids not found in realization 0 are plots that were
		// rejected.
		for (String plotId : messages.keySet()) {
			if (scene.getExtPlot(0, plotId) == null) {
				System.out.println("Plot " + plotId + ": not imported");
				printMessages(messages.get(plotId));
			}
		}
		System.exit(0);		// the import dialog's threads would keep the JVM alive
	}

	/**
	 * A null or empty list prints OK; multi-line messages are indented under their first line.
	 */
	private static void printMessages(List<String> messages) {
		if (messages == null || messages.isEmpty()) {
			System.out.println("  OK");
		} else {
			for (String m : messages) {
				System.out.println("  " + m.replace(System.lineSeparator(), System.lineSeparator() + "    "));
			}
		}
	}

}
