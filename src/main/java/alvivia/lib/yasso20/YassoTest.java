/*
 * Loads a Yasso parameter file from the install directory, prints its line number and parameters,
 * then runs three fixed scenarios through YassoInstance and prints each resulting five-value
 * carbon stock. The first asks for the steady state from zero stocks; the second and third run
 * one-year simulations from non-zero stocks under different climates and litter inputs. Each
 * scenario builds its own YassoInstance, so no state passes between them, and results are only
 * printed, never compared.
 */
package alvivia.lib.yasso20;

import jeeb.lib.util.PathManager;

/**
 * Test of Yasso20.
 * Calculates the steady state of a litter.
 * Calculates the increase/decrease of carbon stock after a simulation.
 */
public class YassoTest {
	
	
	public YassoTest () throws Exception {
		
		System.out.println ("YassoTest...");
		
		String exampleFile = PathManager.getInstallDir () + "/src/main/java/alvivia/lib/yasso20/testData/yasso20InAlvivia.txt";
		System.out.println ("Loading exampleFile: "+exampleFile+"...");
		YassoParametersFileLoader loader = new YassoParametersFileLoader (exampleFile);
		// load must run before the getters because it sets both fields; a file with no parameter
		// line leaves the parameters null, and the scenarios below would then fail on their first
		// parameter read.
		loader.load ();
		
		// Stays 0 when the file has no lineNumberInViskariParametersFile line, since the field is
		// only assigned from that line.
		int lineNumber = loader.getLineNumberInViskariParametersFile ();
		YassoParameters yParameters = loader.getYassoParameters ();
		
		System.out.println ("lineNumber: "+lineNumber);
		System.out.println ("parameters: "+yParameters);
		
		System.out.println ("Preparing Yasso...");
		this.checkSteadyState (yParameters);
		this.checkCarbonIncrement (yParameters);
		this.checkCarbonIncrement2 (yParameters);
		
	}
	
	
	/**
	 * Steady state of a litter, starting from 0's.
	 */
	private void checkSteadyState (YassoParameters yParameters) {
		
		System.out.println ("1. Checking steady state...");
		
		// The steady-state path uses simulationTime only when tem is 1e-16 or less; then the
		// result is init + b·t, which here equals litterInput because the initial pool is all
		// zeros.
		double simulationTime = 1;
		
		// At least 12 values are needed, since the mean temperature dependence reads T[0] to T[11]
		// and averages the 12 exponential terms.
		double[] monthlyTemperature = new double[] {5.8, 1.55, 6.55, 11.65, 15.2, 17.8, 18.05, 17.65, 14.3, 9.9, 3.25, 5.75};
		double precipitation = 765.6;
		
		// The steady state itself only depends on the litter input, solving -A·x = b; the initial
		// pool matters only in the low-temperature fallback.
		double[] initialCPool = new double[] {0, 0, 0, 0, 0};
		
		double[] litterInput = new double[] {0.462181813484733, 0.2648044342512, 0.212088736691933, 0.2868714704388, 0};
		
		// With size 0, term_a is 1, so size_dep = 1^(-|θ35|) = 1 and the first four decay rates
		// are not reduced.
		double woodySize = 0;
		
		System.out.println ("simulationTime: "+simulationTime);
		System.out.println ("monthlyTemperature: "+YassoInstance.toString (monthlyTemperature));
		System.out.println ("precipitation: "+precipitation);
		System.out.println ("initialCPool: "+YassoInstance.toString (initialCPool));
		System.out.println ("litterInput: "+YassoInstance.toString (litterInput));
		System.out.println ("woodySize: "+woodySize);
		
		YassoInstance yi = new YassoInstance (yParameters, simulationTime, monthlyTemperature, precipitation, 
				initialCPool, litterInput, woodySize);
		System.out.println ("Calling Yasso...");
		double[] awenh = yi.calculateSteadyState ();
		
		System.out.println ("Steady state, awenh: "+YassoInstance.toString (awenh));
		
	}
	
	
	private void checkCarbonIncrement (YassoParameters yParameters) throws Exception {
		
		System.out.println ("2. Checking carbon increment...");
		
		double simulationTime = 1;
		
		double[] monthlyTemperature = new double[] {5.8, 1.55, 6.55, 11.65, 15.2, 17.8, 18.05, 17.65, 14.3, 9.9, 3.25, 5.75};
		double precipitation = 765.6;
		
		double[] initialCPool = new double[] {2, 0.25, 0.6, 3.4, 10.5};
		
		double[] litterInput = new double[] {0.462181813484733, 0.2648044342512, 0.212088736691933, 0.2868714704388, 0};
		
		double woodySize = 0;
		
		System.out.println ("simulationTime: "+simulationTime);
		System.out.println ("monthlyTemperature: "+YassoInstance.toString (monthlyTemperature));
		System.out.println ("precipitation: "+precipitation);
		System.out.println ("initialCPool: "+YassoInstance.toString (initialCPool));
		System.out.println ("litterInput: "+YassoInstance.toString (litterInput));
		System.out.println ("woodySize: "+woodySize);
		
		YassoInstance yi = new YassoInstance (yParameters, simulationTime, monthlyTemperature, precipitation, 
				initialCPool, litterInput, woodySize);
		System.out.println ("Calling Yasso...");
		// Computes A^-1·(e^(At)·(A·init + b) − b), with e^(At) from the order-8 Pade
		// approximation, or init + b·t when tem is too small.
		double[] awenh = yi.calculateNewSoilCarbonStock ();
		
		System.out.println ("New carbon stock, awenh: "+YassoInstance.toString (awenh));
		
	}
	
	
	private void checkCarbonIncrement2 (YassoParameters yParameters) throws Exception {
		
		System.out.println ("3. Checking carbon increment...");
		
		double simulationTime = 1;
		
		// Warmer and wetter than the first two scenarios; temperature and precipitation only reach
		// the model through tem, temN and temH, which multiply the decay rates.
		double[] monthlyTemperature = new double[] {8.4, 9.6, 12.55, 11.7, 16.3, 18.4, 22.05, 22.45, 18., 16.25, 13.25, 9.7};
		double precipitation = 1192.5;
		
		double[] initialCPool = new double[] {1.87026742433028, 0.208679271727519, 0.478028180640827, 3.83309804291174, 13.3112137826373};
		
		double[] litterInput = new double[] {0.599485783536, 0.252561140286, 0.228970264545, 0.306681384633, 0};
		
		double woodySize = 0;
		
		System.out.println ("simulationTime: "+simulationTime);
		System.out.println ("monthlyTemperature: "+YassoInstance.toString (monthlyTemperature));
		System.out.println ("precipitation: "+precipitation);
		System.out.println ("initialCPool: "+YassoInstance.toString (initialCPool));
		System.out.println ("litterInput: "+YassoInstance.toString (litterInput));
		System.out.println ("woodySize: "+woodySize);
		
		YassoInstance yi = new YassoInstance (yParameters, simulationTime, monthlyTemperature, precipitation, 
				initialCPool, litterInput, woodySize);
		System.out.println ("Calling Yasso...");
		double[] awenh = yi.calculateNewSoilCarbonStock ();
		
		System.out.println ("New carbon stock, awenh: "+YassoInstance.toString (awenh));
		
	}
	

	public static void main (String[] args) throws Exception {
		new YassoTest ();
		
	}
	
	
}
