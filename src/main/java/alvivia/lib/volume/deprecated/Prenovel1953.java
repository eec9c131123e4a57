package alvivia.lib.volume.deprecated;

/**
 * Prenovel1953 volume computer.
 */
public class Prenovel1953 {

}
