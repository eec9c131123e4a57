package alvivia.lib.volume.deprecated;

/**
 * SchaefferR115 volume computer.
 */
public class SchaefferR115 {

}
