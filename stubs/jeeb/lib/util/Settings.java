/*
 * Stand-in for the jeeb.lib.util.Settings of the host platform's library (not served by any
 * registry): the user's settings, kept in memory for the time of the session.
 */
package jeeb.lib.util;

import java.util.Properties;

public class Settings {

	private static final Properties properties = new Properties();

	public static String getProperty(String name, String defaultValue) {
		return properties.getProperty(name, defaultValue);
	}

	public static double getProperty(String name, double defaultValue) {
		String v = properties.getProperty(name);
		return v == null ? defaultValue : Double.parseDouble(v);
	}

	public static int getProperty(String name, int defaultValue) {
		String v = properties.getProperty(name);
		return v == null ? defaultValue : Integer.parseInt(v);
	}

	public static boolean getProperty(String name, boolean defaultValue) {
		String v = properties.getProperty(name);
		return v == null ? defaultValue : Boolean.parseBoolean(v);
	}

	public static void setProperty(String name, String value) {
		properties.setProperty(name, value);
	}

	public static void setProperty(String name, double value) {
		properties.setProperty(name, String.valueOf(value));
	}

	public static void setProperty(String name, boolean value) {
		properties.setProperty(name, String.valueOf(value));
	}
}
