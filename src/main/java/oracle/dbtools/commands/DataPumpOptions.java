/*
 * Defines the option vocabulary of the datapump command, whose command word is either datapump or
 * dp, with two verbs, export and import. Each parameter has a full name, a short alias and a
 * StandardParameter descriptor. A descriptor is built from a validator class, plus optional
 * allowed values, a case setting and a null allowance. Three static maps join these pieces:
 * commandAliases maps verb abbreviations to verbs, parameterAliases maps short parameter names to
 * full names, and commandModel maps each verb to the descriptors it accepts, keyed by full name.
 * The overriding getters pass these shared maps and fixed names to the AbstractCommandConstants
 * contract, so every instance reports the same data.
 */
package oracle.dbtools.commands;

import static java.util.Map.entry;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.AbstractCommandConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter.Build;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter.CASE;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.BooleanValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DbCredentialValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DbDirectoryValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DbSchemaListValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DbSimpleNameListValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.PositiveIntegerValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringListValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringValidator;

/**
 * All state is static and is built once during class initialization, in textual order. Instances
 * carry no fields of their own, so every overridden method returns either a constant or one of the
 * shared static maps.
 */
public class DataPumpOptions  extends  AbstractCommandConstants
{
    /**
     * Name of the parameter set. getParameterSetName returns it unchanged.
     */
    public static final String CMD_PARMS="datapump.parms";

    /**
     * Full command word. getBaseCommandName returns it; getBaseCommandShortName returns the short
     * form on the next line.
     */
    public final static String BASE_COMMAND = "datapump";
    public final static String BASE_COMMAND_S = "dp";

    // supported verbs
    public static final String EXPORT = "export";
    /**
     * Verb abbreviations. commandAliases maps these same two strings, written there as literals
     * rather than through these constants, to EXPORT and IMPORT.
     */
    public static final String EXPORT_S = "ex";
    public static final String IMPORT = "import";
    public static final String IMPORT_S = "im";

    // abbreviations
    public static final Map<String, String> commandAliases = new HashMap<String, String>() {
        // HashMap is Serializable, so this anonymous subclass is too. Fixing serialVersionUID pins
        // its stream identity instead of leaving it computed from the class shape.
        private static final long serialVersionUID = 1L;
        {
            // These puts run in the anonymous subclass's instance initializer when the static
            // field is assigned. Each value is a full verb name that keys commandModel: "im"
            // resolves to "import", and commandModel.get("import") then yields the import
            // descriptors.
            put("ex", "export");
            put("im", "import");
        }
    };

    /**
     * Upper-case mirror of the lower-case allowedValues string of ENCRYPTION_P:
     * ENCRYPTION_VALUES.DATA_ONLY.name().toLowerCase() gives "data_only", which that list
     * contains. Nothing links an enum to its string, so adding a value means editing both.
     */
    public static enum ENCRYPTION_VALUES { ALL, DATA_ONLY, ENCRYPTED_COLUMNS_ONLY, METADATA_ONLY, NONE };
    /**
     * Same mirroring for ENCRYPTIONALGORITHM_P, whose list is "aes128,aes192,aes256".
     */
    public static enum ENCRYPTIONALGORITHM_VALUES { AES128, AES192, AES256 };
    /**
     * Same mirroring for ENCRYPTIONMODE_P, whose list is "dual,password,transparent".
     */
    public static enum ENCRYPTIONMODE_VALUES { DUAL, PASSWORD, TRANSPARENT};

    /**
     * Same four values, in the same order, as the allowedValues list of TABLEEXISTS_P.
     */
    public static enum TABLEEXISTS_VALUES { TRUNCATE, REPLACE, APPEND, SKIP };

    // parameter list
    public static final String COLUMNENCRYPTION = "columnencryption";
    public static final String COLUMNENCRYPTION_S = "ce";

    /**
     * Boolean switch pattern used throughout the class: BooleanValidator plus the comma-separated
     * allowed values "true,false". The Build is kept in its own field, so the unbuilt chain stays
     * reachable next to the built descriptor.
     */
    public static final Build    COLUMNENCRYPTION_B = StandardParameter.
            withValidator(BooleanValidator.class).isStandard()
            .allowedValues("true,false");
    /**
     * build() runs once here. commandModel stores this single descriptor under import only.
     */
    public static final  StandardParameter COLUMNENCRYPTION_P = DataPumpOptions.COLUMNENCRYPTION_B.build();

