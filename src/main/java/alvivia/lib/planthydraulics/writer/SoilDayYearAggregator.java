/*
 * Averages a soil's water quantities over the steps between two writes and appends them as
 * semicolon-separated rows to a writer it is given. Each update call adds the soil's current water
 * quantity and its quantities at wilting point, field capacity and saturation to running sums, and
 * counts the sample. writeLine prints a header on its first call, divides each sum by the count,
 * writes one row and clears the sums, so each row is the mean of the updates since the previous
 * row.
 */
package alvivia.lib.planthydraulics.writer;

import alvivia.lib.planthydraulics.PHSoil;

import java.io.BufferedWriter;

public class SoilDayYearAggregator {
	private PHSoil soil;
	private double updateTimeStep;
	private BufferedWriter soilLevelAggregatedWriter;
	private boolean soilLevelHeaderWritten;
	private int updateCount;

	private double soilWaterQuantity;
	private double soilWaterQuantityAtWiltingPoint;
	private double soilWaterQuantityAtFieldCapacity;
	private double soilWaterQuantityAtSaturation;

	public SoilDayYearAggregator(PHSoil soil, double updateTimeStep, BufferedWriter soilLevelAggregatedWriter) {
		this.soil = soil;
		this.updateTimeStep = updateTimeStep;
		this.soilLevelAggregatedWriter = soilLevelAggregatedWriter;
	}

	public void update() {
		soilWaterQuantity += soil.getWaterQuantity();
		soilWaterQuantityAtWiltingPoint += soil.getWaterQuantityAtWiltingPoint();
		soilWaterQuantityAtFieldCapacity += soil.getWaterQuantityAtFieldCapacity();
		soilWaterQuantityAtSaturation += soil.getWaterQuantityAtSaturation();
		updateCount++;
	}

	private void reset() {
		soilWaterQuantity = 0;
		soilWaterQuantityAtWiltingPoint = 0;
		soilWaterQuantityAtFieldCapacity = 0;
		soilWaterQuantityAtSaturation = 0;
		updateCount = 0;
	}

	public void writeLine(int simulationYear, int simulationDay, double time_s) throws Exception {
		String SEP = ";";

		// If first line, writes the header
		if (!soilLevelHeaderWritten) {
			String header = "simulationYear" + SEP + "simulationDay" + SEP + "time_s" + SEP + "meanSoilWaterQuantity_mmol" + SEP + "WiltingPointSoilWaterQuantity_mmol" + SEP + "FieldCapacitySoilWaterQuantity_mmol" + SEP + "SaturationSoilWaterQuantity_mmol";

			soilLevelAggregatedWriter.write(header);
			soilLevelAggregatedWriter.newLine();
			soilLevelHeaderWritten = true;
		}


		// Creates a new line for writing
		double meanSoilWaterQuantity_mmol = this.soilWaterQuantity / this.updateCount;
		// If updateCount is 0 (writeLine with no update since the last reset), each sum is also 0
		// and each mean is 0.0/0, which is NaN. With 24 updates whose water quantities add up to
		// 2400, the row shows 100.
		double soilWaterQuantityAtWiltingPoint_mmol = this.soilWaterQuantityAtWiltingPoint / this.updateCount;
		double soilWaterQuantityAtFieldCapacity_mmol = this.soilWaterQuantityAtFieldCapacity / this.updateCount;
		double soilWaterQuantityAtSaturation_mmol = this.soilWaterQuantityAtSaturation / this.updateCount;

		String line = simulationYear + SEP + simulationDay + SEP + time_s + SEP + meanSoilWaterQuantity_mmol + SEP + soilWaterQuantityAtWiltingPoint_mmol + SEP + soilWaterQuantityAtFieldCapacity_mmol + SEP + soilWaterQuantityAtSaturation_mmol;

		this.soilLevelAggregatedWriter.write(line);
		this.soilLevelAggregatedWriter.newLine();
		reset();
	}

}
