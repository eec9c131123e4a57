/*
 * Declares an empty public class with no fields or methods.
 */
package alvivia.lib.planthydraulics.climate;

public class PHSolarTimeForADay {
}
