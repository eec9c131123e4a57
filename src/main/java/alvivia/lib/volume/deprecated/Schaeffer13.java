package alvivia.lib.volume.deprecated;

/**
 * Schaeffer13 volume computer.
 */
public class Schaeffer13 {

}
