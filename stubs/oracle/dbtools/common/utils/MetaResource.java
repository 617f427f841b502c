// Stand-in for the host's resource handle: a resource path read through a class loader.
package oracle.dbtools.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MetaResource {
    private final ClassLoader _loader;
    private final String _path;

    public MetaResource(ClassLoader loader, String path) {
        _loader = loader;
        _path = path;
    }

    /** Where the resource is found, or null when the loader has no such resource. */
    public URL getURL() {
        return _loader.getResource(_path);
    }

    public InputStream openStream() throws IOException {
        InputStream is = _loader.getResourceAsStream(_path);
        if (is == null) {
            throw new IOException("Resource not found: " + _path); //$NON-NLS-1$
        }
        return is;
    }

    public String getPath() {
        return _path;
    }
}
