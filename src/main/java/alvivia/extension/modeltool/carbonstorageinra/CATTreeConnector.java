package alvivia.extension.modeltool.carbonstorageinra;

/**
 * Marks the trees the carbon accounting tool connector accepts.
 */
public interface CATTreeConnector {}
