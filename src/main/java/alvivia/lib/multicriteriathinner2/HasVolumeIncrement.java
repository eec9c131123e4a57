package alvivia.lib.multicriteriathinner2;

import croireplant.model.util.CPlantValidationUtil;

/**
 * HasVolumeIncrement - interface for trees that have a volume of increment.
 */
public interface HasVolumeIncrement {

    /**
     * Rate of increase for the volume of the tree in 
     * (cm3cm-3year-1)
     */
    public double getVolumeRelativeIncrement() throws CPlantValidationUtil.Exceptions, Exception;
    
}
