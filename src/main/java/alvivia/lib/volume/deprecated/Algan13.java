package alvivia.lib.volume.deprecated;

/**
 * Algan13 volume computer.
 */
public class Algan13 {

}