    public static final String COMPRESSION = "compression";
    public static final String COMPRESSION_S = "cm";

                                                                                                        /**
                                                                                                         * Chained straight to build(), so no Build field
                                                                                                         * exists. Its four values are ENCRYPTION_VALUES
                                                                                                         * minus ENCRYPTED_COLUMNS_ONLY, and no enum mirrors
                                                                                                         * them. It is offered on export only.
                                                                                                         */
                                                                                                        public static final StandardParameter COMPRESSION_P = StandardParameter.
            withValidator(StringValidator.class).isStandard()
            .allowedValues("all,data_only,metadata_only,none")
            .build();

    public static final String COPYCLOUD = "copycloud";
    public static final String COPYCLOUD_S = "cc";
    /**
     * Boolean switch offered under both verbs, which share the one descriptor built on the next
     * line.
     */
    public static final Build COPYCLOUD_B = StandardParameter.
            withValidator(BooleanValidator.class).isStandard()
            .allowedValues("true,false");
    public static final StandardParameter COPYCLOUD_P = DataPumpOptions.COPYCLOUD_B.build();

    public static final String CREDENTIAL = "credential";
    public static final String CREDENTIAL_S = "c";
    /**
     * DbCredentialValidator with CASE.UPPER. Here the CASE constant is the only thing that
     * separates identifier-style parameters (UPPER) from file names and expressions (PERSIST).
     */
    public static final StandardParameter CREDENTIAL_P = StandardParameter.
            withValidator(DbCredentialValidator.class).isStandard().paramCase(CASE.UPPER).build();

    public static final String DEBUG = "debug";
    public static final String DEBUG_S = "de";
    public static final Build DEBUG_B = StandardParameter.
            withValidator(BooleanValidator.class).isStandard()
            .allowedValues("true,false");
    public static final StandardParameter DEBUG_P = DataPumpOptions.DEBUG_B.build();

    public static final String DEFAULT = "default";
    public static final String DEFAULT_S = "def";

    public static final String DIRECTORY = "directory";
    public static final String DIRECTORY_S = "d";
    /**
     * Database directory names, checked by DbDirectoryValidator in upper case. DUMPDIRECTORY_P and
     * LOGDIRECTORY_P repeat this chain but are built inline, so a change to this Build does not
     * carry over to them.
     */
    public static final Build DIRECTORY_B = StandardParameter.
            withValidator(DbDirectoryValidator.class).isStandard().paramCase(CASE.UPPER);
    public static final StandardParameter DIRECTORY_P = DataPumpOptions.DIRECTORY_B.build();

    public static final String DUMPDIRECTORY = "dumpdirectory";
    public static final String DUMPDIRECTORY_S = "dd";
    public static final StandardParameter DUMPDIRECTORY_P = StandardParameter.
            withValidator(DbDirectoryValidator.class).isStandard().paramCase(CASE.UPPER).build();

    public static final String DUMPFILE = "dumpfile";
    public static final String DUMPFILE_S = "f";                                                                            //can this have multiple files?? separated by commas...
    public static final StandardParameter DUMPFILE_P = StandardParameter.
            withValidator(StringValidator.class).isStandard().paramCase(CASE.PERSIST).build();

    public static final String DUMPURI = "dumpuri";
    public static final String DUMPURI_S = "u";
    /**
     * The only descriptor in the class that calls allowNull(true). Every other descriptor leaves
     * that setting at the StandardParameter default.
     */
    public static final StandardParameter DUMPURI_P = StandardParameter.
            withValidator(StringValidator.class).isStandard().allowNull(true).paramCase(CASE.PERSIST).build();

    public static final String ENCRYPTION = "encryption";
    public static final String ENCRYPTION_S = "en";
    /**
     * Five allowed encryption scopes, matching ENCRYPTION_VALUES in lower case. This descriptor,
     * the algorithm descriptor and the mode descriptor are offered on export only.
     */
    public static final StandardParameter ENCRYPTION_P = StandardParameter.
            withValidator(StringValidator.class).isStandard()
            .allowedValues("all,data_only,encrypted_columns_only,metadata_only,none")
            .build();

