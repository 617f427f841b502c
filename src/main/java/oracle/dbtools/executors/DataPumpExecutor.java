/*
 * Runs the generated SQL block held in the model against the model's connection and reports what
 * it returns. execSql drives the run and prepared does the database work while holding the
 * LockManager lock on that connection. prepared binds named inputs as strings, registers the named
 * output binds and executes the block. When the wait argument is true and log file names are
 * known, it copies the log file from a database directory into a BLOB, turns it into a CLOB with a
 * query and logs its text; if that does not finish, it logs the job's last status line instead.
 * getTimeZoneVersion runs a side query for the header. doDebug writes only in debug mode, while
 * doDebugDisplay always writes.
 */
package oracle.dbtools.executors;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.DataPumpQuery;
import oracle.dbtools.DataPumpResources;
import oracle.dbtools.common.DataPumpModel;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Parser;
import oracle.dbtools.transfer.location.OracleDbDirectoryLocation;
import oracle.jdbc.OracleCallableStatement;

public class DataPumpExecutor {
	/**
	 * Supplies the connection, arguments, generated SQL and binds, logger and validity flag used
	 * by every method here.
	 */
	private DataPumpModel _model;

	public DataPumpExecutor(DataPumpModel model) {
		_model=model;
	}
	
	
	/**
	 * The result comes from the model's isValid, not from this method: exceptions are caught and
	 * logged as informational messages, and the log is always flushed before returning.
	 */
	public boolean execSql() {
		if (_model.isVerbose() || _model.isDebug()) {
			_model.getToolLogger().logProcessStart(DataPumpResources.getString("DP_EXEC"));
		}
		try {
			doDebug(DataPumpResources.format("DPEXEC_GENSQL", _model.getGenSql()));
			Map<String, String> genBinds = _model.getGenBinds();	
			Set<String> keys=genBinds.keySet();
			for (String key:keys){
				doDebug(DataPumpResources.format("DPEXEC_BINDS", key,genBinds.get(key)));
			}
			// Only these two names are read back as outputs; any other bind in the SQL must come
			// from the generated input binds or it stays unset.
			ArrayList<String> outBinds=new ArrayList<String>();
			outBinds.add("jobnameout");
			outBinds.add("errorlogout");
			// The map is empty when the connection lock cannot be taken or an SQL error happens
			// before the outputs are read.
			Map<String, String> outputBinds = prepared(_model.getGenSql(), _model.getGenBinds(), outBinds);
			 keys=outputBinds.keySet();
			for (String key:keys){
				// Placeholder tokens in the error log text are swapped for localized strings
				// before the branches below log it; put on an existing key does not disturb the
				// key iteration.
				if (key.equals("errorlogout")&& outputBinds.get(key)!=null){
					String beforeReplace=outputBinds.get(key);
					String afterReplace = beforeReplace.replace(":DPEXEC_DATAPUMP_OPERATION_STATUS:", DataPumpResources.get("DPEXEC_DATAPUMP_OPERATION_STATUS"));
					afterReplace = afterReplace.replace(":DPEXEC_SUCCESS_WITH_INFO:", DataPumpResources.get("DPEXEC_SUCCESS_WITH_INFO"));
					outputBinds.put(key,afterReplace);
				}
				
				if (key.equals("jobnameout")){
					if (outputBinds.get(key)!=null){
						_model.getToolLogger().log("Jobname = "+outputBinds.get(key));	
					}
					
				}else if (key.equals("errorlogout")&&outputBinds.get(key)!=null){
					_model.getToolLogger().log(outputBinds.get(key));
				}else if(key.equals("errorlogout")&&outputBinds.get(key)==null){}
				else{
					doDebugDisplay(DataPumpResources.format("DPEXEC_OUTPUT_BINDS", key,outputBinds.get(key)));	
				}
				
			}
			if (_model.isVerbose() || _model.isDebug()) {
				_model.getToolLogger().logProcessEnd();
			}
		}catch (Exception e) {
			doDebugDisplay(e.getLocalizedMessage());
		}
		_model.getToolLogger().flushLog();
		return _model.isValid();
	}
	
	
	/**
	 * Returns the output bind values keyed by name, filled only after executeUpdate succeeds.
	 */
	private Map<String, String> prepared(String sql, Map<String, String> inBinds, ArrayList<String> outBinds) {
		// Flushing first makes earlier messages appear before the lock wait and the long call.
		_model.getToolLogger().flushLog();
		OracleCallableStatement prepare = null;
		Connection conn=_model.getConn();
		Map<String,String> output= new HashMap<String,String>();
		boolean amILocked = false;
		try {
			// Unlock in the finally block runs only when this lock was actually obtained.
			amILocked = LockManager.lock(conn);
			if (amILocked) {
				String log=inBinds.get("FILENAME_LOG");
				String logDir=inBinds.get("DIRECTORY_LOG");
				prepare = (OracleCallableStatement) conn.prepareCall(sql);
				
				// Binds are in order of appearance, so position i+1 is the JDBC parameter index;
				// for a block using :a then :b, a is parameter 1 and b is parameter 2.
				ArrayList<Bind> binds = Parser.getInstance().getBinds(sql,true);// returns the list of binds in the block
				
				doDebug(DataPumpResources.format("DPEXEC_BINDS_PARSED", binds.size(),inBinds.size(), outBinds.size()));
				
				for (int i=0;i< binds.size();i++){
					
					doDebug(DataPumpResources.format("DPEXEC_BINDS_PARSED_INDIVIDUAL",binds.get(i).getName()));
					
					// An unmatched bind only produces a debug note; execution still goes ahead
					// with it unset.
					if (inBinds.get(binds.get(i).getName())==null && (!(outBinds.contains(binds.get(i).getName())))){
						doDebug(DataPumpResources.format("DPEXEC_BINDS_PARSED_NOT_SET", binds.get(i).getName()));
					}
				}
				// A name that occurs twice in the block is set at each of its positions, since
				// every position is matched separately.
				for (int i=0;i< binds.size();i++){
	
					Iterator<String> iterator = inBinds.keySet().iterator();  
					while (iterator.hasNext()) {
						String key = iterator.next();  
						if (key.equals(binds.get(i).getName())){
							prepare.setString((i+1), inBinds.get(key));
							doDebug(DataPumpResources.format("DPEXEC_BINDS_BIND_SET", i+1,key));
						}
					}
				}
				// A name present in both the input and output lists would be set and also
				// registered as an OUT parameter at the same position.
				for (int i=0;i< binds.size();i++){
					Iterator<String> iterator = outBinds.iterator();  
					while (iterator.hasNext()) {
						String outputBind = iterator.next();  
						if (outputBind.equals(binds.get(i).getName())){
							prepare.registerOutParameter((i+1), Types.VARCHAR);
							doDebug(DataPumpResources.format("DPEXEC_BINDS_OUTPUT_BIND_SET", i+1,outputBind));
						}
					}
				}			

				String jobName=(String) _model.getArgs().get("jobname");
				_model.getToolLogger().log(DataPumpResources.get("DPEXEC_INITIATING"));
				String fileVersion=getTimeZoneVersion();
				if (fileVersion!=null){
					_model.getToolLogger().log(DataPumpResources.format("DPEXEC_TIMEZONE_FILE_VERSION", fileVersion));
				}
				// The status query gets the job name in place of {0}, and the last-line query
				// takes it twice.
				if(_model.isArgTrue("verbose")||!_model.isArgTrue("wait")){
					// show the status queries when verbose or when not waiting for the job
					_model.getToolLogger().log(DataPumpResources.format("DPEXEC_CHECK_STATUS", MessageFormat.format(DataPumpQuery.getQuery("datapumpStatus", _model.getConn()).trim()+System.lineSeparator(), jobName)));
					
					_model.getToolLogger().log(DataPumpResources.format("DPEXEC_LAST_LINE", MessageFormat.format(DataPumpQuery.getQuery("datapumpLastLine", _model.getConn()).trim()+";"+System.lineSeparator(),jobName, jobName)));
					
				}
				_model.getToolLogger().log(DataPumpResources.format("DPEXEC_LOG_LOCATION", logDir+":"+log));
				if (_model.isArgTrue("verbose")){
					String nl = System.getProperty("line.separator");
					_model.getToolLogger().log(DataPumpResources.format("DPEXEC_GET_PERCENT", MessageFormat.format(DataPumpQuery.getQuery("datapumpPercentComplete", _model.getConn()).trim().replace("\r\n", "\n").replace("\n", nl)+nl, jobName)));
				}					
				
				// Flushed before executeUpdate, because that call can block for the whole job when
				// waiting.
				_model.getToolLogger().flushLog();
				prepare.executeUpdate();
				// Outputs are read back from the same positions that were registered above.
				for (int  i=0;i< binds.size();i++){
					Iterator<String> iterator = outBinds.iterator();  
					while (iterator.hasNext()) {
						String outputBind = iterator.next();  
						if (outputBind.equals(binds.get(i).getName())){
							output.put(outputBind,prepare.getString((i+1)));
						}
					}
				}
				
				doDebug(DataPumpResources.format("DPEXEC_WAIT", _model.getArgs().get("wait")));
				
				String completedJobName=output.get("jobnameout");
				boolean genWait=false;
				if (_model.isArgTrue("wait")){
					genWait=true;
				}
				boolean failed=true;
				
				// failed stays true when this block is skipped, which leads to the last-line
				// fallback below.
				if (genWait && log != null && logDir != null)
				{
					OracleDbDirectoryLocation db = new OracleDbDirectoryLocation(conn);
					BufferedReader br = null;
					InputStream is = null;
					Clob cin=null;
					Clob c=null;
					Blob b=null;
					BufferedOutputStream o=null;
					OracleCallableStatement stmt=null;
					try{
						String call=DataPumpQuery.getQuery("datapumpBlobToClob", conn);
						stmt=(OracleCallableStatement) conn.prepareCall(call);
						stmt.registerOutParameter(1, Types.CLOB);
						stmt.registerOutParameter(3, Types.INTEGER);
						is = db.asInputStream(Paths.get(logDir+"/"+log), 0L, 0L);
						b = conn.createBlob();
						cin=conn.createClob();
						o=new BufferedOutputStream(b.setBinaryStream(1L));// we stick an outputstream on top of this
						BufferedInputStream bis = new BufferedInputStream (is);
						// The file is copied 100 bytes at a time; only bytesRead bytes are
						// written, so the final short read adds no stale bytes.
						int bufSize=100;
						int bytesRead = 0;//number of bytes read, not the buffer size
					
						byte[] theBuff= new byte[bufSize];
						
						while (true){
							bytesRead=bis.read(theBuff);
							if (bytesRead==-1){// no more input data to read
								break;
							}
							o.write(theBuff, 0, bytesRead);//write the number of bytes actually read. we are not copying full buffers over
						}
						o.flush();

					    // Parameter 1 is the CLOB in and out, parameter 2 the BLOB and parameter 3
					    // a status; a nonzero status is raised as an SQLException, which the catch
					    // below only logs in debug mode, leaving failed true.
					    stmt.setClob(1, cin);
					    stmt.setBlob(2, b);
					    
				        stmt.execute();
				        c = stmt.getClob(1);
				        
				        int back=stmt.getInt(3);
				        if (back!=0){
				        	throw new SQLException(DataPumpResources.get("DPEXEC_LOB_ERROR"));
				        }

						br= new BufferedReader(c.getCharacterStream());
						StringBuilder soFar =new StringBuilder("");
						 while (true){
							 String line = br.readLine();
							 if (line==null){
								 break;
							 }
							 soFar.append(line).append(System.lineSeparator());
						}
						_model.getToolLogger().log(soFar.toString());
						// Cleared only after the whole log text has been read and logged.
						failed=false;
						
					}catch (IOException e){
						doDebug(e.getMessage());
					} catch (SQLException e) {
						doDebug(e.getMessage());
					}
					finally {
						
						// Each resource is released in its own try so that one failure does not
						// skip the releases after it.
						try {
							if (o != null) 
								o.close();
						}  catch (IOException  e) { 
							doDebug(e.getMessage());
						}
						try {
							if (b != null)
								
								b.free(); 
							
						} catch (SQLException  e2) {
							doDebug(e2.getMessage());
						} 
						try {
							if (c != null)
								
								c.free(); 
							
						} catch (SQLException  e2) {
							doDebug(e2.getMessage());
						} 
						try {
							if (cin != null)
								
								cin.free(); 
							
						} catch (SQLException  e2) {
							doDebug(e2.getMessage());
						} 
						try {
							if (is != null) {
								is.close();
							}
						} catch (IOException e) {
							doDebug(e.getMessage());
						}
						try {
							if (br != null) {
								br.close();
							}
						} catch (IOException e) {
							doDebug(e.getMessage());
						}
						try {
							if (stmt != null) {
								stmt.close();
							}
						} catch (SQLException e) {
							doDebug(e.getMessage());
						}
						try {
							if (db != null) {
								db.close();
							}
						} catch (IOException e) {
							doDebug(e.getMessage());
						}
					}
				}
				// Fallback when waiting but the log copy did not finish: the job name returned by
				// the block is used to fetch the job's last line.
				if (failed && genWait){
					if (completedJobName!=null && !(completedJobName.equals(""))){
						DBUtil current = DBUtil.getInstance(conn);
						SQLException se=current.getLastException();
						
						Map<String, String> assertbinds = new HashMap<String, String>();
						assertbinds.put("NAME",completedJobName);
						// The job name is checked with the assertion query before it is formatted
						// into SQL text; a recorded exception means the check failed, and a
						// message about the master table is logged instead.
						current.executeReturnOneCol(DataPumpQuery.getQuery("datapumpAssertObjectName", conn), assertbinds);
						se=current.getLastException();
						if (se!=null){
	    					_model.getToolLogger().log(DataPumpResources.format("DPEXEC_MASTER_TABLE", completedJobName));
						}else{

							String displayCompleted = current.executeReturnOneCol(MessageFormat.format(DataPumpQuery.getQuery("datapumpLastLine", conn), completedJobName, completedJobName));
							// A null result with a recorded exception is rethrown to the outer
							// catch, which shows it as an informational message.
							if (displayCompleted==null){
								 se=current.getLastException();
								 if (se!=null){
									 throw se;
								 }
							}
							_model.getToolLogger().log(displayCompleted);
						}
					}
				}
			}
		} catch (SQLException e) {
			// SQL errors are shown rather than rethrown, so the returned map may be empty or
			// partial.
			doDebugDisplay(e.getLocalizedMessage());
		}finally {
			
			_model.getToolLogger().flushLog();
			try {
				if (prepare != null) {
					prepare.close();
				}
			} catch (SQLException e) {
				doDebug(e.getMessage());
			}
			// Errors while unlocking are ignored so they do not hide the result.
			if (amILocked){
				try {
					LockManager.unlock(conn);
					
				}catch (Exception e){}
			}
		}
		return output;
	}
	
