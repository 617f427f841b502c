// Stand-in for database packages the queries call, as H2 functions (CREATE ALIAS in seed.sql):
// DBMS_SCHEDULER.GENERATE_JOB_NAME, DBMS_ASSERT.SIMPLE_SQL_NAME, DBMS_ASSERT.SQL_OBJECT_NAME, SYS_CONTEXT.
package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DatabaseFunctions {
    /** An unquoted name (letter, then letters, digits, _ $ #) or a quoted one (no double quote inside). */
    private static final String NAME = "[A-Za-z][A-Za-z0-9_$#]{0,127}|\"[^\"]{1,128}\""; //$NON-NLS-1$
    private static final Pattern SIMPLE = Pattern.compile(NAME);
    private static final Pattern QUALIFIED = Pattern.compile("(?:(" + NAME + ")\\.)?(" + NAME + ")"); //$NON-NLS-1$ //$NON-NLS-2$

    private DatabaseFunctions() {
    }

    /** DBMS_SCHEDULER.GENERATE_JOB_NAME(prefix): the prefix and the next number of a sequence. */
    public static String generateJobName(Connection conn, String prefix) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT NEXT VALUE FOR SYS.JOB_NAME_SEQ"); //$NON-NLS-1$
                ResultSet rs = ps.executeQuery()) {
            rs.next();
            return (prefix == null ? "JOB$_" : prefix) + rs.getLong(1); //$NON-NLS-1$
        }
    }

    /** DBMS_ASSERT.SIMPLE_SQL_NAME(name): the name when it is a simple SQL name, else ORA-44003. */
    public static String simpleSqlName(String name) throws SQLException {
        if (name == null || !SIMPLE.matcher(name.trim()).matches()) {
            throw new SQLException("ORA-44003: invalid SQL name", "42000", 44003); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return name;
    }

    /** DBMS_ASSERT.SQL_OBJECT_NAME(name): the name when [schema.]object is an existing table or view, else ORA-44002. */
    public static String sqlObjectName(Connection conn, String name) throws SQLException {
        Matcher m = name == null ? null : QUALIFIED.matcher(name.trim());
        if (m != null && m.matches()) {
            // Only tables and views are looked up here, unlike Oracle's SQL_OBJECT_NAME, which
            // also accepts other existing objects such as packages.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?")) { //$NON-NLS-1$
                ps.setString(1, m.group(1) == null ? conn.getSchema() : identifier(m.group(1)));
                ps.setString(2, identifier(m.group(2)));
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return name;
                    }
                }
            }
        }
        throw new SQLException("ORA-44002: invalid object name", "42000", 44002); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** SYS_CONTEXT(namespace, parameter): the value set in SYS.CONTEXT_VALUES, null when unset. */
    public static String sysContext(Connection conn, String namespace, String parameter) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT CONTEXT_VALUE FROM SYS.CONTEXT_VALUES WHERE NAMESPACE = ? AND PARAMETER = ?")) { //$NON-NLS-1$
            ps.setString(1, namespace == null ? null : namespace.toUpperCase(Locale.ROOT));
            ps.setString(2, parameter == null ? null : parameter.toUpperCase(Locale.ROOT));
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    private static String identifier(String name) {
        return name.startsWith("\"") ? name.substring(1, name.length() - 1) : name.toUpperCase(Locale.ROOT); //$NON-NLS-1$
    }
}
