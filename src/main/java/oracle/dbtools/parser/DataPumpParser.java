/*
 * Parses a Data Pump command line into the argument map of the given DataPumpModel. parse() has
 * CoreParameterParser store the parsed parameters in the script context, then reads them back.
 * Entries named "command" choose export, import or help. Every other key must map to a known
 * option with a valid value. A second pass rejects options that belong to the operation not
 * chosen. Any InvalidParameterException marks the model invalid and is rethrown as
 * ProcessFailedException.
 */
package oracle.dbtools.parser;

import java.util.Map;

import oracle.dbtools.DataPumpResources;
import oracle.dbtools.common.DataPumpModel;
import oracle.dbtools.common.DataPumpOption;
import oracle.dbtools.common.DataPumpOptions;
import oracle.dbtools.exceptions.ProcessFailedException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.CoreParameterParser;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.InvalidParameterException;

public  class DataPumpParser {


    /**
     * Context key under which loadParams stores the parsed parameters and from which getParams
     * reads them back.
     */
    final String DATAPUMP_PARMS = "sqlcl.datapump.parms";
    private static final String EXPORT ="export";
    private static final String IMPORT = "import";
    private static final String HELP = "help";
    private static final String NL = "\n";
    private DataPumpModel _model;
    

    public DataPumpParser (DataPumpModel model) {
    	_model = model;
    }
    
    public boolean parse() throws ProcessFailedException {
    	try {
    	ScriptRunnerContext ctx = _model.getCtx();
    	// A set command is parsed against its own sub-command list, which changes how the
    	// "command" entry is handled below.
    	CoreParameterParser.loadParams(DATAPUMP_PARMS, _model.getSQLCommand().getSql(), ctx, _model.isSetCommand() ? DataPumpOptions.setSubCommands : DataPumpOptions.subCommands, DataPumpOptions.coreOptions);
	    Map<String, String> coreArgs = ctx.getParams(DATAPUMP_PARMS);
	    String arg = null;
	    for (Map.Entry<String, String> coreArg : coreArgs.entrySet()) {
	    	String key = coreArg.getKey();
	    	String value = coreArg.getValue();
	    	arg = DataPumpOptions.getName(key);
	    	// Parser bookkeeping rather than a user option, so it is neither validated nor stored.
	    	if (key.equalsIgnoreCase("basecommand")) {
	    		continue;
	    	}
	    	if (key.equalsIgnoreCase("command")) {
	    		if (!_model.isSetCommand()) {
		    		if (value.equalsIgnoreCase(EXPORT)) {
		    			_model.isExport(true);
		    			_model.getArgs().put("operation", value.toUpperCase());
		    		} else	if (value.equalsIgnoreCase(IMPORT.toUpperCase())) {
		    			_model.isImport(true);
		    			_model.getArgs().put("operation", value);
		    		} else if (value.toLowerCase().startsWith(HELP)) {
		    			_model.getArgs().put("help", value.toLowerCase());	
					} else {
						throw new InvalidParameterException(DataPumpResources.format("DPPAR_INVALID_CMD", value));
					}
	    		} else {
	    			// In a set command the entry only matters for help, and a third
	    			// comma-separated field picks a variant: "help,all,examples" splits into three
	    			// parts and stores "helpexamples".
	    			if (value.toLowerCase().contains(HELP)) {
		    			String[] helpVals = value.split(",");
		    			String help = HELP;
				    	 if (helpVals.length > 2) {
							 if (helpVals[2].equalsIgnoreCase("examples")){
				    			 help+= "examples";
							 } else if (helpVals[2].equalsIgnoreCase("syntax")) {
				    			 help += "syntax";
				    		 }
				    	 }
						 _model.getArgs().put("help", help);
	    			}
	    			continue;
	    		}
	    		continue;
	    	}
	    	// Lookup uses the name mapped from the key, while the error message reports the key as
	    	// the user typed it.
	    	DataPumpOption opt = DataPumpOptions.getOption(arg);
			if (opt == null) {
				throw new InvalidParameterException(DataPumpResources.format("DPPAR_INVALID_OPT", key));
			}
			if(!opt.isValidValue(value)) {
				throw new InvalidParameterException(DataPumpResources.format("DPPAR_INVALID_OPT_VALUE", new String[]{arg, value!=null?value:""}));
			}
	   	   
			// A boolean flag given without a value is stored as "true".
			if(value == null && DataPumpOptions.coreOptions.get(key).equals("BooleanFlagValidator")) {
				value="true";
	   	   }
	   	    
			// Help passes validation but is never copied into the argument map.
			if (!arg.equalsIgnoreCase(HELP)) {
				_model.getArgs().put(arg, value);
			}
	   }
    	
	    // reject options that belong to the other operation (import vs export)
	    for (Map.Entry<String, String> coreArg : coreArgs.entrySet()) {
		    	String key = coreArg.getKey();
		    	String value = coreArg.getValue();
		    	arg = DataPumpOptions.getName(key);
		    	if (arg!=null) {
			    	DataPumpOption opt = DataPumpOptions.getOption(arg);
			    	if (opt != null) {
			    		DataPumpOption.Operation operation=opt.getOperation();
			    		// When only help was requested, neither flag is set, so this check never
			    		// fires.
			    		if ((_model.isExport() && operation==DataPumpOption.Operation.IMPORT )||
			    			(_model.isImport() && operation==DataPumpOption.Operation.EXPORT)) {
			    			throw new InvalidParameterException(DataPumpResources.format("DPPAR_INVALID_OPT_OPERATION", 
			    					new String[]{key, (_model.isExport()?"export":"import")}));
			    		}
			    		
			    	}
		    }
	    	
	    }
    	   
    	} catch (InvalidParameterException e) {
    		// Marks the model invalid before wrapping, so callers that catch the exception can
    		// still read the failed state.
    		_model.isValid(false);
    		throw new ProcessFailedException(e, DataPumpResources.getString("DP_PARSE"));
    	}
    	
    	// parse only ever sets validity to false, so on success this returns whatever the model
    	// already held.
    	return _model.isValid();
    }

}
