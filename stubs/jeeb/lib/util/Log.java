/*
 * Stand-in for the jeeb.lib.util.Log of the host platform's library (not served by any registry):
 * writes messages to standard error, or to a log file in a folder once initLogger has been called.
 */
package jeeb.lib.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Log {

	public static final String ERROR = "ERROR";

	private static File logFile;

	/** Directs the log to dir/name.log (the folder is created when missing). */
	public static synchronized void initLogger(File dir, String name) {
		dir.mkdirs();
		logFile = new File(dir, name + ".log");
	}

	public static void println(String msg) {
		write(msg);
	}

	/** A message to the named log. */
	public static void println(String logName, String msg) {
		write("[" + logName + "] " + msg);
	}

	public static void println(String type, String src, String msg) {
		write(type + " " + src + ": " + msg);
	}

	public static void println(String type, String src, String msg, Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		write(type + " " + src + ": " + msg + System.lineSeparator() + sw);
	}

	/** The log name comes first: it is written as a prefix. */
	public static void println(String logName, String type, String src, String msg) {
		write("[" + logName + "] " + type + " " + src + ": " + msg);
	}

	private static synchronized void write(String line) {
		if (logFile == null) {
			System.err.println(line);
			return;
		}
		try (PrintWriter w = new PrintWriter(new FileWriter(logFile, true))) {
			w.println(line);
		} catch (Exception e) {
			System.err.println(line);
		}
	}
}