    public static final String ENCRYPTIONALGORITHM = "encryptionalgorithm";
    public static final String ENCRYPTIONALGORITHM_S = "ena";
    public static final StandardParameter ENCRYPTIONALGORITHM_P = StandardParameter.
            withValidator(StringValidator.class).isStandard()
            .allowedValues("aes128,aes192,aes256")
            .build();

    public static final String ENCRYPTIONMODE = "encryptionmode";
    public static final String ENCRYPTIONMODE_S = "enm";
    public static final StandardParameter ENCRYPTIONMODE_P = StandardParameter.
            withValidator(StringValidator.class).isStandard()
            .allowedValues("dual,password,transparent")
            .build();

    public static final String ENCRYPTIONPASSWORD = "encryptionpassword";
    public static final String ENCRYPTIONPASSWORD_S = "enp";
    /**
     * No allowedValues and no paramCase call, so it takes whatever StringValidator accepts. Of the
     * encryption descriptors, this is the only one import also accepts.
     */
    public static final StandardParameter ENCRYPTIONPASSWORD_P = StandardParameter.
            withValidator(StringValidator.class).isStandard()
            .build();

    public static final String ESTIMATE = "estimate";
    public static final String ESTIMATE_S = "e";
    /**
     * Two allowed values, blocks and statistics. Offered on export only.
     */
    public static final StandardParameter ESTIMATE_P = StandardParameter.
            withValidator(StringValidator.class).isStandard()
            .allowedValues("blocks,statistics")
            .build();

    public static final String EXCLUDEEXPR = "excludeexpr";
    public static final String EXCLUDEEXPR_S = "ex";
    /**
     * The expression forms (EXCLUDEEXPR, INCLUDEEXPR) take one string through StringValidator,
     * while the list forms (EXCLUDELIST, INCLUDELIST) use StringListValidator. All four use
     * CASE.PERSIST and are offered under both verbs.
     */
    public static final StandardParameter EXCLUDEEXPR_P = StandardParameter.
            withValidator(StringValidator.class).isStandard().paramCase(CASE.PERSIST).build();

    public static final String EXCLUDELIST = "excludelist";
    public static final String EXCLUDELIST_S = "el";
    public static final StandardParameter EXCLUDELIST_P = StandardParameter.
            withValidator(StringListValidator.class).isStandard().paramCase(CASE.PERSIST).build();

    public static final String FILESIZE = "filesize";
    public static final String FILESIZE_S = "fs";
                                                                                                                /**
                                                                                                                 * Plain string with CASE.PERSIST, with no
                                                                                                                 * allowed-values list and no numeric validator, so
                                                                                                                 * the value's format is not checked here. Offered on
                                                                                                                 * export only.
                                                                                                                 */
                                                                                                                public static final Build FILESIZE_B= StandardParameter.
            withValidator(StringValidator.class).isStandard().paramCase(CASE.PERSIST);
    public static final StandardParameter FILESIZE_P = DataPumpOptions.FILESIZE_B.build();

    public static final String FLASHBACKSCN = "flashbackscn";
    public static final String FLASHBACKSCN_S = "fb";
    /**
     * Uses BooleanValidator but, unlike the other boolean switches, passes no allowedValues list.
     * Offered under both verbs.
     */
    public static final StandardParameter FLASHBACKSCN_P = StandardParameter.
            withValidator(BooleanValidator.class).isStandard()
            .build();

    public static final String INCLUDEEXPR = "includeexpr";
    public static final String INCLUDEEXPR_S = "ix";
    public static final StandardParameter INCLUDEEXPR_P = StandardParameter.
            withValidator(StringValidator.class).isStandard().paramCase(CASE.PERSIST).build();

    public static final String INCLUDELIST = "includelist";
    public static final String INCLUDELIST_S = "il";
    public static final StandardParameter INCLUDELIST_P = StandardParameter.
            withValidator(StringListValidator.class).isStandard().paramCase(CASE.PERSIST).build();
                // options table... Value created from Including objects.

