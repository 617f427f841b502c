/*
 * Validates and normalizes the Data Pump arguments held in a model's argument map before a job is
 * built, reporting problems through the model's tool logger and marking the model invalid instead
 * of throwing. check() runs four stages in order: required arguments, conflicting arguments, value
 * checks, then access checks. Each stage runs only if the ones before it left the model valid.
 * Argument conversions run afterwards whatever the outcome. Database lookups for directories,
 * schemas, tablespaces, credentials, name checks, job names and the cloud service all go through
 * executeOneCol, which holds the connection lock while it queries. handleSupport is a separate
 * call that adds cloud-service-specific arguments and closes the process log that check() opened.
 */
package oracle.dbtools.generators;

import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.DataPumpQuery;
import oracle.dbtools.DataPumpResources;
import oracle.dbtools.common.DataPumpArguments;
import oracle.dbtools.common.DataPumpModel;
import oracle.dbtools.common.DataPumpOption;
import oracle.dbtools.common.DataPumpOptions;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.http.CloudStorageUrl;

/**
 * Changes the model's argument map in place: strings are replaced by parsed maps, lists or final
 * URLs, and keys are added or removed. Callers are expected to call check() and then
 * handleSupport().
 */
public class DataPumpPreprocessor {
    private static final String DQ = "\""; //$NON-NLS-1$
    private static final String SQ = "'"; //$NON-NLS-1$
    private static final String NL = "\n"; //$NON-NLS-1$
    private DataPumpModel _model;
    /**
     * Taken from model.getArgs() once, in the constructor; every read and write in this class goes
     * through it.
     */
    private DataPumpArguments _args;
    /**
     * Set at the start of check(). validateConflictingArguments reads it, so calling that method
     * before check() sees false.
     */
    private boolean _isCloudCopy;

    /**
     * Unit suffixes accepted after the number in filesize, such as the MB in 500MB.
     */
    protected enum FILESIZE_VALUES {
        B, KB, MB, GB, TB
    };

    /**
     * Named values accepted for version when the value is not made up only of digits and dots.
     */
    protected enum VERSION_VALUES {
        COMPATIBLE, LATEST
    };

    public DataPumpPreprocessor(DataPumpModel model) {
        _model = model;
        _args = _model.getArgs();
    }

    /*
     * Do not change the order of these functions!
     */
    public boolean check() {
        // The matching logProcessEnd is in handleSupport, so a verbose or debug run expects both
        // calls.
        if (_model.isVerbose() || _model.isDebug()) {
            _model.getToolLogger().logProcessStart(
                    DataPumpResources.getString("DP_PREPROCESS")); //$NON-NLS-1$
        }

        _isCloudCopy = _model.isArgTrue("copycloud"); //$NON-NLS-1$

        // Each validator returns model.isValid(), so the first failure stops the later stages.
        // checkAccess depends on checkArgumentValues having already stored the final jobname,
        // which it uses to build the default dump file name.
        if (validateRequiredArguments()) {
            if (validateConflictingArguments()) {
                if (checkArgumentValues()) {
                    checkAccess();
                }
            }
        }

        // Runs even when validation failed. It only rewrites arguments and never changes validity.
        handleArgConversions();
        return _model.isValid();
    }

    public boolean validateRequiredArguments() {
        // An operation must be chosen. Neither export nor import set is the only failure checked
        // here.
        if (!_model.isExport() && !_model.isImport()) {
            _model.isValid(false);
            _model.getToolLogger().logError(
                    DataPumpResources.getString("DPPRE_OPERATION"));
        }
        return _model.isValid();
    }

    public boolean validateConflictingArguments() {
        // With copycloud, dumpfile and dumpuri are expected together: checkAccess resolves a local
        // directory for the file and a cloud URL for the upload target.
        if (!_isCloudCopy && _args.get("dumpfile") != null //$NON-NLS-1$
                && _args.get("dumpuri") != null) { //$NON-NLS-1$
            _model.getToolLogger().logError(
                    DataPumpResources.format("DPPRE_OPTS_CONFLICT", "dumpfile", //$NON-NLS-1$ //$NON-NLS-2$
                            "dumpuri")); //$NON-NLS-1$
            _model.isValid(false);
        }

        // On export, estimate is rejected unless includerows is true.
        if (_model.isExport() && _args.get("estimate") != null //$NON-NLS-1$
                && !_model.isArgTrue("includerows")) { //$NON-NLS-1$
            _model.getToolLogger().logError(
                    DataPumpResources.getString("DPPRE_EST_ERROR")); //$NON-NLS-1$
            _model.isValid(false);
        }

        String value = (String) _args.get("tableexists"); //$NON-NLS-1$
        // On import, tableexists equal to SKIP (compared without regard to case) needs
        // includemetadata to be true.
        if (_model.isImport() && value != null
                && value.equalsIgnoreCase(oracle.dbtools.commands.DataPumpOptions.TABLEEXISTS_VALUES.SKIP.toString())
                && !_model.isArgTrue("includemetadata")) { //$NON-NLS-1$
            _model.getToolLogger().logError(
                    DataPumpResources.getString("DPPRE_INVALID_TABLE_EXIST")); //$NON-NLS-1$
            _model.isValid(false);
        }
        return _model.isValid();
    }

