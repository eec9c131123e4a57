/*
 * Any method may throw, so callers must handle failures; retain answers for one individual at a
 * time, after preset has run.
 */
package alvivia.extensiontype;

import java.util.Collection;

/**
 * An extension that keeps some individuals of a collection: preset is called once with the
 * collection, then retain for each individual. Filters are cloned by the platform.
 */
public interface Filter extends Cloneable {

	public String getName();

	public void preset(Collection individuals) throws Exception;

	public boolean retain(Object individual) throws Exception;
}
