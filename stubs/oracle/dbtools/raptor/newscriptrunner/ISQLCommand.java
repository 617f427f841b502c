// Stand-in for the host framework's ISQLCommand.
package oracle.dbtools.raptor.newscriptrunner;

/**
 * One statement handed to a listener.
 */
public interface ISQLCommand {

	String getSql();

	void setSql(String sql);

	/** The statement trimmed and in lower case. */
	String getLoweredTrimmedSQL();

	Object getProperty(String name);
}
