/*
 * Drives the thinner's dialog end to end. The Before method opens it, and the tests type into its
 * fields, click its buttons and answer the message boxes and file choosers it opens. They then
 * check the thinner's fields and the stand. Swing is touched only on the EDT, while waits poll
 * from the test thread, because the dialog is modal and initGUI holds the opener thread. JUnit
 * makes a new instance for each test, so every test gets a fresh 60-tree stand and thinner.
 */
package alvivia.lib.multicriteriathinner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import alvivia.defaulttype.Tree;
import alvivia.gui.DialogWithClose;
import alvivia.util.Histogram;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The thinner's dialog opened by the thinner on the driver's stand, driven through its controls
 * (run under a display, e.g. xvfb-run).
 */
public class MultiCriteriaThinner2DialogTest {

	private MultiCriteriaThinner2Driver.Stand stand = MultiCriteriaThinner2Driver.makeStand();
	private MultiCriteriaThinner2 thinner = new MultiCriteriaThinner2(stand, stand.getTrees());
	private Thread opener;
	/**
	 * Set on the opener thread and read on the test thread after join; it stays null if initGUI
	 * throws.
	 */
	private AtomicReference<Boolean> valid = new AtomicReference<Boolean>();
	private MultiCriteriaThinner2Dialog dlg;

