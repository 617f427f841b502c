// Stand-in for the host framework's StringListValidator.
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.Validator;

/**
 * Accepts a comma-separated list of non-empty items.
 */
public class StringListValidator implements Validator {

	@Override
	public boolean validate(String param) {
		if (param == null) {
			return false;
		}
		for (String item : param.split(",", -1)) {
			if (item.trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