    public static final String INCLUDEMETADATA = "includemetadata";
    public static final String INCLUDEMETADATA_S = "im";
    /**
     * Boolean switch shared by export and import through the one descriptor built below it.
     */
    public static final Build INCLUDEMETADATA_B = StandardParameter.
            withValidator(BooleanValidator.class).isStandard()
            .allowedValues("true,false");
    public static final StandardParameter INCLUDEMETADATA_P = DataPumpOptions.INCLUDEMETADATA_B.build();

    public static final String INCLUDEROWS= "includerows";
    public static final String INCLUDEROWS_S = "ir";
    /**
     * Boolean switch shared by export and import. It pairs with INCLUDEMETADATA above, and the two
     * are declared independently.
     */
    public static final Build INCLUDEROWS_B = StandardParameter.
            withValidator(BooleanValidator.class).isStandard()
            .allowedValues("true,false");
    public static final StandardParameter INCLUDEROWS_P = DataPumpOptions.INCLUDEROWS_B.build();


    public static final String JOBNAME = "jobname";
    public static final String JOBNAME_S = "j";
    // Need new DB dictionary name validator.... (todo)
    public static final StandardParameter JOBNAME_P = StandardParameter.
            withValidator(StringValidator.class).isStandard().build();  // this cannot take .DUMP on end?

    /**
     * Directory descriptor built inline with the same validator and case as DIRECTORY_B, but as a
     * separate object.
     */
    public static final String LOGDIRECTORY = "logdirectory";
    public static final String LOGDIRECTORY_S = "ld";
    public static final StandardParameter LOGDIRECTORY_P = StandardParameter.
            withValidator(DbDirectoryValidator.class).isStandard().paramCase(CASE.UPPER).build();

    public static final String LOGFILE = "logfile";
    public static final String LOGFILE_S = "lf";
    public static final StandardParameter LOGFILE_P = StandardParameter.
            withValidator(StringValidator.class).isStandard().paramCase(CASE.PERSIST).build();  // this cannot take .DUMP on end?

    public static final String NAMEEXPR = "nameexpr";
    public static final String NAMEEXPR_S = "nx";
    /**
     * Single expression string kept in CASE.PERSIST, like the include and exclude expressions.
     */
    public static final StandardParameter NAMEEXPR_P = StandardParameter.
        withValidator(StringValidator.class).isStandard().paramCase(CASE.PERSIST).build();

    public static final String NAMELIST = "namelist";
    public static final String NAMELIST_S = "nl";
    /**
     * Uses StringValidator with CASE.UPPER, not the StringListValidator that the include and
     * exclude lists use.
     */
    public static final StandardParameter NAMELIST_P = StandardParameter.
            withValidator(StringValidator.class).isStandard().paramCase(CASE.UPPER).build();

    public static final String NOEXEC = "noexec";
    public static final String NOEXEC_S = "ne";
    /**
     * Boolean switch offered under both verbs.
     */
    public static final Build NOEXEC_B = StandardParameter.
        withValidator(BooleanValidator.class).isStandard()
       .allowedValues("true,false");
    public static final StandardParameter NOEXEC_P = DataPumpOptions.NOEXEC_B.build();

    public static final String OBJECTID = "objectid";
    public static final String OBJECTID_S = "oid";
    /**
     * Boolean switch built inline with no Build field kept, unlike most other boolean switches
     * here.
     */
    public static final StandardParameter  OBJECTID_P = StandardParameter.
            withValidator(BooleanValidator.class).isStandard()
            .allowedValues("true,false").build();

    public static final String PARALLEL = "parallel";
    public static final String PARALLEL_S = "p";
    /**
     * PositiveIntegerValidator is the only numeric validator in this class. Offered under both
     * verbs.
     */
    public static final StandardParameter  PARALLEL_P = StandardParameter.
        withValidator(PositiveIntegerValidator.class).isStandard().build();

    public static final String REMAPSCHEMAS = "remapschemas";
    public static final String REMAPSCHEMAS_S = "rs";
    /**
     * Offered on import only. Validated by StringListValidator with no case setting, whereas
     * SCHEMAS folds to upper case.
     */
    public static final StandardParameter  REMAPSCHEMAS_P = StandardParameter.
    withValidator(StringListValidator.class).isStandard().build();

