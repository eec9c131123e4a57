package alvivia.lib.volume.deprecated;

/**
 * SchaefferR135 volume computer.
 */
public class SchaefferR135 {

}
