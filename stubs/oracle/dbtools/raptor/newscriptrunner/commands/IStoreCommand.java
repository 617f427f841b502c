// Stand-in for the host framework's IStoreCommand.
package oracle.dbtools.raptor.newscriptrunner.commands;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * A command whose settings the host's "store" writes out as commands that restore them.
 */
public interface IStoreCommand {

	String getStoreCommand(ScriptRunnerContext ctx);
}
