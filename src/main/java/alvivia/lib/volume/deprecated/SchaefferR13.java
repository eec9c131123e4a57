package alvivia.lib.volume.deprecated;

/**
 * SchaefferR13 volume computer.
 */
public class SchaefferR13 {

}
