package alvivia.lib.simcp.interfaces;

/**
 * A parameter of a SimCP vigor distribution.
 */
public interface VigorDistributionParameters {
}
