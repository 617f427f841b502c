/*
 * Accepts a parameter only when it equals "YES" exactly, case-sensitive.
 */
package oracle.dbtools.validator;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.Validator;

public class DummyValidator implements Validator {

	@Override
	public boolean validate(String param) {
		if(param.equals("YES")) {
			return true;
		}else {
			return false;
		}
		
	}

}
