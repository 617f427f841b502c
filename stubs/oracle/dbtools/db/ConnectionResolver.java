// Stand-in for the host's connection naming: user@url from the connection's metadata.
package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class ConnectionResolver {
    public static String getConnectionName(Connection conn) {
        try {
            DatabaseMetaData md = conn.getMetaData();
            return md.getUserName() + "@" + md.getURL(); //$NON-NLS-1$
        } catch (SQLException e) {
            return null;
        }
    }
}
