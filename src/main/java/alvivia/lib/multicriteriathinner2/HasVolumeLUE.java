package alvivia.lib.multicriteriathinner2;

/**
 * HasVolumeLUE - interface for trees that have a volume light-use-efficiency.
 */
public interface HasVolumeLUE {

	/**
	 * Volume light use efficiency - cm3 one should gain at the end of rotation for this tree, by unit of
	 * energy (GJ) this tree intercepted.
	 */
	public double getVolumeLightUseEfficiency_cm3GJ();

}