    public static final String REMAPTABLESPACES = "remaptablespaces";
    public static final String REMAPTABLESPACES_S = "rt";
    /**
     * Offered on import only, with the same validator and settings as REMAPSCHEMAS_P.
     */
    public static final StandardParameter  REMAPTABLESPACES_P = StandardParameter.
        withValidator(StringListValidator.class).isStandard().build();

    public static final String REUSEFILE = "reusefile";
    public static final String REUSEFILE_S = "r";
    /**
     * Boolean switch offered on export only.
     */
    public static final Build REUSEFILE_B = StandardParameter.
        withValidator(BooleanValidator.class).isStandard()
        .allowedValues("true,false");
    public static final StandardParameter REUSEFILE_P = DataPumpOptions.REUSEFILE_B.build();

    public static final String SCHEMAS = "schemas";
    public static final String SCHEMAS_S = "s";
    // DB Simple name validator and List validator. (todo)
    public static final StandardParameter  SCHEMAS_PE = StandardParameter.
            withValidator(DbSchemaListValidator.class).isStandard().paramCase(CASE.UPPER).build();

    /**
     * The schemas key has two descriptors: commandModel stores SCHEMAS_PE (DbSchemaListValidator)
     * under export and this one (DbSimpleNameListValidator) under import. The same full name and
     * alias "s" therefore get different validation depending on the verb.
     */
    public static final StandardParameter  SCHEMAS_PI = StandardParameter.
           withValidator(DbSimpleNameListValidator.class).isStandard().paramCase(CASE.UPPER).build();  // TODO a real DB name validator....

    public static final String SEGMENTATTRIBUTES = "segmentattributes";
    public static final String SEGMENTATTRIBUTES_S = "sa";
    /**
     * Boolean switch offered on import only, built inline.
     */
    public static final StandardParameter  SEGMENTATTRIBUTES_P = StandardParameter.
        withValidator(BooleanValidator.class).isStandard()
        .allowedValues("true,false").build();


    public static final String SKIPUNUSABLEINDEXES = "skipunusableindexes";
    public static final String SKIPUNUSABLEINDEXES_S = "sui";
    /**
     * Boolean switch offered on import only, built inline.
     */
    public static final StandardParameter  SKIPUNUSABLEINDEXES_P = StandardParameter.
            withValidator(BooleanValidator.class).isStandard()
            .allowedValues("true,false").build();

    public static final String STORAGE = "storage";
    public static final String STORAGE_S = "st";
    /**
     * Boolean switch offered on import only, built inline.
     */
    public static final StandardParameter  STORAGE_P = StandardParameter.
            withValidator(BooleanValidator.class).isStandard()
            .allowedValues("true,false").build();


    public static final String TABLECOMPRESSION = "tablecompression";
    public static final String TABLECOMPRESSION_S = "tc";
    /**
     * Boolean switch offered on import only, with its Build kept in a field.
     */
    public  static final Build TABLECOMPRESSION_B = StandardParameter.
            withValidator(BooleanValidator.class).isStandard()
            .allowedValues("true,false");
    public static final StandardParameter TABLECOMPRESSION_P = DataPumpOptions.TABLECOMPRESSION_B.build();


    public static final String TABLEEXISTS = "tableexists";
    public static final String TABLEEXISTS_S = "te";
    /**
     * Four allowed values, in the same order as TABLEEXISTS_VALUES. Offered on import only.
     */
    public static final StandardParameter TABLEEXISTS_P = StandardParameter.
            withValidator(StringValidator.class).isStandard().allowedValues("truncate,replace,append,skip")
            .build();

    public static final String VERBOSE = "verbose";
    public static final String VERBOSE_S = "ve";
    /**
     * Boolean switch shared by both verbs.
     */
    public static final Build VERBOSE_B = StandardParameter.
            withValidator(BooleanValidator.class).isStandard()
            .allowedValues("true,false");
    public static final StandardParameter VERBOSE_P = DataPumpOptions.VERBOSE_B.build();

    public static final String VERSION = "version";
    public static final String VERSION_S = "v";
    /**
     * StringValidator with CASE.UPPER and no allowed list, so any string passes here. Shared by
     * both verbs.
     */
    public static final Build VERSION_B = StandardParameter.
            withValidator(StringValidator.class).isStandard().paramCase(CASE.UPPER);
    public static final StandardParameter VERSION_P = DataPumpOptions.VERSION_B.build();

