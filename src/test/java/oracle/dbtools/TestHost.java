package oracle.dbtools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import examplehost.ExampleHost;
import oracle.dbtools.db.LocalDatabase;

/**
 * The example host on a fresh database stand-in, with its output kept for the test to read.
 */
public class TestHost {

    public final Connection conn;
    public final ExampleHost host;
    /**
     * One buffer for the host's whole life; run resets it so each call returns only its own
     * output.
     */
    private final ByteArrayOutputStream _out = new ByteArrayOutputStream();

    public TestHost() throws Exception {
        this(LocalDatabase.open());
    }

    /**
     * conn may be null, which lets the tests check the no-connection answers.
     */
    public TestHost(Connection conn) throws Exception {
        this.conn = conn;
        this.host = new ExampleHost(conn, _out);
    }

    /** Runs the statements and returns what they wrote. */
    public String run(String... statements) {
        // Cleared first, so output of earlier runs never leaks into this result.
        _out.reset();
        for (String statement : statements) {
            host.execute(statement);
        }
        return _out.toString();
    }

    /** Fails unless the output holds each of the parts. */
    public static void assertContains(String out, String... parts) {
        for (String part : parts) {
            // The message carries the whole output so a failure shows what was written.
            assertTrue(out.contains(part), "missing <" + part + "> in:\n" + out);
        }
    }

    /** The folder of a database directory. */
    public Path directory(String name) throws Exception {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT directory_path FROM all_directories WHERE directory_name = ?")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return Paths.get(rs.getString(1));
            }
        }
    }
}
