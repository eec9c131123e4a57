package alvivia.lib.volume.deprecated;

/**
 * SchaefferR11 volume computer.
 */
public class SchaefferR11 {

}