    public static final String WAIT = "wait";
    public static final String WAIT_S = "w";
    /**
     * Boolean switch shared by both verbs.
     */
    public static final Build WAIT_B = StandardParameter.
            withValidator(BooleanValidator.class).isStandard()
            .allowedValues("true,false");
    public static final StandardParameter WAIT_P = DataPumpOptions.WAIT_B.build();




    // abbreviations
    public static final Map<String,String> parameterAliases = new HashMap<String,String>() {
        // Same serialization pinning as in commandAliases.
        private static final long serialVersionUID = 1L;

        {
            // Maps each short name to its full name, and that full name then keys a verb's map in
            // commandModel. For example, "fs" gives "filesize", which exists under export but not
            // under import. HashMap.put replaces the value on a repeated key, so two parameters
            // sharing a short name would leave only the later mapping.
            put(COLUMNENCRYPTION_S, COLUMNENCRYPTION);
            put(COMPRESSION_S,  COMPRESSION);
            put(COPYCLOUD_S, COPYCLOUD);
            put(COPYCLOUD_S, COPYCLOUD);
            put(CREDENTIAL_S, CREDENTIAL);
            put(DEBUG_S, DEBUG);
            put(DIRECTORY_S, DIRECTORY);
            put(DUMPDIRECTORY_S, DUMPDIRECTORY);
            put(DUMPFILE_S, DUMPFILE);
            put(DUMPURI_S, DUMPURI);
            put(ENCRYPTION_S, ENCRYPTION);
            put(ENCRYPTIONALGORITHM_S, ENCRYPTIONALGORITHM);
            put(ENCRYPTIONMODE_S, ENCRYPTIONMODE);
            put(ENCRYPTIONPASSWORD_S, ENCRYPTIONPASSWORD);
            put(ESTIMATE_S, ESTIMATE);
            put(EXCLUDEEXPR_S, EXCLUDEEXPR);
            put(EXCLUDELIST_S, EXCLUDELIST);
            put(FILESIZE_S, FILESIZE);
            put(FLASHBACKSCN_S,  FLASHBACKSCN);
            put(INCLUDEEXPR_S, INCLUDEEXPR);
            put(INCLUDELIST_S, INCLUDELIST);
            put(INCLUDEMETADATA_S, INCLUDEMETADATA);
            put(INCLUDEROWS_S, INCLUDEROWS);
            put(JOBNAME_S, JOBNAME);
            put(LOGDIRECTORY_S,  LOGDIRECTORY);
            put(LOGFILE_S,  LOGFILE);
            put(NAMEEXPR_S,  NAMEEXPR);
            put(NAMELIST_S,  NAMELIST);
            put(NOEXEC_S,  NOEXEC);
            put(OBJECTID_S,  OBJECTID);
            put(PARALLEL_S,  PARALLEL);
            put(REMAPSCHEMAS_S,  REMAPSCHEMAS);
            put(REMAPTABLESPACES_S,  REMAPTABLESPACES);
            put(REUSEFILE_S, REUSEFILE);
            put(SCHEMAS_S,  SCHEMAS);
            put(SEGMENTATTRIBUTES_S,  SEGMENTATTRIBUTES);
            put(SKIPUNUSABLEINDEXES_S,  SKIPUNUSABLEINDEXES);
            put(STORAGE_S,  STORAGE);
            put(TABLEEXISTS_S,  TABLEEXISTS);
            put(TABLECOMPRESSION_S,  TABLECOMPRESSION);
            put(VERBOSE_S,  VERBOSE);
            put(VERSION_S,  VERSION);
            put(WAIT_S,  WAIT);
        }
    };

