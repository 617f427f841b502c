// Stand-in for cloud object storage: objects are files in a local folder (system property objectstore.dir,
// default ${java.io.tmpdir}/objectstore), an object's file being <folder>/<url host>/<url path>.
package oracle.dbtools.transfer.location;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class ObjectStore {
    private ObjectStore() {
    }

    public static Path root() {
        String dir = System.getProperty("objectstore.dir"); //$NON-NLS-1$
        return (dir != null && !dir.isEmpty() ? Paths.get(dir) : Paths.get(System.getProperty("java.io.tmpdir"), "objectstore")) //$NON-NLS-1$ //$NON-NLS-2$
                .toAbsolutePath().normalize();
    }

    /** The file of the object an https URL names; the URL must have a host and a path. */
    public static Path objectFile(String url) throws IOException {
        try {
            URI uri = new URI(url);
            String path = uri.getPath();
            if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null || path == null || path.length() < 2 //$NON-NLS-1$
                    || path.endsWith("/")) { //$NON-NLS-1$
                throw new MalformedURLException("Not an object URL: " + url); //$NON-NLS-1$
            }
            Path root = root();
            Path file = root.resolve(uri.getHost().toLowerCase()).resolve(path.substring(1)).normalize();
            if (!file.startsWith(root.resolve(uri.getHost().toLowerCase()))) {
                throw new MalformedURLException("Object path leaves its host: " + url); //$NON-NLS-1$
            }
            return file;
        } catch (URISyntaxException e) {
            throw new MalformedURLException(e.getMessage());
        }
    }
}
