// Stand-in for the host's database directory location: files in the folder of a database directory,
// named DIR/file and found through the dictionary's directory path.
package oracle.dbtools.transfer.location;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OracleDbDirectoryLocation implements Location {
    private Connection _conn;

    public OracleDbDirectoryLocation(Connection conn) {
        _conn = conn;
    }

    @Override
    public void connect() throws IOException {
        try {
            if (_conn == null || _conn.isClosed()) {
                throw new IOException("The database connection is closed"); //$NON-NLS-1$
            }
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    @Override
    public InputStream asInputStream(Path path, long offset, long length) throws IOException {
        return Ranges.open(resolve(path), offset, length);
    }

    @Override
    public void copy(InputStream is, String target) throws IOException {
        Path file = resolve(target == null ? null : Paths.get(target));
        Files.copy(is, file, StandardCopyOption.REPLACE_EXISTING);
    }

    /** Forgets the connection (which stays open: it is the caller's). */
    public void close() throws IOException {
        _conn = null;
    }

    /** DIR/file to the file in directory DIR's folder. */
    private Path resolve(Path path) throws IOException {
        connect();
        if (path == null || path.getNameCount() != 2) {
            throw new IOException("Expected DIRECTORY/file, not " + path); //$NON-NLS-1$
        }
        String directory = path.getName(0).toString();
        try (PreparedStatement ps = _conn.prepareStatement("SELECT directory_path FROM all_directories WHERE directory_name = ?")) { //$NON-NLS-1$
            ps.setString(1, directory);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw new NoSuchFileException(path.toString(), null, "no database directory " + directory); //$NON-NLS-1$
                }
                return Paths.get(rs.getString(1)).resolve(path.getName(1).toString());
            }
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }
}
