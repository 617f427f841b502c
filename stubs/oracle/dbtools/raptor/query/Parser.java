// Stand-in for the host's SQL parser: finds the :NAME binds of an SQL or PL/SQL text.
package oracle.dbtools.raptor.query;

import java.util.ArrayList;

public class Parser {
    private static final Parser INSTANCE = new Parser();

    public static Parser getInstance() {
        return INSTANCE;
    }

    /**
     * One Bind per occurrence, in text order. String literals, quoted identifiers, line and block
     * comments and := are skipped. A bind is a colon followed by a name (letter, then letters,
     * digits, _ $ #), a number, or a quoted name. The flag is accepted for the callers' signature;
     * every occurrence is returned either way.
     */
    public ArrayList<Bind> getBinds(String sql, boolean allOccurrences) {
        ArrayList<Bind> binds = new ArrayList<Bind>();
        int n = sql.length();
        int i = 0;
        while (i < n) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                int end = sql.indexOf(c, i + 1);
                // a doubled quote inside the literal continues it
                while (end >= 0 && end + 1 < n && sql.charAt(end + 1) == c) {
                    end = sql.indexOf(c, end + 2);
                }
                i = end < 0 ? n : end + 1;
            } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
                int end = sql.indexOf('\n', i);
                i = end < 0 ? n : end + 1;
            } else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
                int end = sql.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 2;
            } else if (c == ':' && i + 1 < n) {
                int start = i;
                char d = sql.charAt(i + 1);
                int j = i + 1;
                if (d == '"') {
                    int end = sql.indexOf('"', j + 1);
                    if (end > j + 1) {
                        binds.add(new Bind(sql.substring(j + 1, end), start, end + 1));
                        j = end + 1;
                    }
                } else if (Character.isLetter(d)) {
                    while (j < n && isNameChar(sql.charAt(j))) {
                        j++;
                    }
                    binds.add(new Bind(sql.substring(i + 1, j), start, j));
                } else if (Character.isDigit(d)) {
                    while (j < n && Character.isDigit(sql.charAt(j))) {
                        j++;
                    }
                    binds.add(new Bind(sql.substring(i + 1, j), start, j));
                }
                i = Math.max(j, i + 1);
            } else {
                i++;
            }
        }
        return binds;
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }
}
