// Helper of the host framework stand-in validators: database name syntax.
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import java.util.regex.Pattern;

/**
 * Syntax of database simple names: a double-quoted name, or a letter followed by letters, digits,
 * '_', '$' or '#'; up to 128 characters. Whether the object exists is not checked here.
 */
final class DbNames {

	private static final Pattern SIMPLE_NAME = Pattern.compile("\"[^\"]{1,128}\"|\\p{Alpha}[\\p{Alnum}_$#]{0,127}");

	private DbNames() {
	}

	static boolean isSimpleName(String name) {
		return name != null && SIMPLE_NAME.matcher(name.trim()).matches();
	}

	/** A comma-separated list of simple names (at least one). */
	static boolean isSimpleNameList(String list) {
		if (list == null) {
			return false;
		}
		for (String name : list.split(",", -1)) {
			if (!isSimpleName(name)) {
				return false;
			}
		}
		return true;
	}
}
