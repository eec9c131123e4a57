/*
 * Stand-in for lerfob's carbon accounting tool (CAT): a sapling as CAT reads it.
 */
package lerfob.carbonbalancetool.interfaces;

public interface CATSapling {

	public double getAboveGroundBiomassMg();

	public double getNumber();
}
