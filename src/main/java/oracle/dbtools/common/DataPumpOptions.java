package oracle.dbtools.common;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.DataPumpOption.Operation;
import oracle.dbtools.common.DataPumpOption.ParameterType;
import oracle.dbtools.common.DataPumpOption.SubProgram;

/*
** The arguments that reach DBMS_DATAPUMP, each with the operation it applies to, the sub-program
** that takes it and its DBMS_DATAPUMP name (the sub-program id, also the name of its bind).
**
** genBoolean marks the generated BOOLEAN options: "t" when the option is generated only when true,
** "f" when it is generated only when false (see DataPumpPreprocessor.handleArgConversions).
*/
public class DataPumpOptions {

    /**
     * Insertion order is kept, so getOptions and getGenBooleanOptions return options in the order
     * declared below. A second put under the same name would replace the first.
     */
    private static final Map<String, DataPumpOption> _options = new LinkedHashMap<String, DataPumpOption>();

    static {
        // DBMS_DATAPUMP.OPEN
        add("operation", Operation.BOTH, SubProgram.OPEN, "OPERATION"); //$NON-NLS-1$ //$NON-NLS-2$
        add("jobmode", Operation.BOTH, SubProgram.OPEN, "JOB_MODE"); //$NON-NLS-1$ //$NON-NLS-2$
        add("jobname", Operation.BOTH, SubProgram.OPEN, "JOB_NAME"); //$NON-NLS-1$ //$NON-NLS-2$
        add("version", Operation.BOTH, SubProgram.OPEN, "VERSION"); //$NON-NLS-1$ //$NON-NLS-2$

        // DBMS_DATAPUMP.ADD_FILE
        add("dumpfile", Operation.BOTH, SubProgram.DUMPFILE, "FILENAME"); //$NON-NLS-1$ //$NON-NLS-2$
        // dumpuri binds the same FILENAME as dumpfile. The command rejects using both together.
        add("dumpuri", Operation.BOTH, SubProgram.DUMPFILE, "FILENAME"); //$NON-NLS-1$ //$NON-NLS-2$
        add("dumpdirectory", Operation.BOTH, SubProgram.DUMPFILE, "DIRECTORY"); //$NON-NLS-1$ //$NON-NLS-2$
        // credential takes the DIRECTORY slot that dumpdirectory uses, so a URI dump file names
        // its credential there ("GEN DIRECTORY_DMP: MYCRED").
        add("credential", Operation.BOTH, SubProgram.DUMPFILE, "DIRECTORY"); //$NON-NLS-1$ //$NON-NLS-2$
        // Filed under FILE rather than DUMPFILE, so getOptions(..., SubProgram.DUMPFILE) does not
        // return it.
        add("filesize", Operation.BOTH, SubProgram.FILE, "FILESIZE"); //$NON-NLS-1$ //$NON-NLS-2$
        add("logfile", Operation.BOTH, SubProgram.LOGFILE, "FILENAME"); //$NON-NLS-1$ //$NON-NLS-2$
        add("logdirectory", Operation.BOTH, SubProgram.LOGFILE, "DIRECTORY"); //$NON-NLS-1$ //$NON-NLS-2$

        // DBMS_DATAPUMP.METADATA_FILTER and METADATA_REMAP
        add("schemas", Operation.BOTH, SubProgram.SCHEMAS, "SCHEMA_LIST"); //$NON-NLS-1$ //$NON-NLS-2$
        add("includeexpr", Operation.BOTH, SubProgram.FILTER, "INCLUDE_PATH_EXPR"); //$NON-NLS-1$ //$NON-NLS-2$
        add("includelist", Operation.BOTH, SubProgram.FILTER, "INCLUDE_PATH_LIST"); //$NON-NLS-1$ //$NON-NLS-2$
        add("excludeexpr", Operation.BOTH, SubProgram.FILTER, "EXCLUDE_PATH_EXPR"); //$NON-NLS-1$ //$NON-NLS-2$
        add("excludelist", Operation.BOTH, SubProgram.FILTER, "EXCLUDE_PATH_LIST"); //$NON-NLS-1$ //$NON-NLS-2$
        add("nameexpr", Operation.BOTH, SubProgram.FILTER, "NAME_EXPR"); //$NON-NLS-1$ //$NON-NLS-2$
        add("namelist", Operation.BOTH, SubProgram.FILTER, "NAME_LIST"); //$NON-NLS-1$ //$NON-NLS-2$
        // Binds the same EXCLUDE_PATH_EXPR as excludeexpr.
        add("excludedwcs", Operation.BOTH, SubProgram.FILTER, "EXCLUDE_PATH_EXPR"); //$NON-NLS-1$ //$NON-NLS-2$
        // IMPORT only: getOptions for EXPORT skips the remaps, and "dp export -remapschemas" is
        // refused.
        add("remapschemas", Operation.IMPORT, SubProgram.REMAP, "REMAP_SCHEMA"); //$NON-NLS-1$ //$NON-NLS-2$
        add("remaptablespaces", Operation.IMPORT, SubProgram.REMAP, "REMAP_TABLESPACE"); //$NON-NLS-1$ //$NON-NLS-2$

        // DBMS_DATAPUMP.DATA_FILTER
        add("includerows", Operation.BOTH, SubProgram.DATA_FILTER, "INCLUDE_ROWS", ParameterType.BOOLEAN, "f"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // DBMS_DATAPUMP.SET_PARAMETER
        add("compression", Operation.EXPORT, SubProgram.PARAMETER, "COMPRESSION"); //$NON-NLS-1$ //$NON-NLS-2$
        add("encryption", Operation.EXPORT, SubProgram.PARAMETER, "ENCRYPTION"); //$NON-NLS-1$ //$NON-NLS-2$
        add("encryptionalgorithm", Operation.EXPORT, SubProgram.PARAMETER, "ENCRYPTION_ALGORITHM"); //$NON-NLS-1$ //$NON-NLS-2$
        add("encryptionmode", Operation.EXPORT, SubProgram.PARAMETER, "ENCRYPTION_MODE"); //$NON-NLS-1$ //$NON-NLS-2$
        add("encryptionpassword", Operation.BOTH, SubProgram.PARAMETER, "ENCRYPTION_PASSWORD"); //$NON-NLS-1$ //$NON-NLS-2$
        add("estimate", Operation.EXPORT, SubProgram.PARAMETER, "ESTIMATE"); //$NON-NLS-1$ //$NON-NLS-2$
        // PLSQL type: "-flashbackscn true" is generated as a call to
        // dbms_flashback.get_system_change_number rather than as a bind.
        add("flashbackscn", Operation.BOTH, SubProgram.PARAMETER, "FLASHBACK_SCN", ParameterType.PLSQL, null); //$NON-NLS-1$ //$NON-NLS-2$
        add("includemetadata", Operation.BOTH, SubProgram.PARAMETER, "INCLUDE_METADATA", ParameterType.BOOLEAN, "f"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // "t": generated only when true, as SET_PARAMETER(h, 'KEEP_MASTER', 1).
        add("keepmaster", Operation.BOTH, SubProgram.PARAMETER, "KEEP_MASTER", ParameterType.BOOLEAN, "t"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        add("skipunusableindexes", Operation.IMPORT, SubProgram.PARAMETER, "SKIP_UNUSABLE_INDEXES", ParameterType.BOOLEAN, "t"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Put directly because no add overload takes a value class. The class is fully qualified
        // because it shares its simple name with this class.
        _options.put("tableexists", new DataPumpOption(Operation.IMPORT, SubProgram.PARAMETER, "TABLE_EXISTS_ACTION", //$NON-NLS-1$ //$NON-NLS-2$
                ParameterType.STRING, null, oracle.dbtools.commands.DataPumpOptions.TABLEEXISTS_VALUES.class));
        add("partitionoptions", Operation.BOTH, SubProgram.PARAMETER, "PARTITION_OPTIONS"); //$NON-NLS-1$ //$NON-NLS-2$
        add("trace", Operation.BOTH, SubProgram.PARAMETER, "TRACE"); //$NON-NLS-1$ //$NON-NLS-2$
        // BOOLEAN with a null genBoolean, so getGenBooleanOptions leaves it out.
        add("dwcscvtiots", Operation.BOTH, SubProgram.PARAMETER, "DWCS_CVT_IOTS", ParameterType.BOOLEAN, null); //$NON-NLS-1$ //$NON-NLS-2$
        add("dwcscvtconstraints", Operation.BOTH, SubProgram.PARAMETER, "DWCS_CVT_CONSTRAINTS", ParameterType.BOOLEAN, null); //$NON-NLS-1$ //$NON-NLS-2$

        // DBMS_DATAPUMP.METADATA_TRANSFORM
        add("columnencryption", Operation.IMPORT, SubProgram.METADATA_TRANSFORM, "OMIT_ENCRYPTION_CLAUSE", ParameterType.BOOLEAN, null); //$NON-NLS-1$ //$NON-NLS-2$
        add("tablecompression", Operation.IMPORT, SubProgram.METADATA_TRANSFORM, "TABLE_COMPRESSION_CLAUSE"); //$NON-NLS-1$ //$NON-NLS-2$
        add("segmentattributes", Operation.IMPORT, SubProgram.METADATA_TRANSFORM, "SEGMENT_ATTRIBUTES", ParameterType.BOOLEAN, "f"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        add("storage", Operation.IMPORT, SubProgram.METADATA_TRANSFORM, "STORAGE", ParameterType.BOOLEAN, "f"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        add("objectid", Operation.IMPORT, SubProgram.METADATA_TRANSFORM, "OID", ParameterType.BOOLEAN, "f"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // DBMS_DATAPUMP.SET_PARALLEL
        add("parallel", Operation.BOTH, SubProgram.PARALLEL, "PARALLEL", ParameterType.NUMBER, null); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static void add(String name, Operation operation, SubProgram subProgram, String subProgramId) {
        _options.put(name, new DataPumpOption(operation, subProgram, subProgramId));
    }

    private static void add(String name, Operation operation, SubProgram subProgram, String subProgramId,
            ParameterType type, String genBoolean) {
        _options.put(name, new DataPumpOption(operation, subProgram, subProgramId, type, genBoolean));
    }

    // returns the option of that argument name, or null
    public static DataPumpOption getOption(String name) {
        // Names are matched exactly as stored, all in lower case.
        return _options.get(name);
    }

    // the options of one sub-program that apply to the operation (or to both), in declaration order
    public static Map<String, DataPumpOption> getOptions(Operation operation, SubProgram subProgram) {
        // A new map on every call, so callers may change it without touching the table.
        Map<String, DataPumpOption> options = new LinkedHashMap<String, DataPumpOption>();
        _options.forEach((name, opt) -> {
            // An option marked BOTH matches either operation. Passing Operation.BOTH returns only
            // the options marked BOTH.
            if (opt.getSubProgram() == subProgram
                    && (opt.getOperation() == operation || opt.getOperation() == Operation.BOTH)) {
                options.put(name, opt);
            }
        });
        return options;
    }

    // the options whose generated BOOLEAN value has a default ("t" or "f")
    public static Map<String, DataPumpOption> getGenBooleanOptions() {
        Map<String, DataPumpOption> options = new LinkedHashMap<String, DataPumpOption>();
        _options.forEach((name, opt) -> {
            // Options with a null genBoolean, including some BOOLEAN ones, are skipped.
            if (opt.getGenBoolean() != null) {
                options.put(name, opt);
            }
        });
        return options;
    }
}
