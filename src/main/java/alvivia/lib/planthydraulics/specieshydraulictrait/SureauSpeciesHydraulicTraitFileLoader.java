package alvivia.lib.planthydraulics.specieshydraulictrait;

import alvivia.lib.planthydraulics.PHTools;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeeb.lib.util.fileloader.FileLoader;

/**
 * Read species hydraulics traits from csv files.
 */
public class SureauSpeciesHydraulicTraitFileLoader extends FileLoader {

  /**
   * Each field name doubles as a trait name: getSureauTraitNames lists these declared fields, and
   * correctLine rewrites csv lines into the "name = value" form.
   */
  public String SpeciesName;
  public String ForCEEPSSpeciesShortName;
  public boolean deciduous;
  public double k_PlantInit;
  public double k_SSymInit;
  public double P50_VC_Stem, slope_VC_Stem;
  public double PiFullTurgor_Stem;
  public double epsilonSym_Stem;
  public double apoFrac_Stem;
  public double symFrac_Stem;
  
  public double P50_VC_Leaf;
  public double slope_VC_Leaf;
  public double epsilonSym_Leaf;
  public double PiFullTurgor_Leaf;
  public double apoFrac_Leaf;
  public double turgorPressureAtGsMax;
  public double PsiStartClosing ;
  public double PsiClose;
  public double P12_gs ;
  public double P88_gs;
  public double gsMax;
  public double gsNight;
  public double gCrown0 ;
  public double JarvisPAR;
  public double Tgs_sens ;
  public double Tgs_optim ;
  public double gmin20 ;
  public double TPhase_gmin ;
  public double Q10_1_gmin ;
  public double Q10_2_gmin ;
  public double LDMC ;
  public double LMA ;
  public double Succulence ;
  
  public double fRootToLeaf ;
  public double rootRadius; 
  public double betaRootProfile ;

  public double C_LApoInit; 
  public double C_SApoInit;
  public int dayStart;
  public int nbdayLAI ;
  public double Tbase;
  public double Fcrit ;
  public double cavitationSensibility ;
	public double leaf_size;
  public double leaf_angle; 	
  
  /**
   * Constructor, lines starting with "Name;" are considered as comments
   *
   * @throws Exception
   */
	public SureauSpeciesHydraulicTraitFileLoader() throws Exception {
    // A line starting with "Name;" is skipped, so a header row of that form is not read as a
    // trait.
    addAdditionalCommentMark("Name;");

	}
  
  /**
   * Turns a "name;value;" line into a "name = value" line
   */
  @Override
  protected String correctLine(String line) {
    // Example: "gsMax;220;  # note" loses the comment to give "gsMax;220;  ", then becomes "gsMax
    // = 220;  ", is cut at the last ';' and trimmed to "gsMax = 220". A line must keep a ';' after
    // its value, or lastIndexOf returns -1 and substring throws.
    line = line.trim();
    // suppresses comments
    if (line.contains("#"))
      line = line.substring(0, line.indexOf("#"));
    // replace first ";" with " = "
    line = line.replaceFirst(";", " = ");
    // cut the line at the last ";" (end of line)
    line = line.substring(0, line.lastIndexOf(";"));
    // trim
    line = line.trim();
    return line;
  }

  /**
   * Checks on file, none for the moment
   */
  @Override
  protected void checks() throws Exception {

  }
  
	/**
	 * Main method : tests this file loader on a test sample
	 */
	public static void main(String[] args) throws Exception {
		// Manual check on the sample file named on the command line; values print only when
		// PHTools.traceOn is set.
		String commandFileName = args[0];

		SureauSpeciesHydraulicTraitFileLoader loader = new SureauSpeciesHydraulicTraitFileLoader();
		loader.load(commandFileName);

		if (PHTools.traceOn)
			System.out.println("SpeciesName: " + loader.SpeciesName);

		if (PHTools.traceOn)
			System.out.println("ForCEEPSSpeciesShortName: " + loader.ForCEEPSSpeciesShortName);
		
		if (PHTools.traceOn)
      System.out.println("k_PlantInit: " + loader.k_PlantInit);
		
		if (PHTools.traceOn)
      System.out.println("Fcrit: " + loader.Fcrit);
	}
	
  /**
   * Reads variable names contained in this file
   * 
   * @return list of Sureau trait names
   */
  public List<String> getSureauTraitNames() {
    List<String> variableList = new ArrayList<String>();
    // getDeclaredFields leaves out fields inherited from FileLoader, so only the fields above are
    // listed, in no order the JVM guarantees.
    for (Field field: this.getClass().getDeclaredFields()) {
      variableList.add(field.getName());
    }
    return variableList;
  }

	public static Map<String,SureauSpeciesHydraulicTraitFileLoader> readSpeciesHydraulicTraitFiles(String sureauHydraulicTraitDir) throws Exception{
		try {

			Map<String,SureauSpeciesHydraulicTraitFileLoader> spHydraulicTraitMap = new HashMap<String,SureauSpeciesHydraulicTraitFileLoader>();
			File dir = new File( sureauHydraulicTraitDir );
			// Every entry in the directory is loaded as a trait file. listFiles returns null for a
			// missing directory, and the resulting exception is wrapped below.
			for (File f : dir.listFiles()) {
			  SureauSpeciesHydraulicTraitFileLoader loader = new SureauSpeciesHydraulicTraitFileLoader();
				// A repeated ForCEEPSSpeciesShortName replaces the earlier entry, and listFiles
				// has no fixed order, so which file wins is not set.
				loader.load( f.getCanonicalPath() );
				// keyed by the ForCEEPS species short name
				spHydraulicTraitMap.put(loader.ForCEEPSSpeciesShortName,loader);
			}
			return spHydraulicTraitMap;
		} catch (Exception e) {
		  // Any failure drops the partly filled map and reports the directory.
		  throw new Exception("SureauSpeciesHydraulicTraitFileLoader.readSpeciesHydraulicTraitFiles(): could not read species hydraulic trait files in " + sureauHydraulicTraitDir, e);
		}
	}
}
