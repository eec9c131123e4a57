package alvivia.lib.planthydraulics.task;

import alvivia.lib.planthydraulics.PHCell;
import alvivia.lib.planthydraulics.PHPlant;
import alvivia.lib.planthydraulics.PHSoil;
import alvivia.lib.planthydraulics.writer.PeriodicWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Map;

/**
 * Writes cell level indicators
 */
public class CellLevelWritingTask extends PeriodicWriter implements PHTask {
	
	public static final double EPSILON = 0.00001;

	private PHPlant plant;
	private int plantId;
	private String outputDir;
	private String writingFrequency; 
	private String writingPrefix;
	
	private Map<String,BufferedWriter> fileMap;
	
	/**
	 * 
	 * @param writingFrequency
	 * @param smallTimeStep 
	 * @param fileMap the files by name, shared by the tasks of all the plants (soils are shared)
	 * @throws Exception 
	 */
	public CellLevelWritingTask(PHPlant plant, String outputDir, String writingFrequency, String writingPrefix, double smallTimeStep, Map<String,BufferedWriter> fileMap) throws Exception {
		// The superclass validates writingFrequency and throws before any field here is set.
		super(writingFrequency, smallTimeStep);
		
		this.plant = plant;
		this.plantId = plant.getId();
		this.outputDir = outputDir;
		this.writingFrequency = writingFrequency;
		this.writingPrefix = writingPrefix;
		
		// When writing is disabled, fileMap stays null. Every other method checks this flag first,
		// so the map is never touched.
		if (writingFrequency.equals(PeriodicWriter.WRITING_DISABLED)) {
		  return;
		}
		
		try {
      (new File(outputDir)).mkdirs();
    } catch (Exception e) {
      throw new Exception("CellLevelWritingTask could not create directories for this path: "+outputDir+", aborted", e);      
    }
		this.fileMap = fileMap;
	}

	/**
   * Writes water potential, concentration, etc. at the cell level
   */
	@Override
	public void execute(PHCell parentCell, PHCell cell) throws Exception {
		if (writingFrequency.equals(PeriodicWriter.WRITING_DISABLED)) {
      return;
    }
		
	  // This must be decided before getFile, which inserts the key for a new cell.
	  boolean writeHeader = (!fileMap.containsKey(getFileName(cell)));
	  BufferedWriter out = getFile(cell);
	  cell.writeCellLevelLine(out, writeHeader, 
	      plant.getMemoSimulationDay(), plant.getMemoTime_s());
	}

	/**
	 * Builds the file name differently for the soil (not linked to a plant)
	 * @param cell
	 * @return
	 * 
	 */
  private String getFileName(PHCell cell) {
    if (writingFrequency.equals(PeriodicWriter.WRITING_DISABLED)) return null;
    // Soil cells are not tied to a plant, so their name has no plant id. Example: prefix "out_",
    // plant 3, cell "trunk" with id 7 gives "out_plant_3_trunk_7".
    if (cell instanceof PHSoil) return writingPrefix+cell.getName()+"_"+cell.getId();    
    else return writingPrefix+"plant_"+this.plantId+"_"+cell.getName()+"_"+cell.getId();
  }
	
  /**
   * Returns the file of this cell, the same for all plants in the case of a soil.
   * Creates it if necessary.
   * Returns null if writingFrequency==WRITING_DISABLED.
   * 
   * @param cell cell of the Ph network that is visited
   * @return the file, for this cell
   * @throws Exception
   */
  private BufferedWriter getFile(PHCell cell) throws Exception {  
    if (writingFrequency.equals(PeriodicWriter.WRITING_DISABLED)) {
      return null;
    }
    BufferedWriter out = fileMap.get(getFileName(cell));
    if (out == null) {
      // The map key is the bare name, without directory or ".csv". FileWriter truncates any
      // existing file of that name.
      String fileName = this.outputDir + File.separator + this.getFileName(cell) + ".csv";
      out = new BufferedWriter(new FileWriter(fileName));
      fileMap.put(getFileName(cell), out);
    }
    return out;
  }

  
  /**
   * Flushes all files
   * @throws Exception 
   */
  public void flushFiles() throws Exception {
    if (writingFrequency.equals(PeriodicWriter.WRITING_DISABLED)) {
      return;
    }
    for (BufferedWriter out : fileMap.values()) {
      out.flush();
    }
  }
  
  /**
   * Closes all files
   * @throws Exception 
   */
  public void closeFiles() throws Exception {
    if (writingFrequency.equals(PeriodicWriter.WRITING_DISABLED)) {
      return;
    }
    for (BufferedWriter out : fileMap.values()) {
      out.close();
    }
  }

}
