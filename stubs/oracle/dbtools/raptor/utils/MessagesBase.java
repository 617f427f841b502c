// Stand-in for the host framework's MessagesBase.
package oracle.dbtools.raptor.utils;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Base of message classes: lookups in one resource bundle. A missing bundle or key never fails:
 * the key itself stands in for the text.
 */
public class MessagesBase {

	private final ClassLoader loader;
	private final ResourceBundle bundle;

	protected MessagesBase(String bundleName, ClassLoader loader) {
		this.loader = loader;
		ResourceBundle b;
		try {
			b = ResourceBundle.getBundle(bundleName, Locale.getDefault(), loader);
		} catch (MissingResourceException e) {
			b = null;
		}
		this.bundle = b;
	}

	/** The bundle, null when it could not be found. */
	protected ResourceBundle getResourceBundle() {
		return bundle;
	}

	private String lookup(String key) {
		return bundle != null && bundle.containsKey(key) ? bundle.getString(key) : null;
	}

	/** The text for the key, or the key itself when there is none. */
	protected String getStringImpl(String key) {
		String text = lookup(key);
		return text == null ? key : text;
	}

	/** The text for the key formatted with MessageFormat. */
	protected String formatImpl(String key, Object... arguments) {
		String text = getStringImpl(key);
		try {
			return MessageFormat.format(text, arguments);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	/** The image at the class path resource that the key's text names, null when there is none. */
	protected Image getImageImpl(String key) {
		String path = lookup(key);
		URL url = path == null ? null : loader.getResource(path.trim().replaceFirst("^/", ""));
		try {
			return url == null ? null : ImageIO.read(url);
		} catch (IOException e) {
			return null;
		}
	}

	/** An icon around the key's image, null when there is none. */
	protected Icon getIconImpl(String key) {
		Image image = getImageImpl(key);
		return image == null ? null : new ImageIcon(image);
	}

	/** The key's text as an Integer, null when absent or not a number. */
	protected Integer getIntegerImpl(String key) {
		String text = lookup(key);
		try {
			return text == null ? null : Integer.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
