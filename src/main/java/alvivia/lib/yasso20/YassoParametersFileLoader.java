package alvivia.lib.yasso20;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

/**
 * Helper to load a yasso20 parameters file. 
 * 
 * The yasso20 parameters file respects the following format:
 * -Comment lines starting / eventually preceded by blanks with #
 * -Empty lines
 * -Other lines with 35 parameters values (35 values in doubles 
 *   separated by blanks)
 * -Line beginning with lineNumberInViskariParametersFile= 
 *   indicating the line number of the parameters to load in 
 *   Viskari parameters file.
 */
public class YassoParametersFileLoader {
	
	private String yassoFileName;
	/**
	 * Stays 0 when the file has no keyword line.
	 */
	public int lineNumberInViskariParametersFile;  // positive if set from the file
	public YassoParameters yassoParameters;
	
	
	/**
	 * Constructor. Set a file to read.
	 */
	public YassoParametersFileLoader (String yassoFileName) throws Exception {
		
		this.yassoFileName = yassoFileName;
		
	}
	

	/**
	 * Load the parameters and set lineNumberInViskariParametersFile.
	 */
	public void load () throws Exception {
		String line = "";
		int k = 0;  // line rank in the file
		// The reader is closed when the block ends, also when a line fails.
		try (BufferedReader in = new BufferedReader (new FileReader (yassoFileName))) {
			
			String lineNumberKeyword = "lineNumberInViskariParametersFile";
			
			while ((line = in.readLine ()) != null) {
				// Trimming first means indented "#" lines are also treated as comments.
				line = line.trim ();
				k ++;
				
				// Comment lines and blank lines are ignored
				if (! line.startsWith ("#") && line.length () != 0) {
					
					if (line.startsWith (lineNumberKeyword)) {
						// Skips the keyword plus one character, then drops any "=". So
						// "lineNumberInViskariParametersFile = 12" becomes "= 12", then " 12",
						// then "12".
						line = line.substring (lineNumberKeyword.length () + 1);
						line = line.replace ("=", "");
						line = line.trim ();
						
						lineNumberInViskariParametersFile = Integer.parseInt (line);
						
					} else {
						// Assume a line containing the 35 Yasso parameters: process a 
						// parameter set
						this.processParameterLine (line);
						
					}
					
					
				}
				
			}
			
		} catch (Exception e) {
			// k counts every physical line, comments and blanks included, so it matches the line
			// number in the file; the cause is kept.
			throw new Exception ("Error while reading line "+k+": "+line+"\n"
					+"Could not read yassoFile: "+yassoFileName, e);
		}
		
	}
	
	
	/**
	 * Reads a line, assuming it contains 35 parameters for Yasso  (separated by blanks).
	 * Throws an exception in case of trouble.
	 */
	private void processParameterLine (String line) throws Exception {
		
		// Only spaces separate values; a tab-separated line is counted as fewer tokens and
		// rejected.
		StringTokenizer st = new StringTokenizer (line, " ");
		
		// How many parameters?
		int count = st.countTokens ();
		if (count != 35) {
			throw new Exception ("Error, expected 35 parameters, found: "+count);
		}
		
		double[] tab = new double[35];
		for (int i=0; i<35; i++) {
			tab[i] = Double.parseDouble (st.nextToken ());
		}
		
		// Each parameter line replaces the previous set, so the last one in the file wins.
		yassoParameters = new YassoParameters (tab);
		
	}
	
	
	/**
	 * Returns lineNumberInViskariParametersFile, 0 if not set from file.
	 */
	public int getLineNumberInViskariParametersFile () {
		
		return lineNumberInViskariParametersFile;
		
	}
	
	
	public YassoParameters getYassoParameters () {
		return yassoParameters;
	}
	
	
}
