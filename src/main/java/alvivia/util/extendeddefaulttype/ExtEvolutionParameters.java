/*
 * Base for one period's scenario events, each able to produce an export record and to be copied.
 */
package alvivia.util.extendeddefaulttype;

import repicea.io.GExportRecord;

/**
 * The events of one period of a scenario: a record of them can be exported.
 */
public abstract class ExtEvolutionParameters implements Cloneable {

	public abstract GExportRecord getRecord();

	@Override
	public ExtEvolutionParameters clone() {
		try {
			// Object.clone gives a shallow copy; the exception cannot occur because the class
			// implements Cloneable, so it is only wrapped as unchecked.
			return (ExtEvolutionParameters) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

}
