/*
 * Example host: a plain stand-in for the command-line SQL host that loads this plug-in. It does the
 * host's part and no more: opens the database stand-in's connection, registers the plug-in's
 * listeners, reads statements from standard input and hands each to the listener that answers it.
 */
package examplehost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.commands.DataPumpCommands;
import oracle.dbtools.db.LocalDatabase;
import oracle.dbtools.http.CloudStorageUrl;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;

/**
 * Builds a minimal host around a JDBC connection. The constructor fills the context's
 * cloud.storage property from the cloud.profile, cloud.credential and cloud.url system properties,
 * registers the Data Pump commands and creates one listener per registered class. execute then
 * routes each statement by its first words to those listeners, or runs it as plain SQL and writes
 * the results through the context.
 */
public class ExampleHost {

    private static final String NL = System.lineSeparator();

    private final Connection _conn;
    private final ScriptRunnerContext _ctx = new ScriptRunnerContext();
    private final Map<SQLCommand.StmtSubType, List<CommandListener>> _listeners = new HashMap<>();

    public ExampleHost(Connection conn, OutputStream out) throws ReflectiveOperationException {
        _conn = conn;
        _ctx.setOutputStream(out);
        Map<String, Object> cloudStorage = new HashMap<>();
        putProperty(cloudStorage, "oci.profile.name", System.getProperty("cloud.profile")); //$NON-NLS-1$ //$NON-NLS-2$
        putProperty(cloudStorage, "dbms.cloud.credential", System.getProperty("cloud.credential")); //$NON-NLS-1$ //$NON-NLS-2$
        if (System.getProperty("cloud.url") != null) { //$NON-NLS-1$
            cloudStorage.put("cloud_url", new CloudStorageUrl(System.getProperty("cloud.url"))); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (!cloudStorage.isEmpty()) {
            _ctx.putProperty("cloud.storage", cloudStorage); //$NON-NLS-1$
        }
        DataPumpCommands.registerCommands();
        // one listener instance per registered class, created once
        Map<Class<?>, CommandListener> instances = new HashMap<>();
        for (SQLCommand.StmtSubType type : SQLCommand.StmtSubType.values()) {
            List<CommandListener> list = new ArrayList<>();
            for (Class<? extends CommandListener> c : CommandRegistry.getListeners(type)) {
                CommandListener l = instances.get(c);
                if (l == null) {
                    l = c.getDeclaredConstructor().newInstance();
                    instances.put(c, l);
                }
                list.add(l);
            }
            _listeners.put(type, list);
        }
    }

    private static void putProperty(Map<String, Object> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    public ScriptRunnerContext getContext() {
        return _ctx;
    }

    /**
     * Runs one statement: a datapump, set datapump, show datapump, store or help datapump command,
     * or SQL on the connection.
     */
    public void execute(String statement) {
        statement = statement.trim().replaceAll(";$", ""); //$NON-NLS-1$ //$NON-NLS-2$
        String[] words = statement.toLowerCase().split("\\s+"); //$NON-NLS-1$
        String first = words[0];
        String second = words.length > 1 ? words[1] : ""; //$NON-NLS-1$
        boolean datapump = second.equals("datapump") || second.equals("dp"); //$NON-NLS-1$ //$NON-NLS-2$
        if (first.isEmpty()) {
            return;
        } else if (first.equals("datapump") || first.equals("dp")) { //$NON-NLS-1$ //$NON-NLS-2$
            dispatch(SQLCommand.StmtSubType.G_S_DATAPUMP, statement);
        } else if (first.equals("set") && datapump) { //$NON-NLS-1$
            dispatch(SQLCommand.StmtSubType.G_S_SET_DATAPUMP, statement);
        } else if (first.equals("show") && words.length == 2) { //$NON-NLS-1$
            for (CommandListener l : allListeners()) {
                if (l instanceof IShowCommand && List.of(((IShowCommand) l).getShowAliases()).contains(second)) {
                    ((IShowCommand) l).handleShow(_conn, _ctx, new SQLCommand(statement));
                }
            }
        } else if (first.equals("store") && words.length == 1) { //$NON-NLS-1$
            for (CommandListener l : allListeners()) {
                if (l instanceof IStoreCommand) {
                    _ctx.write(((IStoreCommand) l).getStoreCommand(_ctx));
                }
            }
        } else if (first.equals("help") && words.length == 2) { //$NON-NLS-1$
            for (CommandListener l : allListeners()) {
                if (l instanceof IHelp && ((IHelp) l).getCommand().equals(second)) {
                    _ctx.write(((IHelp) l).getHelp() + NL);
                }
            }
        } else {
            runSql(statement);
        }
    }

    private List<CommandListener> allListeners() {
        List<CommandListener> all = new ArrayList<>();
        _listeners.values().forEach(list -> list.stream().filter(l -> !all.contains(l)).forEach(all::add));
        return all;
    }

    private void dispatch(SQLCommand.StmtSubType type, String statement) {
        SQLCommand cmd = new SQLCommand(statement);
        for (CommandListener l : _listeners.get(type)) {
            l.beginEvent(_conn, _ctx, cmd);
            boolean handled = l.handleEvent(_conn, _ctx, cmd);
            l.endEvent(_conn, _ctx, cmd);
            if (handled) {
                return;
            }
        }
    }

    private void runSql(String sql) {
        try (Statement stmt = _conn.createStatement()) {
            if (stmt.execute(sql)) {
                try (ResultSet rs = stmt.getResultSet()) {
                    int columns = rs.getMetaData().getColumnCount();
                    while (rs.next()) {
                        StringBuilder row = new StringBuilder();
                        for (int i = 1; i <= columns; i++) {
                            row.append(i > 1 ? "\t" : "").append(rs.getString(i)); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        _ctx.write(row + NL);
                    }
                }
            } else {
                _ctx.write(stmt.getUpdateCount() + " row(s) updated" + NL); //$NON-NLS-1$
            }
        } catch (SQLException e) {
            _ctx.write("Error: " + e.getMessage() + NL); //$NON-NLS-1$
        }
    }

    /**
     * Reads statements, one a line; a line ending in " -" goes on onto the next line.
     */
    public void run(BufferedReader in) throws IOException {
        StringBuilder statement = new StringBuilder();
        String line;
        // Each line is taken as a whole statement unless it ends in " -", so SQL spread over
        // several lines without that mark runs line by line. A SQL*Plus-style host instead gathers
        // SQL until a terminating semicolon or slash.
        while ((line = in.readLine()) != null) {
            statement.append(line);
            if (line.stripTrailing().endsWith(" -")) { //$NON-NLS-1$
                statement.append("\n"); //$NON-NLS-1$
                continue;
            }
            execute(statement.toString());
            statement.setLength(0);
        }
        if (statement.length() > 0) {
            execute(statement.toString());
        }
    }

    public static void main(String[] args) throws Exception {
        try (Connection conn = LocalDatabase.open()) {
            new ExampleHost(conn, System.out).run(new BufferedReader(new InputStreamReader(System.in)));
        }
    }
}
