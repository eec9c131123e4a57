package alvivia.lib.volume.deprecated;

/**
 * Algan10 volume computer.
 */
public class Algan10 {

}
