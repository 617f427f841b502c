/*
 * Implements the datapump command, short form dp. handleEvent parses the command text into the
 * datapump.parms parameter set, merges stored defaults from setdatapump.parms plus fixed settings
 * into a DataPumpArguments map, and wraps them in a DataPumpModel with the connection, context and
 * command. For export or import it calls process, which runs the preprocessor, the SQL generator,
 * optional cloud copies and the executor in sequence over that model. The model's tool logger is
 * flushed after each step, and a false flush result stops the pipeline. Parse errors are written
 * to the context instead of being thrown.
 */
package oracle.dbtools.commands;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.Map;

import oracle.dbtools.DataPumpResources;
import oracle.dbtools.common.DataPumpArguments;
import oracle.dbtools.common.DataPumpModel;
import oracle.dbtools.datapump.help.Messages;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.exceptions.ProcessFailedException;
import oracle.dbtools.executors.DataPumpExecutor;
import oracle.dbtools.executors.DataPumpTransfer;
import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.generators.DataPumpGenerator;
import oracle.dbtools.generators.DataPumpPreprocessor;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.CommandParserConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.CommandHelp;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandHelpClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandOptionsClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ExtraParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidCommandException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.MissingRequiredParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.interfaces.ICommandSyntax;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parser.CommandParser;
import oracle.dbtools.raptor.utils.ToolLogger;
import oracle.dbtools.raptor.utils.ToolLoggerResources;
import oracle.dbtools.util.Logger;

public class DataPumpCommand extends CommandListener implements IHelp, SQLCLService, Connected, ICommandSyntax {

	/**
	 * Rebuilt on every accepted handleEvent call and read by process, which takes all of its state
	 * from this model.
	 */
	private DataPumpModel _model;
	private CommandHelp help; // help display class
	/**
	 * Line break appended to messages written to the context or the logger.
	 */
	private static final String NL = "\n";
	/**
	 * Static and overwritten on every handleEvent call, so it refers to the most recent caller's
	 * context. process() writes output and reads the timing flag through its own model's context.
	 */
	public static ScriptRunnerContext ctx = null;

	/**
	 * Taken once, when this listener object is constructed. process reports elapsed time from this
	 * moment when timing is on.
	 */
	final long start = System.currentTimeMillis();

