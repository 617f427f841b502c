// Stand-in for the host framework's DbSchemaListValidator.
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.Validator;

/**
 * Accepts a comma-separated list of schema names (syntax only).
 */
public class DbSchemaListValidator implements Validator {

	@Override
	public boolean validate(String param) {
		return DbNames.isSimpleNameList(param);
	}
}
