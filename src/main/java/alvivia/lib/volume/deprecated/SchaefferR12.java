package alvivia.lib.volume.deprecated;

/**
 * SchaefferR12 volume computer.
 */
public class SchaefferR12 {

}