	/**
	 * Row 0 of the result is skipped and values come from column 0 of the later rows. With two
	 * rows the value is used as is; with three rows holding "a" and "b", the result is a line
	 * separator, then "a", then a line separator, then "b". SQL errors give null.
	 */
	private String getTimeZoneVersion(){
		String timeZoneFileVersion=null;
		try{
			String query = DataPumpQuery.getQuery("datapumpTimezoneVersion", _model.getConn());
			
		    if (query!=null){
		    	List<List<?>> theList = executeReturnListOfList(query,null);
		    	if (theList!=null && theList.size()==2 && theList.get(1).get(0) instanceof String){
		    		timeZoneFileVersion=(String) theList.get(1).get(0);
		    	}else if(theList!=null && theList.size()>=2 && theList.get(1).get(0) instanceof String){
		    		for (int i=1;i<theList.size();i++){
			    		timeZoneFileVersion=(timeZoneFileVersion==null ? "" : timeZoneFileVersion)+System.lineSeparator()+theList.get(i).get(0);
		    		}
		    	}
		    	
		    }
		}catch (SQLException e ) {}
		return timeZoneFileVersion;
	}
	
	/**
	 * Returns null without running the query when the lock is not obtained; an exception recorded
	 * by DBUtil is rethrown, and the lock is released in finally.
	 */
	private List<List<?>> executeReturnListOfList (String query,Map<String, String> passedBinds ) throws SQLException{
		List<List<?>> rtn=null;
		if (LockManager.lock(_model.getConn())) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(_model.getConn());
				
						
				rtn=dbUtil.executeReturnListofList(query,passedBinds);
				SQLException e=dbUtil.getLastException();
				if (e!=null){
					throw e;
				}
			} finally {
				LockManager.unlock(_model.getConn());
			}
		}
		return rtn;
		
	}
	
	
	/**
	 * Writes the message only when the model is in debug mode.
	 */
	private void doDebug(String msg) {
		if (_model.isDebug()) {
			_model.getToolLogger().log(msg);
		}
	}
	
	/**
	 * Always logs, wrapping the message in the localized informational format.
	 */
	private void doDebugDisplay(String msg) {
		_model.getToolLogger().log(DataPumpResources.format("DPEXEC_INFORMATIONAL_MESSAGE", msg));
	}
}
