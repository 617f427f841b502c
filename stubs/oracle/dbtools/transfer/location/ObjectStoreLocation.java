// Stand-in for the host's cloud object storage location: one object, kept as a file of the local object
// store folder (see ObjectStore).
package oracle.dbtools.transfer.location;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class ObjectStoreLocation implements Location {
    private final String _url;

    /** The object at this URL. */
    public ObjectStoreLocation(String url) {
        _url = url;
    }

    /** Makes sure the object store's folder is there. */
    @Override
    public void connect() throws IOException {
        Files.createDirectories(ObjectStore.root());
    }

    /** Reads the object (path: null, or the object's own URL). */
    @Override
    public InputStream asInputStream(Path path, long offset, long length) throws IOException {
        Path file = ObjectStore.objectFile(path == null ? _url : path.toString());
        if (!Files.isRegularFile(file)) {
            throw new NoSuchFileException(_url, null, "object not found"); //$NON-NLS-1$
        }
        return Ranges.open(file, offset, length);
    }

    /** Writes the object (target: null for this location's object, else another object's URL). */
    @Override
    public void copy(InputStream is, String target) throws IOException {
        Path file = ObjectStore.objectFile(target == null ? _url : target);
        Files.createDirectories(file.getParent());
        Files.copy(is, file, StandardCopyOption.REPLACE_EXISTING);
    }
}