	public DataPumpCommand() {
	}

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		
	}

	@Override
	public String getCommand() {
		// The long name and the extension name are both datapump, while the short name is dp.
		// handleEvent accepts command text that starts with either prefix.
		return "datapump";
	}

	public Class<? extends CommandListener> getCommandListener() { return this.getClass(); }

	@Override
	public String getCommandLongName() {
		return "datapump";
	}

	@Override
	public Map<String, Map<String, StandardParameter>> getCommandModel() {
		return DataPumpOptions.commandModel;
	}

	@Override
	public String getCommandShortName() {
		return "dp";
	}

	@Override
	public String getExtensionDescription() {
		return Messages.getString("EXT_DESC");
	}

	@Override
	public String getExtensionName() {
		return "datapump";
	}
	
	@Override
	public String getExtensionVersion() {
		return Messages.getString("SQLclVersion.VERSION");
	}

	@Override
	public String getHelp() {
		// Builds help from a fresh context by parsing the fixed text "datapump help" against
		// DataPumpOptions, so the parameter set is populated before the help text is rendered.
		try {
			ScriptRunnerContext ctx = new ScriptRunnerContext();
			help = new CommandHelp(ctx, DataPumpOptions.class);
			CommandParser.loadParams("datapump.parms", "datapump help", ctx, DataPumpOptions.class);
			return help.getCommandHelp();
		} catch (CommandHelpClassException | CommandOptionsClassException | InvalidCommandException
				| ParameterFailedValidationException | MissingRequiredParameterException
				| ConnectionNotValidException | ExtraParameterException e) {
		}
		// Any parse or help-class exception is swallowed, and this message is returned in place of
		// help.
		return Messages.getString("HELP_ERROR");
	}

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// Continuation characters are stripped only when the command has no STRIPPED_CONTINUATION
		// property, so text that was already stripped is left as it is.
		if (cmd.getProperty("STRIPPED_CONTINUATION") == null)
			cmd.setSql(ScriptUtils.checkforContinuationChars(cmd.getSql()));

		// Assigned before the prefix check, so even commands this listener declines replace the
		// static context.
		DataPumpCommand.ctx = ctx;
		ScriptRunnerContext.Parameters parameters = ctx.getParameterInstance();
		// The lower-cased, trimmed text must begin with dp or datapump. Anything else returns
		// false before any parsing or output.
		if(!(cmd.getLoweredTrimmedSQL().startsWith("dp") || cmd.getLoweredTrimmedSQL().startsWith("datapump"))) return false;
		
		try {

			help = new CommandHelp(ctx, DataPumpOptions.class);
			
			// Create datapump arg map so that it is easy for
			// classes that need args values to get them
			DataPumpArguments args = new DataPumpArguments(ctx);
			// The model receives the args object while it is still empty. The puts below fill that
			// same object.
			_model = new DataPumpModel(conn, ctx, cmd, args);

			// This first parse supplies the command name and help flag for the early help check.
			// The same text is parsed again once the defaults are loaded.
			CommandParser.loadParams("datapump.parms", cmd.getSql(), ctx, DataPumpOptions.class);
			
			// Initialize variables
			String _command = parameters.getParameterAsString("datapump.parms",
					CommandParserConstants.COMMAND);
			boolean _help = parameters.getParameterAsBoolean("datapump.parms",
					CommandParserConstants.HELP);

			// Display user help
			if (_help) {
				ctx.write(help.getCommandHelp());
				return true;
			}
			
			// Apply type specific default parameters
			if (!ctx.getParameterInstance().parametersContains("setdatapump.parms")) {
				// setdatapump.parms is loaded with -default false only when the parameter instance
				// lacks it, so values already present there are kept.
				CommandParser.loadParams("setdatapump.parms", "set datapump -default false", ctx, SetDataPumpOptions.class);
				// This debug output is controlled by the setdatapump.parms debug flag, not the
				// datapump one.
				if (parameters.getParameterAsBoolean("setdatapump.parms", "debug")) {
					ctx.write("Defaults Set");
					ctx.getParameterInstance().printParametersAsRow("setdatapump.parms");
				}
			}

			// Stored defaults go into args first, and the command's own parsed parameters are put
			// afterwards. For a key present in both, the command's value is the later put.
			parameters.getParameters("setdatapump.parms").forEach((key, value) -> {
				args.put(key, value);
			});

			// Reset the command to reset new default command specific defaults
			CommandParser.loadParams("datapump.parms", cmd.getSql(), ctx, DataPumpOptions.class);
			if (parameters.getParameterAsBoolean("setdatapump.parms", "debug")) {
				ctx.write("Datapump Command");
				ctx.getParameterInstance().printParametersAsRow("datapump.parms");
			}
			
			parameters.getParameters("datapump.parms").forEach((key, value) -> {
				args.put(key, value);
			});


			// jobmode and keepmaster are put unconditionally, after the parsed values, whatever
			// the user supplied.
			args.put("jobmode", "SCHEMA");
			args.put("keepmaster", "true");
			// Each of these six options is set to true only when absent. For example, a command
			// that gives includerows as false keeps false, because contains already finds the key.
			if (!args.contains("columnencryption"))	args.put("columnencryption", "true");
			if (!args.contains("includemetadata")) args.put("includemetadata", "true");
			if (!args.contains("includerows")) args.put("includerows", "true");
			if (!args.contains("reusefile")) args.put("reusefile", "true");
			if (!args.contains("tablecompression")) args.put("tablecompression", "true");
			if (!args.contains("wait")) args.put("wait", "true");
			
			// Initialize variables
			_command = parameters.getParameterAsString("datapump.parms",
				CommandParserConstants.COMMAND);
			// The command and help flag are read again from the second parse, and these are the
			// values the help check and the switch use.
			_help = parameters.getParameterAsBoolean("datapump.parms",
				CommandParserConstants.HELP);

			// Display user help
			if (_help) {
				ctx.write(help.getCommandHelp());
				return true;
			}
	
			// Require connection
			if (conn != null) {
				
				// Set the operation
				args.put("operation", _command.toUpperCase());

				// Only export and import run the pipeline. Any other command value executes
				// nothing and shows the help.
				switch (_command) {

				// The switch compares the raw command value case-sensitively. The operation
				// argument stored just before it holds the upper-cased form, so export becomes
				// EXPORT.
				case "export":
					// The direction flag is set on the model before process runs, so later steps
					// can branch on isExport or isImport.
					_model.isExport(true);
					process();
					break;

				case "import":
					_model.isImport(true);
					process();
					break;
				default:
					ctx.write(help.getCommandHelp());
				
				}

			} else {
				// Without a connection, the error is logged through the model's tool logger and
				// flushed, and the command still reports itself as handled.
				_model.getToolLogger().logError(DataPumpResources.format(DataPumpResources.DPCMPD_CONN, "datapump"));
				_model.ToolLoggerFlushLog();
				return true;
			}

		} catch (ParameterFailedValidationException | CommandOptionsClassException | InvalidCommandException
				| CommandHelpClassException | MissingRequiredParameterException | ConnectionNotValidException
				| ExtraParameterException e) {

			// Parse and validation failures end here. With the datapump debug flag set, the full
			// stack trace is written. Otherwise the message, a failure notice and the current
			// parameter table are written.
			final StringWriter sw = new StringWriter();
			final PrintWriter pw = new PrintWriter(sw);
			if(parameters.getParameterAsBoolean("datapump.parms", "debug")) {
			    e.printStackTrace(pw);	
			    pw.flush();
			    ctx.write(sw.toString());
			} else {
			    ctx.write(e.getLocalizedMessage() + NL);
			    ctx.write(Messages.getString("FAILED_REQUEST"));
			    parameters.printParametersAsTable("datapump.parms");
			}
		}
		
		// Every path past the prefix check reports the event as handled, including parse failures.
		return true;
		
	}

	/**
	 * Runs the steps strictly in order: preprocessor check, handleSupport, SQL generation, then
	 * either the no-exec notice or an optional cloud download, execution and an optional cloud
	 * upload. Each step runs only if the one before it returned true and the log flush succeeded.
	 * A false flush returns at once, which also skips the footer, the timing line and the final
	 * flush below.
	 */
	private void process() {
        
		try {
			
            // Write header
            if (_model.isVerbose() || _model.isDebug()) {
                _model.getToolLogger().logToolStart(DataPumpResources.getString(DataPumpResources.DP));
            }
            if (_model.isDebug())
            	_model.getToolLogger().log("debug on");

            // Check connection
            if (_model.getConn() != null) {
                // Print Debug
                if (_model.isDebug())
                	_model.getToolLogger().log("debug on");
                // Check connection
                if (_model.getConn() != null) {
                    ConnectionResolver.getConnectionName(_model.getConn());
 
                    // Preprocess, check arguments and get metadata
                    DataPumpPreprocessor preprocessor = new DataPumpPreprocessor(_model);
                    // check and handleSupport both gate everything after them. A false result
                    // skips the remaining steps without returning, so the footer and timing still
                    // run.
                    if (preprocessor.check()) {
                        if (!_model.ToolLoggerFlushLog())
                            return;

                        // Handle export/import support: resolve object names, get
                        // file,
                        // dump, tablespaces,
                        if (preprocessor.handleSupport()) {
                            if (!_model.ToolLoggerFlushLog())
                                return;

                            // Generate sql
                            DataPumpGenerator generator = new DataPumpGenerator(_model);
                            // genSQL returns nothing, so only the flush that follows decides
                            // whether execution goes on.
                            generator.genSQL();

                            if (!_model.ToolLoggerFlushLog())
                                return;
                            
                            
                            // Execute
                            if (this._model.isNoExec()) {
                                // In no-exec mode the generated SQL is not executed and no cloud
                                // transfer happens. The notice goes straight to the context, not
                                // to the logger.
                                _model.getCtx().write(DataPumpResources.getString(DataPumpResources.NO_EXEC) + NL);
                            } else {
                                
                                
                                // Transfer first if import from a cloud service
                                if (_model.isImport() && _model.isArgTrue("copycloud")) {
                                    // Runs before the executor, so a failed download reported by
                                    // the flush stops the import before execution.
                                    DataPumpTransfer transfer = new DataPumpTransfer(_model);
                                    transfer.transferFromCloud();
                                    if (!_model.ToolLoggerFlushLog())
                                        return;
                                }
                                
                                // Execute datapump
                                DataPumpExecutor executor = new DataPumpExecutor(_model);
                                // The upload below depends on this result: an export whose execSql
                                // returns false copies nothing to the cloud.
                                boolean isExec = executor.execSql();
                                if (!_model.ToolLoggerFlushLog())
                                    return;
                            
                                // Transfer files to cloud of export
                                if (isExec & _model.isExport() && _model.isArgTrue("copycloud")) {
                                    DataPumpTransfer transfer = new DataPumpTransfer(_model);
                                    transfer.transferToCloud();
                                    if (!_model.ToolLoggerFlushLog())
                                        return;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A ProcessFailedException is reported by the message of the exception it wraps. Any
            // other exception is logged in full and also passed to the warning logger.
            if (e instanceof ProcessFailedException) {
                ProcessFailedException mee = (ProcessFailedException) e;
                Exception oe = mee.getOriginalException();
                _model.getToolLogger().logError(oe.getLocalizedMessage());
            } else {
            	 _model.getToolLogger().logException(e);
            	Logger.warn(this.getClass(), e);
            }
        }

        // Write footer
        if (_model.isVerbose() || _model.isDebug()) {
            // The footer pairs with the header and uses the same verbose-or-debug test.
            _model.getToolLogger().logToolEnd();
        }

        // Time the command
        if (_model.getCtx().getTiming()) {
            // Elapsed time runs from the start field, that is, from construction of this listener,
            // not from the start of this call.
            _model.getToolLogger().log(ToolLoggerResources.format("TIMINGELAPSEDTOTAL", ToolLogger.getElapsedTime(start))
                + NL);
        }
        
        // Flush out the logger
        _model.ToolLoggerFlushLog();
	}

	@Override
	public boolean isSqlPlus() {
		// Reported as not being a SQL*Plus command.
		return false;
	}

	@Override
	public boolean needsConnection() {
		// Declared as needing a connection, yet handleEvent still handles a null connection itself
		// by logging an error.
		return true;
	}

}
