/*
 * Extends the generic export dialog with a check box for 5-yr interpolation, a help popup shown
 * while the pointer is over that box, and parameter prompts that run before the export. init
 * builds the check box from the caller's current flag, sends its item events to the caller and its
 * mouse events to this dialog, then sets whether it is enabled. getProperties and setProperties
 * keep the choice under a prefixed settings key. okAction can stop the export when a prompt is
 * cancelled and otherwise hands over to the parent's action. The constructor builds the popup's
 * text area after the parent constructor returns, and every hover reuses that one text area.
 */
package artemis2014.extension.ioformat;

import artemis2014.extension.ioformat.DbhClassExport.DbhClassParameter;
import artemis2014.extension.ioformat.DbhClassExport.DbhClassParameterDialog;

import alvivia.commongui.util.Helper;
import alvivia.gui.MainFrame;
import alvivia.util.extendeddefaulttype.ExtExportTool;
import alvivia.util.extendeddefaulttype.ExtExportToolDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import jeeb.lib.util.CancellationException;
import jeeb.lib.util.Settings;

import pelratec.extension.dataextractor.DETimeVolumeBySybilleLogCategories;
import pelratec.model.QcSimulationSettings;

import quebecmrnfutility.treelogger.sybille.SybilleTreeLogger;
import quebecmrnfutility.treelogger.sybille.SybilleTreeLoggerParametersDialog;

import repicea.gui.AutomatedHelper;
import repicea.gui.UIControlManager;
import repicea.util.REpiceaTranslator;

/**
 * Export dialog for Artemis2014 that adds a 5-yr interpolation option and
 * asks for tree logger or dbh-class parameters when the selected formats need them.
 */
public class ArtExportToolDialog extends ExtExportToolDialog implements MouseListener {

	/**
	 * Created in init, not in the constructor; setProperties reads it and mouseEntered compares
	 * the event source against it.
	 */
	protected JCheckBox fiveYearInterpolation;

	/**
	 * Constants to be translated.
	 */
	public enum MessageID implements REpiceaTranslator.TextableEnum {
		/**
		 * Each constant registers its English and French text through the constructor, so
		 * REpiceaTranslator.getString can look it up later.
		 */
		FiveYearInterpolation("Enable 5-yr interpolation",
				"Interpolation par périodes de 5 ans"), HelpInterpolation(
				"This option enables the interpolation for each 5-yr period and exports the results. WARNING: interpolation yields estimates of estimates. These should be used with caution.",
				"Cette option vous permet d'interpoler les résultats "
						+ "par périodes de 5 ans et de les exporter. "
						+ "ATTENTION : les interpolations sont des estimations "
						+ "d'estimations. Elles devraient donc être utilisées avec circonspection.");;

		MessageID(String englishText, String frenchText) {
			setText(englishText, frenchText);
		}

		@Override
		public void setText(String englishText, String frenchText) {
			REpiceaTranslator.setString(this, englishText, frenchText);
		}
	}

	/**
	 * A constructor that sets the caller.
	 */
	protected ArtExportToolDialog(ArtExportTool caller, Window parent) {
		super(caller, parent);
		initializePopupContent();
	}

	/**
	 * This method initializes the graphic user interface.
	 */
	@Override
	protected void init() {
		super.init();
		setAutomatedHelper("artemis2014.gui.ArtExportDialog");
		setAutomatedHelper("pelratec.extension.sybilletreelogger", SybilleTreeLoggerParametersDialog.class);
		// Created unselected, then set from the caller's flag, so a restored setting shows when
		// the dialog opens.
		fiveYearInterpolation = new JCheckBox(REpiceaTranslator.getString(MessageID.FiveYearInterpolation), false);
		fiveYearInterpolation.setSelected(getCaller().isFiveYrInterpolationActivated());
		// The caller is the item listener, so ticking the box updates the export tool's state
		// directly, with no handler in this dialog.
		fiveYearInterpolation.addItemListener(getCaller());
		fiveYearInterpolation.addMouseListener(this);
		// Must run after the check box exists, because it calls setEnabled on the field.
		checkIfInterpolationCheckBoxShouldBeEnabled();
	}

	/**
	 * This method enables the use of a custom help dialog.
	 * 
	 * @param webPageReference
	 */
	protected void setAutomatedHelper(String webPageReference, Class<? extends Window> clazz) {
		Object[] arguments = new Object[1];
		arguments[0] = webPageReference;
		try {
			// The helper calls Helper.helpFor with the page reference as its only argument; if the
			// method lookup fails, the message is printed and the control simply has no help.
			AutomatedHelper helper = new AutomatedHelper(Helper.class.getMethod("helpFor", String.class), arguments);
			UIControlManager.setHelpMethod(clazz, helper);
		} catch (Exception e) {
			System.out.println("Error while setting the helper!");
		}
	}

	@Override
	protected void getProperties(String prefix) {
		super.getProperties(prefix);
		// For prefix " art ", the key is "art.interpolationSelected"; the value defaults to false
		// when the key is absent.
		Boolean interpolationSelected = Settings.getProperty(prefix.trim() + ".interpolationSelected", false);
		// A stochastic model forces interpolation off whatever value was stored.
		if (getCaller().getModel().getSettings().isStochastic()) {
			getCaller().setFiveYrInterpolationActivated(false);
		} else {
			getCaller().setFiveYrInterpolationActivated(interpolationSelected);
		}
	}

	@Override
	protected void setProperties(String prefix) {
		super.setProperties(prefix);
		// Stores the check box state, not the caller's flag; the two stay in step through the item
		// listener.
		Settings.setProperty(prefix.trim() + ".interpolationSelected", fiveYearInterpolation.isSelected());
	}