    /**
     * Static fields initialize in textual order, so this map must stay below every descriptor
     * field it reads. Placed earlier, it would see nulls, Map.ofEntries would throw
     * NullPointerException, and class initialization would fail.
     */
    public static final Map<String, Map<String,StandardParameter>> commandModel  = new  HashMap<String, Map<String,StandardParameter>>() {

        private static final long serialVersionUID = 1L;

        {
            // Map.ofEntries rejects a repeated key with IllegalArgumentException and returns an
            // immutable map. Copying that map into a new HashMap keeps the duplicate check while
            // leaving the per-verb map modifiable. Export holds 34 descriptors, seven of which are
            // not offered on import.
            put(EXPORT, new HashMap<>(Map.ofEntries(
                    entry(COMPRESSION,          DataPumpOptions.COMPRESSION_P),
                    entry(COPYCLOUD,            DataPumpOptions.COPYCLOUD_P),
                    entry(CREDENTIAL,           DataPumpOptions.CREDENTIAL_P),
                    entry(DEBUG,                DataPumpOptions.DEBUG_P),
                    entry(DIRECTORY,            DataPumpOptions.DIRECTORY_P),
                    entry(DUMPDIRECTORY,        DataPumpOptions.DUMPDIRECTORY_P),
                    entry(DUMPFILE,             DataPumpOptions.DUMPFILE_P),
                    entry(DUMPURI,              DataPumpOptions.DUMPURI_P),
                    entry(ENCRYPTION,           DataPumpOptions.ENCRYPTION_P),
                    entry(ENCRYPTIONALGORITHM,  DataPumpOptions.ENCRYPTIONALGORITHM_P),
                    entry(ENCRYPTIONMODE,       DataPumpOptions.ENCRYPTIONMODE_P),
                    entry(ENCRYPTIONPASSWORD,   DataPumpOptions.ENCRYPTIONPASSWORD_P),
                    entry(ESTIMATE,             DataPumpOptions.ESTIMATE_P),
                    entry(EXCLUDEEXPR,          DataPumpOptions.EXCLUDEEXPR_P),
                    entry(EXCLUDELIST,          DataPumpOptions.EXCLUDELIST_P),
                    entry(FILESIZE,             DataPumpOptions.FILESIZE_P),
                    entry(FLASHBACKSCN,         DataPumpOptions.FLASHBACKSCN_P),
                    entry(INCLUDEEXPR,          DataPumpOptions.INCLUDEEXPR_P),
                    entry(INCLUDELIST,          DataPumpOptions.INCLUDELIST_P),
                    entry(INCLUDEMETADATA,      DataPumpOptions.INCLUDEMETADATA_P),
                    entry(INCLUDEROWS,          DataPumpOptions.INCLUDEROWS_P),
                    entry(JOBNAME,              DataPumpOptions.JOBNAME_P),
                    entry(LOGDIRECTORY,         DataPumpOptions.LOGDIRECTORY_P),
                    entry(LOGFILE,              DataPumpOptions.LOGFILE_P),
                    entry(NAMEEXPR,             DataPumpOptions.NAMEEXPR_P),
                    entry(NAMELIST,             DataPumpOptions.NAMELIST_P),
                    entry(NOEXEC,               DataPumpOptions.NOEXEC_P),
                    entry(OBJECTID,             DataPumpOptions.OBJECTID_P),
                    entry(PARALLEL,             DataPumpOptions.PARALLEL_P),
                    entry(REUSEFILE,            DataPumpOptions.REUSEFILE_P),
                    entry(SCHEMAS,              DataPumpOptions.SCHEMAS_PE),
                    entry(VERBOSE,              DataPumpOptions.VERBOSE_P),
                    entry(VERSION,              DataPumpOptions.VERSION_P),
                    entry(WAIT,                 DataPumpOptions.WAIT_P)
            )));
            // Import holds 35 descriptors. Eight exist only here: columnencryption, remapschemas,
            // remaptablespaces, segmentattributes, skipunusableindexes, storage, tableexists and
            // tablecompression. Here, schemas maps to SCHEMAS_PI instead of SCHEMAS_PE.
            put(IMPORT, new HashMap<>(Map.ofEntries(
                    entry(COLUMNENCRYPTION,         DataPumpOptions.COLUMNENCRYPTION_P),
                    entry(COPYCLOUD,                DataPumpOptions.COPYCLOUD_P),
                    entry(CREDENTIAL,               DataPumpOptions.CREDENTIAL_P),
                    entry(DEBUG,                    DataPumpOptions.DEBUG_P),
                    entry(DIRECTORY,                DataPumpOptions.DIRECTORY_P),
                    entry(DUMPDIRECTORY,            DataPumpOptions.DUMPDIRECTORY_P),
                    entry(DUMPFILE,                 DataPumpOptions.DUMPFILE_P),
                    entry(DUMPURI,                  DataPumpOptions.DUMPURI_P),
                    entry(ENCRYPTIONPASSWORD,       DataPumpOptions.ENCRYPTIONPASSWORD_P),
                    entry(EXCLUDEEXPR,              DataPumpOptions.EXCLUDEEXPR_P),
                    entry(EXCLUDELIST,              DataPumpOptions.EXCLUDELIST_P),
                    entry(FLASHBACKSCN,             DataPumpOptions.FLASHBACKSCN_P),
                    entry(INCLUDEEXPR,              DataPumpOptions.INCLUDEEXPR_P),
                    entry(INCLUDELIST,              DataPumpOptions.INCLUDELIST_P),
                    entry(INCLUDEMETADATA,          DataPumpOptions.INCLUDEMETADATA_P),
                    entry(INCLUDEROWS,              DataPumpOptions.INCLUDEROWS_P),
                    entry(JOBNAME,                  DataPumpOptions.JOBNAME_P),
                    entry(LOGDIRECTORY,             DataPumpOptions.LOGDIRECTORY_P),
                    entry(LOGFILE,                  DataPumpOptions.LOGFILE_P),
                    entry(NAMEEXPR,                 DataPumpOptions.NAMEEXPR_P),
                    entry(NAMELIST,                 DataPumpOptions.NAMELIST_P),
                    entry(NOEXEC,                   DataPumpOptions.NOEXEC_P),
                    entry(OBJECTID,                 DataPumpOptions.OBJECTID_P),
                    entry(PARALLEL,                 DataPumpOptions.PARALLEL_P),
                    entry(REMAPSCHEMAS,             DataPumpOptions.REMAPSCHEMAS_P),
                    entry(REMAPTABLESPACES,         DataPumpOptions.REMAPTABLESPACES_P),
                    entry(SCHEMAS,                  DataPumpOptions.SCHEMAS_PI),
                    entry(SEGMENTATTRIBUTES,        DataPumpOptions.SEGMENTATTRIBUTES_P),
                    entry(SKIPUNUSABLEINDEXES,      DataPumpOptions.SKIPUNUSABLEINDEXES_P),
                    entry(STORAGE,                  DataPumpOptions.STORAGE_P),
                    entry(TABLEEXISTS,              DataPumpOptions.TABLEEXISTS_P),
                    entry(TABLECOMPRESSION,         DataPumpOptions.TABLECOMPRESSION_P),
                    entry(VERBOSE,                  DataPumpOptions.VERBOSE_P),
                    entry(VERSION,                  DataPumpOptions.VERSION_P),
                    entry(WAIT,                     DataPumpOptions.WAIT_P)
            )));
        }
    };




