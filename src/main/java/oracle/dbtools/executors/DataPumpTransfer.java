/*
 * Copies a Data Pump dump file between a database directory and the location that
 * CSCommon.getOciLocation builds from the job arguments, in either direction, driven by the shared
 * DataPumpModel. Each transfer method works out the dump file name, builds a source and a target
 * Location, streams the bytes from one into the other and logs the result through the model's tool
 * logger. Any failure marks the model invalid and is rethrown wrapped in ProcessFailedException.
 * On success the method returns the model's validity flag.
 */
package oracle.dbtools.executors;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import oracle.dbtools.DataPumpResources;
import oracle.dbtools.commands.CSCommon;
import oracle.dbtools.common.DataPumpArguments;
import oracle.dbtools.common.DataPumpModel;
import oracle.dbtools.exceptions.ProcessFailedException;
import oracle.dbtools.transfer.location.Location;

public class DataPumpTransfer {

	
    /**
     * Appended to each copy message so that every log entry ends its own line.
     */
    private static final String NL = "\n";
    
    private DataPumpModel _model = null;
    private DataPumpArguments _args = null;

    public DataPumpTransfer(DataPumpModel model){
    	this._model = model;
    }
    
    /**
     * Downloads into the database directory. The target is dumpdirectory + "/" + name, where name
     * is dumpfile or else jobname + ".DMP"; for example, jobname JOB1 in directory DPDIR gives
     * "DPDIR/JOB1.DMP".
     */
    public boolean transferFromCloud() throws ProcessFailedException{
    	
    	if(_model.isVerbose() || _model.isDebug()){
    			_model.getToolLogger().logProcessStart(DataPumpResources.getString("DP_TRANS"));
    			_model.getToolLogger().flushLog();
    	}
    	
    	
    	try {

    		_args = _model.getArgs();

    		//Target File
    		String fileName = _args.get("dumpfile") != null ? (String)_args.get("dumpfile") : _args.get("jobname")+".DMP";
    		String tgt = _args.get("dumpdirectory") + "/" + fileName;
    		
    	    String src = (String)_args.get("dumpuri");
    		
        	//Source and Target Locations
    		Location tgtLocation = CSCommon.getDbDirectoryLocation(_model.getConn());
    		Location srcLocation = CSCommon.getOciLocation(_model.getArgs());
    		
			// The source is connected before its stream is requested, while the target is
			// connected only once that stream is open.
			srcLocation.connect();
			
			// Try-with-resources closes the source stream whether the copy succeeds or fails.
			try(InputStream is = new BufferedInputStream( srcLocation.asInputStream(null, 0, 0) )){
				//target connect and copy
				tgtLocation.connect();
				tgtLocation.copy(is, tgt);
				_model.getToolLogger().log(DataPumpResources.format("DPTRANS_COPIED",  new Object[] {tgt, src}) + NL); 
			}catch(IOException e){
	    		// The failure is logged with both paths here, and the outer catch then wraps the
	    		// rethrown exception.
	    		_model.getToolLogger().log(DataPumpResources.format("DPTRANS_COPY_FAILED",  new Object[] {tgt, src}) + NL); 
				throw e;
			}
    		
    	} catch (Exception e) {
    		// Marks the model invalid so later steps see the failure; the wrapped exception means
    		// the return below is not reached.
    		_model.isValid(false);
    		throw new ProcessFailedException(e, DataPumpResources.getString("DP_TRANS"));
    	} finally{
    		if(_model.isVerbose() || _model.isDebug()){
    			_model.getToolLogger().logProcessEnd();
    		}
    	}
    	
    	 // Reached only when no exception was thrown, so a failed transfer skips this flush.
    	 _model.getToolLogger().flushLog();

    	return _model.isValid();	
    }
    
    /**
     * Get the file from the Data Pump location (db dir) and upload to the cloud location
     * 
     * @throws ProcessFailedException
     */
    public boolean transferToCloud() throws ProcessFailedException{
    	
    	if(_model.isVerbose() || _model.isDebug()){
			_model.getToolLogger().logProcessStart(DataPumpResources.getString("DP_TRANS"));
    	}
    	
    	
    	try {

    		_args = _model.getArgs();

    		//Source File
    		String fileName = _args.get("dumpfile") != null ? (String)_args.get("dumpfile") : _args.get("jobname")+".DMP";
    		String src = _args.get("dumpdirectory") + "/" + fileName;
    		// The database-directory location reads the dump file by this path, not by the plain
    		// string.
    		Path srcPath = new File(src).toPath();

    		//Target 
    		String tgt = (String)_args.get("dumpuri");
    		
        	//Source and Target Locations
    		Location tgtLocation = CSCommon.getOciLocation(_model.getArgs());
    		Location srcLocation = CSCommon.getDbDirectoryLocation(_model.getConn());
    		
			try(InputStream is = new BufferedInputStream( srcLocation.asInputStream(srcPath, -1, -1) )){
			
				// If no cloud location was built, nothing is copied, no error is raised and the
				// model's validity is returned unchanged.
				if(tgtLocation!=null){
					tgtLocation.connect();
					tgtLocation.copy(is, null);
		    		_model.getToolLogger().log(DataPumpResources.format("DPTRANS_COPIED",  new Object[] {tgt, src}) + NL);
				}
			}catch(IOException e){
				throw e;
			}
    		
    	} catch (Exception e) {
    		_model.isValid(false);
    		throw new ProcessFailedException(e, DataPumpResources.getString("DP_TRANS"));
    	} finally{
    		if(_model.isVerbose() || _model.isDebug()){
    			_model.getToolLogger().logProcessEnd();
    		}
    	}
    	
    	 _model.getToolLogger().flushLog();
    	 
    	return _model.isValid();
    }
    
    private void doDebug(String msg){
    	if(_model.isDebug()){
    		_model.getToolLogger().log(msg);
    	}	
    }


}
