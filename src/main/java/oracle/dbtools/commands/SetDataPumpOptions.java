/*
 * Declares the option model for "set datapump": which options it accepts, their validators and
 * defaults, the "dp" alias, the parameter set name and the help bundles. Most builders and
 * parameters come from DataPumpOptions, and here the set-specific defaults are applied before
 * building. SetDataPump passes this class to CommandParser.loadParams and CommandHelp, which read
 * the model through the getters. getConstantValue reads named static fields of DataPumpOptions
 * through reflection.
 */
package oracle.dbtools.commands;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.BooleanValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringValidator;

public class SetDataPumpOptions extends DataPumpOptions {

    /**
     * Has to equal the "setdatapump.parms" literal that SetDataPump reads and writes.
     */
    public static final String CMD_PARMS = "setdatapump.parms";
    /**
     * The long and short base names are both "set", since the verb has no shorter form.
     */
    public static final String BASE_COMMAND = "set";
    public static final String BASE_COMMAND_S = "set";
    public static final String DATAPUMP = "datapump";
    public static final String DATAPUMP_S = "dp";

    /**
     * Built with an instance initializer on an anonymous HashMap subclass, which needs its own
     * serialVersionUID because HashMap is Serializable.
     */
    public static final Map<String, String> commandAliases = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        {
            // Maps "dp" to "datapump", matching the "set dp" prefix that SetDataPump accepts.
            put(DATAPUMP_S, DATAPUMP);
        }
    };

    /**
     * Accepts only true or false and sets no default here; SetDataPump reloads it as false after a
     * reset.
     */
    public static final StandardParameter DEFAULT_P = StandardParameter.withValidator(BooleanValidator.class)
            .isStandard()
            .allowedValues("true,false")
            .build();

    // Positional pseudo-param for the datapump command so that we can detect when the user
    // has entered a value or not.
    public static final String POS1 = "pos1";

    /**
     * Parameters built without a default value stay unset until the user gives one; those with
     * defaults supply the values a reset restores.
     */
    public static final StandardParameter COLUMNENCRYPTION_P = COLUMNENCRYPTION_B
            .build();

    public static final StandardParameter COPYCLOUD_P = COPYCLOUD_B
            .defaultValue("false")
            .build();

    public static final StandardParameter DEBUG_P = DEBUG_B
            .defaultValue("false")
            .build();

    /**
     * For example, after "set datapump default" the directory is DATA_PUMP_DIR and filesize is
     * 500MB.
     */
    public static final StandardParameter DIRECTORY_P = DIRECTORY_B
            .defaultValue("DATA_PUMP_DIR")
            .build();

    public static final StandardParameter FILESIZE_P = FILESIZE_B
            .defaultValue("500MB")
            .build();

    public static final StandardParameter INCLUDEMETADATA_P = INCLUDEMETADATA_B
            .build();

    public static final StandardParameter INCLUDEROWS_P = INCLUDEROWS_B
            .build();

    public static final StandardParameter NOEXEC_P = NOEXEC_B
            .defaultValue("false")
            .build();

    public static final StandardParameter REUSEFILE_P = REUSEFILE_B
            .build();

    public static final StandardParameter VERBOSE_P = VERBOSE_B
            .defaultValue("false")
            .build();

    /**
     * COMPATIBLE is stored as the default version text.
     */
    public static final StandardParameter VERSION_P = VERSION_B
            .defaultValue("COMPATIBLE")
            .build();

    public static final StandardParameter TABLECOMPRESSION_P = TABLECOMPRESSION_B
            .build();

    public static final StandardParameter WAIT_P = WAIT_B
            .build();

    /**
     * Holds one verb, "datapump", mapped to its option names and parameters. Map.ofEntries throws
     * at class initialisation on a duplicate key, and the copy into a HashMap makes the inner map
     * mutable. The pos1 entry is a positional single-value string that takes any text; SetDataPump
     * rejects every value except "default".
     */
    public static final Map<String, Map<String, StandardParameter>> commandModel = new HashMap<String, Map<String, StandardParameter>>() {
        private static final long serialVersionUID = 1L;

        {
            put(DATAPUMP, new HashMap<>(Map.ofEntries(
                    Map.entry("compression", COMPRESSION_P),
                    Map.entry("columnencryption", COLUMNENCRYPTION_P),
                    Map.entry("copycloud", COPYCLOUD_P),
                    Map.entry("credential", CREDENTIAL_P),
                    Map.entry("debug", DEBUG_P),
                    Map.entry("default", DEFAULT_P),
                    Map.entry("directory", DIRECTORY_P),
                    Map.entry("dumpdirectory", DUMPDIRECTORY_P),
                    Map.entry("dumpfile", DUMPFILE_P),
                    Map.entry("dumpuri", DUMPURI_P),
                    Map.entry("encryption", ENCRYPTION_P),
                    Map.entry("encryptionalgorithm", ENCRYPTIONALGORITHM_P),
                    Map.entry("encryptionmode", ENCRYPTIONMODE_P),
                    Map.entry("encryptionpassword", ENCRYPTIONPASSWORD_P),
                    Map.entry("estimate", ESTIMATE_P),
                    Map.entry("excludeexpr", EXCLUDEEXPR_P),
                    Map.entry("excludelist", EXCLUDELIST_P),
                    Map.entry("filesize", FILESIZE_P),
                    Map.entry("flashbackscn", FLASHBACKSCN_P),
                    Map.entry("includeexpr", INCLUDEEXPR_P),
                    Map.entry("includelist", INCLUDELIST_P),
                    Map.entry("includemetadata", INCLUDEMETADATA_P),
                    Map.entry("includerows", INCLUDEROWS_P),
                    Map.entry("jobname", JOBNAME_P),
                    Map.entry("logdirectory", LOGDIRECTORY_P),
                    Map.entry("logfile", LOGFILE_P),
                    Map.entry("nameexpr", NAMEEXPR_P),
                    Map.entry("namelist", NAMELIST_P),
                    Map.entry("noexec", NOEXEC_P),
                    Map.entry("objectid", OBJECTID_P),
                    Map.entry("parallel", PARALLEL_P),
                    Map.entry("remapschemas", REMAPSCHEMAS_P),
                    Map.entry("remaptablespaces", REMAPTABLESPACES_P),
                    Map.entry("reusefile", REUSEFILE_P),
                    Map.entry("schemas", SCHEMAS_PI),
                    Map.entry("segmentattributes", SEGMENTATTRIBUTES_P),
                    Map.entry("skipunusableindexes", SKIPUNUSABLEINDEXES_P),
                    Map.entry("storage", STORAGE_P),
                    Map.entry("tableexists", TABLEEXISTS_P),
                    Map.entry("tablecompression", TABLECOMPRESSION_P),
                    Map.entry("verbose", VERBOSE_P),
                    Map.entry("version", VERSION_P),
                    Map.entry("wait", WAIT_P),
                    Map.entry(POS1,
                            StandardParameter.withValidator(StringValidator.class)
                                    .isPositional()
                                    .singleValue(true)
                                    .build()))));
        }
    };

    @Override
    public String getBaseCommandName() {
        return BASE_COMMAND;
    }

    @Override
    public String getBaseCommandShortName() {
        return BASE_COMMAND_S;
    }

    @Override
    public Map<String, String> getCommandAliases() {
        return commandAliases;
    }

    @Override
    public Map<String, Map<String, StandardParameter>> getCommandModel() {
        return commandModel;
    }

    @Override
    public String getHelpPropertiesFilename() {
        // Names the help resource bundles used for this command's text and examples.
        return "oracle.dbtools.datapump.help.Help";
    }

    @Override
    public String getBackupHelpPropertiesFilename() {
        return "oracle.dbtools.datapump.help.HelpSetExamples";
    }

    @Override
    public Map<String, String> getParameterAliases() {
        // Reuses the parameter aliases of DataPumpOptions unchanged.
        return super.getParameterAliases();
    }

    @Override
    public String getParameterSetName() {
        // The parser stores parsed values under this key, which is the same set SetDataPump reads.
        return CMD_PARMS;
    }

    /**
     * Maps the given name through getConstantName, then reads that static field from
     * DataPumpOptions itself via getDeclaredField, so fields declared only in this subclass are
     * not found. The value is returned as its toString text. A missing field yields a marker, e.g.
     * "FOO" gives "!FOO!", while the other reflection exceptions are rethrown to the caller.
     */
    public String getConstantValue(String ConstantName)
            throws IllegalArgumentException, IllegalAccessException, SecurityException {
        try {
            return DataPumpOptions.class.getDeclaredField(getConstantName(ConstantName)).get(null).toString();
        } catch (IllegalArgumentException | IllegalAccessException | SecurityException e) {
            throw e;
        } catch (NoSuchFieldException e) {
            return "!" + ConstantName + "!";
        }
    }
}
