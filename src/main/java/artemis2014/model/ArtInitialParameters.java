/*
 * Holds the settings of an Artemis-2014 run and builds its initial scene from an inventory file.
 * The constant parameter tables are loaded and initialized when the instance is created, and the
 * scene build later reads their group tags and validation tables. Building the scene reads the
 * records, then completes each plot in a fixed order before returning the scene.
 */
package artemis2014.model;

import alvivia.util.extendeddefaulttype.ExtInitialParameters;
import alvivia.util.extendeddefaulttype.ExtPlot;
import alvivia.util.extendeddefaulttype.ExtPlotSample;

import java.io.IOException;

import artemis2014.model.Utils.Artemis2014Utils;

import repicea.app.UseModeProvider.UseMode;
import repicea.io.tools.ImportFieldManager;

/**
 * The settings of an Artemis-2014 simulation and the building of its initial scene.
 */
public class ArtInitialParameters extends ExtInitialParameters {

	/** The parameter tables shipped with the model (class path folder). */
	public static final String DEFAULT_PARAMETERS_PATH = "artemis2014/model/data/";

	private final ArtConstantInitialParameters constantInitialParameters;
	private boolean applyAlternativeEquation;
	private boolean forceFrequenceMode;

	public ArtInitialParameters() throws IOException {
		// init runs right after construction, so the tables in constantInitialParameters are ready
		// before any scene is built.
		constantInitialParameters = new ArtConstantInitialParameters(DEFAULT_PARAMETERS_PATH);
		constantInitialParameters.init();
	}

	@Override
	public ArtConstantInitialParameters getConstantInitialParameters() {return constantInitialParameters;}

	/** True when the FE2 and FE3 vegetations take the FEX and FEY parameters. */
	public boolean isApplyAlternativeEquation() {return applyAlternativeEquation;}

	public void setApplyAlternativeEquation(boolean applyAlternativeEquation) {this.applyAlternativeEquation = applyAlternativeEquation;}

	/** True when each inventory line gives one tree record of its whole frequency. */
	public boolean isForceFrequenceModeEnabled() {return forceFrequenceMode;}

	public void setForceFrequenceModeEnabled(boolean forceFrequenceMode) {this.forceFrequenceMode = forceFrequenceMode;}

	public ArtGroupTag getSpeciesGroupTag(int groupId) {
		// Cast from the group tag map; a group id absent from it gives null.
		return (ArtGroupTag) constantInitialParameters.groupTagMap.get(groupId);
	}

	/**
	 * Builds the initial scene from an inventory file: reads it with the field mapping of the
	 * .ife file, or through the import dialog when ifeFilename is null, then sets each plot's
	 * variables (BAL, species group G and N, volume correction from the volumes read), climate,
	 * plausibility warnings and module parameters. The validation messages
	 * are in Artemis2014Utils.
	 */
	public ArtCompositeStand buildInitScene(ArtModel model, String inventoryFilename, String ifeFilename) throws Exception {
		// Clears the messages of any earlier import so that only this inventory's warnings remain.
		Artemis2014Utils.getInstance().clear();
		ArtCompositeStand scene = new ArtCompositeStand(model);
		scene.setDate(getInitialDateYr());
		scene.setInitialScene(true);
		// The scene is registered on these parameters before the reader, which is given these
		// parameters, reads the records, and the loop below then finds the plots in this scene.
		setInitScene(scene);
		ArtRecordReader reader = new ArtRecordReader(this);
		if (ifeFilename != null) {
			reader.initInScriptMode(ImportFieldManager.createImportFieldManager(reader, ifeFilename, inventoryFilename));
		} else {
			reader.initGUIMode(UseMode.GUI_MODE, inventoryFilename);
		}
		reader.readAllRecords();
		// Plot samples update their variables before their plots are processed one by one.
		for (ExtPlotSample sample : scene.getPlotSamples()) {
			sample.updatePlotVariables();
			for (ExtPlot p : sample.getPlots()) {
				ArtStand plot = (ArtStand) p;
				// G and N by species group and the BAL are set first; initializePlot comes last,
				// after every other plot variable, the climate and the validation.
				plot.setTreesBAL();
				plot.setBasalAreaBySpeciesGroup();
				plot.setNumberOfStemsBySpeciesGroup();
				// A false result only adds a warning; the plot stays in the scene.
				if (!plot.setVolumeCorrection(isStochastic())) {
					Artemis2014Utils.getInstance().openAndWriteWarningInMap(plot.getId(), "The volume correction factor of a species lies outside [0.5, 1.5].");
				}
				plot.updateClimate();
				new ArtDataValidation().validateData(plot, plot.getId(), constantInitialParameters.m_oMinMaxBasalAreaParameters,
						constantInitialParameters.m_oQuantileRegressionParameters);
				plot.initializePlot(this);
			}
		}
		return scene;
	}

}
