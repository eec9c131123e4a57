package alvivia.lib.yasso20;

import java.io.Serializable;

/**
 * A data holder for Yasso parameters.
 * Yasso has 35 parameters, literals give number in 1-35 range.
 */
public class YassoParameters implements Serializable {
	
	private double[] params;
	
	
	/**
	 * Constructor. 
	 * Yasso parameters array in input (e.g. array of 35 viskariParameters for Yasso20).
	 */
	public YassoParameters (double[] params) {
		
		this.params = params;
		
	}
	
	
	/**
	 * Default constructor. 
	 */
	public YassoParameters () {}
	
	
	/**
	 * Index of a parameter, gets params[index - 1].
	 * 
	 * E.g. index (35);
	 */
	public double index (int index1_35) {
		// One-based access: index(1) reads params[0]. 0 or a value above the array length throws
		// ArrayIndexOutOfBoundsException, and params is null after the no-arg constructor.
		int index0_34 = index1_35 - 1;
		return params[index0_34];
	}
	
	
	@Override
	public String toString () {
		return YassoInstance.toString (params);
	}
	
	
	
}
