package alvivia.lib.volume.deprecated;

/**
 * SchaefferR125 volume computer.
 */
public class SchaefferR125 {

}
