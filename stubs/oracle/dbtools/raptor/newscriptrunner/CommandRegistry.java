// Stand-in for the host framework's CommandRegistry.
package oracle.dbtools.raptor.newscriptrunner;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Binds listener classes to statement subtypes. The host asks for the listeners of a subtype.
 */
public class CommandRegistry {

	private static final Map<SQLCommand.StmtSubType, List<Class<? extends CommandListener>>> LISTENERS =
			new EnumMap<>(SQLCommand.StmtSubType.class);

	public static synchronized void addListener(Class<? extends CommandListener> listener, SQLCommand.StmtSubType type) {
		List<Class<? extends CommandListener>> list = LISTENERS.computeIfAbsent(type, t -> new ArrayList<>());
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	/** The listener classes of a subtype in registration order (empty when none). */
	public static synchronized List<Class<? extends CommandListener>> getListeners(SQLCommand.StmtSubType type) {
		return List.copyOf(LISTENERS.getOrDefault(type, List.of()));
	}
}
