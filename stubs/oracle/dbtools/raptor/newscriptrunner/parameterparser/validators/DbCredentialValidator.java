// Stand-in for the host framework's DbCredentialValidator.
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.Validator;

/**
 * Accepts the name of a database credential (syntax only).
 */
public class DbCredentialValidator implements Validator {

	@Override
	public boolean validate(String param) {
		return DbNames.isSimpleName(param);
	}
}
