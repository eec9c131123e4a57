package alvivia.lib.multicriteriathinner2;

/**
 * HasIncrementRate - interface for trees that have a value increment rate.
 */
public interface HasIncrementRate {

    /**
     * Rate of value increment.
     */
    public double getValueIncrementRate();
    
}
