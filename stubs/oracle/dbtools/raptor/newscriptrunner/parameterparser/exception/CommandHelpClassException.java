// Stand-in for the host framework's CommandHelpClassException.
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

public class CommandHelpClassException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommandHelpClassException(String message) {
		super(message);
	}
}
