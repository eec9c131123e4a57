package alvivia.lib.volume.deprecated;

/**
 * Algan12 volume computer.
 */
public class Algan12 {

}
