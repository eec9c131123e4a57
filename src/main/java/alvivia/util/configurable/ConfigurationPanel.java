/*
 * Base panel for a Configurable: it keeps the object it configures so subclasses can read and
 * validate its current settings.
 */
package alvivia.util.configurable;

import javax.swing.JPanel;

/**
 * The panel configuring a Configurable. checksAreOk is called when the user validates.
 */
public abstract class ConfigurationPanel extends JPanel {

	protected Configurable configurable;

	public ConfigurationPanel(Configurable configurable) {
		this.configurable = configurable;
	}

	public abstract boolean checksAreOk();
}