    /**
     * Checks filesize and version and normalizes jobname. A null filesize or version is reported
     * as missing, so both must already be in the arguments by this point.
     */
    public boolean checkArgumentValues() {
        String[] parts = null;

        // Check filesize
        String argVal = (String) _args.get("filesize"); //$NON-NLS-1$
        try {
            if (argVal != null) {
                // Splits at every boundary between a digit and a non-digit. For example 500MB
                // gives 500 and MB. 1.5GB gives four parts (1, ., 5, GB) and is rejected for
                // having more than two. MB500 gives MB and 500, and then parsing MB fails.
                parts = argVal.split("(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)"); //$NON-NLS-1$
                if (parts.length != 2) {
                    _model.getToolLogger().logError(
                            DataPumpResources.format(
                                    "DPPAR_INVALID_OPT_VALUE", //$NON-NLS-1$
                                    new String[] { "filesize", argVal })); //$NON-NLS-1$
                    _model.isValid(false);
                }
                // Used only as a check that the number fits an int. A value such as 99999999999KB
                // overflows and lands in the NumberFormatException handler.
                Integer.parseInt(parts[0]);
                DataPumpOptions.getOption("filesize"); //$NON-NLS-1$
                // A null result means the suffix names no FILESIZE_VALUES constant.
                if (DataPumpOption.getEnumFromString(FILESIZE_VALUES.class, parts[1]) == null) {
                    _model.getToolLogger().logError(
                            DataPumpResources.format(
                                    "DPPAR_INVALID_OPT_VALUE", //$NON-NLS-1$
                                    new String[] { "filesize", argVal })); //$NON-NLS-1$
                    _model.isValid(false);
                }
            }
            else {
                _model.getToolLogger().logError(
                        DataPumpResources.format("DPPAR_MISSING_OPT_VALUE", //$NON-NLS-1$
                                new String[] { "filesize", argVal })); //$NON-NLS-1$
                _model.isValid(false);
            }

        }
        catch (NumberFormatException e) {
            _model.getToolLogger().logError(
                    DataPumpResources.format("DPPAR_INVALID_OPT_VALUE", //$NON-NLS-1$
                            new String[] { "filesize", argVal })); //$NON-NLS-1$
            _model.isValid(false);
        }
        catch (Exception e) {
            _model.getToolLogger().logError(
                    DataPumpResources.format("DPPAR_INVALID_OPT_VALUE", //$NON-NLS-1$
                            new String[] { "filesize", argVal })); //$NON-NLS-1$
            // Unlike the number-format case, any other failure also logs the exception's own
            // message on a new line.
            _model.getToolLogger().log("\n" + e.getLocalizedMessage());
            _model.isValid(false);
        }

        // Check version
        argVal = (String) _args.get("version"); //$NON-NLS-1$
        try {
            if (argVal != null) {
                // Rejected only when the value both contains a character other than a digit or dot
                // and names no VERSION_VALUES constant. For example 19.0 and LATEST pass, while
                // v19 fails.
                if (!argVal.matches("[0-9.]*") && //$NON-NLS-1$
                        DataPumpOption.getEnumFromString(VERSION_VALUES.class, argVal) == null) {
                    _model.getToolLogger().logError(
                            DataPumpResources.format("DPPAR_INVALID_OPT_VALUE", //$NON-NLS-1$
                                    new String[] { "version", argVal })); //$NON-NLS-1$
                    _model.isValid(false);
                }
            }
            else {
                _model.getToolLogger().logError(
                        DataPumpResources.format("DPPAR_MISSING_OPT_VALUE", //$NON-NLS-1$
                                new String[] { "version", argVal })); //$NON-NLS-1$
                _model.isValid(false);
            }

        }
        catch (Exception e) {
            _model.getToolLogger().logError(
                    DataPumpResources.format("DPPAR_INVALID_OPT_VALUE", //$NON-NLS-1$
                            new String[] { "version", argVal })); //$NON-NLS-1$
            _model.getToolLogger().log("\n" + e.getLocalizedMessage());
            _model.isValid(false);
        }

        argVal = (String) _args.get("jobname");
        try {
            if (argVal != null && !argVal.isEmpty()) {
                // A supplied name is cleaned and kept only if it passes the digit-suffix rule;
                // otherwise the database generates a name from it.
                argVal = generateJobName(argVal);
            }
            else {
                // With no jobname, the generated name is based on a prefix chosen by the
                // operation: ESQL_ for export, ISQL_ for import.
                argVal = generateJobName(_model.isExport() ? "ESQL_" : "ISQL_");
            }
            // The resolved name replaces the user's value, so every later step sees the final job
            // name.
            _args.put("jobname", argVal);

        }
        catch (Exception e) {
            _model.getToolLogger().log(e.getLocalizedMessage());
            _model.getToolLogger().logError(
                    DataPumpResources.format("DPPAR_INVALID_OPT_VALUE", //$NON-NLS-1$
                            new String[] { "jobname", argVal })); //$NON-NLS-1$
            _model.isValid(false);
        }

        return _model.isValid();
    }

