/*
 * Prints the enum summary from SimcpEnums.getEnumsString, then one line per automatic thinning
 * criterion pairing its toString with its script keyword.
 */
package alvivia.lib.simcp;

/**
 * Prints the SimCP enums with their translated labels and the script keywords of the automatic
 * thinning criteria, as a script writer looks them up.
 */
public class SimcpExample {

	public static void main(String[] args) {
		System.out.println(SimcpEnums.getEnumsString());
		System.out.println("Script keywords of the automatic thinning criteria");
		for (SimcpEnums.AutoThinCriteriaType c : SimcpEnums.AutoThinCriteriaType.values())
			System.out.println(c + " ==> " + c.getScriptKeyword());
	}
}
