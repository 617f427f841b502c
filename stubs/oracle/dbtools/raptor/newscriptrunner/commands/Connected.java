// Stand-in for the host framework's Connected.
package oracle.dbtools.raptor.newscriptrunner.commands;

/**
 * A command that tells the host whether it needs a database connection.
 */
public interface Connected {

	boolean needsConnection();
}
