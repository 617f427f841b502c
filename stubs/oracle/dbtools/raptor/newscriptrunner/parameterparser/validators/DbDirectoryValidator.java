// Stand-in for the host framework's DbDirectoryValidator.
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.Validator;

/**
 * Accepts the name of a database directory object (syntax only).
 */
public class DbDirectoryValidator implements Validator {

	@Override
	public boolean validate(String param) {
		return DbNames.isSimpleName(param);
	}
}