    /**
     * Schema handling must come first because it sets jobmode. The three remap handlers replace
     * their string arguments with parsed structures before any file or URL is resolved.
     */
    public boolean checkAccess() {

        handleSchemas();
        handleRemapSchema();
        handleRemapTablespace();

        String defaultFile = (String) _args.get("dumpfile"); //$NON-NLS-1$
        if (defaultFile == null) {
            // For example jobname ESQL_12 gives ESQL_12.DMP. This name is used only as the object
            // name when the URI points to a bucket or is absent.
            defaultFile = _args.get("jobname") + ".DMP";
        }

        // Takes one of three routes. copycloud needs a local dump directory, an OCI profile and a
        // target URL. Without dumpuri only the local directory is resolved. With dumpuri the dump
        // lives in cloud storage and needs a credential and a URL. The log directory is resolved
        // in every route.
        if (_model.isArgTrue("copycloud")) {
            handleFile("dumpdirectory", "dumpfile");
            handleProfile();
            handleUrl("dumpuri", defaultFile);
        }
        else if (!_args.containsKey("dumpuri")) {
            handleFile("dumpdirectory", "dumpfile");
        }
        else {
            handleCredential("credential");
            handleUrl("dumpuri", defaultFile);
        }
        handleFile("logdirectory", "logfile");
        return _model.isValid();
    }

    /**
     * Looks up the connected database's cloud service. If one is found, it records the service on
     * the model and adds fixed arguments for the DWCS or OLTP kind, overwriting any user values
     * under those keys. It never changes validity.
     */
    public boolean handleSupport() {
        // Get the cloud service
        String cloudService = getCloudService();
        if (cloudService != null) {
            // Add any support prefs to args
            _model.setCloudService(cloudService);
            // The DWCS branch sets the same four entries as the OLTP branch, plus partitionoptions
            // and segmentattributes.
            if (_model.isDWCS()) {
                _model.getArgs().put("trace", "167144-96");
                _model.getArgs().put("dwcscvtiots", "TRUE");
                _model.getArgs().put("dwcscvtconstraints", "TRUE");
                _model.getArgs().put("excludedwcs", "IN (CLUSTER, CLUSTERING, DB_LINK, INDEXTYPE)");
                _model.getArgs().put("partitionoptions", "MERGE");
                _model.getArgs().put("segmentattributes", "FALSE");

            }
            else if (_model.isOLTP()) {
                _model.getArgs().put("trace", "167144-96");
                _model.getArgs().put("dwcscvtiots", "TRUE");
                _model.getArgs().put("dwcscvtconstraints", "TRUE");
                _model.getArgs().put("excludedwcs", "IN (CLUSTER, CLUSTERING, DB_LINK, INDEXTYPE)");

            }
        }

        if (_model.isVerbose() || _model.isDebug()) {
            _model.getToolLogger().logProcessEnd();
        }
        return _model.isValid();
    }

