/*
 * Bundles what a DATAPUMP command needs while it runs: the JDBC connection and its schema, the
 * script runner context, the command, the parsed arguments and a logger that writes to the
 * context's output stream. Callers build SQL text and named bind values on it step by step through
 * setGenSql, appendGenSql and the bind map, and set the export, import, validity and set-command
 * flags as they go. Debug, verbose and noexec are not stored but read from the arguments on each
 * call through isArgTrue, and the cloud service string decides the cloud checks.
 */
package oracle.dbtools.common;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.ToolLogger;

/*
** This class stores context to be passed to DATAPUMP utilities
** Context consists of:
**   Object references
**   Java Connection
**   DATAPUMP command
**   Command arguments/options
**   SQL and binds to execute
**   operation, validity and debug
*/

public class DataPumpModel {
    
    // System values
    private static final String NL = "\n";
    private static final String SPACE = " ";
    
	private Connection _conn;
	private String _schema;
    private ScriptRunnerContext _ctx;
    private ISQLCommand _cmd;
    private DataPumpArguments _args;
    private ToolLogger _tLogger;	
    
    private String _genSql = "";
    /**
     * Starts empty and is handed out by reference from getGenBinds, so callers add binds straight
     * into it until setGenBinds swaps in another map.
     */
    private Map<String, String> _genBinds = new HashMap<String, String>();

    private String _cloudService;
    
    // program context values
    private boolean _isExport = false;
    private boolean _isImport = false;
    private boolean _isValid = true;
    private boolean _isDebug = false;
    private boolean _isSetCommand = false;
    
    public DataPumpModel(final Connection  conn,
                         final ScriptRunnerContext ctx,
                         final ISQLCommand cmd,
                         final DataPumpArguments args) {
        this._conn = conn;
        this._ctx = ctx;
		this._cmd = cmd;
		this._args = args;
		try {
		    // The schema is read once here; if getSchema throws, the error is dropped and
		    // getSchema() returns null.
		    this._schema = _conn.getSchema();
		} catch (Exception e) {
		}
		
        this._tLogger = new ToolLogger(ctx.getOutputStream());
    }
    
    public Connection getConn() {
        return this._conn;
    }
    
    public ScriptRunnerContext getCtx() {
        return this._ctx;
    }
    
    public DataPumpArguments getArgs() {
        return this._args;
    }
    
    public String getSchema() {
        return this._schema;
    }
    
    public ISQLCommand getSQLCommand() {
    	return this._cmd;
    }
    
    public ToolLogger getToolLogger() {
    	return this._tLogger;
    }
    
    /**
     * Returns false without flushing once the context is interrupted, so callers can stop their
     * work on that result.
     */
    public boolean  ToolLoggerFlushLog() {
		/*
		 * Notes - call this when you need to check if user has pressed Ctrl-c
		 */
		if(!this._ctx.isInterrupted()) {
			this._tLogger.flushLog();
			return true;
		} else {
			return false;
		}
		
	}
    
    public String getGenSql() {
    	return this._genSql;
    }
    
    public void setGenSql(String genSql) {
    	this._genSql = genSql;
    }
    
    public void appendGenSql(String genSql) {
    	// Text is joined with no separator, so callers add their own spaces or newlines; the empty
    	// start value keeps the first append from beginning with the word null.
    	this._genSql += genSql;
    }
    
    public Map<String, String> getGenBinds() {
    	return this._genBinds;
    }
    
    /**
     * Replaces the bind map; the map is kept as given, not copied.
     */
    public void setGenBinds(Map<String, String> genBinds) {
    	this._genBinds = genBinds;
    }
    
    public void isValid(boolean isValid) {
        this._isValid = isValid;
    }
    
    public boolean isValid() {
        return this._isValid;
    }
    
    public void isExport(boolean isExport) {
        this._isExport = isExport;
    }
    
    public boolean isExport() {
        return this._isExport;
    }
    
    public void isImport(boolean isImport) {
        this._isImport = isImport;
    }
    
    public boolean isImport() {
        return this._isImport;
    }
    
    public boolean isDebug() {
    	return this.isArgTrue("debug");
    }
    
    public boolean isVerbose() {
    	return this.isArgTrue("verbose");
    }
    
    public boolean isNoExec() {
    	return this.isArgTrue("noexec");
    }
    
    /**
     * An option counts as true when given with no value, or with a value that is empty or TRUE in
     * any case; for example debug=TRUE and debug= give true, while debug=N or no debug option give
     * false.
     */
    public boolean isArgTrue(String arg) {
    	String value = _args.getString(arg);
    	if (value == null) {
    		if (_args.contains(arg)) return true;
    		else return false;
    	} else return (value.equalsIgnoreCase("TRUE") || value.equalsIgnoreCase("true") || value.isEmpty());
    }
    
    public void isSetCommand(boolean isSetCommand) {
        this._isSetCommand = isSetCommand;
    }
    
    public boolean isSetCommand() {
        return this._isSetCommand;
    }
    
    /**
     * Stops before logging when the context is interrupted; otherwise logs each bind as tag, name
     * and value in name order, so binds b=2 and a=1 with tag X log as X a: 1 then X b: 2.
     */
    public void showBinds(String tag) {
		// log the generated binds sorted by name
		this.getToolLogger().flushLog();            			
		if(!this.ToolLoggerFlushLog()) {
			return;
		}
    	        
        Map<String, String> genBinds = this.getGenBinds();
        
        Set<String> keys = genBinds.keySet();
        ArrayList<String> al = new ArrayList<String>(keys);
        Collections.sort(al);
        
        for ( String key : al ) {
			this.getToolLogger().log(tag +" "+ key +": "+genBinds.get(key));
        }
                
    	if(!this.ToolLoggerFlushLog()) {
			return;
		}
                
    }
    
    public void setCloudService(String cloudService) {
        this._cloudService = cloudService;
    }
    
    /**
     * Any non-null service string counts, including values other than DWCS and OLTP.
     */
    public boolean isCloudService() {
        return (_cloudService != null);
    }
    
    /**
     * The match is exact and case-sensitive, so dwcs does not count.
     */
    public boolean isDWCS() {
        return (_cloudService != null && _cloudService.equals("DWCS"));
    }
    
    public boolean isOLTP() {
        return (_cloudService != null && _cloudService.equals("OLTP"));
    }
}
