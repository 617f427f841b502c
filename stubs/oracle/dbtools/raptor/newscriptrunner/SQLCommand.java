// Stand-in for the host framework's SQLCommand.
package oracle.dbtools.raptor.newscriptrunner;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A statement with its text and properties.
 */
public class SQLCommand implements ISQLCommand {

	/** Statement subtypes that listeners register for. */
	public enum StmtSubType {
		G_S_DATAPUMP, G_S_SET_DATAPUMP
	}

	private String sql;
	private final Map<String, Object> properties = new HashMap<>();

	public SQLCommand(String sql) {
		this.sql = sql;
	}

	@Override
	public String getSql() {
		return sql;
	}

	@Override
	public void setSql(String sql) {
		this.sql = sql;
	}

	@Override
	public String getLoweredTrimmedSQL() {
		return sql.trim().toLowerCase(Locale.ROOT);
	}

	@Override
	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}
}
