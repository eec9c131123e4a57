package alvivia.lib.multicriteriathinner2;

/**
 * HasMarketValue - interface for trees that have a timber market value.
 */
public interface HasMarketValue {

    /**
     * Market value (euros) that one could get for this tree on the market timber.
     */
	public double getMarketValue();
    
}
