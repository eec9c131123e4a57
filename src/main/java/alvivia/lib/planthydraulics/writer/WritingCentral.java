/*
 * Sets up and drives every output file of a site simulation according to one writing frequency.
 * The constructor picks the output folder and opens writers for the mode: year or day frequency
 * gets aggregated site, plant and (day only) soil files, while any other enabled frequency gets a
 * raw plant file and a cell-level task per plant. The simulation then calls the write methods at
 * each step; each one updates its aggregators first and writes only when the site writer's
 * timeToWrite says so. flushAll and closeAll walk the same mode split as the constructor, so they
 * touch only the writers it opened.
 */
package alvivia.lib.planthydraulics.writer;

import alvivia.lib.planthydraulics.PHOrgan;
import alvivia.lib.planthydraulics.PHPlant;
import alvivia.lib.planthydraulics.PHSite;
import alvivia.lib.planthydraulics.PHSoil;
import alvivia.lib.planthydraulics.climate.PHClimateHour;
import alvivia.lib.planthydraulics.task.CellLevelWritingTask;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;

public class WritingCentral {
	private PHSite site;
	private String writingFrequency;
	private String writingPrefix;
	private String sureauOutputFolder;
	private String outputDir;

	private SiteLevelWriter siteWriter;
	private BufferedWriter siteAggregatedWriter;
	private SiteDayYearAggregator siteAggregator;
	private Map<Integer, BufferedWriter> soilAggregatedWriterMap;

	private Map<Integer, BufferedWriter> plantWriterMap;
	private Map<Integer, BufferedWriter> plantAggregatedWriterMap;
	private Map<Integer, CellLevelWritingTask> cellWritingTaskMap;

	public WritingCentral(PHSite site, String writingFrequency, String writingPrefix, String sureauOutputFolder, double smallTimeStep) throws Exception {
		this.site = site;
		this.writingFrequency = writingFrequency;
		this.writingPrefix = writingPrefix;
		this.sureauOutputFolder = sureauOutputFolder;

		// An empty folder sends output to tmp under the install dir; missing folders are created.
		if (!"".equals(sureauOutputFolder)) {
			outputDir = sureauOutputFolder;
			// Create the output folder if it isn't already defined
			if (!Files.exists(Paths.get(sureauOutputFolder))) {
				Files.createDirectories(Paths.get(sureauOutputFolder));
			}
		}else {
			// Cas où on fait sim.step() sans le path du dossier de sortie
			outputDir = PathManager.getInstallDir() + "/tmp/";
			Files.createDirectories(Paths.get(outputDir));
		}


		// Only the aggregated modes have a site aggregated file; otherwise this field stays null
		// and is read only inside aggregated-mode branches.
		if (isYearDayAggregatedMode()) {
			siteAggregatedWriter = new BufferedWriter(new FileWriter(outputDir + "/" + writingPrefix + "siteAggregatedOutput" + ".csv"));
		}

		soilAggregatedWriterMap = new HashMap<>();
		if (isYearDayAggregatedMode()) {
			for (PHSoil soil : site.getSoils()) {
				int soilId = soil.getId();
				BufferedWriter soilAggregatedWriter = null;
				// Soil files exist only at day frequency; in year mode the map stays empty, which
				// matches writeSoilAggregatorFiles returning early for year.
				if (writingFrequency.equals(PeriodicWriter.WRITING_FREQUENCY_DAY)) {
					soilAggregatedWriter = new BufferedWriter(new FileWriter(outputDir + "/" + writingPrefix + "soilAggregatedOutput_"  + soil.getId() + ".csv"));
					soilAggregatedWriterMap.put(soilId, soilAggregatedWriter);
				}
			}
		}

		// Built in every mode, because its timeToWrite is what every write method uses to decide
		// when to emit a row, including in the aggregated modes. When writing is disabled it opens
		// no file.
		siteWriter = new SiteLevelWriter(outputDir, writingFrequency, writingPrefix, smallTimeStep);

		plantWriterMap = new HashMap<>();
		plantAggregatedWriterMap = new HashMap<>();

		cellWritingTaskMap = new HashMap<>();
		// One file map for every plant's task, so that a soil reached by several plants has one file
		Map<String, BufferedWriter> cellFileMap = new HashMap<>();

		for (PHPlant p : site.getPlants()) {
			int plantId = p.getId();
			BufferedWriter plantAggregatedWriter = null;
			BufferedWriter plantWriter = null;
			CellLevelWritingTask cellWritingTask = null;

			if (isYearDayAggregatedMode()) {
				plantAggregatedWriter = new BufferedWriter(new FileWriter(outputDir + "/" + writingPrefix + "plantAggregatedOutput_" + p.getId() + ".csv"));
				plantAggregatedWriterMap.put(plantId, plantAggregatedWriter);
			} else if (!writingFrequency.equals(PeriodicWriter.WRITING_DISABLED)) {
				// Gestion des writers et des tasks de cell level uniquement pour les autres modes (avancé)
				plantWriter = new BufferedWriter(new FileWriter(outputDir + "/" + writingPrefix + "plantOutput_" + p.getId() + ".csv"));
				plantWriterMap.put(plantId, plantWriter);
				// Every task gets the same cellFileMap, so a soil reached by several plants is
				// written to one shared file instead of being opened once per plant.
				cellWritingTask = new CellLevelWritingTask(p, outputDir, writingFrequency, writingPrefix, smallTimeStep, cellFileMap);
				cellWritingTaskMap.put(plantId, cellWritingTask);
			}

			// Writers the mode does not use are passed as null; when writing is disabled all three
			// are null.
			p.setWriters(plantWriter, plantAggregatedWriter, cellWritingTask);
		}
	}

