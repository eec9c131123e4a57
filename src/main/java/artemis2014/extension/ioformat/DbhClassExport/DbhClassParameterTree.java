/*
 * A tree that can be exported by diameter class gives a species code and a diameter in centimetres
 * on top of the allometry interface it extends. The nested enum lists the accepted codes, and
 * findEligibleSpecies maps a free-text name onto one of them.
 */
package artemis2014.extension.ioformat.DbhClassExport;

import java.util.HashSet;
import java.util.Set;

import repicea.simulation.allometrycalculator.AllometryCalculableTree;

public interface DbhClassParameterTree extends AllometryCalculableTree {
	
	/**
	 * Eligible tree species codes
	 */
	public static enum DbhClassTreeSpecies {
		BOG,
		BOJ,
		BOP,
		CAC,
		CAF,
		CET,
		CHB,
		CHE,
		CHG,
		CHR,
		EPB,
		EPN,
		EPO,
		EPR,
		ERA,
		ERN,
		ERR,
		ERS,
		FRA,
		FRN,
		FRP,
		HEG,
		MEH,
		MEJ,
		MEL,
		MEU,
		NOC,
		ORA,
		ORR,
		ORT,
		OSV,
		PEB,
		PED,
		PEG,
		PEH,	
		PET,
		PIB,
		PID,
		PIG,
		PIR,
		PIS,
		PRU,
		SAB,
		THO,
		TIL;
		
		/**
		 * Filled with every constant's name on the first lookup and reused after that.
		 */
		private static Set<String> eligibleSpeciesNames;
		
		/**
		 * Trims and upper-cases the name before matching, so " sab " gives SAB. A null or unknown
		 * name returns null, because valueOf is only reached once the set confirms a match and
		 * never throws.
		 */
		public static DbhClassTreeSpecies findEligibleSpecies(String speciesName) {
			if (eligibleSpeciesNames == null) {
				eligibleSpeciesNames = new HashSet<String>();
				for (DbhClassTreeSpecies species : DbhClassTreeSpecies.values()) {
					eligibleSpeciesNames.add(species.name());
				}
			}
			
			if (speciesName == null)
				return null;
			String formattedSpeciesName = speciesName.trim().toUpperCase();
			if (eligibleSpeciesNames.contains(formattedSpeciesName)) {
				return valueOf(formattedSpeciesName);
			} else {
				return null;
			}
		}
	}


	/**
	 * Give the species of the tree
	 * @return a DbhClassTreeSpecies
	 */
	public DbhClassTreeSpecies getDbhClassTreeSpecies();
	
	/**
	 * Give the diameter at breast height (in cm)
	 * @return a double (in cm)
	 */
	public double getDbhCm();

}
