/*
 * Holds one soil compartment's parameters as public fields. The constructor receives water
 * quantity and soil volume per square metre and scales both by the footprint area into totals for
 * the whole footprint, storing everything else unchanged. debugTrace joins the fields into one
 * line for logging.
 */
package alvivia.lib.planthydraulics.parameter;

import alvivia.lib.planthydraulics.PHSoilConductanceEquations;

public class PHSoilParameters 
{
public double initialWaterQuantity;
public double initialWaterPotential;
public int rank;
public double maxDepth;
public double height_m;
public double rockFraction;
public double soilVolume;
public double thetaFieldCapacity;
public double thetaAtWiltingPoint;
public double thetaSaturationCapacity;
public double thetaResidual;
public double footPrint_m2;
public String rootMode;
/**
 * Kept by reference and printed by debugTrace through its string form.
 */
public PHSoilConductanceEquations soilConductanceEquations;

    public PHSoilParameters(double initialWaterQuantity_per_m2,
                double initialWaterPotential,
                int rank,
                double maxDepth,
                double height_m,
                double rockFraction,
                double soilVolume_m3_per_m2,
                double thetaFieldCapacity,
                double thetaAtWiltingPoint,
                double thetaSaturationCapacity,
                double thetaResidual,
                double footPrint_m2,
                String rootMode,
                PHSoilConductanceEquations soilConductanceEquations)
    {
         // The per-m2 input is multiplied by the footprint: 100 per m2 on a 4 m2 footprint stores
         // 400, and a zero footprint stores zero.
         this.initialWaterQuantity = initialWaterQuantity_per_m2 * footPrint_m2;
         this.initialWaterPotential = initialWaterPotential;
         this.rank = rank;
         this.maxDepth = maxDepth;
         this.height_m = height_m;
         this.rockFraction = rockFraction;
         // Uses the same scaling as the water quantity: 0.3 m3 per m2 on 4 m2 gives 1.2 m3.
         this.soilVolume = soilVolume_m3_per_m2 * footPrint_m2;
         this.thetaFieldCapacity = thetaFieldCapacity;
         this.thetaAtWiltingPoint = thetaAtWiltingPoint;
         this.thetaSaturationCapacity = thetaSaturationCapacity ;
         this.thetaResidual = thetaResidual;
         this.rootMode = rootMode;
         this.soilConductanceEquations = soilConductanceEquations;
         // Assigned last, which is harmless because the scaled fields above read the parameter,
         // not this field.
         this.footPrint_m2 = footPrint_m2;
    }

        public String debugTrace()
        {
          return  "initialWaterQuantity: "+initialWaterQuantity
         +" initialWaterPotential: "+initialWaterPotential
         +" rank: "+rank
         +" maxDepth: "+maxDepth
         +" height_m: "+height_m
         +" rockFraction: "+rockFraction
         +" soilVolume: "+soilVolume
         +" thetaFieldCapacity: "+thetaFieldCapacity
         +" thetaSaturationCapacity: "+thetaSaturationCapacity
         +" thetaResidual: "+thetaResidual
         +" footPrint_m2: "+footPrint_m2
         +" rootMode: "+rootMode
         +" soilConductanceEquations: "+soilConductanceEquations;
        }

}
