package alvivia.lib.planthydraulics.writer;

import alvivia.lib.planthydraulics.climate.PHClimateHour;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.NumberFormat;

import jeeb.lib.util.DefaultNumberFormat;

/**
 * Writes one tab-separated line of climate per output time into <writingPrefix>siteOutput.csv
 * under outputDir.
 */
public class SiteLevelWriter extends PeriodicWriter {
	private static final String TAB = "\t";
	private NumberFormat nf;
	private String writingFrequency;
	private String outputDir;
	private String fileName;
	private BufferedWriter out;
	private boolean headerWasWritten;

	private double time_s_of_last_write;
	private int simulationDay_of_last_write;

	/**
	 * Constructor.
	 */
	public SiteLevelWriter(String outputDir, String writingFrequency, String writingPrefix, double smallTimeStep) throws Exception {
		super(writingFrequency, smallTimeStep);

		nf = DefaultNumberFormat.getInstance(0);
		fileName = "siteOutput.csv";
		// -1 lets the first call write, including one at time_s 0.
		time_s_of_last_write = -1;
		this.outputDir = outputDir;
		this.writingFrequency = writingFrequency;
		// Disabled mode opens no file, so out stays null and flush() and close() do nothing.
		if (writingFrequency.equals(WRITING_DISABLED)) { return; }

		try {
			new File(outputDir).mkdirs();
		} catch (Exception e) {
			throw new Exception("SiteLevelWriter could not create directories for this path: " + outputDir + ", aborted", e);
		}

		// open the file
		out = new BufferedWriter(new FileWriter(outputDir + "/" + writingPrefix + fileName));
		headerWasWritten = false;
	}

	public void flush() throws Exception {
		if (out != null) {
			out.flush();
		}
	}

	public void close() throws Exception {
		if (out != null) {
			out.close();
		}
	}

	/**
	 * Write the climHour to the file.
	 */
	public void writeSiteLevelLine(int simulationDay, double time_s, PHClimateHour climHour) throws Exception {
		if (writingFrequency.equals(WRITING_DISABLED)) { return; }

		// writeInFiles calls this once per plant at the same step, so repeated calls at the same
		// simulationDay and time_s write the site line only once.
		if (simulationDay == simulationDay_of_last_write && time_s == time_s_of_last_write)
			return;
		simulationDay_of_last_write = simulationDay;
		time_s_of_last_write = time_s;

		// Header (first time)
		if (!headerWasWritten) {
			out.write("simulationDay" + TAB + "time_s" + TAB + PHClimateHour.toStringHeader());
			out.newLine();
			headerWasWritten = true;
		}

		// One line each time we have a site level output
		out.write(simulationDay + TAB + nf.format(time_s) + TAB + climHour.toString());
		out.newLine();
	}

}
