/*
 * Names one Artemis-2014 species group as an EnumProperty, passing its id, name and specimen to
 * the parent.
 */
package artemis2014.model;

import alvivia.util.EnumProperty;

/**
 * A species group of Artemis-2014, as read in 0_SpeciesGroups.csv.
 */
public class ArtGroupTag extends EnumProperty {

	public ArtGroupTag(int groupId, String name, EnumProperty specimen) {
		super(groupId, name, specimen);
	}

}
