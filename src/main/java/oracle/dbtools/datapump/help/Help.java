package oracle.dbtools.datapump.help;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * This class re-bundles <code>java.util.ResourceBundle</code> and simplifies accessing various types of resources.
 *
 */
public class Help extends MessagesBase {
	
	public static final String REMAPTABLESPACES_P = "REMAPTABLESPACES_P";
	public static final String EXPORT = "EXPORT";
	public static final String JOBNAME_P = "JOBNAME_P";
	public static final String POS1_P = "POS1_P";
	public static final String NAMEEXPR_P = "NAMEEXPR_P";
	public static final String ENCRYPTIONPASSWORD_P = "ENCRYPTIONPASSWORD_P";
	/**
	 * Unlike the other constants, this is help display text, not a bundle key.
	 */
	public static final String __n__B_KB_MB_GB_TB__ = "{<n>{B|KB|MB|GB|TB}}";
	public static final String EXCLUDEEXPR_P = "EXCLUDEEXPR_P";
	public static final String DUMPURI_P = "DUMPURI_P";
	public static final String WAIT_P = "WAIT_P";
	public static final String STORAGE_P = "STORAGE_P";
	public static final String VERSION_P = "VERSION_P";
	public static final String LOGFILE_P = "LOGFILE_P";
	public static final String COPYCLOUD_P = "COPYCLOUD_P";
	public static final String SEGMENTATTRIBUTES_P = "SEGMENTATTRIBUTES_P";
	public static final String TABLEEXISTS_P = "TABLEEXISTS_P";
	public static final String COLUMNENCRYPTION_P = "COLUMNENCRYPTION_P";
	public static final String DIRECTORY_P = "DIRECTORY_P";
	public static final String DEFAULT_P = "DEFAULT_P";
	public static final String VERBOSE_P = "VERBOSE_P";
	public static final String DUMPFILE_P = "DUMPFILE_P";
	public static final String TABLECOMPRESSION_P = "TABLECOMPRESSION_P";
	public static final String DATAPUMP = "DATAPUMP";
	public static final String ENCRYPTIONALGORITHM_P = "ENCRYPTIONALGORITHM_P";
	public static final String FLASHBACKSCN_P = "FLASHBACKSCN_P";
	public static final String LOGDIRECTORY_P = "LOGDIRECTORY_P";
	public static final String IMPORT = "IMPORT";
	public static final String REUSEFILE_P = "REUSEFILE_P";
	public static final String REMAPSCHEMAS_P = "REMAPSCHEMAS_P";
	public static final String DUMPDIRECTORY_P = "DUMPDIRECTORY_P";
	public static final String EXCLUDELIST_P = "EXCLUDELIST_P";
	public static final String INCLUDEROWS_P = "INCLUDEROWS_P";
	public static final String SCHEMAS_P = "SCHEMAS_P";
	public static final String ESTIMATE_P = "ESTIMATE_P";
	public static final String FILESIZE_P = "FILESIZE_P";
	public static final String NAMELIST_P = "NAMELIST_P";
	public static final String OBJECTID_P = "OBJECTID_P";
	public static final String CREDENTIAL_P = "CREDENTIAL_P";
	public static final String ENCRYPTION_P = "ENCRYPTION_P";
	public static final String INCLUDEMETADATA_P = "INCLUDEMETADATA_P";
	public static final String SKIPUNUSABLEINDEXES_P = "SKIPUNUSABLEINDEXES_P";
	public static final String DEBUG_P = "DEBUG_P";
	public static final String INCLUDELIST_P = "INCLUDELIST_P";
	public static final String PARALLEL_P = "PARALLEL_P";
	public static final String ENCRYPTIONMODE_P = "ENCRYPTIONMODE_P";
	public static final String COMPRESSION_P = "COMPRESSION_P";
	public static final String INCLUDEEXPR_P = "INCLUDEEXPR_P";
	public static final String NOEXEC_P = "NOEXEC_P";
	
    /**
     * The bundle is loaded through this class's own class loader, so its properties must sit
     * beside this class.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.datapump.help.Help";
    /**
     * Built once at class load; every static accessor below goes through this single instance.
     */
    private static final Help INSTANCE = new Help();

    /**
     * Private so INSTANCE stays the only instance.
     */
    private Help() {
		super(BUNDLE_NAME, Help.class.getClassLoader());
	}
	
	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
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
    
	/**
     * Gets the String resource for the given key.
     *
     * @param key key to look up.
     * @return the String resource.
     */
    public static String get(String key) {
    	// Alias of getString, kept so callers can use the shorter name.
    	return getString(key);
    }

    /**
     * Gets the Image resource for the given key.
     *
     * @param key key to look up.
     * @return the Image resource.
     */
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }
	
	/**
     * Formats the String resource for the given key with the given arguments.
     *
     * @param key key to look up.
     * @param arguments arguments to format into the resource.
     * @return the formatted resource.
     */
	public static String format(String key, Object... arguments) {
    	return INSTANCE.formatImpl(key, arguments);
    }

	/** Gets the Icon resource for the given key.
     *
     * @param key key to look up.
     * @return the Icon resource.
     */
    public static Icon getIcon(String key) {
    	return INSTANCE.getIconImpl(key);
    }
    
    /**
	 * Gets the Integer resource for the given key.
	 * 
	 * @param key key to look up.
	 * @return the Integer resource.
	 */
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