    /**
     * Resolves the directory for a file. An explicit directory under dirKey takes precedence over
     * the general directory argument. Both are cleaned and checked against the database.
     */
    private void handleFile(String dirKey, String fileKey) {

        String defaultDir = cleanName((String) _args.get("directory")); //$NON-NLS-1$
        String dir = cleanName((String) _args.get(dirKey));

        if (dir == null || dir.isEmpty()) {
            // With neither directory given, nothing is changed or validated here.
            if (defaultDir == null || defaultDir.isEmpty()) {
                // neither directory given, leave the args as they are
            }
            else {
                // use default
                if (!existsDirectory(defaultDir)) {
                    _model.isValid(false);
                    _model.getToolLogger().log(
                            DataPumpResources.format("DPPRE_DIR_ERROR", defaultDir)); //$NON-NLS-1$
                }
                else {
                    // redefine the filesystem vars as we are using the default
                    _args.put(dirKey, defaultDir);
                }
            }
        }
        else {
            // directory name is specified, validate it.
            if (!existsDirectory(dir)) {
                _model.isValid(false);
                _model.getToolLogger().log(DataPumpResources.format("DPPRE_DIR_ERROR", dir)); //$NON-NLS-1$
            }
            // The cleaned explicit name is stored even when the existence check failed. For
            // example dp_dir becomes DP_DIR.
            _args.put(dirKey, dir);
        }
    }

    /**
     * The only call passes credential, so this reads and writes the same key. A user-supplied
     * credential must exist in the database. Otherwise the credential stored in the cloud storage
     * preferences is used without a database check.
     */
    private void handleCredential(String credKey) {

        // Check if credential is supplied
        String defaultCred = cleanName((String) _args.get("credential")); //$NON-NLS-1$
        if (defaultCred != null && !defaultCred.isEmpty()) {
            if (existsCredential(defaultCred)) {
                // we just use this as is not bothering to confirm access
                _args.put(credKey, defaultCred);
            }
            else {
                _model.getToolLogger().log(DataPumpResources.format("DPPRE_CRED_ERROR", defaultCred)); //$NON-NLS-1$
                _model.isValid(false);
            }
        }
        else {
            // Check if credential is given in the prefs
            String csCred = checkCredential();
            if (csCred != null && !csCred.isEmpty()) {
                _args.put(credKey, csCred);
            }
            else {
                // The error names the dumpuri value that needed a credential.
                _model.getToolLogger().log(
                        DataPumpResources.format("DPPRE_NO_CRED", _args.get("dumpuri"))); //$NON-NLS-1$
                _model.isValid(false);
            }
        }
    }

    /**
     * Copy-to-cloud requires a cloud.storage context property with a non-empty oci.profile.name.
     * The value is copied into the arguments even after it has been flagged as empty.
     */
    private void handleProfile() {
        Map<String, Object> csProps = (Map<String, Object>) _model.getCtx().getProperty(
                "cloud.storage");
        if (csProps != null) {
            String profile = (String) csProps.get("oci.profile.name");
            if (profile == null || profile.isEmpty()) {
                _model.isValid(false);
                _model.getToolLogger().log(DataPumpResources.getString("DPPRE_PROFILE_ERR") + "\n");
            }
            _args.put("oci.profile.name", profile);
        }
        else {
            _model.isValid(false);
            _model.getToolLogger().log(DataPumpResources.getString("DPPRE_PROFILE_ERR") + "\n");
        }
    }

