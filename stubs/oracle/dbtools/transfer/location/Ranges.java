// Part of the transfer location stand-ins: opens a byte range of a file.
package oracle.dbtools.transfer.location;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;

final class Ranges {
    private Ranges() {
    }

    /** From offset (0 or less: the start), length bytes (0 or less: to the end); a missing file throws. */
    static InputStream open(Path file, long offset, long length) throws IOException {
        if (offset <= 0 && length <= 0) {
            return Files.newInputStream(file);
        }
        try (SeekableByteChannel ch = Files.newByteChannel(file)) {
            ch.position(Math.max(0, offset));
            ByteBuffer buf = ByteBuffer.allocate((int) (length > 0 ? length : Math.max(0, ch.size() - ch.position())));
            while (buf.hasRemaining() && ch.read(buf) > 0) {
                // read on
            }
            return new ByteArrayInputStream(buf.array(), 0, buf.position());
        }
    }
}
