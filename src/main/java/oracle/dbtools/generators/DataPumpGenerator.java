/*
 * Builds the SQL for a Data Pump export or import job by rendering StringTemplate templates and
 * appending each result to the model's generated SQL, while putting the values into the model's
 * bind map. genSQL calls the section generators in a fixed order, so the appended SQL follows that
 * order. All generators share _templateProps and clear it before filling it. Bind names such as
 * SCHEMA1 or REMAP2 are numbered per value, and templates refer to them as ":NAME".
 */
package oracle.dbtools.generators;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.DataPumpResources;
import oracle.dbtools.common.DataPumpArguments;
import oracle.dbtools.common.DataPumpModel;
import oracle.dbtools.common.DataPumpOption;
import oracle.dbtools.common.DataPumpOptions;
import oracle.dbtools.rest.RestMessages;

import org.stringtemplate.v4.NoIndentWriter;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

public class DataPumpGenerator {
	/**
	 * The group file is loaded as a resource, which is why getTemplateGroup switches the context
	 * class loader.
	 */
	private static final String DATAPUMP_GROUP_FILE = "oracle/dbtools/generators/templates/datapump.stg";

	private DataPumpModel _model = null;
	private DataPumpArguments _args = null;

	/**
	 * Set by genSQL and used by genNameValue and handleOptions to pick the option set; it stays
	 * null if the model is neither export nor import.
	 */
	private DataPumpOption.Operation _operation;                        //The operation - Export or Import
	
	// Template group file
	private STGroup _templateGroup = null;                              //The StringTemplate group

	// Template property map
	private Map<String, Object> _templateProps = new HashMap<String, Object>(); //Map used to collect properties to send to the templates

	public DataPumpGenerator(DataPumpModel model){

		_model = model;
		// The arguments are captured once here, and every generator reads this reference.
		_args = _model.getArgs();

	}

	/**
	 * Generate the SQL
	 */
	public void genSQL(){

		if (_model.isVerbose() || _model.isDebug()){
			_model.getToolLogger().logProcessStart(DataPumpResources.getString("DP_GEN"));
		}
		//Save the operation - Export or Import
		if(_model.isExport()){
			_operation = DataPumpOption.Operation.EXPORT;
		}
		// Checked after export, so IMPORT wins if the model reports both.
		if(_model.isImport()){
			_operation = DataPumpOption.Operation.IMPORT;
		}

		//Gen the Export/Import SQL
		genStart();
		genOpen();
		genFiles();
		genMetadataFilters();
		// FILTER options also use the metadataFilter template, after any schema filter.
		genNameValue(DataPumpOption.SubProgram.FILTER,"metadataFilter");
		// Schema and tablespace remaps are generated only for imports.
		if(_model.isImport()){
			genRemapSchema();
			genRemapTablespace();
		}
		genNameValue(DataPumpOption.SubProgram.DATA_FILTER,"dataFilter");
		genNameValue(DataPumpOption.SubProgram.PARAMETER,"setParameter");
		genNameValue(DataPumpOption.SubProgram.METADATA_TRANSFORM,"metadataTransform");
		genNameValue(DataPumpOption.SubProgram.PARALLEL,"setParallel");
		genTemplate("startJob");
		genWait();
		genTemplate("finish");

		// The SQL is shown in debug, verbose or no-exec mode, but the binds are shown only in
		// no-exec or verbose mode.
		if(_model.isDebug() || _model.isVerbose() || _model.isNoExec()){
			_model.getToolLogger().log(_model.getGenSql());
			if(_model.isNoExec() || _model.isVerbose()){
				_model.showBinds("GEN");
			}
		}
		
		if (_model.isVerbose() || _model.isDebug()){
			_model.getToolLogger().logProcessEnd();
		}

	}	

	/**
	 * Generate the Start of the Job
	 */
	private void genStart(){
		_templateProps.clear();
		// The job name goes straight into the template text instead of becoming a bind.
		_templateProps.put("JOBNAME", _args.get("jobname"));
		_model.appendGenSql(getTemplate("start", _templateProps ));
	}	

	/**
	 * Generate the open of the Job
	 */
	private void genOpen(){
		_templateProps.clear();
		// Fills _templateProps with one bind reference per OPEN option, after the clear above.
		handleOptions(DataPumpOption.SubProgram.OPEN);
		_model.appendGenSql(getTemplate("open", _templateProps ));
	}	

