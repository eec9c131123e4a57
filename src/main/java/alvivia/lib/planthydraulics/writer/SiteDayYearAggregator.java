/*
 * Collects site-wide water fluxes over a writing period and writes one summary line per period to
 * a writer supplied at construction. Each update() call adds every plant's transpiration and
 * leaf-area ratio, every soil's water quantity, and the weather and water-balance inputs it is
 * given. writeLine() writes the header on its first call, turns the sums into totals or per-update
 * means, writes the line, then resets everything.
 */
package alvivia.lib.planthydraulics.writer;

import alvivia.lib.planthydraulics.PHPlant;
import alvivia.lib.planthydraulics.PHSite;
import alvivia.lib.planthydraulics.PHSoil;

import java.io.BufferedWriter;

/**
 * Aggregate data at the site level. 
 */
public class SiteDayYearAggregator {
	
	private PHSite site;
	/**
	 * Multiplies the transpiration sums into mmol totals, so each update counts as one step of
	 * this length.
	 */
	private double updateTimeStep;
	private BufferedWriter siteLevelAggregatedWriter;
	
	private boolean siteLevelHeaderWritten;
	
	private int updateCount;
	
	private double transpirationSum;
	private double stomatalTranspirationSum;
	private double trunkCuticularTranspirationSum;
	private double soilWaterQuantity;
	private double siteLAI;
	
	private double throughfall;

	private double rainfall;
	private double PET;
	private double deepDrainage_mm;
	private double soilEvaporation_mm;

	private double evaporatedInterceptedWater_mm;
	
	public SiteDayYearAggregator(PHSite site, double updateTimeStep, BufferedWriter siteLevelAggregatedWriter) {
		this.site = site;
		this.updateTimeStep = updateTimeStep;
		this.siteLevelAggregatedWriter = siteLevelAggregatedWriter;
		
	}

	public void update(double throughfall, double rainfall, double PET, double deepDrainage_mm, double soilEvaporation_mm, double evaporatedInterceptedWater_mm) {
		
		// Plants are summed into one site total, not kept apart.
		for (PHPlant plant : this.site.getPlants()) {
			this.transpirationSum += plant.getTranspiration();
			this.stomatalTranspirationSum += plant.getStomatalTranspiration();
			this.trunkCuticularTranspirationSum += plant.getTrunk().getSymplasm().getSinkSum();
			
			// Each plant adds its own leaf area divided by its footprint. Example: 4 over 2 plus 3
			// over 3 adds 3.0 for that update.
			this.siteLAI += (plant.getLeafArea()/plant.getFootPrint_m2());
		}
	  
	  for (PHSoil soil : this.site.getSoils()) {
	    this.soilWaterQuantity += soil.getWaterQuantity();
	  }
	  
	  // These inputs are summed here but written as per-update means, not period totals.
	  this.throughfall += throughfall;
	  
	  this.rainfall += rainfall;
	  this.PET += PET;
	  this.deepDrainage_mm += deepDrainage_mm;
	  this.soilEvaporation_mm += soilEvaporation_mm;
	  this.evaporatedInterceptedWater_mm += evaporatedInterceptedWater_mm;
	  
	  // Divisor for every mean in writeLine.
	  updateCount++;
	}
	
	private void reset() {		
		  this.transpirationSum = 0.0;
		  this.stomatalTranspirationSum = 0.0;
		  
		  this.trunkCuticularTranspirationSum = 0.0;
		  
		  this.soilWaterQuantity = 0.0;
		  
		  this.siteLAI = 0.0;
		  
		  this.throughfall = 0.0 ;

		  this.rainfall = 0.0;
		  this.PET = 0.0;
		  this.deepDrainage_mm = 0.0;
		  this.soilEvaporation_mm = 0.0;
      this.evaporatedInterceptedWater_mm = 0.0;
		  
		  
		  updateCount = 0;
	}
	
	public void writeLine(int simulationYear, int simulationDay,
	    double time_s) throws Exception {
	  String SEP = ";";
      
//        write Header if necessary!
        if (!siteLevelHeaderWritten) {
          String header = "simulationYear" +SEP 
              + "simulationDay"+SEP 
              + "time_s"+SEP 
              + "siteLAI"+SEP 
              + "transpiration_mmol"+SEP 
              + "stomatalTranspiration_mmol"+SEP
              + "trunkCuticularTranspiration_mmol"+SEP
              + "meanSoilWaterQuantity_mmol"+SEP
              + "throughfall"+SEP
              + "rainfall"+SEP
              + "PET"+SEP
              + "deepDrainage_mm"+SEP
              + "soilEvaporation_mm"+SEP
              + "evaporatedInterceptedWater_mm"
              ;
          siteLevelAggregatedWriter.write(header);
          siteLevelAggregatedWriter.newLine();
          siteLevelHeaderWritten = true;
        }
      
//      Transpiration
        double transpiration_mmol = this.transpirationSum * this.updateTimeStep;// Sum * updateTimeStep = mmol
        double stomatalTranspiration_mmol = this.stomatalTranspirationSum * this.updateTimeStep;// Sum * updateTimeStep = mmol
        double trunkCuticularTranspiration_mmol = this.trunkCuticularTranspirationSum * this.updateTimeStep;// Sum * updateTimeStep = mmol

        // Soil water is summed over all soils, then averaged over updates. With no updates since
        // the last reset, updateCount is 0 and every mean here is NaN.
        double meanSoilWaterQuantity_mmol = this.soilWaterQuantity / this.updateCount;
        double meanSiteLAI = this.siteLAI / this.updateCount;
        
        double meanThroughfall = this.throughfall / this.updateCount;
        
        double meanRainfall = this.rainfall / this.updateCount;
        double meanPET = this.PET / this.updateCount;
        double meanDeepDrainage_mm = this.deepDrainage_mm / this.updateCount;
        double meanSoilEvaporation_mm = this.soilEvaporation_mm / this.updateCount;
        double meanEvaporatedInterceptedWater_mm = this.evaporatedInterceptedWater_mm / this.updateCount;
        
        String line = "" + simulationYear + SEP + simulationDay
            + SEP + time_s
            + SEP + meanSiteLAI
            + SEP + transpiration_mmol 
            + SEP + stomatalTranspiration_mmol  
            + SEP + trunkCuticularTranspiration_mmol  
            + SEP + meanSoilWaterQuantity_mmol  
            + SEP + meanThroughfall
            + SEP + meanRainfall
            + SEP + meanPET
            + SEP + meanDeepDrainage_mm
            + SEP + meanSoilEvaporation_mm
            + SEP + meanEvaporatedInterceptedWater_mm
            ;
        siteLevelAggregatedWriter.write(line);
        siteLevelAggregatedWriter.newLine();

        // Clears all sums and the count for the next period.
        this.reset();
	}

}
