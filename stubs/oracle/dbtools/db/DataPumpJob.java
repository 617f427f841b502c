// Stand-in for the database's DBMS_DATAPUMP package: reads a job block (declarations, assignments,
// DBMS_DATAPUMP calls, out binds), runs the job at once on the H2 data, writes the dump file (a text
// listing of what was exported) and the log file, keeps the master table when asked and records the job.
package oracle.dbtools.db;

import java.io.IOException;
import java.math.BigDecimal;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Parser;
import oracle.dbtools.transfer.location.ObjectStore;

final class DataPumpJob {
    private static final AtomicInteger HANDLES = new AtomicInteger();
    private static final String HEADER = "DATA PUMP STAND-IN DUMP FILE"; //$NON-NLS-1$
    private static final String PKG = "DBMS_DATAPUMP."; //$NON-NLS-1$
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH); //$NON-NLS-1$

    /** A token of the block: 'S' string literal, 'N' number, 'B' bind, 'I' identifier, 'P' punctuation. */
    private record Tok(char kind, String text) {
    }

    /** A package constant or parameterless function, kept by its name. */
    private record Sym(String name) {
        @Override
        public String toString() {
            return name;
        }
    }

    /** A call argument: its name when given as name => value, the variable when it is one. */
    private record Arg(String name, String variable, Object value) {
    }

    private final Connection _h2;
    private final String _sql;
    private List<Tok> _toks;
    private int _pos;
    private final Map<String, String> _binds = new HashMap<String, String>();
    private final Map<String, Object> _vars = new HashMap<String, Object>();
    private final Map<String, Object> _outs = new HashMap<String, Object>();

    // the job
    private Integer _handle;
    private String _operation;
    private String _mode;
    private String _jobName;
    private String _version;
    private String _owner;
    private String _state;
    private Path _dumpFile;
    private Path _logFile;
    private final Map<String, Object> _filters = new LinkedHashMap<String, Object>();
    private final List<String[]> _remaps = new ArrayList<String[]>();
    private final Map<String, Object> _dataFilters = new LinkedHashMap<String, Object>();
    private final Map<String, Object> _parameters = new LinkedHashMap<String, Object>();
    private final Map<String, Object> _transforms = new LinkedHashMap<String, Object>();
    private Object _parallel;
    private final List<String> _log = new ArrayList<String>();
    private final List<Object[]> _processed = new ArrayList<Object[]>();

    DataPumpJob(Connection h2, String sql) {
        _h2 = h2;
        _sql = sql;
    }

    /**
     * Runs the block with the values bound by position (1-based) and returns the out binds' values by
     * position. Positions are mapped to bind names the way the executor finds them: one per occurrence.
     */
    Map<Integer, Object> run(Map<Integer, Object> in, Set<Integer> outPositions) throws SQLException {
        List<Bind> binds = Parser.getInstance().getBinds(_sql, true);
        for (int i = 0; i < binds.size(); i++) {
            String name = binds.get(i).getName();
            if (in.containsKey(i + 1)) {
                Object v = in.get(i + 1);
                _binds.put(name, v == null ? null : v.toString());
            } else if (!outPositions.contains(i + 1) && !_binds.containsKey(name)) {
                throw new SQLException("ORA-01008: not all variables bound", "72000", 1008); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        _owner = _h2.getSchema();
        _toks = tokenize(_sql);
        execute();
        Map<Integer, Object> result = new HashMap<Integer, Object>();
        for (Integer p : outPositions) {
            if (p >= 1 && p <= binds.size()) {
                Object v = _outs.get(binds.get(p - 1).getName());
                result.put(p, v == null ? null : v.toString());
            }
        }
        return result;
    }

    // ---- the block ----

    private static List<Tok> tokenize(String s) {
        List<Tok> toks = new ArrayList<Tok>();
        int n = s.length();
        int i = 0;
        while (i < n) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (s.startsWith("--", i)) { //$NON-NLS-1$
                int e = s.indexOf('\n', i);
                i = e < 0 ? n : e + 1;
            } else if (s.startsWith("/*", i)) { //$NON-NLS-1$
                int e = s.indexOf("*/", i + 2); //$NON-NLS-1$
                i = e < 0 ? n : e + 2;
            } else if (c == '\'' || c == '"') {
                StringBuilder text = new StringBuilder();
                int j = i + 1;
                while (j < n && (s.charAt(j) != c || (j + 1 < n && s.charAt(j + 1) == c))) {
                    text.append(s.charAt(j));
                    j += s.charAt(j) == c ? 2 : 1;
                }
                toks.add(new Tok(c == '\'' ? 'S' : 'I', text.toString()));
                i = j + 1;
            } else if (c == ':' && i + 1 < n && s.charAt(i + 1) != '=') {
                // the name as the Parser reads it
                int j = i + 1;
                if (s.charAt(j) == '"') {
                    int e = s.indexOf('"', j + 1);
                    toks.add(new Tok('B', s.substring(j + 1, e < 0 ? n : e)));
                    i = e < 0 ? n : e + 1;
                } else {
                    while (j < n && isNameChar(s.charAt(j))) {
                        j++;
                    }
                    toks.add(new Tok('B', s.substring(i + 1, j)));
                    i = j;
                }
            } else if (Character.isDigit(c)) {
                int j = i;
                while (j < n && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.')) {
                    j++;
                }
                toks.add(new Tok('N', s.substring(i, j)));
                i = j;
            } else if (Character.isLetter(c)) {
                int j = i;
                while (j < n && (isNameChar(s.charAt(j)) || s.charAt(j) == '.')) {
                    j++;
                }
                toks.add(new Tok('I', s.substring(i, j)));
                i = j;
            } else if (s.startsWith(":=", i) || s.startsWith("=>", i) || s.startsWith("||", i)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                toks.add(new Tok('P', s.substring(i, i + 2)));
                i += 2;
            } else {
                toks.add(new Tok('P', String.valueOf(c)));
                i++;
            }
        }
        return toks;
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }

    private void execute() throws SQLException {
        if (_toks.isEmpty() || !(isWord(peek(), "DECLARE") || isWord(peek(), "BEGIN"))) { //$NON-NLS-1$ //$NON-NLS-2$
            throw new SQLException("PLS-00103: the block must start with DECLARE or BEGIN"); //$NON-NLS-1$
        }
        if (isWord(peek(), "DECLARE")) { //$NON-NLS-1$
            next();
            declarations();
        }
        int depth = 0;
        while (_pos < _toks.size()) {
            Tok t = next();
            if (isWord(t, "BEGIN")) { //$NON-NLS-1$
                depth++;
            } else if (isWord(t, "EXCEPTION")) { //$NON-NLS-1$
                // handlers run only on an error, and an error leaves the block at once
                while (!(isWord(next(), "END") && isPunct(peek(), ";"))) { //$NON-NLS-1$ //$NON-NLS-2$
                    // skip
                }
                next();
                if (--depth == 0) {
                    return;
                }
            } else if (isWord(t, "END")) { //$NON-NLS-1$
                expect(";"); //$NON-NLS-1$
                if (--depth == 0) {
                    return;
                }
            } else if (isWord(t, "NULL")) { //$NON-NLS-1$
                expect(";"); //$NON-NLS-1$
            } else if (t.kind == 'B') {
                expect(":="); //$NON-NLS-1$
                _outs.put(t.text, expr());
                expect(";"); //$NON-NLS-1$
            } else if (t.kind == 'I' && isPunct(peek(), ":=")) { //$NON-NLS-1$
                next();
                String var = key(t.text);
                if (!_vars.containsKey(var)) {
                    throw notDeclared(t.text);
                }
                _vars.put(var, expr());
                expect(";"); //$NON-NLS-1$
            } else if (t.kind == 'I') {
                call(t.text, isPunct(peek(), "(") ? args() : new ArrayList<Arg>()); //$NON-NLS-1$
                expect(";"); //$NON-NLS-1$
            } else {
                throw new SQLException("PLS-00103: Encountered the symbol \"" + t.text + "\" (the stand-in runs DBMS_DATAPUMP job blocks)"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        throw new SQLException("PLS-00103: Encountered the symbol \"end-of-file\""); //$NON-NLS-1$
    }

    /** name type [:= value]; ... up to BEGIN */
    private void declarations() throws SQLException {
        while (_pos < _toks.size() && !isWord(peek(), "BEGIN")) { //$NON-NLS-1$
            Tok name = next();
            Object value = null;
            int parens = 0;
            while (!(parens == 0 && isPunct(peek(), ";"))) { //$NON-NLS-1$
                Tok t = next();
                if (parens == 0 && (isPunct(t, ":=") || isWord(t, "DEFAULT"))) { //$NON-NLS-1$ //$NON-NLS-2$
                    value = expr();
                } else if (isPunct(t, "(")) { //$NON-NLS-1$
                    parens++;
                } else if (isPunct(t, ")")) { //$NON-NLS-1$
                    parens--;
                }
            }
            next();
            _vars.put(key(name.text), value);
        }
    }

    private Object expr() throws SQLException {
        Object v = term();
        while (isPunct(peek(), "||")) { //$NON-NLS-1$
            next();
            Object w = term();
            v = (v == null ? "" : v.toString()) + (w == null ? "" : w.toString()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return v;
    }

    private Object term() throws SQLException {
        Tok t = next();
        switch (t.kind) {
        case 'S':
            return t.text;
        case 'N':
            return new BigDecimal(t.text);
        case 'B':
            return _binds.get(t.text);
        case 'P':
            if (isPunct(t, "(")) { //$NON-NLS-1$
                Object v = expr();
                expect(")"); //$NON-NLS-1$
                return v;
            }
            if (isPunct(t, "-") && peek() != null && peek().kind == 'N') { //$NON-NLS-1$
                return new BigDecimal(next().text).negate();
            }
            break;
        default:
            if (isWord(t, "NULL")) { //$NON-NLS-1$
                return null;
            }
            if (_vars.containsKey(key(t.text))) {
                return _vars.get(key(t.text));
            }
            if (isPunct(peek(), "(")) { //$NON-NLS-1$
                return call(t.text, args());
            }
            if (t.text.contains(".")) { //$NON-NLS-1$
                return new Sym(t.text.toUpperCase(Locale.ROOT));
            }
            throw notDeclared(t.text);
        }
        throw new SQLException("PLS-00103: Encountered the symbol \"" + t.text + "\""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private List<Arg> args() throws SQLException {
        List<Arg> args = new ArrayList<Arg>();
        expect("("); //$NON-NLS-1$
        while (!isPunct(peek(), ")")) { //$NON-NLS-1$
            String name = null;
            if (peek().kind == 'I' && _pos + 1 < _toks.size() && isPunct(_toks.get(_pos + 1), "=>")) { //$NON-NLS-1$
                name = next().text.toUpperCase(Locale.ROOT);
                next();
            }
            Tok first = peek();
            int start = _pos;
            Object value = expr();
            String variable = first.kind == 'I' && _pos == start + 1 && _vars.containsKey(key(first.text)) ? key(first.text) : null;
            args.add(new Arg(name, variable, value));
            if (isPunct(peek(), ",")) { //$NON-NLS-1$
                next();
            }
        }
        next();
        return args;
    }

    private Tok peek() {
        return _pos < _toks.size() ? _toks.get(_pos) : null;
    }

    private Tok next() throws SQLException {
        if (_pos >= _toks.size()) {
            throw new SQLException("PLS-00103: Encountered the symbol \"end-of-file\""); //$NON-NLS-1$
        }
        return _toks.get(_pos++);
    }

    private void expect(String punct) throws SQLException {
        Tok t = next();
        if (!isPunct(t, punct)) {
            throw new SQLException("PLS-00103: Encountered the symbol \"" + t.text + "\" when expecting \"" + punct + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    private static boolean isWord(Tok t, String word) {
        return t != null && t.kind == 'I' && t.text.equalsIgnoreCase(word);
    }

    private static boolean isPunct(Tok t, String p) {
        return t != null && t.kind == 'P' && t.text.equals(p);
    }

    private static String key(String name) {
        return name.toUpperCase(Locale.ROOT);
    }

    private static SQLException notDeclared(String name) {
        return new SQLException("PLS-00201: identifier '" + name.toUpperCase(Locale.ROOT) + "' must be declared"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    // ---- DBMS_DATAPUMP ----

    private Object call(String name, List<Arg> args) throws SQLException {
        String proc = name.toUpperCase(Locale.ROOT);
        if (!proc.startsWith(PKG)) {
            throw notDeclared(name);
        }
        proc = proc.substring(PKG.length());
        if (!proc.equals("OPEN")) { //$NON-NLS-1$
            Object h = arg(args, 0, "HANDLE"); //$NON-NLS-1$
            if (_handle == null || !(h instanceof BigDecimal) || ((BigDecimal) h).intValue() != _handle) {
                throw new SQLException("ORA-31623: a job is not attached to this session via the specified handle"); //$NON-NLS-1$
            }
        }
        switch (proc) {
        case "OPEN": //$NON-NLS-1$
            return open(text(arg(args, 0, "OPERATION")), text(arg(args, 1, "JOB_MODE")), text(arg(args, 3, "JOB_NAME")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    text(arg(args, 4, "VERSION"))); //$NON-NLS-1$
        case "ADD_FILE": //$NON-NLS-1$
            addFile(text(arg(args, 1, "FILENAME")), text(arg(args, 2, "DIRECTORY")), text(arg(args, 4, "FILETYPE")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    isTrue(arg(args, 5, "REUSEFILE"))); //$NON-NLS-1$
            return null;
        case "METADATA_FILTER": //$NON-NLS-1$
            _filters.put(text(arg(args, 1, "NAME")), arg(args, 2, "VALUE")); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        case "METADATA_REMAP": //$NON-NLS-1$
            _remaps.add(new String[] { text(arg(args, 1, "NAME")), text(arg(args, 2, "OLD_VALUE")), text(arg(args, 3, "VALUE")) }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return null;
        case "DATA_FILTER": //$NON-NLS-1$
            _dataFilters.put(text(arg(args, 1, "NAME")), arg(args, 2, "VALUE")); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        case "SET_PARAMETER": //$NON-NLS-1$
            _parameters.put(text(arg(args, 1, "NAME")), arg(args, 2, "VALUE")); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        case "METADATA_TRANSFORM": //$NON-NLS-1$
            _transforms.put(text(arg(args, 1, "NAME")), arg(args, 2, "VALUE")); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        case "SET_PARALLEL": //$NON-NLS-1$
            _parallel = arg(args, 1, "DEGREE"); //$NON-NLS-1$
            return null;
        case "START_JOB": //$NON-NLS-1$
            startJob();
            return null;
        case "WAIT_FOR_JOB": //$NON-NLS-1$
            if (_state == null) {
                throw new SQLException("ORA-39002: invalid operation: the job was not started"); //$NON-NLS-1$
            }
            for (Arg a : args) {
                if (a.variable != null && ("JOB_STATE".equals(a.name) || (a.name == null && args.indexOf(a) == 1))) { //$NON-NLS-1$
                    _vars.put(a.variable, _state);
                }
            }
            return null;
        case "DETACH": //$NON-NLS-1$
            _handle = null;
            return null;
        default:
            throw new SQLException("PLS-00302: component '" + proc + "' must be declared"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /** A named argument, else the positional one at index (positional arguments come first). */
    private static Object arg(List<Arg> args, int index, String name) {
        for (Arg a : args) {
            if (name.equals(a.name)) {
                return a.value;
            }
        }
        return index < args.size() && args.get(index).name == null ? args.get(index).value : null;
    }

    private static String text(Object v) {
        return v == null ? null : v.toString();
    }

    private static boolean isTrue(Object v) {
        String s = text(v);
        return s != null && (s.equals("1") || s.equalsIgnoreCase("TRUE") || s.equalsIgnoreCase("Y")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    private Object open(String operation, String mode, String jobName, String version) throws SQLException {
        if (_handle != null) {
            throw new SQLException("ORA-39002: invalid operation: a job is already open on this block"); //$NON-NLS-1$
        }
        _operation = operation == null ? null : operation.toUpperCase(Locale.ROOT);
        _mode = mode == null ? null : mode.toUpperCase(Locale.ROOT);
        if (!"EXPORT".equals(_operation) && !"IMPORT".equals(_operation)) { //$NON-NLS-1$ //$NON-NLS-2$
            throw new SQLException("ORA-39001: invalid argument value\nORA-39005: operation " + operation + " is not EXPORT or IMPORT"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (!"SCHEMA".equals(_mode) && !"FULL".equals(_mode)) { //$NON-NLS-1$ //$NON-NLS-2$
            throw new SQLException("ORA-39001: invalid argument value\n(the stand-in runs SCHEMA and FULL jobs, not " + mode + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (jobName == null || jobName.isEmpty()) {
            int n = 1;
            do {
                jobName = String.format("SYS_%s_%s_%02d", _operation, _mode, n++); //$NON-NLS-1$
            } while (tableExists(_owner, jobName));
        }
        if (tableExists(_owner, jobName)) {
            throw new SQLException("ORA-31634: job already exists"); //$NON-NLS-1$
        }
        _jobName = jobName;
        _version = version;
        _handle = HANDLES.incrementAndGet();
        return new BigDecimal(_handle);
    }

    private void addFile(String fileName, String directory, String fileType, boolean reuse) throws SQLException {
        String type = fileType == null ? PKG + "KU$_FILE_TYPE_DUMP_FILE" : fileType.toUpperCase(Locale.ROOT); //$NON-NLS-1$
        if (fileName == null || fileName.isEmpty()) {
            throw new SQLException("ORA-39001: invalid argument value\nORA-39000: bad dump file specification: no file name"); //$NON-NLS-1$
        }
        if (type.equals(PKG + "KU$_FILE_TYPE_LOG_FILE")) { //$NON-NLS-1$
            Path dir = directoryPath(directory);
            if (dir == null) {
                throw new SQLException("ORA-39002: invalid operation\nORA-39070: Unable to open the log file.\nORA-39087: directory name " //$NON-NLS-1$
                        + directory + " is invalid"); //$NON-NLS-1$
            }
            _logFile = dir.resolve(fileName);
            return;
        }
        if (_dumpFile != null) {
            throw new SQLException("ORA-39001: invalid argument value\n(the stand-in takes one dump file per job)"); //$NON-NLS-1$
        }
        Path file;
        String shown;
        if (type.equals(PKG + "KU$_FILE_TYPE_URIDUMP_FILE")) { //$NON-NLS-1$
            if (!credentialExists(directory)) {
                throw new SQLException("ORA-39001: invalid argument value\nORA-39000: bad dump file specification\nORA-20401: credential " //$NON-NLS-1$
                        + directory + " does not exist"); //$NON-NLS-1$
            }
            try {
                file = ObjectStore.objectFile(fileName);
            } catch (IOException e) {
                throw new SQLException("ORA-39001: invalid argument value\nORA-39000: bad dump file specification\n" + e.getMessage(), e); //$NON-NLS-1$
            }
            shown = fileName;
        } else if (type.equals(PKG + "KU$_FILE_TYPE_DUMP_FILE")) { //$NON-NLS-1$
            Path dir = directoryPath(directory);
            if (dir == null) {
                throw new SQLException("ORA-39001: invalid argument value\nORA-39000: bad dump file specification\nORA-39087: directory name " //$NON-NLS-1$
                        + directory + " is invalid"); //$NON-NLS-1$
            }
            // one file per job here: the substitution variable takes the first number
            file = dir.resolve(fileName.replace("%U", "01").replace("%u", "01")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            shown = file.toString();
        } else {
            throw new SQLException("ORA-39001: invalid argument value\n(file type " + fileType + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if ("IMPORT".equals(_operation) && !Files.isRegularFile(file)) { //$NON-NLS-1$
            throw new SQLException("ORA-39001: invalid argument value\nORA-39000: bad dump file specification\nORA-31640: unable to open dump file \"" //$NON-NLS-1$
                    + shown + "\" for read\nORA-27037: unable to obtain file status"); //$NON-NLS-1$
        }
        if ("EXPORT".equals(_operation) && !reuse && Files.exists(file)) { //$NON-NLS-1$
            throw new SQLException("ORA-39001: invalid argument value\nORA-39000: bad dump file specification\nORA-31641: unable to create dump file \"" //$NON-NLS-1$
                    + shown + "\"\nORA-27038: created file already exists"); //$NON-NLS-1$
        }
        _dumpFile = file;
    }

    private void startJob() throws SQLException {
        if (_state != null) {
            throw new SQLException("ORA-39002: invalid operation: the job was already started"); //$NON-NLS-1$
        }
        if (_dumpFile == null) {
            addFile("expdat.dmp", null, null, false); //$NON-NLS-1$
        }
        LocalDateTime start = LocalDateTime.now();
        _state = "EXECUTING"; //$NON-NLS-1$
        _log.add("Starting \"" + _owner + "\".\"" + _jobName + "\": " + _operation + " in " + _mode + " mode, version " + _version); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        for (Map.Entry<String, Object> e : _parameters.entrySet()) {
            _log.add("Parameter " + e.getKey() + " = " + e.getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        for (Map.Entry<String, Object> e : _transforms.entrySet()) {
            _log.add("Transform " + e.getKey() + " = " + e.getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        for (Map.Entry<String, Object> e : _dataFilters.entrySet()) {
            _log.add("Data filter " + e.getKey() + " = " + e.getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (_parallel != null) {
            _log.add("Parallel degree " + _parallel); //$NON-NLS-1$
        }
        try {
            if ("EXPORT".equals(_operation)) { //$NON-NLS-1$
                export();
            } else {
                importDump();
            }
            _state = "COMPLETED"; //$NON-NLS-1$
            if (isTrue(_parameters.get("KEEP_MASTER"))) { //$NON-NLS-1$
                keepMasterTable();
                _log.add("Master table \"" + _owner + "\".\"" + _jobName + "\" kept"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            _log.add("Job \"" + _owner + "\".\"" + _jobName + "\" successfully completed at " + TIME.format(LocalDateTime.now())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } catch (SQLException | IOException e) {
            _state = "STOPPED"; //$NON-NLS-1$
            _log.add(e.getMessage());
            _log.add("Job \"" + _owner + "\".\"" + _jobName + "\" stopped due to fatal error at " + TIME.format(LocalDateTime.now())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            throw e instanceof SQLException ? (SQLException) e : new SQLException("ORA-39002: invalid operation\n" + e.getMessage(), e); //$NON-NLS-1$
        } finally {
            record(start);
            if (_logFile != null) {
                try {
                    Files.write(_logFile, _log, StandardCharsets.UTF_8);
                } catch (IOException e) {
                    throw new SQLException("ORA-39070: Unable to open the log file.\n" + e.getMessage(), e); //$NON-NLS-1$
                }
            }
        }
    }

    private void export() throws SQLException, IOException {
        List<String> schemas = new ArrayList<String>();
        List<String> listed = quotedList(_filters.get("SCHEMA_LIST")); //$NON-NLS-1$
        if ("FULL".equals(_mode)) { //$NON-NLS-1$
            schemas.addAll(column("SELECT USERNAME FROM SYS.ALL_USERS WHERE ORACLE_MAINTAINED = 'N' ORDER BY USERNAME")); //$NON-NLS-1$
        } else if (listed != null) {
            schemas.addAll(listed);
        } else {
            schemas.add(_owner);
        }
        List<String> names = quotedList(_filters.get("NAME_LIST")); //$NON-NLS-1$
        boolean rows = !"0".equals(text(_dataFilters.get("INCLUDE_ROWS"))); //$NON-NLS-1$ //$NON-NLS-2$
        List<String> dump = new ArrayList<String>();
        dump.add(HEADER);
        dump.add("JOB\t" + _owner + "\t" + _jobName); //$NON-NLS-1$ //$NON-NLS-2$
        dump.add("JOB_MODE\t" + _mode); //$NON-NLS-1$
        dump.add("VERSION\t" + _version); //$NON-NLS-1$
        dump.add("CREATED\t" + TIME.format(LocalDateTime.now())); //$NON-NLS-1$
        for (Map.Entry<String, Object> e : _filters.entrySet()) {
            dump.add("FILTER\t" + e.getKey() + "\t" + e.getValue()); //$NON-NLS-1$ //$NON-NLS-2$
            _log.add("Filter " + e.getKey() + " = " + e.getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        for (Map.Entry<String, Object> e : _parameters.entrySet()) {
            dump.add("PARAMETER\t" + e.getKey() + "\t" + e.getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        for (String schema : schemas) {
            String tablespace = oneValue("SELECT DEFAULT_TABLESPACE FROM SYS.ALL_USERS WHERE USERNAME = ?", schema); //$NON-NLS-1$
            if (tablespace == null) {
                _log.add("ORA-39165: Schema " + schema + " was not found."); //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            }
            dump.add("SCHEMA\t" + schema); //$NON-NLS-1$
            _log.add("Processing schema " + schema); //$NON-NLS-1$
            for (String table : tables(schema)) {
                if (names != null && !names.contains(table)) {
                    continue;
                }
                long count = rows ? countRows(schema, table) : 0;
                dump.add("TABLE\t" + schema + "\t" + table + "\t" + tablespace + "\t" + count); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                _log.add(". . exported \"" + schema + "\".\"" + table + "\" " + (rows ? count + " rows" : "(no rows)")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                _processed.add(new Object[] { "SCHEMA_EXPORT/TABLE/TABLE", schema, table, count }); //$NON-NLS-1$
            }
        }
        if (_processed.isEmpty()) {
            _log.add("ORA-31655: no data or metadata objects selected for job"); //$NON-NLS-1$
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
        Map<String, String> schemaRemap = new HashMap<String, String>();
        Map<String, String> tablespaceRemap = new HashMap<String, String>();
        for (String[] r : _remaps) {
            _log.add("Remap " + r[0] + ": " + r[1] + " -> " + r[2]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            if ("REMAP_SCHEMA".equals(r[0])) { //$NON-NLS-1$
                schemaRemap.put(r[1], r[2]);
            } else if ("REMAP_TABLESPACE".equals(r[0])) { //$NON-NLS-1$
                tablespaceRemap.put(r[1], r[2]);
            }
        }
        List<String> listed = quotedList(_filters.get("SCHEMA_LIST")); //$NON-NLS-1$
        List<String> names = quotedList(_filters.get("NAME_LIST")); //$NON-NLS-1$
        List<String> found = new ArrayList<String>();
        int selected = 0;
        String action = _parameters.containsKey("TABLE_EXISTS_ACTION") ? text(_parameters.get("TABLE_EXISTS_ACTION")).toUpperCase(Locale.ROOT) : "SKIP"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        boolean rows = !"0".equals(text(_dataFilters.get("INCLUDE_ROWS"))); //$NON-NLS-1$ //$NON-NLS-2$
        for (String line : dump) {
            String[] f = line.split("\t"); //$NON-NLS-1$
            if (f[0].equals("JOB") && f.length == 3) { //$NON-NLS-1$
                _log.add("Reading the dump file of job \"" + f[1] + "\".\"" + f[2] + "\": " + _dumpFile.getFileName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else if (f[0].equals("SCHEMA") && f.length == 2 && (listed == null || listed.contains(f[1]))) { //$NON-NLS-1$
                String target = schemaRemap.getOrDefault(f[1], f[1]);
                found.add(f[1]);
                _log.add("Processing schema " + f[1] + (target.equals(f[1]) ? "" : " into " + target)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else if (f[0].equals("TABLE") && f.length == 5 && (listed == null || listed.contains(f[1])) //$NON-NLS-1$
                    && (names == null || names.contains(f[2]))) {
                String target = schemaRemap.getOrDefault(f[1], f[1]);
                String tablespace = tablespaceRemap.getOrDefault(f[3], f[3]);
                String where = "\"" + target + "\".\"" + f[2] + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                selected++;
                if (tableExists(target, f[2]) && action.equals("SKIP")) { //$NON-NLS-1$
                    _log.add("Table " + where + " exists: skipped due to table_exists_action of skip"); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    _log.add(". . imported " + where + " in tablespace " + tablespace + " " + (rows ? f[4] + " rows" : "(no rows)")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    _processed.add(new Object[] { "SCHEMA_IMPORT/TABLE/TABLE", target, f[2], rows ? Long.valueOf(f[4]) : 0L }); //$NON-NLS-1$
                }
            }
        }
        if (listed != null) {
            for (String schema : listed) {
                if (!found.contains(schema)) {
                    _log.add("ORA-39165: Schema " + schema + " was not found."); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        if (selected == 0) {
            _log.add("ORA-31655: no data or metadata objects selected for job"); //$NON-NLS-1$
        }
    }

    /** The names of a list filter value such as 'HR','SCOTT'; null when there is no such filter. */
    private static List<String> quotedList(Object value) {
        if (value == null) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (Tok t : tokenize(value.toString())) {
            if (t.kind == 'S') {
                names.add(t.text);
            }
        }
        return names;
    }

    // ---- the H2 side ----

    private Path directoryPath(String name) throws SQLException {
        String path = oneValue("SELECT DIRECTORY_PATH FROM SYS.ALL_DIRECTORIES WHERE DIRECTORY_NAME = ?", //$NON-NLS-1$
                name == null ? "DATA_PUMP_DIR" : name); //$NON-NLS-1$
        return path == null ? null : Paths.get(path);
    }

    private boolean credentialExists(String name) throws SQLException {
        return name != null && oneValue("SELECT CREDENTIAL_NAME FROM SYS.ALL_CREDENTIALS WHERE CREDENTIAL_NAME = ?", name) != null; //$NON-NLS-1$
    }

    private boolean tableExists(String schema, String table) throws SQLException {
        try (PreparedStatement ps = _h2.prepareStatement("SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?")) { //$NON-NLS-1$
            ps.setString(1, schema);
            ps.setString(2, table);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    private List<String> tables(String schema) throws SQLException {
        List<String> tables = new ArrayList<String>();
        try (PreparedStatement ps = _h2.prepareStatement(
                "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_TYPE = 'BASE TABLE' ORDER BY TABLE_NAME")) { //$NON-NLS-1$
            ps.setString(1, schema);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    tables.add(rs.getString(1));
                }
            }
        }
        return tables;
    }

    private long countRows(String schema, String table) throws SQLException {
        try (PreparedStatement ps = _h2.prepareStatement("SELECT COUNT(*) FROM " + quote(schema) + "." + quote(table)); //$NON-NLS-1$ //$NON-NLS-2$
                ResultSet rs = ps.executeQuery()) {
            rs.next();
            return rs.getLong(1);
        }
    }

    private String oneValue(String sql, String bind) throws SQLException {
        try (PreparedStatement ps = _h2.prepareStatement(sql)) {
            ps.setString(1, bind);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    private List<String> column(String sql) throws SQLException {
        List<String> values = new ArrayList<String>();
        try (PreparedStatement ps = _h2.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                values.add(rs.getString(1));
            }
        }
        return values;
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    /** The master table: one row per object processed, then the job's own row. */
    private void keepMasterTable() throws SQLException {
        String table = quote(_owner) + "." + quote(_jobName); //$NON-NLS-1$
        try (PreparedStatement ps = _h2.prepareStatement("CREATE TABLE " + table //$NON-NLS-1$
                + " (PROCESS_ORDER NUMBER, OBJECT_TYPE_PATH VARCHAR2(200), OBJECT_SCHEMA VARCHAR2(128), OBJECT_NAME VARCHAR2(128)," //$NON-NLS-1$
                + " COMPLETED_ROWS NUMBER, STATE VARCHAR2(30), COMPLETION_TIME TIMESTAMP)")) { //$NON-NLS-1$
            ps.execute();
        }
        List<Object[]> rows = new ArrayList<Object[]>(_processed);
        rows.add(new Object[] { "JOB", _owner, _jobName, null }); //$NON-NLS-1$
        try (PreparedStatement ps = _h2.prepareStatement("INSERT INTO " + table //$NON-NLS-1$
                + " (PROCESS_ORDER, OBJECT_TYPE_PATH, OBJECT_SCHEMA, OBJECT_NAME, COMPLETED_ROWS, STATE, COMPLETION_TIME) VALUES (?, ?, ?, ?, ?, ?, ?)")) { //$NON-NLS-1$
            Timestamp now = new Timestamp(System.currentTimeMillis());
            for (int i = 0; i < rows.size(); i++) {
                ps.setInt(1, i + 1);
                ps.setString(2, (String) rows.get(i)[0]);
                ps.setString(3, (String) rows.get(i)[1]);
                ps.setString(4, (String) rows.get(i)[2]);
                ps.setObject(5, rows.get(i)[3]);
                ps.setString(6, _state);
                ps.setTimestamp(7, now);
                ps.addBatch();
            }
            ps.executeBatch();
        }
    }

    /** The job in the jobs table and its work in the long operations table. */
    private void record(LocalDateTime start) throws SQLException {
        try (PreparedStatement ps = _h2.prepareStatement("MERGE INTO SYS.DBA_DATAPUMP_JOBS (OWNER_NAME, JOB_NAME, OPERATION, JOB_MODE, STATE, DEGREE," //$NON-NLS-1$
                + " ATTACHED_SESSIONS, DATAPUMP_SESSIONS) KEY (OWNER_NAME, JOB_NAME) VALUES (?, ?, ?, ?, ?, ?, 0, 0)")) { //$NON-NLS-1$
            ps.setString(1, _owner);
            ps.setString(2, _jobName);
            ps.setString(3, _operation);
            ps.setString(4, _mode);
            ps.setString(5, _state);
            ps.setString(6, _parallel == null ? "1" : _parallel.toString()); //$NON-NLS-1$
            ps.executeUpdate();
        }
        try (PreparedStatement ps = _h2.prepareStatement("INSERT INTO SYS.V$SESSION_LONGOPS (SID, OPNAME, TARGET, SOFAR, TOTALWORK, UNITS," //$NON-NLS-1$
                + " START_TIME, LAST_UPDATE_TIME, USERNAME) VALUES (SESSION_ID(), ?, ?, ?, ?, 'objects', ?, CURRENT_TIMESTAMP, ?)")) { //$NON-NLS-1$
            long done = "COMPLETED".equals(_state) ? _processed.size() : 0; //$NON-NLS-1$
            ps.setString(1, _jobName);
            ps.setString(2, _operation);
            ps.setLong(3, done);
            ps.setLong(4, _processed.size());
            ps.setTimestamp(5, Timestamp.valueOf(start));
            ps.setString(6, _owner);
            ps.executeUpdate();
        }
    }
}
