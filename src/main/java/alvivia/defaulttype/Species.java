package alvivia.defaulttype;

/**
 * A species of a model, as the models index them by species number (see HasSpeciesMap).
 */
public interface Species {
}
