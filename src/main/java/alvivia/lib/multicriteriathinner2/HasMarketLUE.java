package alvivia.lib.multicriteriathinner2;

/**
 * HasMarketLUE - interface for trees that have a timber market value light-use-efficiency,
 * i.e. the potential value to add at the end of rotation by unit of EM intercepted, regarding
 * existing market for timber.
 */
public interface HasMarketLUE {

    /**
     * Market value light use efficiency - value (euros) one should gain at the end of rotation for this tree, 
     * knowing the value of timber products, by unit of energy (GJ) this tree intercepted. 
     */
	public double getMarketValueLightUseEfficiency_euroGJ();
    
}
