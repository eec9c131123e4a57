/*
 * Wraps repicea's export dialog so the file name and the selected formats are restored from the
 * user's settings before the components are built and stored when the user confirms. Both go under
 * a key prefix taken from the runtime class name, so each subclass dialog keeps its own values.
 * Formats are stored as enum constant names joined by commas and matched back by name against the
 * caller's available options.
 */
package alvivia.util.extendeddefaulttype;

import java.awt.Window;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.util.Settings;

import alvivia.commongui.util.Helper;

import repicea.gui.AutomatedHelper;
import repicea.gui.UIControlManager;
import repicea.io.tools.REpiceaExportToolDialog;

/**
 * The export dialog of the extended models: repicea's export dialog whose file name and selected
 * formats are kept in the user's settings from one opening to the next.
 */
public class ExtExportToolDialog extends REpiceaExportToolDialog {

	protected ExtExportToolDialog(ExtExportTool caller, Window parent) {
		super(caller, parent);
	}

	/** The settings key prefix; called from init(), inside the super constructor. */
	private String getPrefix() {
		// The runtime class name, so each dialog subclass has its own keys; getClass is usable
		// here even though subclass fields are not yet set.
		return getClass().getName();
	}

	/** Restores the stored file name and formats before the components read them from the caller. */
	@Override
	protected void init() {
		// Must run before super.init, which builds the components from the caller's current file
		// name and options.
		getProperties(getPrefix());
		super.init();
	}

	@Override
	public void okAction() {
		// Stored before super.okAction so the values are saved even if that call closes or
		// disposes the dialog.
		setProperties(getPrefix());
		super.okAction();
	}

	/** Makes the Help button open the given page. */
	protected void setAutomatedHelper(String page) {
		try {
			// Help is wired through reflection to Helper.helpFor with the page as its only
			// argument; if the method lookup fails, the message is printed and the help method
			// stays as it was.
			AutomatedHelper helper = new AutomatedHelper(Helper.class.getMethod("helpFor", String.class), new Object[] {page});
			UIControlManager.setHelpMethod(getClass(), helper);
		} catch (Exception e) {
			System.out.println("Error while setting the helper!");
		}
	}

	/** Gives the caller the file name and the formats stored under this prefix, if any. */
	protected void getProperties(String prefix) {
		String filename = Settings.getProperty(prefix + ".filename", null);
		// Without a stored name the caller keeps its current file name.
		if (filename != null) {
			getCaller().setFilename(filename);
		}
		List<Enum> selected = new ArrayList<Enum>();
		// Stored values end with a comma, for example "TREE,SCENARIO,"; split drops that trailing
		// empty piece. Nothing stored gives the single name "", which matches no option, so the
		// selection is empty.
		for (String name : Settings.getProperty(prefix + ".formats", "").split(",")) {
			for (Enum option : ((ExtExportTool) getCaller()).getAvailableExportOptions()) {
				// Names no longer among the available options are silently dropped.
				if (option.name().equals(name)) {
					selected.add(option);
				}
			}
		}
		try {
			getCaller().setSelectedOptions(selected);
		} catch (IOException e) {}		// only the caller's available formats are passed
	}

	/** Stores the file name and the selected formats under this prefix. */
	protected void setProperties(String prefix) {
		// filenameField is the inherited text field, so what is stored is what the user typed, not
		// the caller's file name.
		Settings.setProperty(prefix + ".filename", filenameField.getText());
		StringBuilder names = new StringBuilder();
		for (Enum option : ((ExtExportTool) getCaller()).getSelectedExportFormats()) {
			// Every name gets a trailing comma, which getProperties relies on split to discard.
			names.append(option.name()).append(",");
		}
		Settings.setProperty(prefix + ".formats", names.toString());
	}
}
