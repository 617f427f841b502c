// Stand-in for the host's cloud storage URL: checks that an https URL names an object or a bucket, in the
// native form https://host/n/<namespace>/b/<bucket>/o/<object> or the swift form
// https://host/v1/<namespace>/<bucket>/<object>, and builds object URLs from a bucket URL.
package oracle.dbtools.http;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public class CloudStorageUrl {
    private String _finalUrl;

    /** Keeps the text as the final URL; nothing is checked until a validate method is called. */
    public CloudStorageUrl(String url) {
        _finalUrl = url;
    }

    public String getFinalUrl() {
        return _finalUrl;
    }

    /** True when the URL's path is in the swift form (/v1/...). */
    public boolean isSwiftUrl() {
        String path = pathOrNull();
        return path != null && path.startsWith("/v1/"); //$NON-NLS-1$
    }

    /** Appends a part to the final URL with exactly one '/' between them. */
    public void qualifiedUrl(String part) {
        String base = _finalUrl;
        while (base.endsWith("/")) { //$NON-NLS-1$
            base = base.substring(0, base.length() - 1);
        }
        String tail = part == null ? "" : part; //$NON-NLS-1$
        while (tail.startsWith("/")) { //$NON-NLS-1$
            tail = tail.substring(1);
        }
        _finalUrl = base + "/" + tail; //$NON-NLS-1$
    }

    /** Throws unless the final URL names an object in a bucket. */
    public void validateUrlAsObject() throws MalformedURLException {
        String[] parts = parts();
        boolean object = isSwiftUrl() ? parts.length >= 4 && parts[0].equals("v1") //$NON-NLS-1$
                : parts.length >= 6 && parts[0].equals("n") && parts[2].equals("b") && parts[4].equals("o"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        if (!object || _finalUrl.endsWith("/") || hasEmptyPart(parts)) { //$NON-NLS-1$
            throw new MalformedURLException("Not an object URL: " + _finalUrl); //$NON-NLS-1$
        }
    }

    /**
     * Throws unless the final URL names a bucket (a trailing '/', or '/o' or '/o/' natively, allowed);
     * on success the final URL ends at the bucket's name.
     */
    public void validateUrlAsBucket() throws MalformedURLException {
        String[] parts = parts();
        boolean swift = isSwiftUrl();
        int length = swift ? 3 : 4;
        boolean bucket = swift ? parts.length == 3 && parts[0].equals("v1") //$NON-NLS-1$
                : (parts.length == 4 || (parts.length == 5 && parts[4].equals("o"))) && parts[0].equals("n") && parts[2].equals("b"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        if (!bucket || hasEmptyPart(parts)) {
            throw new MalformedURLException("Not a bucket URL: " + _finalUrl); //$NON-NLS-1$
        }
        URI uri = uri();
        StringBuilder url = new StringBuilder(uri.getScheme()).append("://").append(uri.getRawAuthority()); //$NON-NLS-1$
        for (int i = 0; i < length; i++) {
            url.append('/').append(parts[i]);
        }
        _finalUrl = url.toString();
    }

    /** The raw path's segments after the leading '/', a trailing '/' ignored; https URLs with a host only. */
    private String[] parts() throws MalformedURLException {
        URI uri = uri();
        String path = uri.getRawPath();
        if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null || path == null || path.length() < 2 //$NON-NLS-1$
                || uri.getRawQuery() != null || uri.getRawFragment() != null) {
            throw new MalformedURLException("Not an https storage URL: " + _finalUrl); //$NON-NLS-1$
        }
        return path.substring(1).split("/"); //$NON-NLS-1$
    }

    private static boolean hasEmptyPart(String[] parts) {
        for (String p : parts) {
            if (p.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private URI uri() throws MalformedURLException {
        if (_finalUrl == null) {
            throw new MalformedURLException("No URL"); //$NON-NLS-1$
        }
        try {
            return new URI(_finalUrl);
        } catch (URISyntaxException e) {
            throw new MalformedURLException("Not a URL: " + _finalUrl); //$NON-NLS-1$
        }
    }

    private String pathOrNull() {
        try {
            return uri().getRawPath();
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