	/** Opens the dialog the way the platform does (modal, from another thread than the EDT). */
	@Before
	public void open() throws Exception {
		// initGUI runs off the EDT, so the test thread stays free to find and drive the modal
		// dialog.
		opener = new Thread(() -> {
			try {
				valid.set(thinner.initGUI());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		opener.start();
		// Polls until the dialog shows, for about 10 seconds at most.
		dlg = (MultiCriteriaThinner2Dialog) waitFor(() -> window(MultiCriteriaThinner2Dialog.class));
	}

	@After
	public void close() throws Exception {
		// Disposing every window on the EDT closes any dialog left open, so the opener thread can
		// end; join waits at most 5 seconds.
		for (Window w : Window.getWindows())
			SwingUtilities.invokeAndWait(w::dispose);
		opener.join(5000);
	}

	private static <T> T waitFor(Callable<T> c) throws Exception {
		// 200 tries 50 ms apart, about 10 seconds. null and Boolean.FALSE both mean not yet, so
		// the same loop waits for a window or for a condition such as a file length.
		for (int i = 0; i < 200; i++) {
			T t = c.call();
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	private static Window window(Class<?> type) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && type.isInstance(w))
				return w;
		return null;
	}

	/** The showing dialog holding a component of this type, else null. */
	private static JDialog dialogWith(Class<?> type) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof JDialog && !find(w, type).isEmpty())
				return (JDialog) w;
		return null;
	}

	/**
	 * Depth-first in component order, root included, so get(0) is the first match in the layout;
	 * several tests pick fields by this position.
	 */
	private static <T> List<T> find(Component c, Class<T> type) {
		List<T> l = new ArrayList<T>();
		if (type.isInstance(c))
			l.add(type.cast(c));
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				l.addAll(find(k, type));
		return l;
	}

	private AbstractButton button(String text) {
		for (AbstractButton b : find(dlg, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/** Clicks later on the EDT: the click may open a modal dialog. */
	private void click(AbstractButton b) throws Exception {
		// invokeLater keeps the test thread free if the click opens a modal dialog. The empty
		// invokeAndWait then returns once the queue reaches it, which, with a modal open, happens
		// inside that dialog's event loop.
		SwingUtilities.invokeLater(b::doClick);
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	private void set(JTextField f, Object value) throws Exception {
		// The text is the value's string form: the int 1 gives 1, the double 40 gives 40.0.
		SwingUtilities.invokeAndWait(() -> f.setText("" + value));
	}

	/** Waits for the message dialog, closes it and returns its message. */
	private String closeMessage() throws Exception {
		JDialog d = waitFor(() -> dialogWith(JOptionPane.class));
		String m = "" + find(d, JOptionPane.class).get(0).getMessage();
		// Disposing the message box lets the handler that showed it go on.
		SwingUtilities.invokeAndWait(d::dispose);
		return m;
	}

	/** Waits for the file chooser and chooses the file. */
	private void choose(File f) throws Exception {
		JFileChooser c = find(waitFor(() -> dialogWith(JFileChooser.class)), JFileChooser.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			c.setSelectedFile(f);
			// approveSelection closes the chooser as if the user had accepted this file.
			c.approveSelection();
		});
	}

	private void previewWith(double retentionHa, double focalHa) throws Exception {
		set(find(dlg, JTextField.class).get(0), retentionHa); // first field of the retention tab
		set(dlg.stage1_dbhWeight, 1);
		SwingUtilities.invokeAndWait(() -> {
			// the number of focal trees is the first field of the focal tab
			JTabbedPane tabs = find(dlg, JTabbedPane.class).get(0);
			find(tabs.getComponentAt(1), JTextField.class).get(0).setText("" + focalHa);
		});
		click(button("Update preview"));
	}

	@Test
	public void okAppliesTheDialogsParametersAndBadEntriesAreRefused() throws Exception {
		JTabbedPane tabs = find(dlg, JTabbedPane.class).get(0);
		assertEquals(4, tabs.getTabCount());
		assertEquals("Retention", tabs.getTitleAt(0));
		// Samsa2Trees have dendro-habitats and are located, but no ecological score
		assertTrue(dlg.stage0_tremWeight.getParent().isVisible());
		assertTrue(dlg.stage0_distanceToClosestRetentionWeight.getParent().isVisible());
		assertFalse(dlg.stage0_ecologicalScoreWeight.getParent().isVisible());
		// cutFocalTrees only shows once its tab, index 2, is selected.
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(2));
		assertTrue(dlg.stage2_cutFocalTrees.isShowing());

		set(dlg.stage0_dbhWeight, "abc");
		click(dlg.ok);
		// A weight that is not a number makes OK show a message instead of closing.
		assertTrue(closeMessage().contains("should be a number"));
		set(dlg.stage0_dbhWeight, 1);
		// a mature dbh that is not a number is refused the same way
		JTextField matureDbh = find(find(tabs.getComponentAt(2), JTabbedPane.class).get(0), JTextField.class).get(4);
		set(matureDbh, "x");
		// matureDbh is found by position, the fifth text field in the first inner tabbed pane of
		// tab 2, so a layout change moves it. The refusal leaves the dialog open.
		click(dlg.ok);
		closeMessage();
		assertTrue(dlg.isShowing());
		set(matureDbh, 40);
		set(dlg.stage2_finalG, 20);

		click(dlg.ok);
		// OK closes the dialog, so initGUI returns true on the opener thread, and join waits for
		// that.
		opener.join(5000);
		assertTrue(valid.get());
		assertFalse(dlg.isDisplayable());
		assertEquals(1, thinner.stage0_dbhWeight, 0);
		assertEquals(20, thinner.stage2_finalG, 0);
		thinner.apply(true);
		// apply(true) removes the harvest and thinning trees from the 60 trees of the driver
		// stand.
		assertEquals(60 - thinner.harvestTrees.size() - thinner.thinningTrees.size(), stand.getTrees().size());
		// The basal area left is at least the final G of 20 set in the dialog.
		assertTrue(thinner.getGha(new ArrayList<Tree>(stand.getTrees())) >= 20);
	}

	@Test
	public void cancelLeavesTheStandAsItWas() throws Exception {
		// Cancel makes initGUI return false and leaves all 60 trees.
		click(dlg.cancel);
		opener.join(5000);
		assertFalse(valid.get());
		assertEquals(60, stand.getTrees().size());
	}

	@Test
	public void previewColoursTheMapAndDrawsTheHistograms() throws Exception {
		// 40 focal trees per ha gives the 10 focal trees asserted, so the driver stand covers 0.25
		// ha; no retention tree is asked for.
		previewWith(0, 40);
		MultiCriteriaThinner2Preview map = find(dlg, MultiCriteriaThinner2Preview.class).get(0);
		assertEquals(10, thinner.focalTrees.size());
		for (Tree t : thinner.getConcernedTrees()) {
			// The preview marks each concerned tree exactly as the thinner grouped it.
			assertEquals(thinner.focalTrees.contains(t), map.isFocal(t));
			assertEquals(thinner.harvestTrees.contains(t), map.isHarvest(t));
			assertEquals(thinner.thinningTrees.contains(t), map.isThinning(t));
		}
		// no retention tree: one histogram for each of the other groups
		int groups = 1;
		// There is one histogram more than the number of non-empty groups among focal, harvest and
		// thinning trees.
		for (List<Tree> l : List.of(thinner.focalTrees, thinner.harvestTrees, thinner.thinningTrees))
			groups += l.isEmpty() ? 0 : 1;
		assertEquals(groups, find(dlg, Histogram.class).size());
		click(button("Group histograms"));
		// After grouping, a single histogram is left.
		assertEquals(1, find(dlg, Histogram.class).size());
	}

	@Test
	public void tablesShowEachGroupAndExportToAFile() throws Exception {
		// 20 retention trees per ha on 0.25 ha gives 5 retention rows, and 40 focal trees per ha
		// gives 10 focal rows.
		previewWith(20, 40);
		click(button("Open table"));
		DialogWithClose tables = (DialogWithClose) waitFor(() -> window(DialogWithClose.class));
		JTabbedPane tabs = find(tables, JTabbedPane.class).get(0);
		assertEquals("Retention trees", tabs.getTitleAt(0));
		assertEquals(thinner.retentionTrees.size(), find(tabs.getComponentAt(0), JTable.class).get(0).getRowCount());
		assertEquals(thinner.focalTrees.size(), find(tabs.getComponentAt(1), JTable.class).get(0).getRowCount());
		JTable retention = find(tabs.getComponentAt(0), JTable.class).get(0);
		// Column 0 holds the id as a Double; it is turned into an int to look up the retention
		// score.
		int id = (int) (double) (Double) retention.getValueAt(0, 0);
		assertEquals(thinner.retentionScoreMap.get(id), (Double) retention.getValueAt(0, 2), 0);

		File f = File.createTempFile("thinningTable", ".txt");
		// Deleting the temp file keeps only its name, so a length above 0 shows that the export
		// has written.
		f.delete();
		for (AbstractButton b : find(tables, AbstractButton.class))
			if (b.getText().equals("Export thinning table"))
				click(b);
		choose(f);
		waitFor(() -> f.length() > 0);
		SwingUtilities.invokeAndWait(() -> {
		}); // the writing event is over
		List<String> lines = Files.readAllLines(f.toPath());
		int rows = 0;
		for (int i = 0; i < tabs.getTabCount(); i++)
			rows += find(tabs.getComponentAt(i), JTable.class).get(0).getRowCount();
		// One header line plus one line per row of every tab.
		assertEquals(1 + rows, lines.size());
		// An exported row holds the id as a double, column 1, the score and the group name, each
		// followed by a tab.
		assertTrue(lines.contains(id + ".0\t" + retention.getValueAt(0, 1) + "\t" + retention.getValueAt(0, 2)
				+ "\tRetention trees\t"));
		f.delete();
	}

	@Test
	public void saveAndLoadRestoreEveryField() throws Exception {
		List<JTextField> fields = new ArrayList<JTextField>();
		// Only enabled fields are set and compared.
		for (JTextField f : find(dlg, JTextField.class))
			if (f.isEnabled())
				fields.add(f);
		for (int i = 0; i < fields.size(); i++)
			set(fields.get(i), i + 1);
		File file = File.createTempFile("thinnerParameters", ".txt");
		file.delete();
		click(dlg.save);
		choose(file);
		waitFor(() -> file.length() > 0);
		SwingUtilities.invokeAndWait(() -> {
		}); // the writing event is over

		for (JTextField f : fields)
			set(f, 0);
		click(dlg.load);
		choose(file);
		// Waits until the load has written the first field, then one more EDT round lets the whole
		// load event finish.
		waitFor(() -> !dlg.stage0_dbhWeight.getText().equals("0"));
		SwingUtilities.invokeAndWait(() -> {
		}); // the loading event is over: every field is set
		for (int i = 0; i < fields.size(); i++)
			assertEquals("field " + i, i + 1, Double.parseDouble(fields.get(i).getText()), 0);

		// a file without species rows is refused, the fields keep their values
		Files.write(file.toPath(), List.of("stage0_dbhWeight = 5"));
		// This file has one parameter line and no species rows, so loading fails with a message.
		click(dlg.load);
		choose(file);
		assertTrue(closeMessage().startsWith("Error while loading the thinner parameters"));
		// stage0_dbhWeight keeps the value its position gave it before the failed load.
		assertEquals(fields.indexOf(dlg.stage0_dbhWeight) + 1, Double.parseDouble(dlg.stage0_dbhWeight.getText()), 0);
		file.delete();
	}
}
