/*
 * Drives the export dialog by code. It finds the list of formats and changes the selection,
 * checking that the five-year interpolation box is enabled for a TREE and STAND_DHP_CATEGORY
 * selection but not for TREE with TREELOG. It then stores the dialog's choices and checks that a
 * new tool on the same model and step gets them back. The two tools share nothing but what
 * setProperties stores, so the second half tests that storage.
 */
package artemis2014.extension.ioformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;

import javax.swing.JList;

import org.junit.Test;

import alvivia.kernel.Step;
import alvivia.util.extendeddefaulttype.ExtExportTool.ExportType;

import artemis2014.model.ArtCompositeStand;
import artemis2014.model.ArtModel;

/**
 * The export dialog of the driver's later step (needs a display: xvfb-run).
 */
public class ArtExportToolDialogTest {

	/**
	 * A depth-first search of the component tree that returns the first JList found, or null when
	 * there is none.
	 */
	private static JList<?> findList(Container container) {
		for (Component c : container.getComponents()) {
			JList<?> list = c instanceof JList ? (JList<?>) c : c instanceof Container ? findList((Container) c) : null;
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	@Test
	public void checkBoxFollowsTheSelectionAndTheChoicesComeBack() throws Exception {
		Step step = ArtExportDriver.createSteps("src/test/resources/artemis2014/smallInventory.csv", "examples/artemis2014/inventory.ife", null);
		ArtModel model = (ArtModel) ((ArtCompositeStand) step.getScene()).getModel();
		ArtExportTool first = new ArtExportTool(model, step);
		first.setFilename("exported.csv");
		ArtExportToolDialog dialog = first.getUI(null);
		// Listening must be on so that the selection changes below update the check box.
		dialog.listenTo();
		JList<?> list = findList(dialog.getContentPane());
		// Indices are taken from ExportType ordinals, so the list is expected to show every format
		// in enum order.
		list.setSelectedIndices(new int[] {ExportType.TREE.ordinal(), ExportType.STAND_DHP_CATEGORY.ordinal()});
		assertTrue(dialog.fiveYearInterpolation.isEnabled());
		list.setSelectedIndices(new int[] {ExportType.TREE.ordinal(), ExportType.TREELOG.ordinal()});
		assertFalse(dialog.fiveYearInterpolation.isEnabled());
		list.setSelectedIndices(new int[] {ExportType.TREE.ordinal(), ExportType.STAND_SPECIES.ordinal()});
		dialog.fiveYearInterpolation.setSelected(true);
		// Stores the filename, formats and check box under the dialog's class name; the reopened
		// tool below must read back exactly these.
		dialog.setProperties(dialog.getClass().getName());
		// Paired with listenTo above, so the disposed dialog stops following the tool.
		dialog.doNotListenToAnymore();
		dialog.dispose();

		ArtExportTool tool = new ArtExportTool(model, step);
		ArtExportToolDialog reopened = tool.getUI(null);
		assertEquals("exported.csv", tool.getFilename());
		assertEquals(Arrays.asList(ExportType.TREE, ExportType.STAND_SPECIES), tool.getSelectedExportFormats());
		assertTrue(reopened.fiveYearInterpolation.isSelected());
		assertTrue(tool.isFiveYrInterpolationActivated());
		reopened.dispose();
	}
}
