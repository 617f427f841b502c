// Stand-in for the host framework's CommandListener.
package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;

/**
 * A command plug-in. The host calls beginEvent, then handleEvent (true = the statement was handled),
 * then endEvent for each statement of the listener's registered subtype.
 */
public abstract class CommandListener {

	public abstract void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

	public abstract boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

	public abstract void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);
}
