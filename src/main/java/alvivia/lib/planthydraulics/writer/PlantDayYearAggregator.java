/*
 * Collects one plant's hydraulic state over a writing period and writes one summary line per
 * period. update() is called repeatedly and folds each reading into running sums, minima and
 * maxima. writeLine() turns them into totals and means, writes the line, then calls reset() so the
 * next period starts from fresh values. The output writer comes from the plant on the first
 * writeLine call, and the header is written once for each aggregator.
 */
package alvivia.lib.planthydraulics.writer;

import alvivia.lib.planthydraulics.PHPlant;

import java.io.BufferedWriter;

/**
 * Aggregates data for one plant and writes a line at each writing step.
 */
public class PlantDayYearAggregator {
	
	private PHPlant plant;
	private double smallTimeStep;
	/**
	 * Stays null until the first writeLine, which fetches it from the plant. update() never
	 * touches it, so updates may come before any writer exists.
	 */
	private BufferedWriter plantLevelAggregatedWriter;
	/**
	 * Tracked per aggregator, so each instance writes the header at most once into its writer.
	 */
	private boolean plantLevelHeaderWritten;
	
	/**
	 * Divisor for every mean in writeLine; reset() sets it back to 0.
	 */
	private int updateCount;
	private double transpirationSum;
	private double stomatalTranspirationSum;
	private double trunkCuticularTranspirationSum;
	private double minTrunkWaterPotential;
	private double meanTrunkWaterPotential;
	/**
	 * Starts far below any expected reading, so the first update always replaces it.
	 */
	private double maxTrunkWaterPotential = -9999.0;
	private double minLeafWaterPotential;
	private double meanLeafWaterPotential;
	private double maxLeafWaterPotential = -9999.0;
	private double minLeafSymplasmWaterPotential;
	private double meanLeafSymplasmWaterPotential;
	private double maxLeafSymplasmWaterPotential = -9999.0;
	
	/**
	 * Highest percent loss of conductance seen during the period, not the latest value.
	 */
	private double trunkPLC;
	private double leafPLC;

	private double leafArea;
	
	private double minTrunkWaterQuantity = Double.MAX_VALUE;
	private double meanTrunkWaterQuantity;
	private double maxTrunkWaterQuantity;
	private double minTrunkConductance = Double.MAX_VALUE;
	private double meanTrunkConductance;
	private double maxTrunkConductance;
	
	/**
	 * Nothing is reset here. Until the first writeLine, the accumulators start at the values reset()
	 * gives them.
	 */
	public PlantDayYearAggregator(PHPlant plant, double smallTimeStep) {
		this.plant = plant;
		this.smallTimeStep = smallTimeStep;
	}

	/**
	 * Each call adds one sample. writeLine multiplies the transpiration sums by smallTimeStep, so
	 * every call is counted as one small time step.
	 */
	public void update() {
		this.transpirationSum += plant.getTranspiration();
		this.stomatalTranspirationSum += plant.getStomatalTranspiration();
		this.trunkCuticularTranspirationSum += plant.getTrunk().getSymplasm().getSinkSum();
		
		// The minimum starts at 0.0, so it only records readings below zero. A period with only
		// positive readings still reports 0.0.
		this.minTrunkWaterPotential = Math.min(minTrunkWaterPotential, plant.getTrunk().getWaterPotential());
		this.meanTrunkWaterPotential += plant.getTrunk().getWaterPotential();
		this.maxTrunkWaterPotential = Math.max(maxTrunkWaterPotential, plant.getTrunk().getWaterPotential());
		
		// Only the first leaf in the plant's list is sampled.
		this.minLeafWaterPotential = Math.min(minLeafWaterPotential, plant.getLeaves().get(0).getWaterPotential());
		this.meanLeafWaterPotential += plant.getLeaves().get(0).getWaterPotential();
		this.maxLeafWaterPotential = Math.max(maxLeafWaterPotential, plant.getLeaves().get(0).getWaterPotential());

		this.minLeafSymplasmWaterPotential = Math.min(minLeafSymplasmWaterPotential, plant.getLeaves().get(0).getSymplasm().getWaterPotential());
		this.meanLeafSymplasmWaterPotential += plant.getLeaves().get(0).getSymplasm().getWaterPotential();
		this.maxLeafSymplasmWaterPotential = Math.max(maxLeafSymplasmWaterPotential, plant.getLeaves().get(0).getSymplasm().getWaterPotential());
		
		this.trunkPLC = Math.max(trunkPLC, plant.getTrunk().percentLossOfConductance);
		this.leafPLC = Math.max(leafPLC, plant.getLeaves().get(0).percentLossOfConductance);
		
		// Keeps the largest leaf area of the period.
		this.leafArea = Math.max(leafArea,plant.getLeafArea());
		
		
		// These values are positive: min restarts at Double.MAX_VALUE and max at 0.0.
		this.minTrunkWaterQuantity = Math.min(minTrunkWaterQuantity, plant.getTrunk().getWaterQuantity());
		this.meanTrunkWaterQuantity += plant.getTrunk().getWaterQuantity();
		this.maxTrunkWaterQuantity = Math.max(maxTrunkWaterQuantity, plant.getTrunk().getWaterQuantity());
		this.minTrunkConductance = Math.min(minTrunkConductance, plant.getTrunk().getConductance());
		this.meanTrunkConductance += plant.getTrunk().getConductance();
		this.maxTrunkConductance = Math.max(maxTrunkConductance, plant.getTrunk().getConductance());
		
		
		updateCount++;
	}
	
