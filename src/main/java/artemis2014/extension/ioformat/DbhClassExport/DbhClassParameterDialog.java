/*
 * Lets the user edit diameter class limits per species in a DbhClassParameter. The species list
 * comes from the keys of the parameter's category map. Choosing a species fills the class list,
 * and choosing a class copies its min and max into the two number fields. Edits in those fields
 * are written straight back into the selected DbhClassCategory. listenTo attaches every listener
 * and selects the first species, which starts that chain. The File menu hands saving and loading
 * to REpiceaIOFileHandlerUI, and postLoadingAction and postSavingAction rebuild the lists and the
 * title afterwards.
 */
package artemis2014.extension.ioformat.DbhClassExport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;

import repicea.gui.REpiceaDialog;
import repicea.gui.UIControlManager;
import repicea.gui.UIControlManager.CommonControlID;
import repicea.gui.UIControlManager.CommonMenuTitle;
import repicea.gui.WindowSettings;
import repicea.gui.components.NumberFormatFieldFactory;
import repicea.gui.components.NumberFormatFieldFactory.JFormattedNumericField;
import repicea.gui.components.NumberFormatFieldFactory.NumberFieldDocument.NumberFieldEvent;
import repicea.gui.components.NumberFormatFieldFactory.NumberFieldListener;
import repicea.gui.components.NumberFormatFieldFactory.Range;
import repicea.gui.components.NumberFormatFieldFactory.Type;
import repicea.io.IOUserInterface;
import repicea.io.REpiceaIOFileHandlerUI;
import repicea.util.REpiceaTranslator;
import repicea.util.REpiceaTranslator.TextableEnum;

public class DbhClassParameterDialog extends REpiceaDialog implements IOUserInterface, ListSelectionListener, NumberFieldListener, ActionListener {

	/**
	 * Bilingual labels for the dialog: each constant registers its English and French text with
	 * REpiceaTranslator when the enum is initialized, and toString returns the text for the
	 * current language, so a constant can be passed wherever a label string is needed.
	 */
	public static enum MessageID implements TextableEnum {
		Species("Species", "Espèces"),
		DbhClass("Dbh Class", "Classe dhp"),
		Min("Dbh Min (cm)", "Dhp Min (cm)"),
		Max("Dbh Max (cm)", "Dhp Max (cm)"),
		Limits("Limits", "Limites"),
		DbhClassParametersFileExtension("Dbh class parameters file (*.dcp)", "Fichier des paramètres classe de dhp (*.dcp)"),
		
		Small("small", "petit"),
		Medium("medium", "moyen"),
		Big("big", "gros");
		
		MessageID(String englishText, String frenchText) {
			setText(englishText, frenchText);
		}
	
		@Override
		public void setText(String englishText, String frenchText) {
			REpiceaTranslator.setString(this, englishText, frenchText);
		}
		
		@Override
		public String toString() {
			return REpiceaTranslator.getString(this);
		}
		
	}
	

	static {
		// Runs once when the class loads, before any dialog exists, so the title lookups in
		// instantiateVariables and refreshTitle find a registered title.
		UIControlManager.setTitle(DbhClassParameterDialog.class, "Dbh Class Parameters", "Paramètres classe de diamètre");
	}

	/**
	 * After a programmatic selection it also scrolls the list so the selected row is visible
	 * inside its scroll pane.
	 */
	static class CustomJList extends JList {
	    @Override
	    public void setSelectedIndex(int index) {
	        super.setSelectedIndex(index);
	        ensureIndexIsVisible(index);
	    }
	}
	
	
	/**
	 * Set only by cancelAction; read by callers through isCancel once the dialog is closed.
	 */
	private boolean isCancel = false;
	private	DbhClassParameter params;

	private JPanel controlPanel;
	private JButton ok;
	private JButton cancel;
	private CustomJList speciesList;
	private CustomJList dbhCategoryList;
	private JFormattedNumericField minDiameterCmTextField;
	private JFormattedNumericField maxDiameterCmTextField;
	protected JMenu mnFile;
	private JMenuItem save;
	private JMenuItem saveAs;
	private JMenuItem load;
	
	

	/**
	 * Components must exist before initUI lays them out and builds the menu, so the order of these
	 * two calls matters; no listener is attached here.
	 */
	public DbhClassParameterDialog(Window parent, DbhClassParameter pParams) {
		super(parent);
		instantiateVariables(pParams);
		initUI();
	}
	
