// Stand-in for the database's DBMS_DATAPUMP package: runs a job block at once on the H2 data. Values come
// by bind name; the few literals that matter (dump file type, reusefile, KEEP_MASTER, WAIT_FOR_JOB) are read
// from the block's text. Writes the dump file (a text listing of what was exported) and the log file, keeps
// the master table when asked and records the job.
package oracle.dbtools.db;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Parser;
import oracle.dbtools.transfer.location.ObjectStore;

final class DataPumpJob {
    private static final String HEADER = "DATA PUMP STAND-IN DUMP FILE"; //$NON-NLS-1$
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH); //$NON-NLS-1$
    /** A call of a name (none for SET_PARALLEL) and a value, the value a bind or a literal. */
    private static final Pattern SETTING = Pattern.compile("DBMS_DATAPUMP\\.(?:SET_PARAMETER|METADATA_FILTER|METADATA_TRANSFORM|DATA_FILTER|SET_PARALLEL)" //$NON-NLS-1$
            + "\\(\\s*h\\s*,\\s*(?:'(\\w+)'\\s*,\\s*)?(.*?)\\s*\\);", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
    private static final Pattern REUSE = Pattern.compile("reusefile\\s*=>\\s*1\\b", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
    private static final Pattern KEEP_MASTER = Pattern.compile("SET_PARAMETER\\(\\s*h\\s*,\\s*'KEEP_MASTER'\\s*,\\s*1\\s*\\)", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

    private final Connection _h2;
    private final String _sql;
    private final Map<String, String> _binds = new HashMap<String, String>();
    private final List<String> _log = new ArrayList<String>();
    private final List<Object[]> _processed = new ArrayList<Object[]>();
    private String _owner;
    private String _operation;
    private String _mode;
    private String _jobName;
    private String _degree = "1"; //$NON-NLS-1$
    private boolean _rows = true;
    private Path _dumpFile;
    private Path _logFile;

    DataPumpJob(Connection h2, String sql) {
        _h2 = h2;
        _sql = sql;
    }

    /**
     * Runs the block with the values bound by position (1-based) and returns the out binds' values by position;
     * positions are mapped to bind names the way the executor finds them, one per occurrence.
     */
    Map<Integer, Object> run(Map<Integer, Object> in, Set<Integer> outPositions) throws SQLException {
        List<Bind> binds = Parser.getInstance().getBinds(_sql, true);
        for (Map.Entry<Integer, Object> e : in.entrySet()) {
            String v = e.getValue() == null ? "" : e.getValue().toString(); //$NON-NLS-1$
            _binds.put(binds.get(e.getKey() - 1).getName(), v.isEmpty() ? null : v);
        }
        _owner = _h2.getSchema();
        try {
            open();
            addFiles();
            runJob();
        } catch (IOException e) {
            throw new SQLException("ORA-39002: invalid operation\n" + e.getMessage(), e); //$NON-NLS-1$
        }
        boolean waited = _sql.toUpperCase(Locale.ROOT).contains("DBMS_DATAPUMP.WAIT_FOR_JOB"); //$NON-NLS-1$
        Map<Integer, Object> result = new HashMap<Integer, Object>();
        for (Integer p : outPositions) {
            String name = binds.get(p - 1).getName();
            result.put(p, name.equalsIgnoreCase("jobnameout") ? _jobName //$NON-NLS-1$
                    : name.equalsIgnoreCase("errorlogout") && waited ? ":DPEXEC_DATAPUMP_OPERATION_STATUS: COMPLETED" : null); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return result;
    }

    /** The values of the binds prefix1, prefix2, ... */
    private List<String> numbered(String prefix) {
        List<String> values = new ArrayList<String>();
        for (int i = 1; _binds.containsKey(prefix + i); i++) {
            values.add(_binds.get(prefix + i));
        }
        return values;
    }

    private void open() throws SQLException {
        _operation = _binds.get("OPERATION") == null ? null : _binds.get("OPERATION").toUpperCase(Locale.ROOT); //$NON-NLS-1$ //$NON-NLS-2$
        if (!"EXPORT".equals(_operation) && !"IMPORT".equals(_operation)) { //$NON-NLS-1$ //$NON-NLS-2$
            throw new SQLException("ORA-39001: invalid argument value\nORA-39005: operation " + _operation + " is not EXPORT or IMPORT"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        _mode = _binds.get("JOB_MODE") == null ? "FULL" : _binds.get("JOB_MODE").toUpperCase(Locale.ROOT); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The default name always ends in _01 and fails with ORA-31634 when that table exists;
        // DBMS_DATAPUMP instead picks the next free two-digit number for a default name.
        _jobName = _binds.get("JOB_NAME") == null ? "SYS_" + _operation + "_" + _mode + "_01" : _binds.get("JOB_NAME"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        if (tableExists(_owner, _jobName)) {
            throw new SQLException("ORA-31634: job already exists"); //$NON-NLS-1$
        }
    }

    private void addFiles() throws SQLException, IOException {
        String bad = "ORA-39001: invalid argument value\nORA-39000: bad dump file specification\n"; //$NON-NLS-1$
        String name = _binds.get("FILENAME_DMP") == null ? "expdat.dmp" : _binds.get("FILENAME_DMP"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String where = _binds.get("DIRECTORY_DMP"); //$NON-NLS-1$
        if (_sql.toUpperCase(Locale.ROOT).contains("KU$_FILE_TYPE_URIDUMP_FILE")) { //$NON-NLS-1$
            if (where == null || column("SELECT CREDENTIAL_NAME FROM SYS.ALL_CREDENTIALS WHERE CREDENTIAL_NAME = ?", where).isEmpty()) { //$NON-NLS-1$
                throw new SQLException(bad + "ORA-20401: credential " + where + " does not exist"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            _dumpFile = ObjectStore.objectFile(name);
        } else {
            // one file per job here: the substitution variable takes the first number
            _dumpFile = directory(where, bad).resolve(name.replace("%U", "01").replace("%u", "01")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            name = _dumpFile.toString();
        }
        if ("IMPORT".equals(_operation) && !Files.isRegularFile(_dumpFile)) { //$NON-NLS-1$
            throw new SQLException(bad + "ORA-31640: unable to open dump file \"" + name + "\" for read\nORA-27037: unable to obtain file status"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if ("EXPORT".equals(_operation) && !REUSE.matcher(_sql).find() && Files.exists(_dumpFile)) { //$NON-NLS-1$
            throw new SQLException(bad + "ORA-31641: unable to create dump file \"" + name + "\"\nORA-27038: created file already exists"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (_binds.get("FILENAME_LOG") != null) { //$NON-NLS-1$
            _logFile = directory(_binds.get("DIRECTORY_LOG"), "ORA-39002: invalid operation\nORA-39070: Unable to open the log file.\n") //$NON-NLS-1$ //$NON-NLS-2$
                    .resolve(_binds.get("FILENAME_LOG")); //$NON-NLS-1$
        }
    }

    /** The folder of a database directory (DATA_PUMP_DIR when none is given). */
    private Path directory(String name, String error) throws SQLException {
        List<String> path = column("SELECT DIRECTORY_PATH FROM SYS.ALL_DIRECTORIES WHERE DIRECTORY_NAME = ?", name == null ? "DATA_PUMP_DIR" : name); //$NON-NLS-1$ //$NON-NLS-2$
        if (path.isEmpty()) {
            throw new SQLException(error + "ORA-39087: directory name " + name + " is invalid"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return Paths.get(path.get(0));
    }

    private void runJob() throws SQLException, IOException {
        LocalDateTime start = LocalDateTime.now();
        String job = "\"" + _owner + "\".\"" + _jobName + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        _log.add("Starting " + job + ": " + _operation + " in " + _mode + " mode, version " + _binds.get("VERSION")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        // Of the settings read here, only INCLUDE_ROWS and PARALLEL change the job; other filters,
        // transforms and parameters only go to the log, while DBMS_DATAPUMP applies them.
        for (Matcher m = SETTING.matcher(_sql); m.find();) {
            String name = m.group(1) == null ? "PARALLEL" : m.group(1).toUpperCase(Locale.ROOT); //$NON-NLS-1$
            String value = name.equals("SCHEMA_LIST") ? "'" + String.join("','", numbered("SCHEMA")) + "'" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    : m.group(2).matches(":\\w+") ? _binds.get(m.group(2).substring(1)) : m.group(2); //$NON-NLS-1$
            _rows &= !(name.equals("INCLUDE_ROWS") && "0".equals(value)); //$NON-NLS-1$ //$NON-NLS-2$
            // The degree is only recorded in the kept job's row; no parallel workers run, unlike
            // DBMS_DATAPUMP.
            _degree = name.equals("PARALLEL") ? value : _degree; //$NON-NLS-1$
            _log.add(name + " = " + value); //$NON-NLS-1$
        }
        try {
            if ("EXPORT".equals(_operation)) { //$NON-NLS-1$
                export();
            } else {
                importDump();
            }
            if (_processed.isEmpty()) {
                _log.add("ORA-31655: no data or metadata objects selected for job"); //$NON-NLS-1$
            }
            if (KEEP_MASTER.matcher(_sql).find()) {
                keepMasterTable(start);
                _log.add("Master table " + job + " successfully loaded/unloaded"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            _log.add("Job " + job + " successfully completed at " + TIME.format(LocalDateTime.now())); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (SQLException | IOException e) {
            _log.add(e.getMessage());
            _log.add("Job " + job + " stopped due to fatal error at " + TIME.format(LocalDateTime.now())); //$NON-NLS-1$ //$NON-NLS-2$
            throw e;
        } finally {
            if (_logFile != null) {
                Files.write(_logFile, _log, StandardCharsets.UTF_8);
            }
        }
    }

    private void export() throws SQLException, IOException {
        List<String> schemas = numbered("SCHEMA"); //$NON-NLS-1$
        if ("FULL".equals(_mode)) { //$NON-NLS-1$
            schemas = column("SELECT USERNAME FROM SYS.ALL_USERS WHERE ORACLE_MAINTAINED = 'N' ORDER BY USERNAME"); //$NON-NLS-1$
        } else if (schemas.isEmpty()) {
            schemas.add(_owner);
        }
        List<String> dump = new ArrayList<String>(List.of(HEADER, "JOB\t" + _owner + "\t" + _jobName, "JOB_MODE\t" + _mode)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        for (String schema : schemas) {
            List<String> tablespace = column("SELECT DEFAULT_TABLESPACE FROM SYS.ALL_USERS WHERE USERNAME = ?", schema); //$NON-NLS-1$
            if (tablespace.isEmpty()) {
                _log.add("ORA-39165: Schema " + schema + " was not found."); //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            }
            dump.add("SCHEMA\t" + schema); //$NON-NLS-1$
            _log.add("Processing schema " + schema); //$NON-NLS-1$
            // the master tables of kept jobs are not the user's data
            for (String table : column("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_TYPE = 'BASE TABLE'" //$NON-NLS-1$
                    + " AND TABLE_NAME NOT IN (SELECT JOB_NAME FROM SYS.DBA_DATAPUMP_JOBS WHERE OWNER_NAME = ?) ORDER BY TABLE_NAME", schema, schema)) { //$NON-NLS-1$
                long rows = _rows ? Long.parseLong(column("SELECT COUNT(*) FROM " + quote(schema) + "." + quote(table)).get(0)) : 0; //$NON-NLS-1$ //$NON-NLS-2$
                dump.add("TABLE\t" + schema + "\t" + table + "\t" + tablespace.get(0) + "\t" + rows); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                _log.add(". . exported \"" + schema + "\".\"" + table + "\" " + (_rows ? rows + " rows" : "(no rows)")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                _processed.add(new Object[] { "SCHEMA_EXPORT/TABLE/TABLE", schema, table, rows }); //$NON-NLS-1$
            }
        }
        Files.createDirectories(_dumpFile.getParent());
        Files.write(_dumpFile, dump, StandardCharsets.UTF_8);
        _log.add("Dump file: " + _dumpFile); //$NON-NLS-1$
    }

    private void importDump() throws SQLException, IOException {
        List<String> dump = Files.readAllLines(_dumpFile, StandardCharsets.UTF_8);
        if (dump.isEmpty() || !HEADER.equals(dump.get(0))) {
            throw new SQLException("ORA-39000: bad dump file specification\nORA-39143: dump file \"" + _dumpFile + "\" may be an original export dump file"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        Map<String, String> schemaRemap = remaps("REMAP", "REMAP_SCHEMA"); //$NON-NLS-1$ //$NON-NLS-2$
        Map<String, String> tablespaceRemap = remaps("REMAPTABLESPACE", "REMAP_TABLESPACE"); //$NON-NLS-1$ //$NON-NLS-2$
        List<String> listed = numbered("SCHEMA"); //$NON-NLS-1$
        String action = _binds.get("TABLE_EXISTS_ACTION") == null ? "SKIP" : _binds.get("TABLE_EXISTS_ACTION").toUpperCase(Locale.ROOT); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        for (String line : dump) {
            String[] f = line.split("\t"); //$NON-NLS-1$
            if (f.length > 1 && !f[0].equals("JOB") && !listed.isEmpty() && !listed.contains(f[1])) { //$NON-NLS-1$
                continue;
            }
            String target = f.length > 1 ? schemaRemap.getOrDefault(f[1], f[1]) : null;
            if (f[0].equals("JOB") && f.length == 3) { //$NON-NLS-1$
                _log.add("Reading the dump file of job \"" + f[1] + "\".\"" + f[2] + "\": " + _dumpFile.getFileName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else if (f[0].equals("SCHEMA") && f.length == 2) { //$NON-NLS-1$
                _log.add("Processing schema " + f[1] + (target.equals(f[1]) ? "" : " into " + target)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else if (f[0].equals("TABLE") && f.length == 5) { //$NON-NLS-1$
                String where = "\"" + target + "\".\"" + f[2] + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                boolean skip = action.equals("SKIP") && tableExists(target, f[2]); //$NON-NLS-1$
                long rows = _rows && !skip ? Long.parseLong(f[4]) : 0;
                _log.add(skip ? "Table " + where + " exists: skipped due to table_exists_action of skip" //$NON-NLS-1$ //$NON-NLS-2$
                        : ". . imported " + where + " in tablespace " + tablespaceRemap.getOrDefault(f[3], f[3]) + " " + (_rows ? rows + " rows" : "(no rows)")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                _processed.add(new Object[] { "SCHEMA_IMPORT/TABLE/TABLE", target, f[2], rows }); //$NON-NLS-1$
            }
        }
    }

    /** The remaps of the binds prefix1 (old), prefix2 (new), prefix3 (old)... */
    private Map<String, String> remaps(String prefix, String name) {
        List<String> values = numbered(prefix);
        Map<String, String> remap = new HashMap<String, String>();
        for (int i = 0; i + 1 < values.size(); i += 2) {
            remap.put(values.get(i), values.get(i + 1));
            _log.add(name + " " + values.get(i) + " -> " + values.get(i + 1)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return remap;
    }

    private boolean tableExists(String schema, String table) throws SQLException {
        return !column("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?", schema, table).isEmpty(); //$NON-NLS-1$
    }

    /** The first column of the query's rows, as text. */
    private List<String> column(String sql, String... binds) throws SQLException {
        List<String> values = new ArrayList<String>();
        try (PreparedStatement ps = _h2.prepareStatement(sql)) {
            for (int i = 0; i < binds.length; i++) {
                ps.setString(i + 1, binds[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    values.add(rs.getString(1));
                }
            }
        }
        return values;
    }

    private void update(String sql, Object... values) throws SQLException {
        try (PreparedStatement ps = _h2.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    /** The master table (one row per object, then the job's), the job's row and its long operation. */
    private void keepMasterTable(LocalDateTime start) throws SQLException {
        String table = quote(_owner) + "." + quote(_jobName); //$NON-NLS-1$
        // These seven columns are far fewer than those of the master table DBMS_DATAPUMP keeps.
        update("CREATE TABLE " + table + " (PROCESS_ORDER NUMBER, OBJECT_TYPE_PATH VARCHAR2(200), OBJECT_SCHEMA VARCHAR2(128)," //$NON-NLS-1$ //$NON-NLS-2$
                + " OBJECT_NAME VARCHAR2(128), COMPLETED_ROWS NUMBER, STATE VARCHAR2(30), COMPLETION_TIME TIMESTAMP)"); //$NON-NLS-1$
        int objects = _processed.size();
        _processed.add(new Object[] { "JOB", _owner, _jobName, null }); //$NON-NLS-1$
        Timestamp now = new Timestamp(System.currentTimeMillis());
        for (int i = 0; i < _processed.size(); i++) {
            Object[] r = _processed.get(i);
            update("INSERT INTO " + table + " VALUES (?, ?, ?, ?, ?, 'COMPLETED', ?)", i + 1, r[0], r[1], r[2], r[3], now); //$NON-NLS-1$ //$NON-NLS-2$
        }
        update("MERGE INTO SYS.DBA_DATAPUMP_JOBS (OWNER_NAME, JOB_NAME, OPERATION, JOB_MODE, STATE, DEGREE, ATTACHED_SESSIONS," //$NON-NLS-1$
                + " DATAPUMP_SESSIONS) KEY (OWNER_NAME, JOB_NAME) VALUES (?, ?, ?, ?, 'COMPLETED', ?, 0, 0)", _owner, _jobName, _operation, _mode, _degree); //$NON-NLS-1$
        update("INSERT INTO SYS.V$SESSION_LONGOPS (SID, OPNAME, TARGET, SOFAR, TOTALWORK, UNITS, START_TIME, LAST_UPDATE_TIME, USERNAME)" //$NON-NLS-1$
                + " VALUES (SESSION_ID(), ?, ?, ?, ?, 'objects', ?, CURRENT_TIMESTAMP, ?)", _jobName, _operation, objects, objects, //$NON-NLS-1$
                Timestamp.valueOf(start), _owner);
    }
}
