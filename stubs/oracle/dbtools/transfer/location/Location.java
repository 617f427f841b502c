// Stand-in for the host's transfer location: a place files are read from and copied to.
package oracle.dbtools.transfer.location;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

public interface Location {
    /** Makes the location ready for use. */
    void connect() throws IOException;

    /**
     * Reads a file of the location (path may be null where the location is one object), from byte
     * offset on (0 or less: the start), length bytes (0 or less: to the end).
     */
    InputStream asInputStream(Path path, long offset, long length) throws IOException;

    /** Writes the stream to target (null where the location is one object). */
    void copy(InputStream is, String target) throws IOException;
}
