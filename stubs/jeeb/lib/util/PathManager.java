/*
 * Stand-in for the jeeb.lib.util.PathManager of the host platform's library (not served by any
 * registry). The install folder is the system property "alvivia.install.dir", by default the
 * working folder; getDir(name) is a folder of that name under it.
 */
package jeeb.lib.util;

import java.io.File;

public class PathManager {

	public static final String INSTALL_DIR_PROPERTY = "alvivia.install.dir";

	public static String getInstallDir() {
		return new File(System.getProperty(INSTALL_DIR_PROPERTY, System.getProperty("user.dir"))).getAbsolutePath();
	}

	public static String getDir(String name) {
		return getInstallDir() + File.separator + name;
	}
}
