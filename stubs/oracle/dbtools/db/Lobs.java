// Stand-in for the database's temporary LOBs: in-memory Blob and Clob that the connection stand-in hands out
// (H2's own Blob cannot be read before the stream written into it is closed).
package oracle.dbtools.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

final class Lobs {
    private Lobs() {
    }

    /** An empty Blob: setBinaryStream(length + 1) appends, getBinaryStream reads what is there. */
    static Blob newBlob() {
        ByteArrayOutputStream[] data = { new ByteArrayOutputStream() };
        return (Blob) Proxy.newProxyInstance(Lobs.class.getClassLoader(), new Class<?>[] { Blob.class }, (proxy, m, a) -> {
            switch (m.getName()) {
            case "equals": return proxy == a[0];
            case "hashCode": return System.identityHashCode(proxy);
            case "toString": return "Blob@" + Integer.toHexString(System.identityHashCode(proxy)); //$NON-NLS-1$
            case "free": data[0] = null; return null;
            default: break;
            }
            if (data[0] == null) {
                throw new SQLException("LOB already freed"); //$NON-NLS-1$
            }
            // Only length, getBinaryStream() and an appending setBinaryStream work here; getBytes,
            // setBytes, truncate and writes at other positions throw, though a JDBC Blob allows
            // them.
            switch (m.getName() + (a == null ? 0 : a.length)) {
            case "length0": return (long) data[0].size();
            case "getBinaryStream0": return new ByteArrayInputStream(data[0].toByteArray());
            case "setBinaryStream1":
                if ((Long) a[0] != data[0].size() + 1) {
                    throw new SQLException("Only appending writes are supported, at position " + (data[0].size() + 1)); //$NON-NLS-1$
                }
                return data[0];
            default: throw new SQLFeatureNotSupportedException("Blob." + m.getName()); //$NON-NLS-1$
            }
        });
    }

    /** A Clob holding the given text. */
    static Clob newClob(String text) {
        String[] data = { text };
        return (Clob) Proxy.newProxyInstance(Lobs.class.getClassLoader(), new Class<?>[] { Clob.class }, (proxy, m, a) -> {
            switch (m.getName()) {
            case "equals": return proxy == a[0];
            case "hashCode": return System.identityHashCode(proxy);
            case "toString": return "Clob@" + Integer.toHexString(System.identityHashCode(proxy)); //$NON-NLS-1$
            case "free": data[0] = null; return null;
            default: break;
            }
            if (data[0] == null) {
                throw new SQLException("LOB already freed"); //$NON-NLS-1$
            }
            // Only length and getCharacterStream() work; getSubString, setString and the other
            // Clob methods throw, so this Clob cannot be written.
            switch (m.getName() + (a == null ? 0 : a.length)) {
            case "length0": return (long) data[0].length();
            case "getCharacterStream0": return new StringReader(data[0]);
            default: throw new SQLFeatureNotSupportedException("Clob." + m.getName()); //$NON-NLS-1$
            }
        });
    }
}
