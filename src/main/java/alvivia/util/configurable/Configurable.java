/*
 * Declares the contract between a user-configured object and its ConfigurationPanel, from building
 * the panel through applying its values.
 */
package alvivia.util.configurable;

/**
 * An object the user configures through a ConfigurationPanel: the platform asks for the panel,
 * shows it, and on validation hands it back to applyConfig, then calls postConfig.
 */
public interface Configurable {

	public ConfigurationPanel getConfigPanel(Object param);

	public void applyConfig(ConfigurationPanel panel);

	public void postConfig();

	public String getConfigLabel();
}
