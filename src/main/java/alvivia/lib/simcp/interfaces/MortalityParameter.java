package alvivia.lib.simcp.interfaces;

/**
 * A parameter of a SimCP mortality model.
 */
public interface MortalityParameter {
}
