/*
 * Creates the main window lazily as a single instance, without showing it, so dialogs always have
 * an owner.
 */
package alvivia.gui;

import javax.swing.JFrame;

/**
 * The platform's main window: the owner of the dialogs that tools and interveners open. It is
 * created on first demand; a tool run outside the platform gets a frame that is never shown.
 */
public class MainFrame extends JFrame {

	private static MainFrame instance;

	/**
	 * Synchronized, so two threads asking at once still get one frame.
	 */
	public static synchronized MainFrame getInstance() {
		if (instance == null)
			instance = new MainFrame();
		return instance;
	}

	private MainFrame() {
		super("Alvivia");
	}
}