    /**
     * Builds the final cloud storage URL for urlKey. It handles three cases: a full https URL, a
     * bare object name resolved against the preferences URL, or no value at all, in which case the
     * preferences URL itself is used. Any MalformedURLException ends in an invalid model with its
     * message logged.
     */
    private void handleUrl(String urlKey, String defaultName) {
        Map<String, Object> csProps = (Map<String, Object>) _model.getCtx().getProperty(
                "cloud.storage");
        CloudStorageUrl csUrl = null;
        CloudStorageUrl csFinalUrl = null;

        String fileUrl = (String) _args.get(urlKey);
        if (csProps != null) {
            // The bucket or object URL kept in the cloud storage preferences. It may be null if
            // none is stored.
            csUrl = (CloudStorageUrl) csProps.get("cloud_url");
        }
        try {
            if (fileUrl != null) {
                // is it the complete url
                if (fileUrl.startsWith("https://")) {
                    try {
                        csFinalUrl = new CloudStorageUrl(fileUrl);
                        // The URL is tried first as an object URL. If that fails it is tried as a
                        // bucket, and the default file name is appended: with a leading slash for
                        // Swift-style URLs, or with /o/ otherwise. For example a bucket URL
                        // becomes that URL plus /o/ESQL_12.DMP.
                        csFinalUrl.validateUrlAsObject();
                    }
                    catch (MalformedURLException e) {
                        try {
                            csFinalUrl.validateUrlAsBucket();
                            csFinalUrl.qualifiedUrl(csFinalUrl.isSwiftUrl() ? "/" + defaultName
                                    : "/o/" + defaultName);
                        }
                        catch (MalformedURLException e2) {
                            throw new MalformedURLException(DataPumpResources.format(
                                    "DPPRE_URI_ERROR", urlKey, fileUrl));
                        }
                    }
                    
                }
                else { // it is the object or bucket name
                    // A bare name needs the preferences URL as its base, so without one it is
                    // reported as a bad URI.
                    if (csUrl == null){
                        throw new MalformedURLException(DataPumpResources.format("DPPRE_URI_ERROR",
                                                                                 urlKey,
                                                                                 fileUrl));
                    }
                        try {
                            // qualifiedUrl is applied to a new object built from the preferences
                            // URL, not to the stored preferences object. The combined URL must
                            // then validate as an object.
                            csFinalUrl = new CloudStorageUrl(csUrl.getFinalUrl());
                            if (fileUrl != null && !fileUrl.isEmpty())
                                csFinalUrl.qualifiedUrl(fileUrl);
                            csFinalUrl.validateUrlAsObject();
                        }
                        catch (MalformedURLException e) {
                            throw new MalformedURLException(DataPumpResources.format("DPPRE_URI_ERROR",
                                                                                     urlKey,
                                                                                     fileUrl));
                        }
                }
            }
            else {
                // it is not set, use the url from the cloud storage prefs
                if (csUrl == null){
                    // Bucket Url is not set
                    throw new MalformedURLException(DataPumpResources.format("DPPRE_URI_MISSING",
                                                                             urlKey));
                }
                // we have everything so we will use it
                    try {
                        csFinalUrl = new CloudStorageUrl(csUrl.getFinalUrl());
                        csFinalUrl.validateUrlAsObject();
                    }
                    catch (MalformedURLException e) { // but is it a bucket?
                        // The preferences URL is used as-is if it names an object. If it names a
                        // bucket, the default file name is appended the same way as for a full
                        // https bucket URL.
                        String objectName = csFinalUrl.isSwiftUrl() ? "/" + defaultName
                                : "/o/" + defaultName;
                        try {
                            csFinalUrl.validateUrlAsBucket();
                            csFinalUrl.qualifiedUrl(objectName);
                        }
                        catch (MalformedURLException m) {
                            // The error shows the combined URL that failed, rather than the user's
                            // value, which is null here.
                            throw new MalformedURLException(DataPumpResources.format(
                                                                                   "DPPRE_URI_ERROR",
                                                                                   urlKey,
                                                                                   (csFinalUrl.getFinalUrl() + objectName)));
                        }
                    }
                
            }

            // check the final url
            if (csFinalUrl == null) {
                throw new MalformedURLException(DataPumpResources.format("DPPRE_URI_ERROR", urlKey,
                                                                         fileUrl));
            }

            // The string form replaces the user's value. The object is also kept under cloud_url
            // for code that needs the parsed form.
            String finalUrl = csFinalUrl.getFinalUrl().toString();
            _args.put(urlKey, finalUrl);
            _args.put("cloud_url", csFinalUrl);
        }
        catch (MalformedURLException e) {
            _model.isValid(false);
            _model.getToolLogger().log(e.getMessage());
        }
    }