	private boolean isYearDayAggregatedMode() {
		return writingFrequency.equals(PeriodicWriter.WRITING_FREQUENCY_YEAR) || writingFrequency.equals(PeriodicWriter.WRITING_FREQUENCY_DAY);
	}


	public void writeSiteAggregatorFiles(int simulationYear, int simulationDay, double time_s, double callingStep_s, double throughfall, double rainfall, double PET, double deepDrainage_mm, double soilEvaporation_mm, double evaporatedIntercepterWater_mm) throws Exception {
		if (!isYearDayAggregatedMode()) return;
		// The aggregator is created on the first call and keeps the callingStep_s given then;
		// later values are not picked up.
		if (this.siteAggregator == null) this.siteAggregator = new SiteDayYearAggregator(site, callingStep_s, siteAggregatedWriter);
		// The update runs before the timeToWrite check, so the current step is counted in the row
		// written at this step.
		this.siteAggregator.update(throughfall, rainfall, PET, deepDrainage_mm, soilEvaporation_mm, evaporatedIntercepterWater_mm);
		if (this.siteWriter.timeToWrite(simulationYear, simulationDay, time_s)) this.siteAggregator.writeLine(simulationYear, simulationDay, time_s);
	}

	public void writeSoilAggregatorFiles(int simulationYear, int simulationDay, double time_s, double callingStep_s) throws Exception {
		if (!isYearDayAggregatedMode()) return;
		if (writingFrequency.equals(PeriodicWriter.WRITING_FREQUENCY_YEAR)) return;

		for (PHSoil soil: site.getSoils()) {
			SoilDayYearAggregator soilAggregator = soil.getSoilDayYearAggregator();
			if (soilAggregator == null) {
				// The writer comes from the map filled in the constructor; this loop runs only at
				// day frequency, the only case in which that map has entries.
				soilAggregator = new SoilDayYearAggregator(soil, callingStep_s, soilAggregatedWriterMap.get(soil.getId()));
				soil.setSoilDayYearAggregator(soilAggregator);
			}
			soilAggregator.update();
			if (this.siteWriter.timeToWrite(simulationYear, simulationDay, time_s)) soilAggregator.writeLine(simulationYear, simulationDay, time_s);
		}
	}


	public void writeInFiles(int simulationYear, int simulationDay, double time_s, PHPlant plant, PHClimateHour climHour, double smallTimeStep) throws Exception {
		try {
			// Step 1 : Aggrégation des infos à la plant level
			if (isYearDayAggregatedMode()) {
				// Each plant keeps its own aggregator, so calling this once per plant at a step
				// updates every plant separately.
				PlantDayYearAggregator plantAggregator = plant.getPlantDayYearAggregator();
				if (plantAggregator == null) {
					plantAggregator = new PlantDayYearAggregator(plant, smallTimeStep);
					plant.setPlantDayYearAggregator(plantAggregator);
				}
				plantAggregator.update();
			}

			// Step 2 : Writing si nécessaire (flag)
			if (siteWriter.timeToWrite(simulationYear, simulationDay, time_s)) {
				if (isYearDayAggregatedMode()) {
					PlantDayYearAggregator aggregator = plant.getPlantDayYearAggregator();
					aggregator.writeLine(simulationYear, simulationDay, time_s);
				} else {
					siteWriter.writeSiteLevelLine(simulationDay, time_s, climHour);
					// Outside the aggregated modes the site line is written through the same call,
					// but the site writer drops repeats at the same day and time, so each plant
					// still adds only its own plant line.
					plant.writePlantLevelLine(simulationDay, time_s);
					PHOrgan trunk = plant.getTrunk();
					// Hands the plant's cell-level task to its trunk so that the cell-level lines
					// are produced starting from the trunk.
					trunk.runTask(null, plant.getCellLevelWritingTask());
				}
			}
		} catch (Exception e) {
			// Failures are logged and not rethrown, so the simulation goes on and the caller
			// cannot see that a row was lost.
			Log.println(Log.ERROR, "WritingCentral.writeInFiles ()", "Error in writeInFiles(), aborted", e);
		}
	}

	/**
	 * When writing is disabled the else branch runs: the site writer has no open file and the maps
	 * are empty, so nothing is flushed.
	 */
	public void flushAll() throws Exception {
		if (isYearDayAggregatedMode()) {
			siteAggregatedWriter.flush();
			for (BufferedWriter bw : plantAggregatedWriterMap.values()) {
				bw.flush();
			}
			for (BufferedWriter bw : soilAggregatedWriterMap.values()) {
				bw.flush();
			}
		} else {
			siteWriter.flush();
			for (BufferedWriter bw : plantWriterMap.values()) {
				bw.flush();
			}
			for (CellLevelWritingTask ta : cellWritingTaskMap.values()) {
				ta.flushFiles();
			}
		}
	}

	public void closeAll() throws Exception {
		if (isYearDayAggregatedMode()) {
			siteAggregatedWriter.close();
			// In aggregated mode the site writer's constructor has still opened its siteOutput
			// file, so it is closed here along with the aggregated writers.
			siteWriter.close();
			for (BufferedWriter bw : plantAggregatedWriterMap.values()) {
				bw.close();
			}
			for (BufferedWriter bw : soilAggregatedWriterMap.values()) {
				bw.close();
			}
		} else {
			siteWriter.close();
			for (BufferedWriter bw : plantWriterMap.values()) {
				bw.close();
			}
			// Each cell task closes its own files; because the file map is shared, a soil file can
			// be reached from more than one task.
			for (CellLevelWritingTask ta : cellWritingTaskMap.values()) {
				ta.closeFiles();
			}
		}
	}
}
