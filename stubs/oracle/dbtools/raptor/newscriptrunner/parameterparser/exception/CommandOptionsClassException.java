// Stand-in for the host framework's CommandOptionsClassException.
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

public class CommandOptionsClassException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommandOptionsClassException(String message) {
		super(message);
	}
}
