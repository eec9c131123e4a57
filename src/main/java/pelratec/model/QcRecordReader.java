/*
 * Defines the stratum, plot, location and ecological fields that every QC inventory import offers.
 * It tells the base reader not to split the file into groups. It also gives subclasses one step
 * that sets a tree's status and adds the tree to its plot.
 */
package pelratec.model;

import alvivia.util.extendeddefaulttype.ExtInitialParameters;
import alvivia.util.extendeddefaulttype.ExtRecordReader;

import java.util.ArrayList;
import java.util.List;

import jeeb.lib.util.Translator;

import repicea.io.tools.ImportFieldElement;
import repicea.io.tools.ImportFieldElement.FieldType;
import repicea.simulation.covariateproviders.treelevel.TreeStatusProvider.StatusClass;
import repicea.simulation.io.FieldUtilities.FieldID;

/**
 * The inventory reader of the QC simulators: the stratum and plot fields common to their models.
 */
@SuppressWarnings("serial")
public abstract class QcRecordReader<P extends ExtInitialParameters> extends ExtRecordReader<P> {

	protected QcRecordReader(P settings) {
		super(settings);
	}

	@Override
	protected List<ImportFieldElement> defineFieldsToImport() {
		// Each element pairs a FieldID with translated description and help texts and an import
		// property name, and only the stratum has its boolean flag set to true. Latitude,
		// longitude and altitude are read as doubles, the rest as strings.
		List<ImportFieldElement> fields = new ArrayList<ImportFieldElement>();
		fields.add(new ImportFieldElement(FieldID.STRATUM, Translator.swap("QcRecordReader.DescStratum"), "alvivia.qc.field.stratum", true, Translator.swap("QcRecordReader.HelpStratum"), FieldType.String));
		fields.add(new ImportFieldElement(FieldID.PLOT, Translator.swap("QcRecordReader.DescPlot"), "alvivia.qc.field.plot", false, Translator.swap("QcRecordReader.HelpPlot"), FieldType.String));
		fields.add(new ImportFieldElement(FieldID.LATITUDE, Translator.swap("QcRecordReader.DescLatitude"), "alvivia.qc.field.latitude", false, Translator.swap("QcRecordReader.HelpLatitude"), FieldType.Double));
		fields.add(new ImportFieldElement(FieldID.LONGITUDE, Translator.swap("QcRecordReader.DescLongitude"), "alvivia.qc.field.longitude", false, Translator.swap("QcRecordReader.HelpLongitude"), FieldType.Double));
		fields.add(new ImportFieldElement(FieldID.ALTITUDE, Translator.swap("QcRecordReader.DescAltitude"), "alvivia.qc.field.altitude", false, Translator.swap("QcRecordReader.HelpAltitude"), FieldType.Double));
		fields.add(new ImportFieldElement(FieldID.ECOREGION, Translator.swap("QcRecordReader.DescEcoRegion"), "alvivia.qc.field.ecoregion", false, Translator.swap("QcRecordReader.HelpEcoRegion"), FieldType.String));
		fields.add(new ImportFieldElement(FieldID.TYPEECO, Translator.swap("QcRecordReader.DescEcoType"), "alvivia.qc.field.ecotype", false, Translator.swap("QcRecordReader.HelpEcoType"), FieldType.String));
		// A new mutable list is built on each call, so an overriding reader can append its own
		// tree fields to it.
		return fields;
	}

	/** The lines are not grouped: the whole file is read. */
	@SuppressWarnings("rawtypes")
	@Override
	protected Enum defineGroupFieldEnum() {
		return null;
	}

	/**
	 * Adds the tree to the plot with the status class of this name ("alive", "dead"...).
	 */
	protected void storeTreeInStand(String statusStr, QcTree tree, QcPlot stand, double freq) {
		// Enum valueOf needs the exact constant name, case included. It throws
		// IllegalArgumentException for any other text and NullPointerException for null, and the
		// tree is then not added.
		tree.setStatusClass(StatusClass.valueOf(statusStr));
		stand.addTree(tree);
	}

}
