// Stand-in for the host framework's PositiveIntegerValidator.
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.Validator;

/**
 * Accepts an integer greater than zero.
 */
public class PositiveIntegerValidator implements Validator {

	@Override
	public boolean validate(String param) {
		try {
			return param != null && Integer.parseInt(param.trim()) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