    /**
     * Returns the fixed full command word, the same for every instance.
     */
    @Override
    public  String getBaseCommandName() {
        return ( BASE_COMMAND );
    }

    /**
     * Returns the fixed short command word.
     */
    @Override
    public  String getBaseCommandShortName() {
        return ( BASE_COMMAND_S );
    }

    /**
     * Returns the shared static map itself, not a copy, so an entry changed through the result is
     * seen by every instance and caller.
     */
    @Override
    public  Map<String, String> getCommandAliases() {
        return (commandAliases);
    }

    /**
     * Returns the shared static verb-to-descriptor map itself. Inner maps are HashMaps, so they
     * can be modified through the result.
     */
    @Override
    public  Map<String, Map<String, StandardParameter>> getCommandModel() {
        return (commandModel);
    }

    /**
     * Dotted resource names rather than file-system paths. The examples name is reported through
     * getBackupHelpPropertiesFilename.
     */
    @Override
    public String getHelpPropertiesFilename() {
    return "oracle.dbtools.datapump.help.Help";
    }
    @Override
    public String getBackupHelpPropertiesFilename() {
         return "oracle.dbtools.datapump.help.HelpExamples";
    }

    /**
     * Returns the shared short-to-full parameter name map itself.
     */
    public Map<String, String> getParameterAliases() {
        return(parameterAliases);
    }

    /**
     * Returns CMD_PARMS unchanged.
     */
    @Override
    public String getParameterSetName() {
        return(CMD_PARMS);
    }

    /**
     * Constant false for this command, whatever the instance.
     */
    @Override
    public boolean showDefaultInHelp() {
        return false;
    }
}