	/**
	 * Generate ADD_FILE statements
	 */
	private void genFiles(){
		_templateProps.clear();

		//Generate the dump file name
		String dumpcred = (String)_args.get("credential");
		String dumpdir = (String)_args.get("dumpdirectory");
		DataPumpOption opt = null;
		
		// The FILESIZE bind is always set, even when no filesize argument was given.
		_model.getGenBinds().put("FILESIZE", (String)_args.get("filesize"));
		_templateProps.put("reusefile", _model.isArgTrue("reusefile") ? 1 : 0);
		
		// A credential selects a cloud dump file named by dumpuri; otherwise the file lives in the
		// database directory. Both binds are keyed by subprogram id plus "_DMP".
		if(dumpcred != null){
			
			//Generate the DUMFILE in the Cloud
			opt = DataPumpOptions.getOption("credential");
			_model.getGenBinds().put(opt.getSubProgramId()+"_DMP",dumpcred);
			
			opt = DataPumpOptions.getOption("dumpuri");
			_model.getGenBinds().put(opt.getSubProgramId()+"_DMP",(String)_args.get("dumpuri"));
			
			_model.appendGenSql(getTemplate("genCloudDumpFile", _templateProps ));
			
		}else{
		
			//Generate the DUMFILE in the local DB DIR
			opt = DataPumpOptions.getOption("dumpdirectory");
			_model.getGenBinds().put(opt.getSubProgramId()+"_DMP",dumpdir);
	
			opt = DataPumpOptions.getOption("dumpfile");
			String dumpfile = (String)_args.get("dumpfile");
			// The default name is jobname + ".DMP", matching the name DataPumpTransfer looks for.
			_model.getGenBinds().put(opt.getSubProgramId()+"_DMP",dumpfile != null ? dumpfile : _args.get("jobname")+".DMP");
	
			_model.appendGenSql(getTemplate("genDumpFile", _templateProps ));
		
		}
		
		
		_templateProps.clear();

		//Generate the log file name
		String logdir = (String)_args.get("logdirectory");
		opt = DataPumpOptions.getOption("logdirectory");
		_model.getGenBinds().put(opt.getSubProgramId()+"_LOG",logdir);

		opt = DataPumpOptions.getOption("logfile");
		String logfile = (String)_args.get("logfile");
		// The default is jobname + ".LOG"; the "_LOG" suffix keeps these keys apart from the
		// "_DMP" ones.
		_model.getGenBinds().put(opt.getSubProgramId()+"_LOG",logfile != null ? logfile : _args.get("jobname")+".LOG");

		// Rendered without properties, so the log file values reach the SQL only through the
		// binds.
		_model.appendGenSql(getTemplate("genLogFile"));
	}	

	/**
	 * Generate remap schemas
	 */
	private void genRemapSchema(){
		_templateProps.clear();
		DataPumpOption opt = DataPumpOptions.getOption("remapschemas");
		_templateProps.put("name",opt.getSubProgramId());
		
		@SuppressWarnings("unchecked")
		Map<String, String> remaps =  (Map<String, String>)_args.get("remapschemas");
		// Each entry uses two bind numbers: the first pair becomes REMAP1 (old) and REMAP2 (new),
		// the second REMAP3 and REMAP4. Each entry renders its own metadataRemap, with "name" kept
		// and oldval/newval overwritten.
		if (remaps != null && !remaps.isEmpty()) {
			int count = 1;
			String bindName = "";
			for (Map.Entry<String, String>entry : remaps.entrySet()) {
				bindName = "REMAP" + count;
				_model.getGenBinds().put(bindName,entry.getKey());
				_templateProps.put("oldval",":" + bindName); //put the name of the bind in the template property list
				count++;

				bindName = "REMAP" + count;
				_model.getGenBinds().put(bindName,entry.getValue());
				_templateProps.put("newval",":" +  bindName);
				count++;
				_model.appendGenSql(getTemplate("metadataRemap", _templateProps ));
			}
		}
	}

	/**
	 * Generate remap table spaces
	 */
	private void genRemapTablespace(){
		_templateProps.clear();
		DataPumpOption opt = DataPumpOptions.getOption("remaptablespaces");
		_templateProps.put("name",opt.getSubProgramId());
		
		@SuppressWarnings("unchecked")
		Map<String, String> remaps =  (Map<String, String>)_args.get("remaptablespaces");
		if(remaps != null && !remaps.isEmpty()) {
			int count = 1;
			String bindName = "";
			for (Map.Entry<String, String>entry : remaps.entrySet()) {
				// The REMAPTABLESPACE prefix keeps these binds apart from the REMAP schema binds,
				// which are numbered from 1 too.
				bindName = "REMAPTABLESPACE" + count;
				_model.getGenBinds().put(bindName,entry.getKey());
				_templateProps.put("oldval",":" + bindName); //put the name of the bind in the template property list
				count++;

				bindName = "REMAPTABLESPACE" + count;
				_model.getGenBinds().put(bindName,entry.getValue());
				_templateProps.put("newval",":" +  bindName);
				count++;
				_model.appendGenSql(getTemplate("metadataRemap", _templateProps ));
			}
		}
	}

	/**
	 * Generate the metadata filter
	 */
	private void genMetadataFilters(){
		
		//A metadata filter is only supported on a list
		_templateProps.clear();
		@SuppressWarnings("unchecked") 
		List<String> schemasList =  (List<String>)_args.get("schemas");
		List<String> valList = new ArrayList<String>();
		
		// For example, [HR, SCOTT] binds SCHEMA1=HR and SCHEMA2=SCOTT and renders a single
		// metadataFilter with valList [":SCHEMA1", ":SCHEMA2"]. An empty, non-null list still
		// renders the template with an empty valList.
		if (schemasList != null) {
			DataPumpOption opt = DataPumpOptions.getOption("schemas");
			int count = 1;
			String bindName = "";
			for (String schema : schemasList){
				bindName = "SCHEMA" + count;
				_model.getGenBinds().put(bindName,schema);
				valList.add(":" + bindName);
				count++;
			}

			_templateProps.put("name", opt.getSubProgramId());
			_templateProps.put("valList", valList);
			_model.appendGenSql(getTemplate("metadataFilter", _templateProps ));

		}
	}  

