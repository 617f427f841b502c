// Stand-in for the host framework's Logger.
package oracle.dbtools.util;

import java.util.logging.Level;

/**
 * Logging helpers over java.util.logging.
 */
public class Logger {

	/** Logs the throwable at WARNING to the logger named after the class. */
	public static void warn(Class<?> source, Throwable t) {
		java.util.logging.Logger.getLogger(source.getName()).log(Level.WARNING, t.getLocalizedMessage(), t);
	}
}
