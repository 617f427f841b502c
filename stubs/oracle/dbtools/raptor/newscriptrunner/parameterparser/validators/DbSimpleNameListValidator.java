// Stand-in for the host framework's DbSimpleNameListValidator.
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.Validator;

/**
 * Accepts a comma-separated list of database simple names (syntax only).
 */
public class DbSimpleNameListValidator implements Validator {

	@Override
	public boolean validate(String param) {
		return DbNames.isSimpleNameList(param);
	}
}
