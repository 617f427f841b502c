// Stand-in for the host framework's InvalidCommandException.
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

public class InvalidCommandException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidCommandException(String message) {
		super(message);
	}
}
