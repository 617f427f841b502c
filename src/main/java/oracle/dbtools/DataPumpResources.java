/*
 * Gives static access to the oracle.dbtools.DataPumpResources message bundle through one eagerly
 * built instance of a MessagesBase subclass. The public constants are the keys that callers pass
 * to getString, format and the other lookups. Each constant's value is the same text as its name,
 * so the value must match an entry in the bundle. Every static method forwards to the matching
 * Impl method on that one instance, so what happens with an unknown key is whatever MessagesBase
 * does.
 */
package oracle.dbtools;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class DataPumpResources extends MessagesBase {

	/**
	 * These are key strings used for lookups. It is the value, not the field name, that must exist
	 * in the bundle. Related keys share a prefix such as DPPRE_, DPEXEC_, DPPAR_ or DPTRANS_.
	 */
	public static final String DPPRE_INVALID_MAP_TABLESPACE = "DPPRE_INVALID_MAP_TABLESPACE";
	public static final String DPEXEC_WAIT = "DPEXEC_WAIT";
	public static final String DPPRE_INVALID_NAME_EXPR = "DPPRE_INVALID_NAME_EXPR";
	public static final String DPPRE_URI_ERROR = "DPPRE_URI_ERROR";
	public static final String DPEXEC_BINDS_BIND_SET = "DPEXEC_BINDS_BIND_SET";
	/**
	 * DP is also the text passed to logToolStart when a datapump run begins in verbose or debug
	 * mode.
	 */
	public static final String DP = "DP";
	public static final String DP_HELP = "DP_HELP";
	public static final String DPEXEC_BINDS_PARSED_INDIVIDUAL = "DPEXEC_BINDS_PARSED_INDIVIDUAL";
	public static final String DPPRE_OPTS_CONFLICT = "DPPRE_OPTS_CONFLICT";
	public static final String DPTRANS_ACCESS_ERR = "DPTRANS_ACCESS_ERR";
    public static final String DPEXEC_BINDS_OUTPUT_BIND_SET = "DPEXEC_BINDS_OUTPUT_BIND_SET";
	public static final String DPEXEC_TIMEZONE_FILE_VERSION = "DPEXEC_TIMEZONE_FILE_VERSION";
	public static final String DPPRE_URI_COPY_CLOUD_ERR = "DPPRE_URI_COPY_CLOUD_ERR";
	public static final String DPPRE_CRED_ERROR = "DPPRE_CRED_ERROR";
	public static final String DPPRE_INVALID_TABLESPACE = "DPPRE_INVALID_TABLESPACE";
	/**
	 * NO_EXEC is written straight to the context in place of running the job when the model
	 * reports no-exec mode.
	 */
	public static final String NO_EXEC = "NO_EXEC";
	public static final String DPPRE_INVALID_NAME_LIST = "DPPRE_INVALID_NAME_LIST";
	public static final String DPPRE_OPTION_SETTINGS = "DPPRE_OPTION_SETTINGS";
	public static final String DPEXEC_BINDS_TAG = "DPEXEC_BINDS_TAG";
	public static final String DPPRE_INVALID_TABLE_EXIST = "DPPRE_INVALID_TABLE_EXIST";
	public static final String DPPRE_INVALID_LIST = "DPPRE_INVALID_LIST";
	public static final String DPTDE = "DPTDE";
	public static final String DPPRE_URI_MISSING = "DPPRE_URI_MISSING";
	public static final String DPEXEC_LAST_LINE = "DPEXEC_LAST_LINE";
	public static final String DPEXEC_UTLFILE_ERROR = "DPEXEC_UTLFILE_ERROR";
	public static final String DPPRE_INVALID_MAP_SCHEMA = "DPPRE_INVALID_MAP_SCHEMA";
	public static final String DP_HELP_EXAMPLES = "DP_HELP_EXAMPLES";
	public static final String DPSETINVALIDPARM = "DPSETINVALIDPARM";
	public static final String DPPRE_URI_FILE_MISMATCH = "DPPRE_URI_FILE_MISMATCH";
	public static final String DP_TRANS = "DP_TRANS";
	public static final String DPPRE_NAME_VALUE = "DPPRE_NAME_VALUE";	
	public static final String DPPRE_VALUE = "DPPRE_VALUE";	
	public static final String DPPAR_INVALID_VALUE = "DPPAR_INVALID_VALUE";
    public static final String DPPRE_INVALID_SCHEMA = "DPPRE_INVALID_SCHEMA";
    public static final String DPEXEC_BINDS_PARSED_NOT_SET = "DPEXEC_BINDS_PARSED_NOT_SET";
	public static final String DPTRANS_COPY_ERROR = "DPTRANS_COPY_ERROR";
	public static final String DPPRE_INVALID_SCHEMA_NAME = "DPPRE_INVALID_SCHEMA_NAME";
	public static final String DPEXEC_INVALID_OBJECT = "DPEXEC_INVALID_OBJECT";
	public static final String DPEXEC_DATAPUMP_OPERATION_STATUS = "DPEXEC_DATAPUMP_OPERATION_STATUS";
	public static final String DP_PARSE = "DP_PARSE";
	public static final String DPTRANS_TRANSFER = "DPTRANS_TRANSFER";
	public static final String DPPRE_DIR_ERROR = "DPPRE_DIR_ERROR";
	public static final String DPEXEC_BINDS_PARSED = "DPEXEC_BINDS_PARSED";
	public static final String DPEXEC_INFORMATIONAL_MESSAGE = "DPEXEC_INFORMATIONAL_MESSAGE";
	public static final String DPPRE_PROFILE_ERR = "DPPRE_PROFILE_ERR";
	public static final String DPTRANS_COPIED = "DPTRANS_COPIED";
	public static final String DPTRANS_COPY_FAILED = "DPTRANS_COPY_FAILED";
	/**
	 * DPCMPD_CONN is formatted with the command name as its only argument when datapump is run
	 * without a connection.
	 */
	public static final String DPCMPD_CONN = "DPCMPD_CONN";
	public static final String DPPRE_INCLUDE_ERROR = "DPPRE_INCLUDE_ERROR";
	public static final String DPEXEC_LOG_LOCATION = "DPEXEC_LOG_LOCATION";
	public static final String DPPRE_NULL = "DPPRE_NULL";
	public static final String DPEXEC_MASTER_TABLE = "DPEXEC_MASTER_TABLE";
	public static final String DPPRE_URI_NAMESPACE_ERR = "DPPRE_URI_NAMESPACE_ERR";
	public static final String DPPAR_MISSING_OPT_VALUE = "DPPAR_MISSING_OPT_VALUE";
	public static final String DPPRE_INVALID_TABLESPACE_NAME = "DPPRE_INVALID_TABLESPACE_NAME";
	public static final String DPEXEC_BINDS = "DPEXEC_BINDS";
	public static final String DPEXEC_GET_PERCENT = "DPEXEC_GET_PERCENT";
	public static final String DPEXEC_OUTPUT_BINDS = "DPEXEC_OUTPUT_BINDS";
	public static final String DPPAR_INVALID_OPT_OPERATION = "DPPAR_INVALID_OPT_OPERATION";
	public static final String DP_HELP_SYNTAX = "DP_HELP_SYNTAX";
	public static final String DP_GEN = "DP_GEN";
    public static final String DP_EXEC = "DP_EXEC";
	public static final String DPEXEC_INITIATING = "DPEXEC_INITIATING";
	public static final String DPEXEC_SUCCESS_WITH_INFO = "DPEXEC_SUCCESS_WITH_INFO";
	public static final String DPPRE_EST_ERROR = "DPPRE_EST_ERROR";
	public static final String DPPRE_NO_CRED = "DPPRE_NO_CRED";
	public static final String DP_PREPROCESS = "DP_PREPROCESS";
	public static final String DPEXEC_CHECK_STATUS = "DPEXEC_CHECK_STATUS";
	public static final String DPPAR_INVALID_OPT = "DPPAR_INVALID_OPT";
	public static final String DPEXEC_LOB_ERROR = "DPEXEC_LOB_ERROR";
	public static final String DPPAR_INVALID_OPT_VALUE = "DPPAR_INVALID_OPT_VALUE";
	public static final String DPPRE_OPERATION = "DPPRE_OPERATION";
	public static final String DPPAR_INVALID_CMD = "DPPAR_INVALID_CMD";
	public static final String DPPRE_INVALID_OBJECT_NAME = "DPPRE_INVALID_OBJECT_NAME";
	public static final String ARGS_CLEARED = "ARGS_CLEARED";
	public static final String DPEXEC_GENSQL = "DPEXEC_GENSQL";

	/**
	 * This base name is handed to MessagesBase. It equals this class's fully qualified name, so
	 * the bundle resolves under the oracle/dbtools package path.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.DataPumpResources";
	/**
	 * Built during class initialization, so the instance exists before the first static lookup
	 * runs and every caller shares it.
	 */
	private static final DataPumpResources INSTANCE = new DataPumpResources();

	/**
	 * The constructor is private, so INSTANCE is the only object. Passing this class's own loader
	 * means the bundle is searched for on the same classpath as the class.
	 */
	private DataPumpResources() {
		super(BUNDLE_NAME, DataPumpResources.class.getClassLoader());
	}

	/**
	 * Exposes the underlying ResourceBundle for callers that need raw access instead of the helper
	 * lookups.
	 */
	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}
	
	/**
	 * A shorter alias of getString with identical behaviour.
	 */
	public static String get(String key) {
		return getString(key);
	}

	/**
	 * The image, icon and integer lookups use the same single-instance delegation as the string
	 * lookups.
	 */
	static public Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}

	/**
	 * Hands the key and the varargs array to formatImpl. For example, format(DPCMPD_CONN,
	 * "datapump") passes one argument.
	 */
	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}

	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}

	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