	/**
	 * Generate Name Value pairs - data filters, parameters, and metadata transforms
	 * @param subProgram
	 * @param template
	 */
	private void genNameValue(DataPumpOption.SubProgram subProgram, String template){
		String arg;
		_templateProps.clear();

		//Get the options for the operation - Export or Import - and the subprogram - data filters, parameters or metadata transforms
		Map<String, DataPumpOption> options = DataPumpOptions.getOptions(_operation, subProgram);
		for (Map.Entry<String, DataPumpOption>entry : options.entrySet()) {
			DataPumpOption opt = entry.getValue();
			String key = entry.getKey();
			arg = (String)_args.get(key);


			// Null or empty arguments produce no output. Booleans become 1 or 0, while NUMBER and
			// PLSQL values go into the text as is. Any other type is bound under its subprogram id
			// and referenced as ":" + id. Each option that passes renders one template.
			if(arg != null && !arg.isEmpty()){
				String bindName = ":" + opt.getSubProgramId();
				_templateProps.put("name",opt.getSubProgramId());
				if(opt.getParameterType() == DataPumpOption.ParameterType.BOOLEAN){
					_templateProps.put("value",_model.isArgTrue(key) ? 1 : 0);
				}else if(opt.getParameterType() == DataPumpOption.ParameterType.NUMBER || opt.getParameterType() == DataPumpOption.ParameterType.PLSQL){
					_templateProps.put("value", arg);
				}else{
					_templateProps.put("value", bindName);
					_model.getGenBinds().put(opt.getSubProgramId(),arg);
				}
				_model.appendGenSql(getTemplate(template, _templateProps ));
			}

		}
	}  

	/**
	 * Generate options 
	 * @param subProgram
	 */
	private void handleOptions(DataPumpOption.SubProgram subProgram){

		// Does not clear _templateProps itself, so the caller must. Every option gets a bind, even
		// when its argument is null.
		Map<String, DataPumpOption> options = DataPumpOptions.getOptions(_operation, subProgram);

		for (Map.Entry<String, DataPumpOption>entry : options.entrySet()) {
			DataPumpOption opt = entry.getValue();
			String bindName = ":" + opt.getSubProgramId();
			_templateProps.put(opt.getSubProgramId(),bindName);
			_model.getGenBinds().put(opt.getSubProgramId(),(String)_args.get(entry.getKey()));
		}
	}  

	/** 
	 * Generate wait template.
	 */
	private void genWait(){
		if(_model.isArgTrue("wait")) {
			genTemplate("wait");
		}
	}  

	/**
	 * Generate simply the template
	 * @param template
	 */
	private void genTemplate(String template){
		_model.appendGenSql(getTemplate(template));
	}  

	/**
	 * Load the template group file
	 * @return
	 */
	private STGroup getTemplateGroup(){
		// Loaded once per generator. The context loader is swapped to this class's loader so the
		// resource is found, and the finally block always restores it.
		if (_templateGroup == null) {
			ClassLoader ctxLoader = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			try {
				_templateGroup = new STGroupFile(DATAPUMP_GROUP_FILE);
			} finally {
				Thread.currentThread().setContextClassLoader(ctxLoader);
			}
		}
		return _templateGroup;
	}

	/**
	 * Get the template
	 * @param templateName
	 * @return
	 */
	private String getTemplate(String templateName) {
		return getTemplate(templateName, null);
	}

	/**
	 * Get the template
	 * @param templateName
	 * @param properties
	 * @return
	 */
	private String getTemplate(String templateName, Map<String, Object> properties) {
		String output = null;

		if (getTemplateGroup() != null) {
			ST st = getTemplateGroup().getInstanceOf(templateName);
			// A missing template is only logged as a warning, and null is returned.
			if (st != null) {
				//Pass each property to the template
				if (properties != null) {
					// Each map entry becomes a template attribute under the same key, and a null
					// map adds none.
					Set<String> keys = properties.keySet();
					for (String k : keys) {
						st.add(k, properties.get(k));
					}
				}
				NoIndentWriter out = new NoIndentWriter(new StringWriter());
				try {
					st.write(out);
				} catch (IOException e) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getLocalizedMessage(), e);
				}
				output = st.render();
			} else {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, RestMessages.format("GEN_TEMPLATE_NOT_FOUND", new Object[] {templateName})); //$NON-NLS-1$
			}
		} else {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, RestMessages.format("GEN_GROUP_FILE_NOT_FOUND", new Object[] {DATAPUMP_GROUP_FILE})); //$NON-NLS-1$
		}
		return output;
	}

}