	private void initializePopupContent() {
		selectedField = new JTextArea();
		selectedField.setFont(QcSimulationSettings.TEXT_FONT);
		selectedField.setLineWrap(true);
		selectedField.setWrapStyleWord(true);
		selectedField.setEditable(false);

		selectedField.setBackground(QcSimulationSettings.POPUP_COLOR);
		selectedField.setMargin(new Insets(2, 2, 2, 2));
	}

	protected void checkIfInterpolationCheckBoxShouldBeEnabled() {
		// Interpolation is disabled for stochastic models, and otherwise also when any of
		// SCENARIO, TREELOG, STANDLOG or TREE_QUALITY is among the selected formats.
		if (getCaller().getModel().getSettings().isStochastic()) {
			fiveYearInterpolation.setEnabled(false);
		} else {
			List<Enum> selectedFormats = getCaller().getSelectedExportFormats();
			if (selectedFormats.contains(ExtExportTool.ExportType.SCENARIO) || selectedFormats.contains(ExtExportTool.ExportType.TREELOG)
					|| selectedFormats.contains(ExtExportTool.ExportType.STANDLOG)
					|| selectedFormats.contains(ExtExportTool.ExportType.TREE_QUALITY)) {
				fiveYearInterpolation.setEnabled(false);
			} else {
				fiveYearInterpolation.setEnabled(true);
			}
		}
	}

	@Override
	protected JPanel getTopPanels() {
		JPanel jointTopPanel = super.getTopPanels();

		JPanel interpolationPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		interpolationPanel.add(fiveYearInterpolation);
		// Places the interpolation row in the SOUTH slot of the panel returned by the parent.
		jointTopPanel.add(interpolationPanel, BorderLayout.SOUTH);

		return jointTopPanel;
	}

	/**
	 * Asks for the tree logger or the dbh-class parameters when the selected
	 * formats require them before proceeding with the export.
	 */
	@Override
	public void okAction() {
		// TREELOG and STANDLOG both need a Sybille tree logger; if the user cancels its creation,
		// the method returns before super.okAction, so no export runs.
		if (getCaller().getSelectedExportFormats().contains(ExtExportTool.ExportType.TREELOG)
				|| getCaller().getSelectedExportFormats().contains(ExtExportTool.ExportType.STANDLOG)) {
			try {
				SybilleTreeLogger treeLogger = DETimeVolumeBySybilleLogCategories
						.createSybilleTreeLoggerInstance(getCaller().getModel(), true);
				getCaller().setSybilleTreeLogger(treeLogger);
			} catch (CancellationException e) {
				return;
			}
		}
		
		
		// This prompt comes after the tree logger prompt, so selecting both kinds of format shows
		// the two prompts in turn.
		if (getCaller().getSelectedExportFormats().contains(ExtExportTool.ExportType.STAND_DHP_CATEGORY)) {
			try {
				// The constructor reads the default CSV table, which is the source of the
				// IOException caught below.
				DbhClassParameter param = new DbhClassParameter();
				DbhClassParameterDialog dialog = new DbhClassParameterDialog(MainFrame.getInstance(), param);
				dialog.setVisible(true);
				if (dialog.isCancel()) {
					return;
				}
				// The parameter reaches the caller only when the dialog was not cancelled.
				getCaller().setDbhClassParameter(param);
			} catch (IOException e) {
				e.printStackTrace();
				// The checked IOException is rethrown as an unchecked exception, so okAction needs
				// no throws clause.
				throw new InvalidParameterException("The extractor has been unable to load the "
						+ "DbhClassParameter due to a IOException!");
			}
		}
		super.okAction();
	}

	@Override
	protected ArtExportTool getCaller() {
		// The constructor only accepts an ArtExportTool as caller, which is what this cast relies
		// on.
		return (ArtExportTool) super.getCaller();
	}

	@Override
	public void mouseClicked(MouseEvent event) {
	}

	/**
	 * Shows a popup with the help text when the mouse enters the interpolation check box.
	 */
	@Override
	public void mouseEntered(MouseEvent evt) {

		// Only the interpolation box raises a popup; it opens 20 pixels right of and 10 pixels
		// below the pointer on screen.
		if (evt.getSource().equals(fiveYearInterpolation)) {

			selectedField.setText(REpiceaTranslator.getString(MessageID.HelpInterpolation));
			selectedField.setSize(new Dimension(200, 200));

			JPanel pane = new JPanel();
			pane.add(selectedField);
			Border border = BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.BLACK, Color.GRAY);
			pane.setBorder(border);
			pane.setBackground(QcSimulationSettings.POPUP_COLOR);

			// A new popup is made on each entry, and infoWindow keeps the latest one so
			// mouseExited can hide it.
			infoWindow = infoWindowMaker.getPopup(this, pane, evt.getLocationOnScreen().x + 20,
					evt.getLocationOnScreen().y + 10);
			infoWindow.show();

		}

	}

	/**
	 * Hides the help popup.
	 */
	@Override
	public void mouseExited(MouseEvent event) {

		infoWindow.hide();
	}

	@Override
	public void mousePressed(MouseEvent event) {
	}

	@Override
	public void mouseReleased(MouseEvent event) {
	}

	/**
	 * One factory serves every popup this dialog shows.
	 */
	private PopupFactory infoWindowMaker = new PopupFactory();
	private Popup infoWindow;
	/**
	 * Shared text area that mouseEntered refills before each popup is shown.
	 */
	protected JTextArea selectedField; // field for documentation on a given
										// control.

}
