// Stand-in for the host framework's MissingRequiredParameterException.
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

public class MissingRequiredParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public MissingRequiredParameterException(String message) {
		super(message);
	}
}
