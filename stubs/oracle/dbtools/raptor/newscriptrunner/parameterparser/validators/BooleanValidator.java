// Stand-in for the host framework's BooleanValidator.
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.Validator;

/**
 * Accepts true or false, in any case.
 */
public class BooleanValidator implements Validator {

	@Override
	public boolean validate(String param) {
		return "true".equalsIgnoreCase(param) || "false".equalsIgnoreCase(param);
	}
}
