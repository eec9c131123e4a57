package alvivia.lib.volume.deprecated;

/**
 * Prenovel1992 volume computer.
 */
public class Prenovel1992 {

}
