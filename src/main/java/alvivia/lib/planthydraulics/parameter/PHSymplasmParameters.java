/*
 * Describes a symplasm compartment by its initial water quantity and potential, conductance,
 * osmotic and elastic properties, cuticular conductance and area. The public constructor stores
 * values as given. Three static factories instead derive quantity, conductance and area from trunk
 * or branch, root or leaf geometry, each starting from the private empty constructor and then
 * assigning every field. Factory water quantities are converted to mmol through PHTools.
 */
package alvivia.lib.planthydraulics.parameter;

import alvivia.lib.planthydraulics.PHTools;

public class PHSymplasmParameters 
{    
public double initialWaterQuantity;    // in mmol
public double initialWaterPotential;    // in MPa
public double initialConductance;
public double osmoticPotentialAtFullTurgor;    // Pi0 in MPa (with minus sign!)
public double elasticityModulus;
public double cuticularConductanceAt20deg;
public double area;
    
/**
 * Only reachable from the factories below, which each assign all seven fields afterwards.
 */
private PHSymplasmParameters () 
{}

    public PHSymplasmParameters (
            double initialWaterQuantity  ,
            double initialWaterPotential,
            double initialConductance     ,
            double osmoticPotentialAtFullTurgor,
            double elasticityModulus,
            double cuticularConductanceAt20deg,
            double area)
    {
         this.initialWaterQuantity  = initialWaterQuantity  ;
         this.initialWaterPotential=initialWaterPotential;
         this.initialConductance     = initialConductance     ;
         this.osmoticPotentialAtFullTurgor = osmoticPotentialAtFullTurgor;
         this.elasticityModulus = elasticityModulus;
         this.cuticularConductanceAt20deg = cuticularConductanceAt20deg;
         this.area = area;
    }

      public String debugTrace() {
          return
           "initialWaterQuantity: "+initialWaterQuantity
          +" initialWaterPotential: "+initialWaterPotential
          +" initialConductance: "+initialConductance
          +" osmoticPotentialAtFullTurgor: "+osmoticPotentialAtFullTurgor
          +" elasticityModulus: "+elasticityModulus
          +" cuticularConductanceAt20deg: "+cuticularConductanceAt20deg;
      }

    /**
     * Models the organ as cylinders: the interface area comes from one segment's lateral surface
     * unless forced, and the water volume comes from all segments.
     */
    public static PHSymplasmParameters createForTrunkAndBranch(
            double length_m,
            double diameter_m,
            int numberOfSegments,
            double symplasmicFraction,
            double initialWaterPotential,
            double conductivity,
            double osmoticPotentialAtFullTurgor,
            double elasticityModulus,
            double cuticularConductanceAt20deg,
            double forcedInterfaceArea
            )
    {
        PHSymplasmParameters sp = new PHSymplasmParameters();
        
        // Interface Area
        double interfaceArea = Math.PI * diameter_m * length_m;

        // A positive forced area replaces the computed π·d·L, where d 0.1 m and L 2 m give about
        // 0.628 m2. A zero or negative value keeps the computed area.
        if (forcedInterfaceArea > 0.) {
            interfaceArea = forcedInterfaceArea; 
        }
            
        // Initial water quantity
        double radius = diameter_m / 2;
        // Example: 3 segments of 2 m with radius 0.05 m and symplasmic fraction 0.5 hold about
        // 0.0236 m3 before conversion.
        double initialWaterQuantity_m3 =
                numberOfSegments
                * length_m
                * radius * radius
                * Math.PI
                * symplasmicFraction;        

        sp.initialWaterQuantity = PHTools.m3_to_mmol(initialWaterQuantity_m3); 
        sp.initialWaterPotential = initialWaterPotential;
        // Conductivity is scaled by the area actually used, so a forced area changes conductance
        // as well.
        sp.initialConductance = conductivity * interfaceArea;
        sp.osmoticPotentialAtFullTurgor = osmoticPotentialAtFullTurgor;
        sp.elasticityModulus = elasticityModulus;
        sp.cuticularConductanceAt20deg = cuticularConductanceAt20deg;
        sp.area = interfaceArea;

        return sp;
    }

    /**
     * The caller supplies the interface area directly, and there is no forced-area option here.
     */
    public static PHSymplasmParameters createForRoot(
            double oneRootVolume,
            double interfaceArea,            
            double sapwoodFraction,
            double apoplasticFraction,
            double initialWaterPotential,
            double sym_conductivity,
            double osmoticPotentialAtFullTurgor,
            double elasticityModulus,
            double cuticularConductanceAt20deg
            )
    {
        PHSymplasmParameters sp = new PHSymplasmParameters();
        
        // Initial water quantity
        double initialWaterQuantity_m3 = 
                oneRootVolume
                * sapwoodFraction
                * (1 - apoplasticFraction);
        
        
        // Volume is one root's volume times the sapwood fraction times the non-apoplastic share:
        // 0.001 m3, 0.4 and 0.25 give 0.0003 m3.
        sp.initialWaterQuantity = PHTools.m3_to_mmol(initialWaterQuantity_m3); 
        sp.initialWaterPotential = initialWaterPotential;
        sp.initialConductance = sym_conductivity * interfaceArea;
        sp.osmoticPotentialAtFullTurgor = osmoticPotentialAtFullTurgor;
        sp.elasticityModulus = elasticityModulus;
        sp.cuticularConductanceAt20deg = cuticularConductanceAt20deg;
        sp.area = interfaceArea;

        return sp;
    }

    public static PHSymplasmParameters createForLeaf(
            double leafArea,
            double leafSucculence,  // in gH2O / m2            
            double leafMassPerArea,  // in gDryMatter / m2
            double apoplasticFraction,
            double initialWaterPotential,
            double leafSpecificConductance,
            double osmoticPotentialAtFullTurgor,
            double elasticityModulus,
            double cuticularConductanceAt20deg,
            String rootMode, // expecting "ECOS_MODE" or not
            double KPlantTotal,
            double KFractionInLeaves
            )
    {
        PHSymplasmParameters sp = new PHSymplasmParameters();
             
        // All the computations are done in mmol
        double leafSucculence_mmol = PHTools.g_to_mmol(leafSucculence);
        
        // Succulence is per m2, so area times mmol per m2 times the non-apoplastic share is
        // already in mmol and needs no volume conversion.
        sp.initialWaterQuantity =
                leafArea
                * leafSucculence_mmol
                * (1 - apoplasticFraction);
        
        
        sp.initialWaterPotential = initialWaterPotential;
        // rootMode must be non-null, since equals is called on it.
        if (rootMode.equals("ECOS_MODE"))
        {
            // Simplifies to 2·KPlantTotal/KFractionInLeaves and ignores leaf area and
            // leafSpecificConductance. For example, KPlantTotal 4 with fraction 0.5 gives 16.
            sp.initialConductance = 1/((1/KPlantTotal)*0.5*KFractionInLeaves);
        }
        else
        {
            // Otherwise conductance is the per-area value times the leaf area.
            sp.initialConductance = leafSpecificConductance * leafArea;
        }

        sp.osmoticPotentialAtFullTurgor = osmoticPotentialAtFullTurgor;
        sp.elasticityModulus = elasticityModulus;
        sp.cuticularConductanceAt20deg = cuticularConductanceAt20deg;
        
        // Leaf area also serves as the compartment's interface area.
        sp.area = leafArea;

        return sp;
    }
    
}
