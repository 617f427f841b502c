// Stand-in for the host framework's ScriptUtils.
package oracle.dbtools.raptor.newscriptrunner;

import java.util.regex.Pattern;

/**
 * Script text helpers.
 */
public class ScriptUtils {

	/** A blank, the continuation '-', trailing blanks and the line break. */
	private static final Pattern CONTINUATION = Pattern.compile("[ \\t]+-[ \\t]*\\r?\\n");

	/**
	 * Joins each line that ends in " -" with the next one: the '-' and the line break go, one blank
	 * stays.
	 */
	public static String checkforContinuationChars(String sql) {
		return sql == null ? null : CONTINUATION.matcher(sql).replaceAll(" ");
	}
}
