package alvivia.lib.yasso20;

/**
 * Exception while simulating b + xt.
 */
public class YassoException extends Exception {
	
	// The AWENH soil carbon stock
	private double[] carbonStock;
	
	
	/**
	 * Carries the stock init + b·t that YassoInstance returns in place of a solved result.
	 */
	public YassoException (double[] carbonStock) {
		
		this.carbonStock = carbonStock;
		
	}
	
	
	public double[] getCarbonStock () {
		return carbonStock;
	}
	
	
	
}
