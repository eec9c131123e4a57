/*
 * Holds an evaporative site's starting water state and stomatal settings as public fields, set by
 * the constructor and read or changed directly by callers. debugTrace prints them all as
 * name/value pairs for logging.
 */
package alvivia.lib.planthydraulics.parameter;

import alvivia.lib.planthydraulics.stomatalregulationtype.StomatalRegulationType;

public class PHEvaporativeSiteParameters 
{
    
public double initialWaterQuantity   ;    // in mmol
public double initialWaterPotential;    // in MPa
public double initialConductance     ;
public double gsNight;
public double gsMax;
public double turgorPressureMax; // coef_TLP
public double initialCapacitance; //in mmol/MPa
public double JarvisPAR;
public double Tgs_optim;
public double Tgs_sens;
public StomatalRegulationType stomatalRegulationType;
public double gCrown0;
public double lightAvailability;

    /**
     * Stores each argument as given, with no range or unit checks. minStomatalConductance and
     * maxStomatalConductance are stored in gsNight and gsMax.
     */
    public PHEvaporativeSiteParameters(
            double initialWaterQuantity  ,
            double initialWaterPotential,
            double initialConductance     ,
            double minStomatalConductance,
            double maxStomatalConductance,
            double turgorPressureMax, // coef_TLP
            double initialCapacitance,
            double JarvisPAR,
            double Tgs_optim,
            double Tgs_sens,
            StomatalRegulationType stomatalRegulationType,
            double gCrown0,
            double lightAvailability)
    {
         this.initialWaterQuantity  = initialWaterQuantity  ;
         this.initialWaterPotential=initialWaterPotential;
         this.initialConductance     = initialConductance     ;
         // debugTrace prints this field back under the minStomatalConductance label, and gsMax
         // under maxStomatalConductance, so log labels and field names differ.
         this.gsNight = minStomatalConductance;
         this.gsMax=maxStomatalConductance;
         this.turgorPressureMax = turgorPressureMax;
         this.initialCapacitance = initialCapacitance;
         this.JarvisPAR = JarvisPAR;
         this.Tgs_optim = Tgs_optim;
         this.Tgs_sens = Tgs_sens;
         // The reference itself is kept. debugTrace shows it through its string conversion, which
         // prints "null" when it is absent.
         this.stomatalRegulationType = stomatalRegulationType;
         this.gCrown0 = gCrown0;
         this.lightAvailability = lightAvailability;
    }

      /**
       * Uses plain string concatenation, so numbers appear in Java's default double formatting.
       */
      public String debugTrace() {
          return
           "initialWaterQuantity: "+initialWaterQuantity
          +" initialWaterPotential: "+initialWaterPotential
          +" initialConductance: "+initialConductance
          +" minStomatalConductance: "+gsNight
          +" maxStomatalConductance: "+gsMax
          +" turgorPressureMax: "+turgorPressureMax
          +" initialCapacitance: "+initialCapacitance
          +" JarvisPAR: "+JarvisPAR
          +" Tgs_optim: "+Tgs_optim
          +" Tgs_sens: "+Tgs_sens
          +" stomatalRegulationType: "+stomatalRegulationType
          +" gCrown0: "+gCrown0
          +" lightAvailability: "+lightAvailability;
      }

}
