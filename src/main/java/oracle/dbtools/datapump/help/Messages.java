package oracle.dbtools.datapump.help;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The datapump listeners' own texts: extension description and version, and the help and failure
 * notices.
 */
public class Messages extends MessagesBase {

    /**
     * Loaded through this class's own class loader, so the properties sit beside this class.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.datapump.help.Messages"; //$NON-NLS-1$
    /**
     * Built once when the class loads; every getString goes through this instance.
     */
    private static final Messages INSTANCE = new Messages();

    private Messages() {
        super(BUNDLE_NAME, Messages.class.getClassLoader());
    }

    /**
     * Gets the String resource for the given key.
     *
     * @param key key to look up.
     * @return the String resource.
     */
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
}
