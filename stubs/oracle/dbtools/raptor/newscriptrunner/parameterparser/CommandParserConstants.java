// Stand-in for the host framework's CommandParserConstants.
package oracle.dbtools.raptor.newscriptrunner.parameterparser;

/**
 * Keys the command parser stores besides the parameters.
 */
public class CommandParserConstants {

	/** The verb, by its full name in lower case. */
	public static final String COMMAND = "command";

	/** Present when help was asked for ("help" as verb or a "-help" option). */
	public static final String HELP = "help";
}