    /**
     * Parses a value such as hr=hr2,"Mixed"=X into a map {HR=HR2, Mixed=X} that replaces the
     * string. A pair without exactly one equals sign, such as A=B=C, is logged and skipped. Names
     * that fail assertName are logged but still added. A repeated source keeps its last target.
     */
    private void handleRemapSchema() {
        String remapArg = (String) _args.get("remapschemas"); //$NON-NLS-1$
        try {
            if (remapArg != null && !remapArg.isEmpty()) {
                String[] mappings = remapArg.split(","); //$NON-NLS-1$
                Map<String, String> reMap = new HashMap<String, String>();
                for (String mapping : mappings) {
                    String[] values = mapping.split("="); //$NON-NLS-1$
                    if (values.length != 2) {
                        _model.getToolLogger().logError(
                                DataPumpResources.format("DPPRE_INVALID_MAP_SCHEMA", remapArg)); //$NON-NLS-1$
                        _model.isValid(false);
                    }
                    else {
                        String cleanSource = cleanName(values[0]);
                        String cleanTarget = cleanName(values[1]);

                        if (!assertName(cleanSource)) {
                            _model.getToolLogger().logError(
                                    DataPumpResources.format("DPPRE_INVALID_SCHEMA_NAME",
                                            cleanSource)); //$NON-NLS-1$
                            _model.isValid(false);
                        }
                        if (!assertName(cleanTarget)) {
                            _model.getToolLogger().logError(
                                    DataPumpResources.format("DPPRE_INVALID_SCHEMA_NAME",
                                            cleanTarget)); //$NON-NLS-1$
                            _model.isValid(false);
                        }
                        reMap.put(cleanSource, cleanTarget);
                    }
                }
                // From here on, remapschemas holds a Map<String, String> rather than the original
                // String.
                _args.put("remapschemas", reMap); //$NON-NLS-1$
            }
        }
        catch (Exception e) {
            _model.getToolLogger().logException(e);
            _model.isValid(false);
        }
    }

    /**
     * Same parsing and cleaning as handleRemapSchema. On import each target must also exist as a
     * tablespace, and that check runs only when the target name passed assertName.
     */
    private void handleRemapTablespace() {
        String remapArg = (String) _args.get("remaptablespaces"); //$NON-NLS-1$
        try {
            if (remapArg != null && !remapArg.isEmpty()) {
                String[] mappings = remapArg.split(","); //$NON-NLS-1$
                Map<String, String> reMap = new HashMap<String, String>();
                for (String mapping : mappings) {
                    String[] values = mapping.split("="); //$NON-NLS-1$
                    if (values.length != 2) {
                        _model.getToolLogger().logError(
                                DataPumpResources.format("DPPRE_INVALID_MAP_TABLESPACE",
                                        remapArg)); // $NON-NLS-1$
                        _model.isValid(false);
                    }
                    else {
                        String cleanSource = cleanName(values[0]);
                        String cleanTarget = cleanName(values[1]);

                        if (!assertName(cleanSource)) {
                            _model.getToolLogger().logError(
                                    DataPumpResources.format("DPPRE_INVALID_TABLESPACE_NAME",
                                            cleanSource)); // $NON-NLS-1$
                            _model.isValid(false);
                        }
                        if (!assertName(cleanTarget)) {
                            _model.getToolLogger().logError(
                                    DataPumpResources.format("DPPRE_INVALID_TABLESPACE_NAME",
                                            cleanTarget)); // $NON-NLS-1$
                            _model.isValid(false);
                        }
                        else if (_model.isImport() && !existsTablespace(cleanTarget)) {
                            _model.getToolLogger().logError(
                                    DataPumpResources.format("DPPRE_INVALID_TABLESPACE",
                                            cleanTarget));
                            _model.isValid(false);
                        }

                        reMap.put(cleanSource, cleanTarget);
                    }
                }
                _args.put("remaptablespaces", reMap); //$NON-NLS-1$
            }
        }
        catch (Exception e) {
            _model.getToolLogger().logException(e);
            _model.isValid(false);
        }
    }

    /**
     * Sets jobmode to SCHEMA and replaces the schemas string with a list of cleaned names. On
     * export each schema must exist, and a failed existence check skips the name check. On import
     * the raw entry is passed to assertName. Every entry is added to the list even when it fails.
     */
    private void handleSchemas() {

        String schemasArg = (String) _args.get("schemas"); //$NON-NLS-1$
        ArrayList<String> schemasList = new ArrayList<String>();

        try {
            _args.put("jobmode", "SCHEMA");
            if (schemasArg != null && !schemasArg.isEmpty()) {
                String[] schemas = schemasArg.split(","); //$NON-NLS-1$
                for (String schema : schemas) {
                    String cleanName = cleanName(schema);
                    if (_model.isExport() && !existsSchema(cleanName)) {
                        _model.getToolLogger().logError(
                                DataPumpResources.format("DPPRE_INVALID_SCHEMA", schema)); //$NON-NLS-1$
                        _model.isValid(false);
                    }
                    else if (!assertName(schema)) {
                        _model.getToolLogger().logError(
                                DataPumpResources.format("DPPRE_INVALID_SCHEMA_NAME", schema));
                        _model.isValid(false);
                    }
                    schemasList.add(cleanName);
                }
            }
            else {
                // On import, no schemas means a FULL job. It returns before schemas is written, so
                // that key keeps its original value.
                if (!_model.isExport()) {
                    _args.put("jobmode", "FULL");
                    return;
                }
                // use current schema
                schemasList.add(_model.getSchema());
            }
            _args.put("schemas", schemasList); //$NON-NLS-1$
        }
        catch (Exception e) {
            _model.getToolLogger().logException(e);
            _model.isValid(false);
        }

    }

