// Stand-in for the host framework's StringValidator.
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.Validator;

/**
 * Accepts any value.
 */
public class StringValidator implements Validator {

	@Override
	public boolean validate(String param) {
		return param != null;
	}
}
