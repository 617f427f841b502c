// Stand-in for the host framework's ToolLoggerResources.
package oracle.dbtools.raptor.utils;

/**
 * Texts of the tool logger (bundle oracle.dbtools.raptor.utils.ToolLoggerResources).
 */
public class ToolLoggerResources extends MessagesBase {

	private static final ToolLoggerResources INSTANCE = new ToolLoggerResources();

	private ToolLoggerResources() {
		super("oracle.dbtools.raptor.utils.ToolLoggerResources", ToolLoggerResources.class.getClassLoader());
	}

	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}
}