    // Do any code based arg handling
    private void handleArgConversions() {

        // if columnencryption is true remove it, otherwise set it to TRUE
        if (_model.isArgTrue("columnencryption")) {
            _args.remove("columnencryption");
        }
        else {
            _args.put("columnencryption", "TRUE");
        }

        String arg = (String) _args.get("dumpuri");
        // A dumpuri whose value counts as true is kept as a key mapped to null. The literal false,
        // in any case, removes the key entirely.
        if (_model.isArgTrue("dumpuri")) {
            _args.put("dumpuri", null);
        }
        else if (arg != null && arg.equalsIgnoreCase("false")) {
            _args.remove("dumpuri");
        }

        if (_model.isArgTrue("flashbackscn")) {
            // When true, the value is replaced by the name of the database function that returns
            // the current system change number. Otherwise the key is dropped.
            _args.put("flashbackscn", "dbms_flashback.get_system_change_number");
        }
        else {
            _args.remove("flashbackscn");
        }

        // special case compression: if true, remove. if not, then set to none
        if (_model.isArgTrue("tablecompression")) {
            _args.remove("tablecompression");
        }
        else {
            _args.put("tablecompression", "NONE");
        }

        // Each generic boolean option carries a marker. The key is kept only when the argument's
        // truth matches that marker. For example an option marked t with a user value of false is
        // removed, and an option marked otherwise is removed when the user sets it true.
        Map<String, DataPumpOption> options = DataPumpOptions.getGenBooleanOptions();

        for (Map.Entry<String, DataPumpOption> entry : options.entrySet()) {
            DataPumpOption opt = entry.getValue();
            String key = entry.getKey();

            if (opt.getGenBoolean().equals("t")) { // if option is to be true
                if (!_model.isArgTrue(key))
                    _args.remove(key);
            }
            else { // if option is to be false
                if (_model.isArgTrue(key))
                    _args.remove(key);
            }
        }
    }

    /**
     * Follows the usual rule for database identifiers. A double-quoted name loses its quotes and
     * keeps its case, so "Sales" becomes Sales. Anything else is upper-cased, so sales becomes
     * SALES. Null or empty input is returned unchanged.
     */
    private String cleanName(String name) {

        if (name != null && !name.isEmpty()) {
            if (name.startsWith(DQ) && name.endsWith(DQ)) {
                name = name.substring(1, name.length() - 1);
            }
            else {
                name = name.toUpperCase();
            }
        }
        return name;
    }

    /**
     * The query text is looked up for the connection. A missing query, a query error or a lock
     * that cannot be taken all give false. Only a single-column result equal to 1 gives true.
     */
    private boolean existsCredential(String name) {
        String value = null;
        try {
            String query = DataPumpQuery.getQuery("datapumpExistsCredential", _model.getConn());
            if (query != null) {
                Map<String, Object> binds = new HashMap<String, Object>();
                binds.put("CREDENTIAL_NAME", name);
                value = (String) executeOneCol(query, binds);
            }
        }
        catch (SQLException e) {
            // treat as if not there
            // TODO: log this
        }
        return (value != null && value.equals("1")) ? true : false;
    }

    /**
     * Same pattern as existsCredential, binding the cleaned directory name.
     */
    private boolean existsDirectory(String name) {
        String value = null;
        try {
            String query = DataPumpQuery.getQuery("datapumpExistsDirectory", _model.getConn());
            if (query != null) {
                Map<String, Object> binds = new HashMap<String, Object>();
                binds.put("DIRECTORY", name);
                value = (String) executeOneCol(query, binds);
            }
        }
        catch (SQLException e) {
            // treat as if not there
            // TODO: log this
        }

        return (value != null && value.equals("1")) ? true : false;
    }

