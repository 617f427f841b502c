// Stand-in for the host framework's ConnectionNotValidException.
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

public class ConnectionNotValidException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectionNotValidException(String message) {
		super(message);
	}
}
