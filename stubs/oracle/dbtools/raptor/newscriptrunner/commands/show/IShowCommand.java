// Stand-in for the host framework's IShowCommand.
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * A command that answers the host's "show <alias>".
 */
public interface IShowCommand {

	String[] getShowAliases();

	boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

	boolean needsDatabase();

	boolean inShowAll();
}