    /**
     * Same pattern, binding the schema name. It is used only on export.
     */
    private boolean existsSchema(String name) {
        String value = null;
        try {
            String query = DataPumpQuery.getQuery("datapumpExistsSchema", _model.getConn());
            if (query != null) {
                Map<String, Object> binds = new HashMap<String, Object>();
                binds.put("SCHEMA", name);
                value = (String) executeOneCol(query, binds);
            }
        }
        catch (SQLException e) {
            // treat as if not there
            // TODO: log this
        }
        return (value != null && value.equals("1")) ? true : false;
    }

    /**
     * Same pattern, binding the tablespace name. It is used only for import remap targets.
     */
    private boolean existsTablespace(String name) {
        String value = null;
        try {
            String query = DataPumpQuery.getQuery("datapumpExistsTablespace", _model.getConn());
            if (query != null) {
                Map<String, Object> binds = new HashMap<String, Object>();
                binds.put("TABLESPACE", name);
                value = (String) executeOneCol(query, binds);
            }
        }
        catch (SQLException e) {
            // treat as if not there
            // TODO: log this
        }
        return value != null && value.equals("1") ? true : false;
    }

    /**
     * Any non-null result counts as a valid name. No row, no query, a query error or a lock that
     * cannot be taken all make the name invalid.
     */
    private boolean assertName(String name) {
        String value = null;
        try {
            String query = DataPumpQuery.getQuery("datapumpAssertName", _model.getConn());
            if (query != null) {
                Map<String, Object> binds = new HashMap<String, Object>();
                binds.put("NAME", name);
                value = (String) executeOneCol(query, binds);
            }
        }
        catch (SQLException e) {
            // treat as if it is invalid
            // TODO: log this
        }
        return value != null ? true : false;
    }

    // read the stored credential from the cloud storage prefs
    private String checkCredential() {
        Map<String, Object> props = (Map<String, Object>) _model.getCtx().getProperty(
                "cloud.storage");
        if (props != null) {
            // Returns null when there is no cloud.storage property or it holds no credential.
            return (String) props.get("dbms.cloud.credential");
        }
        return null;
    }

    /**
     * Keeps the cleaned name when it has at least two characters, ends in a digit and does not
     * start with one. For example myjob1 becomes MYJOB1. Otherwise, as with myjob or the ESQL_
     * prefix, the raw name is bound as NAME and the database returns the job name. The result is
     * null when no query is available. Query errors propagate to checkArgumentValues.
     */
    private String generateJobName(String name) throws SQLException {

        String value = null;
        String cleanName = cleanName(name);
        // We accept job names with numbers at the end as long as they do not
        // start with a digit.
        if (cleanName != null && cleanName.length() > 1
                && (Character.isDigit(cleanName.charAt(cleanName.length() - 1))
                        && !Character.isDigit(cleanName.charAt(0)))) {
            value = cleanName;
        }
        else { // generate a job name from the database
            String query = DataPumpQuery.getQuery("datapumpGenerateJobName", _model.getConn());
            if (query != null) {
                Map<String, Object> binds = new HashMap<String, Object>();
                binds.put("NAME", name);
                value = (String) executeOneCol(query, binds);
            }
        }
        return value;
    }

    /**
     * A null result, whether from no row, no query or a query error, makes handleSupport skip all
     * service-specific arguments.
     */
    private String getCloudService() {
        String cloudService = null;

        try {

            String query = DataPumpQuery.getQuery("datapump_cloudService", _model.getConn());
            if (query != null) {
                cloudService = (String) executeOneCol(query);
            }
        }
        catch (SQLException e) {
            // the service is not there
            // TODO: Log this
        }

        return cloudService;
    }

    /**
     * For queries with no bind variables.
     */
    private Object executeOneCol(String query) throws SQLException {
        return executeOneCol(query, null);
    }

    /**
     * Runs the query only while holding the LockManager lock on the connection, and releases it in
     * finally even when the query fails. If the lock is not obtained, the query is skipped and
     * null is returned, which every caller treats as absent or invalid.
     */
    private Object executeOneCol(String query, Map<String, Object> binds) throws SQLException {
        Object rtn = null;

        if (LockManager.lock(_model.getConn())) {
            try {
                DBUtil dbUtil = DBUtil.getInstance(_model.getConn());
                rtn = dbUtil.executeReturnOneCol(query, binds);
                // DBUtil records errors rather than throwing them, so the last exception is
                // rethrown here so that callers' SQLException handlers see it.
                SQLException e = dbUtil.getLastException();
                if (e != null) {
                    throw e;
                }
            }
            finally {
                LockManager.unlock(_model.getConn());
            }
        }
        return rtn;
    }
}
