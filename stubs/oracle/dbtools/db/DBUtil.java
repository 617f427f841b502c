// Stand-in for the host's database helper: runs a query with :NAME binds and records, not throws, its error.
package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Parser;

public class DBUtil {
    private final Connection _conn;
    private SQLException _lastException;

    private DBUtil(Connection conn) {
        _conn = conn;
    }

    public static DBUtil getInstance(Connection conn) {
        return new DBUtil(conn);
    }

    /** The error of the last call, or null when it succeeded. */
    public SQLException getLastException() {
        return _lastException;
    }

    public String executeReturnOneCol(String sql) {
        return executeReturnOneCol(sql, null);
    }

    /** First column of the first row as a String; null when there is no row or on error. */
    public String executeReturnOneCol(String sql, Map<String, ?> binds) {
        _lastException = null;
        try (PreparedStatement stmt = prepare(sql, binds); ResultSet rs = stmt.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException e) {
            _lastException = e;
            return null;
        }
    }

    /** Row 0 holds the column names, the other rows the values; null on error. */
    public List<List<?>> executeReturnListofList(String sql, Map<String, ?> binds) {
        _lastException = null;
        try (PreparedStatement stmt = prepare(sql, binds); ResultSet rs = stmt.executeQuery()) {
            List<List<?>> rows = new ArrayList<List<?>>();
            ResultSetMetaData md = rs.getMetaData();
            List<String> names = new ArrayList<String>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                names.add(md.getColumnLabel(i));
            }
            rows.add(names);
            while (rs.next()) {
                List<Object> row = new ArrayList<Object>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.add(rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            _lastException = e;
            return null;
        }
    }

    /** Turns each :NAME into ? and binds the map's value for that name. */
    private PreparedStatement prepare(String sql, Map<String, ?> binds) throws SQLException {
        if (sql == null) {
            throw new SQLException("No SQL text to run"); //$NON-NLS-1$
        }
        List<Bind> found = Parser.getInstance().getBinds(sql, true);
        StringBuilder jdbc = new StringBuilder();
        int from = 0;
        for (Bind b : found) {
            jdbc.append(sql, from, b.getStart()).append('?');
            from = b.getEnd();
        }
        jdbc.append(sql.substring(from));
        PreparedStatement stmt = _conn.prepareStatement(jdbc.toString());
        try {
            for (int i = 0; i < found.size(); i++) {
                String name = found.get(i).getName();
                if (binds == null || !binds.containsKey(name)) {
                    throw new SQLException("ORA-01008: not all variables bound: " + name, "72000", 1008); //$NON-NLS-1$ //$NON-NLS-2$
                }
                stmt.setObject(i + 1, binds.get(name));
            }
        } catch (SQLException e) {
            stmt.close();
            throw e;
        }
        return stmt;
    }
}
