// Stand-in for the database the host connects to: a fresh in-memory H2 database in Oracle mode per open(),
// seeded from seed.sql, logged in as HR. Its connection runs DBMS_DATAPUMP and DBMS_LOB.CONVERTTOCLOB
// blocks through PlsqlBlock, hands out its own LOBs, and passes everything else to H2.
package oracle.dbtools.db;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.h2.tools.RunScript;

import oracle.jdbc.OracleCallableStatement;

public final class LocalDatabase {
    private static final AtomicInteger DATABASES = new AtomicInteger();

    private LocalDatabase() {
    }

    /**
     * A new database, its directories' folders under the system property datapump.dir.root (default: a
     * new temporary folder for this database).
     */
    public static Connection open() throws SQLException {
        Properties login = new Properties();
        login.setProperty("user", "HR"); //$NON-NLS-1$ //$NON-NLS-2$
        login.setProperty("password", ""); //$NON-NLS-1$ //$NON-NLS-2$
        // Each call opens a database under a new name, so opens share nothing, and H2 drops an
        // in-memory database when its last connection closes, so closing the returned connection
        // discards its data, unlike a real server.
        Connection h2 = new org.h2.Driver().connect("jdbc:h2:mem:datapump" + DATABASES.incrementAndGet() + ";MODE=Oracle", login); //$NON-NLS-1$ //$NON-NLS-2$
        try (InputStream is = LocalDatabase.class.getResourceAsStream("seed.sql")) { //$NON-NLS-1$
            if (is == null) {
                throw new SQLException("Resource oracle/dbtools/db/seed.sql not found"); //$NON-NLS-1$
            }
            try (Reader script = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                RunScript.execute(h2, script);
            }
            placeDirectories(h2);
        } catch (IOException | SQLException e) {
            h2.close();
            throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
        }
        return (Connection) Proxy.newProxyInstance(LocalDatabase.class.getClassLoader(), new Class<?>[] { Connection.class },
                new ConnectionHandler(h2));
    }

    /** Makes each seeded directory path absolute under the root and creates its folder. */
    private static void placeDirectories(Connection h2) throws SQLException, IOException {
        String rootProperty = System.getProperty("datapump.dir.root"); //$NON-NLS-1$
        // Seeded directory paths are resolved under this root and their folders are created here,
        // which a database server does not do for its directory objects.
        Path root = rootProperty != null && !rootProperty.isEmpty() ? Paths.get(rootProperty) : Files.createTempDirectory("datapump"); //$NON-NLS-1$
        Map<String, Path> paths = new LinkedHashMap<String, Path>();
        try (PreparedStatement ps = h2.prepareStatement("SELECT DIRECTORY_NAME, DIRECTORY_PATH FROM SYS.ALL_DIRECTORIES"); //$NON-NLS-1$
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                paths.put(rs.getString(1), root.resolve(rs.getString(2)).toAbsolutePath().normalize());
            }
        }
        try (PreparedStatement ps = h2.prepareStatement("UPDATE SYS.ALL_DIRECTORIES SET DIRECTORY_PATH = ? WHERE DIRECTORY_NAME = ?")) { //$NON-NLS-1$
            for (Map.Entry<String, Path> e : paths.entrySet()) {
                Files.createDirectories(e.getValue());
                ps.setString(1, e.getValue().toString());
                ps.setString(2, e.getKey());
                ps.executeUpdate();
            }
        }
    }

    private static Object call(Object target, Method m, Object[] a) throws Throwable {
        try {
            return m.invoke(target, a);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static final class ConnectionHandler implements InvocationHandler {
        private final Connection _h2;

        ConnectionHandler(Connection h2) {
            _h2 = h2;
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
            switch (m.getName()) {
            case "equals": return proxy == a[0];
            case "hashCode": return System.identityHashCode(proxy);
            case "toString": return "LocalDatabase connection " + _h2; //$NON-NLS-1$
            case "createBlob": return Lobs.newBlob();
            // The Clob from createClob is empty and cannot be written, unlike the writable one
            // JDBC specifies.
            case "createClob": return Lobs.newClob(""); //$NON-NLS-1$
            case "prepareCall":
                if (PlsqlBlock.isStandInBlock((String) a[0])) {
                    return PlsqlBlock.prepare(_h2, (String) a[0]);
                }
                CallableStatement cs = (CallableStatement) call(_h2, m, a);
                return Proxy.newProxyInstance(LocalDatabase.class.getClassLoader(), new Class<?>[] { OracleCallableStatement.class },
                        (p, method, args) -> switch (method.getName()) {
                        case "equals" -> p == args[0];
                        case "hashCode" -> System.identityHashCode(p);
                        default -> call(cs, method, args);
                        });
            default:
                return call(_h2, m, a);
            }
        }
    }
}
