// Stand-in for the database running a PL/SQL block through a callable statement: a DBMS_DATAPUMP job block
// (run by DataPumpJob) or a DBMS_LOB.CONVERTTOCLOB block; parameters are kept by position.
package oracle.dbtools.db;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oracle.jdbc.OracleCallableStatement;

final class PlsqlBlock implements InvocationHandler {
    private final Connection _h2;
    private final String _sql;
    private final Map<Integer, Object> _in = new HashMap<Integer, Object>();
    private final Map<Integer, Integer> _outTypes = new HashMap<Integer, Integer>();
    private final Map<Integer, Object> _out = new HashMap<Integer, Object>();
    private boolean _closed;

    private PlsqlBlock(Connection h2, String sql) {
        _h2 = h2;
        _sql = sql;
    }

    /** True for a block this stand-in runs instead of H2. */
    static boolean isStandInBlock(String sql) {
        String upper = sql.toUpperCase(Locale.ROOT);
        return upper.contains("DBMS_DATAPUMP.") || upper.contains("DBMS_LOB.CONVERTTOCLOB"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    static OracleCallableStatement prepare(Connection h2, String sql) {
        return (OracleCallableStatement) Proxy.newProxyInstance(PlsqlBlock.class.getClassLoader(),
                new Class<?>[] { OracleCallableStatement.class }, new PlsqlBlock(h2, sql));
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
        String name = m.getName();
        switch (name) {
        case "equals": return proxy == a[0];
        case "hashCode": return System.identityHashCode(proxy);
        case "toString": return "PL/SQL block stand-in: " + _sql; //$NON-NLS-1$
        case "close": _closed = true; return null;
        case "isClosed": return _closed;
        default: break;
        }
        if (_closed) {
            throw new SQLException("Statement is closed"); //$NON-NLS-1$
        }
        boolean byIndex = a != null && a.length > 0 && a[0] instanceof Integer;
        // Only index-based setString, setClob, setBlob and registerOutParameter, a no-argument
        // execute or executeUpdate, and index-based getString, getClob and getInt work; named
        // parameters and every other statement method throw SQLFeatureNotSupportedException, where
        // a JDBC callable statement supports them.
        switch (name) {
        case "setString":
        case "setClob":
        case "setBlob":
            if (byIndex && a.length == 2) {
                _in.put((Integer) a[0], a[1]);
                return null;
            }
            break;
        case "registerOutParameter":
            if (byIndex && a.length == 2) {
                _outTypes.put((Integer) a[0], (Integer) a[1]);
                return null;
            }
            break;
        case "execute":
        case "executeUpdate":
            if (a == null) {
                run();
                return name.equals("execute") ? Boolean.FALSE : Integer.valueOf(0); //$NON-NLS-1$
            }
            break;
        case "getString":
            if (byIndex) {
                Object v = out((Integer) a[0]);
                return v == null ? null : v.toString();
            }
            break;
        case "getClob":
            if (byIndex) {
                return out((Integer) a[0]);
            }
            break;
        case "getInt":
            if (byIndex) {
                Object v = out((Integer) a[0]);
                return v == null ? 0 : ((Number) v).intValue();
            }
            break;
        default:
            break;
        }
        throw new SQLFeatureNotSupportedException("The PL/SQL block stand-in does not support " + name); //$NON-NLS-1$
    }

    private Object out(int index) throws SQLException {
        if (!_outTypes.containsKey(index)) {
            throw new SQLException("Parameter " + index + " is not an out parameter"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _out.get(index);
    }

    private void run() throws SQLException {
        _out.clear();
        if (_sql.toUpperCase(Locale.ROOT).contains("DBMS_LOB.CONVERTTOCLOB")) { //$NON-NLS-1$
            convertToClob();
        } else {
            _out.putAll(new DataPumpJob(_h2, _sql).run(_in, _outTypes.keySet()));
        }
    }

    /**
     * DBMS_LOB.CONVERTTOCLOB: the blob parameter's bytes (database character set AL32UTF8) become the
     * text of the CLOB out parameter; the INTEGER out parameter gets the warning, 0 unless a byte
     * sequence could not be converted (1).
     */
    private void convertToClob() throws SQLException {
        // Amount, offsets and character set arguments are ignored; a Blob among the in parameters
        // is decoded whole as UTF-8.
        Blob blob = null;
        for (Object v : _in.values()) {
            if (v instanceof Blob) {
                blob = (Blob) v;
            }
        }
        if (blob == null) {
            throw new SQLException("ORA-22275: invalid LOB locator specified", "22275", 22275); //$NON-NLS-1$ //$NON-NLS-2$
        }
        byte[] bytes;
        try (InputStream is = blob.getBinaryStream()) {
            bytes = is.readAllBytes();
        } catch (IOException e) {
            throw new SQLException(e);
        }
        int warning = 0;
        String text;
        try {
            text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            text = new String(bytes, StandardCharsets.UTF_8);
            warning = 1;
        }
        // Every out parameter registered as INTEGER or NUMERIC gets the warning, so IN OUT offsets
        // that DBMS_LOB.CONVERTTOCLOB would advance read the warning here instead.
        for (Map.Entry<Integer, Integer> e : _outTypes.entrySet()) {
            if (e.getValue() == Types.CLOB) {
                _out.put(e.getKey(), Lobs.newClob(text));
            } else if (e.getValue() == Types.INTEGER || e.getValue() == Types.NUMERIC) {
                _out.put(e.getKey(), warning);
            }
        }
    }
}
