// Stand-in for the host framework's ExtraParameterException.
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

public class ExtraParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExtraParameterException(String message) {
		super(message);
	}
}