	/**
	 * Relies on the save, saveAs and load items already built in instantiateVariables; the file
	 * handler receives this dialog as its IOUserInterface and params as the object to save or
	 * load.
	 */
	protected void setMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		
		mnFile = UIControlManager.createCommonMenu(CommonMenuTitle.File);
		menuBar.add(mnFile);
		
		mnFile.add(load);
		mnFile.add(save);
		mnFile.add(saveAs);
				
		new REpiceaIOFileHandlerUI(this, params, save, saveAs, load);
	}
	
	private void refreshTitle() {
		// A filename suffix is shown only when the name is non-empty and passes the dcp file
		// filter; otherwise the bare title is restored.
		if (params.getFilename() != null && !params.getFilename().isEmpty() && DbhClassParameter.dbhClassFileFilter.accept(new File(params.getFilename()))) {
			String title;
			// A 60-character path keeps only its last 45 characters (indexes 15 to 59) behind
			// "...".
			if (params.getFilename().length() > 45) {
				title = "..." + params.getFilename().subSequence(params.getFilename().length() - 45, params.getFilename().length());
			} else {
				title = params.getFilename();
			}
			setTitle(UIControlManager.getTitle(this.getClass()) + " - " + title);
		} else {
			setTitle(UIControlManager.getTitle(this.getClass()));
		}
	}
	
	
	protected void instantiateVariables(DbhClassParameter pParams) {
		params = pParams;
		isCancel = false;
		setCancelOnClose(true);

		setTitle(UIControlManager.getTitle(this.getClass()));

		ok = UIControlManager.createCommonButton(CommonControlID.Ok);
		cancel = UIControlManager.createCommonButton(CommonControlID.Cancel);

		save = UIControlManager.createCommonMenuItem(CommonControlID.Save);
		saveAs = UIControlManager.createCommonMenuItem(CommonControlID.SaveAs);
		load = UIControlManager.createCommonMenuItem(CommonControlID.Open);
		
		speciesList = new CustomJList();
		speciesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		speciesList.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		speciesList.setVisibleRowCount(8);
		speciesList.setLayoutOrientation(JList.VERTICAL);
		// Species appear in the iteration order of the map's key set.
		speciesList.setListData(params.getSelectedDbhClassCategories().keySet().toArray());

		
		dbhCategoryList = new CustomJList();
		dbhCategoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		dbhCategoryList.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		dbhCategoryList.setVisibleRowCount(5);
		dbhCategoryList.setLayoutOrientation(JList.VERTICAL);

		minDiameterCmTextField = NumberFormatFieldFactory
				.createNumberFormatField(NumberFormatFieldFactory.Type.Double, 
						Range.Positive,
						false);
		
		minDiameterCmTextField.setHorizontalAlignment(SwingConstants.RIGHT);
		minDiameterCmTextField.setColumns(10);
		// Width may grow without bound, but the height is capped at 24 so box layouts do not
		// stretch the field vertically.
		minDiameterCmTextField.setMaximumSize(new Dimension(Short.MAX_VALUE,24));

		
		maxDiameterCmTextField = NumberFormatFieldFactory
				.createNumberFormatField(NumberFormatFieldFactory.Type.Double, 
						Range.Positive,
						false);
		
		maxDiameterCmTextField.setHorizontalAlignment(SwingConstants.RIGHT);
		maxDiameterCmTextField.setColumns(10);
		maxDiameterCmTextField.setMaximumSize(new Dimension(Short.MAX_VALUE,24));
	}
	
	/**
	 * Selecting index 0 only after the listeners are attached fires valueChanged, which loads the
	 * first species' classes and then their limits; with an empty species list JList ignores the
	 * index and nothing is selected.
	 */
	public void listenTo() {
		speciesList.addListSelectionListener(this);
		dbhCategoryList.addListSelectionListener(this);
		
		minDiameterCmTextField.addNumberFieldListener(this);
		maxDiameterCmTextField.addNumberFieldListener(this);
		
		cancel.addActionListener(this);
		ok.addActionListener(this);
		
		speciesList.setSelectedIndex(0);
	}
	
	/**
	 * Detaches exactly the listeners added by listenTo; the menu items are not touched.
	 */
	public void doNotListenToAnymore() {
		speciesList.removeListSelectionListener(this);
		dbhCategoryList.removeListSelectionListener(this);
		
		minDiameterCmTextField.removeNumberFieldListener(this);
		maxDiameterCmTextField.removeNumberFieldListener(this);
		
		cancel.removeActionListener(this);
		ok.removeActionListener(this);
	}
	
	/**
	 * Buttons go south, both lists west and the limit fields in the centre; setSize after pack
	 * replaces the packed size with a fixed 400 by 300.
	 */
	protected void initUI() {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(getControlPanel(), BorderLayout.SOUTH);
		
		JPanel listPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		listPanel.add(Box.createHorizontalStrut(10));

		JPanel speciesListPanel = new JPanel();
		speciesListPanel.setLayout(new BoxLayout(speciesListPanel, BoxLayout.Y_AXIS));
		speciesListPanel.add(Box.createVerticalStrut(10));
		JLabel speciesLabel = new JLabel(REpiceaTranslator.getString(DbhClassParameterDialog.MessageID.Species));
		speciesLabel.setAlignmentX(0.5f);
		speciesLabel.setHorizontalAlignment(SwingConstants.LEFT);
		speciesListPanel.add(speciesLabel);
		speciesListPanel.add(Box.createVerticalStrut(10));
		JScrollPane speciesListScrollPane = new JScrollPane(speciesList);
		speciesListScrollPane.setWheelScrollingEnabled(true);
		speciesListPanel.add(speciesListScrollPane);
		speciesList.setAlignmentX(0.5f);
		speciesListPanel.setAlignmentY(1f);
		
		JPanel dbhCategoryListPanel = new JPanel();
		dbhCategoryListPanel.setLayout(new BoxLayout(dbhCategoryListPanel, BoxLayout.Y_AXIS));
		dbhCategoryListPanel.add(Box.createVerticalStrut(10));
		JLabel dbhCategoryLabel = new JLabel(REpiceaTranslator.getString(DbhClassParameterDialog.MessageID.DbhClass));
		dbhCategoryLabel.setAlignmentX(0.5f);
		dbhCategoryLabel.setHorizontalAlignment(SwingConstants.LEFT);
		dbhCategoryListPanel.add(dbhCategoryLabel);
		dbhCategoryListPanel.add(Box.createVerticalStrut(10));
		JScrollPane dbhCategoriesScrollPane = new JScrollPane(dbhCategoryList);
		dbhCategoriesScrollPane.setWheelScrollingEnabled(true);
		dbhCategoryListPanel.add(dbhCategoriesScrollPane);
		dbhCategoryList.setAlignmentX(0.5f);
		dbhCategoryListPanel.setAlignmentY(1f);


		listPanel.add(speciesListPanel);
		listPanel.add(Box.createHorizontalStrut(10));
		listPanel.add(dbhCategoryListPanel);
		
		JPanel listPanelWrapper = new JPanel(new FlowLayout(FlowLayout.LEFT));
		listPanelWrapper.add(listPanel);
		
				
		ColumnPanel dbhClassPanel = new ColumnPanel(REpiceaTranslator.getString(DbhClassParameterDialog.MessageID.Limits));
		
		LinePanel lmin = new LinePanel();
		lmin.setAlignmentX(0f);
		lmin.add(new JWidthLabel(REpiceaTranslator.getString(DbhClassParameterDialog.MessageID.Min) + " :", 120));
		lmin.add(minDiameterCmTextField);
		
		dbhClassPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		dbhClassPanel.add(lmin);
		
		LinePanel lmax = new LinePanel();
		lmax.setAlignmentX(0f);
		lmax.add(new JWidthLabel(REpiceaTranslator.getString(DbhClassParameterDialog.MessageID.Max) + " :", 120));
		lmax.add(maxDiameterCmTextField);
		
		dbhClassPanel.add(lmax);
		
		dbhClassPanel.setAlignmentY(0.5f);
		
		JPanel dbhClassPanelWrapper = new JPanel();
		dbhClassPanelWrapper.setLayout(new BoxLayout(dbhClassPanelWrapper, BoxLayout.Y_AXIS));
		
		dbhClassPanelWrapper.add(Box.createRigidArea(new Dimension(0, 40)));
		dbhClassPanelWrapper.add(dbhClassPanel);
		dbhClassPanelWrapper.add(Box.createRigidArea(new Dimension(0, 40)));
		
		getContentPane().add(listPanelWrapper, BorderLayout.WEST);
		getContentPane().add(dbhClassPanelWrapper, BorderLayout.CENTER);

		ok.setDefaultCapable(true);
		getRootPane().setDefaultButton(ok);	
		setMenuBar();	
		pack();
		setSize(400, 300);
	}

	/**
	 * Replacing the list data clears the old selection, which would fire fillMinMax with no class
	 * selected, so the listener is removed during the swap. Selecting index 0 afterwards fires it
	 * once for the first class. For a species with no classes nothing gets selected and the fields
	 * keep their previous values.
	 */
	private void defineDbhCategoryList() {
		String speciesName = (String) speciesList.getSelectedValue();
		dbhCategoryList.removeListSelectionListener(this);
		dbhCategoryList.setListData(params.getSelectedDbhClassCategories().get(speciesName).toArray());
		dbhCategoryList.addListSelectionListener(this);
		dbhCategoryList.setSelectedIndex(0);
	}
	
	
	/**
	 * Built on first call and reused, so the buttons are added to a single panel.
	 */
	private JPanel getControlPanel() {
		if (controlPanel == null) {
			controlPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			controlPanel.add(ok);
			controlPanel.add(cancel);
		}
		return controlPanel;
	}

	

	
	
	/**
	 * Both lists share this handler; the event source decides whether a species change reloads the
	 * class list or a class change reloads the limits.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (e.getSource().equals(speciesList)) {
			defineDbhCategoryList();
		} else if (e.getSource().equals(dbhCategoryList)) {
			fillMinMax();
		}
	}

	/**
	 * Values are written into the selected category object at once rather than gathered for OK, so
	 * params already holds each edit while the dialog is open.
	 */
	@Override
	public void numberChanged(NumberFieldEvent e) {
		if (e.getSource().equals(minDiameterCmTextField)) {
			double diameterCm = ((Number) minDiameterCmTextField.getValue()).doubleValue();
			DbhClassCategory dbhCategory = (DbhClassCategory) dbhCategoryList.getSelectedValue();
			// A species with no class has none selected.
			if (dbhCategory != null) {
				dbhCategory.setDbhMin(diameterCm);
			}
		} else if (e.getSource().equals(maxDiameterCmTextField)) {
			double diameterCm = ((Number) maxDiameterCmTextField.getValue()).doubleValue();
			DbhClassCategory dbhCategory = (DbhClassCategory) dbhCategoryList.getSelectedValue();
			if (dbhCategory != null) {
				dbhCategory.setDbhMax(diameterCm);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(cancel)) {
			cancelAction();
		} else if (e.getSource().equals(ok)) {
			okAction();
		} 
	}

	/**
	 * Expects a selected class. Double.toString formats the limits, so 10 shows as "10.0" and 9.1
	 * as "9.1".
	 */
	private void fillMinMax() {
		DbhClassCategory dbhCategory = (DbhClassCategory) dbhCategoryList.getSelectedValue();
		minDiameterCmTextField.setText(Double.valueOf(dbhCategory.getDbhMin()).toString());
		maxDiameterCmTextField.setText(Double.valueOf(dbhCategory.getDbhMax()).toString());
	}
	
	
	/**
	 * The flag is set before the parent closes the dialog, so code that reads isCancel after the
	 * dialog returns sees true.
	 */
	@Override
	public void cancelAction() {
		setCancel(true);
		super.cancelAction();
	}

	public boolean isCancel() {
		return isCancel;
	}

	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	@Override
	public WindowSettings getWindowSettings() {
		return null;
	}

	/**
	 * Listening is paused because the cleared and new selections would otherwise call
	 * defineDbhCategoryList while the list is half rebuilt. It is then called once explicitly for
	 * the first species.
	 */
	@Override
	public void postLoadingAction() {
		// The species list is rebuilt from the loaded file, which may lack the species selected
		// before, and its first species is selected.
		speciesList.removeListSelectionListener(this);
		speciesList.setListData(params.getSelectedDbhClassCategories().keySet().toArray());
		speciesList.setSelectedIndex(0);
		speciesList.addListSelectionListener(this);
		defineDbhCategoryList();
		refreshTitle();
	}

	@Override
	public void postSavingAction() {
		refreshTitle();
	}
	
		
	/**
	 * Opens the dialog on a default DbhClassParameter and prints the message unless the dialog
	 * reports a cancel; an IOException from the parameter's constructor is printed, and the
	 * message still follows.
	 */
	public static void main(String args[]) {
		try {
			DbhClassParameter param = new DbhClassParameter();
			DbhClassParameterDialog dialog = new DbhClassParameterDialog(null, param);
			dialog.setVisible(true);
			if (dialog.isCancel()) {
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("I'm out");
		
		
	}
}
