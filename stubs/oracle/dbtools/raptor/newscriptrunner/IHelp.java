// Stand-in for the host framework's IHelp.
package oracle.dbtools.raptor.newscriptrunner;

/**
 * A command that answers the host's "help <command>".
 */
public interface IHelp {

	String getCommand();

	String getHelp();

	boolean isSqlPlus();
}
