// Stand-in for the host framework's ICommandSyntax.
package oracle.dbtools.raptor.newscriptrunner.parameterparser.interfaces;

import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;

/**
 * A command that describes its syntax: its names and its verb -> parameter model.
 */
public interface ICommandSyntax {

	String getCommandLongName();

	String getCommandShortName();

	Map<String, Map<String, StandardParameter>> getCommandModel();
}
