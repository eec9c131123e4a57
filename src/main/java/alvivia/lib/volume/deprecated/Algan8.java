package alvivia.lib.volume.deprecated;

/**
 * Algan8 volume computer.
 */
public class Algan8 {

}
