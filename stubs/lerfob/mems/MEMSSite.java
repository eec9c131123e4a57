/*
 * Stand-in for lerfob's MEMS soil model site: only its calibration site types are used here.
 */
package lerfob.mems;

public class MEMSSite {

	public static enum SiteType {Montmorency, Hereford}
}