	/**
	 * Restores the starting values: sums and means to 0.0, the potential maxima to -9999.0, the
	 * quantity and conductance minima to Double.MAX_VALUE, and the count to 0.
	 */
	private void reset() {		
		  this.transpirationSum = 0.0;
		  this.stomatalTranspirationSum = 0.0;
		  this.trunkCuticularTranspirationSum = 0.0;
		  
		  this.minTrunkWaterPotential = 0.0;
		  this.meanTrunkWaterPotential = 0.0;
		  this.maxTrunkWaterPotential = -9999.0;

		  this.minLeafWaterPotential = 0.0;
		  this.meanLeafWaterPotential = 0.0;
		  this.maxLeafWaterPotential = -9999.0;

		  this.minLeafSymplasmWaterPotential = 0.0;
		  this.meanLeafSymplasmWaterPotential = 0.0;
		  this.maxLeafSymplasmWaterPotential = -9999.0;
		  
		  this.minTrunkWaterQuantity = Double.MAX_VALUE;
		  this.meanTrunkWaterQuantity = 0.0;
		  this.maxTrunkWaterQuantity = 0.0;
		  this.minTrunkConductance = Double.MAX_VALUE;
		  this.meanTrunkConductance = 0.0;
		  this.maxTrunkConductance = 0.0;
		  
		  this.leafArea = 0.0;

      this.trunkPLC = 0.0;
      this.leafPLC = 0.0;
		  
		  updateCount = 0;
	}
	
	
	public void writeLine( int simulationYear, int simulationDay,
	    double time_s) throws Exception {
	  
	  // The writer is fetched lazily and kept for all later lines.
	  if (plantLevelAggregatedWriter == null) {
	    this.plantLevelAggregatedWriter = plant.getPlantLevelAggregatedWriter();
	  }
	  
	  String SEP = ";";
    int speciesId = plant.getSpecies().getId();

      
//        write Header if necessary!
        if (!plantLevelHeaderWritten) {
          // Its column order must match the order of values in the data line below.
          String header = "simulationYear" +SEP 
              + "simulationDay"+SEP 
              + "time_s"+SEP 
              + "leafArea"+SEP 
              + "trunkPLC" +SEP
              + "leafPLC" +SEP
              + "transpiration_mmol"+SEP 
              + "stomatalTranspiration_mmol"+SEP
              + "trunkCuticularTranspiration_mmol"+SEP
              + "minTrunkWaterPotential"+SEP
              + "meanTrunkWaterPotential"+SEP
              + "maxTrunkWaterPotential"+SEP
              + "minLeafWaterPotential"+SEP
              + "meanLeafWaterPotential"+SEP
              + "maxLeafWaterPotential"+SEP
              + "minLeafSymplasmWaterPotential"+SEP
              + "meanLeafSymplasmWaterPotential"+SEP
              + "maxLeafSymplasmWaterPotential"+SEP
              + "minTrunkWaterQuantity"+SEP
              + "meanTrunkWaterQuantity"+SEP
              + "maxTrunkWaterQuantity"+SEP
              + "minTrunkConductance"+SEP
              + "meanTrunkConductance"+SEP
              + "maxTrunkConductance"+SEP
              + "speciesId"
              ;
          plantLevelAggregatedWriter.write(header);
          plantLevelAggregatedWriter.newLine();
          plantLevelHeaderWritten = true;
        }
      
//      Transpiration
        double transpiration_mmol = this.transpirationSum * this.smallTimeStep;// Sum * smallTimeStep = mmol
        // Example: three updates of 2.0 with smallTimeStep 60 give a sum of 6.0, written as 360
        // mmol.
        double stomatalTranspiration_mmol = this.stomatalTranspirationSum * this.smallTimeStep;// Sum * smallTimeStep = mmol
        double trunkCuticularTranspiration_mmol = this.trunkCuticularTranspirationSum * this.smallTimeStep;// Sum * smallTimeStep = mmol

        // The mean fields are overwritten in place and only reset afterwards. If no update ran
        // since the last reset, updateCount is 0 and these means come out as NaN.
        this.meanTrunkWaterPotential = this.meanTrunkWaterPotential / this.updateCount;
        this.meanLeafSymplasmWaterPotential = this.meanLeafSymplasmWaterPotential / this.updateCount;
        this.meanLeafWaterPotential = this.meanLeafWaterPotential / this.updateCount;
        this.meanTrunkWaterQuantity = this.meanTrunkWaterQuantity / this.updateCount;
        this.meanTrunkConductance = this.meanTrunkConductance / this.updateCount;
        String line = "" + simulationYear + SEP + simulationDay
            + SEP + time_s + SEP + leafArea + SEP + trunkPLC + SEP + leafPLC
            + SEP + transpiration_mmol 
            + SEP + stomatalTranspiration_mmol  
            + SEP + trunkCuticularTranspiration_mmol  
            + SEP + this.minTrunkWaterPotential
            + SEP + this.meanTrunkWaterPotential
            + SEP + this.maxTrunkWaterPotential
            + SEP + this.minLeafWaterPotential
            + SEP + this.meanLeafWaterPotential
            + SEP + this.maxLeafWaterPotential
            + SEP + this.minLeafSymplasmWaterPotential
            + SEP + this.meanLeafSymplasmWaterPotential
            + SEP + this.maxLeafSymplasmWaterPotential
            + SEP + this.minTrunkWaterQuantity
            + SEP + this.meanTrunkWaterQuantity
            + SEP + this.maxTrunkWaterQuantity
            + SEP + this.minTrunkConductance
            + SEP + this.meanTrunkConductance
            + SEP + this.maxTrunkConductance
            + SEP + speciesId
            ;
        plantLevelAggregatedWriter.write(line);
        plantLevelAggregatedWriter.newLine();

        // Runs after the line is written, so the next period starts clean.
        this.reset();
	}

}
