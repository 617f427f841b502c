// Stand-in for the host framework's ParameterFailedValidationException.
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

public class ParameterFailedValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParameterFailedValidationException(String message) {
		super(message);
	}
}
