/*
 * Holds one font and one popup background colour as constants for the dialogs.
 */
package pelratec.model;

import java.awt.Color;
import java.awt.Font;

/**
 * Display settings shared by the QC simulators' dialogs.
 */
public class QcSimulationSettings {

	public static final Font TEXT_FONT = new Font("SansSerif", Font.PLAIN, 12);
	public static final Color POPUP_COLOR = new Color(255, 255, 225);

}
