/*
 * Handles the "set datapump" and "set dp" commands by parsing their options into the session
 * parameter set "setdatapump.parms", so that settings build up across calls and later Data Pump
 * commands can read them. handleEvent builds a DataPumpModel and merges any existing settings into
 * its arguments. It then re-parses the command text against SetDataPumpOptions and acts on help, a
 * missing connection or a reset to defaults. getStoreCommand turns the stored set back into "set
 * datapump" lines, and handleShow prints it. handleEvent also publishes the context into the
 * static DataPumpCommand.ctx field.
 */
package oracle.dbtools.commands;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.HashMap;

import oracle.dbtools.DataPumpResources;
import oracle.dbtools.common.DataPumpArguments;
import oracle.dbtools.common.DataPumpModel;
import oracle.dbtools.datapump.help.Messages;
import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowPrefixNameNewline;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.CommandParserConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.CommandHelp;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandHelpClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandOptionsClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ExtraParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidCommandException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.MissingRequiredParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parser.CommandParser;

public class SetDataPump extends CommandListener implements SQLCLService, IStoreCommand, IShowCommand,
        IShowPrefixNameNewline {

    /**
     * Serves both as the name of the boolean option and as the only positional word accepted, so
     * "set datapump default" and "set datapump -default true" both reset the set.
     */
    private static final String DEFAULT = "default";

    private static final String NL = System.lineSeparator();

    public static ScriptRunnerContext ctx;

    private CommandHelp help;

    private DataPumpModel _model;

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public Class<? extends CommandListener> getCommandListener() {
        return this.getClass();
    }

    @Override
    public String getExtensionDescription() {
        return null;
    }

    @Override
    public String getExtensionName() {
        return null;
    }

    @Override
    public String getExtensionVersion() {
        return null;
    }

    @Override
    public String[] getShowAliases() {
        // Lets "show datapump" be routed to handleShow.
        return new String[] { "datapump" };
    }

    @Override
    public String getStoreCommand(ScriptRunnerContext ctx) {
        final StringBuilder sb = new StringBuilder();

        final ScriptRunnerContext.Parameters parameters = ctx.getParameterInstance();

        // This is null until a set command has stored something, and then an empty string is
        // returned.
        final HashMap<String, Object> parms = parameters.getParameters("setdatapump.parms");
        if (parms != null) {
            for (String key : parms.keySet()) {
                // The command key is the verb itself, not a setting, so it is not emitted.
                if (key.equals(CommandParserConstants.COMMAND)) {
                    continue;
                }
                // Masks the password so the stored script never contains its value.
                if (key.equals("encryptionpassword")) {
                    sb.append("set datapump -" + key + " ********" + NL);
                    continue;
                }
                // For example, key "filesize" holding 500MB yields "set datapump -filesize 500MB";
                // lines follow HashMap iteration order, not the order the options were set.
                sb.append("set datapump -" + key + " " + parms.get(key) + NL);
            }
        }
        return sb.toString();
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

        // Returning false leaves the statement for other listeners; the prefixes are compared
        // exactly as written, in lower case.
        if (!cmd.getSql().startsWith("set datapump") && !cmd.getSql().startsWith("set dp")) {
            return false;
        }

        DataPumpCommand.ctx = ctx;
        final ScriptRunnerContext.Parameters parameters = ctx.getParameterInstance();
        // Records whether a set existed before this call; it decides the cleanup in the catch
        // block and the removal of pos1 at the end.
        boolean haveParameters = false;
        try {
            final DataPumpArguments args = new DataPumpArguments(ctx);
            _model = new DataPumpModel(conn, ctx, cmd, args);
            _model.isSetCommand(true);
            // Flushes anything already logged before parsing begins.
            _model.getToolLogger().flushLog();

            help = new CommandHelp(ctx, SetDataPumpOptions.class);

            // parse command & parameters as required
            if (parameters.parametersContains("setdatapump.parms")) {
                // Copies the current settings into args so the model sees the earlier values
                // alongside the new ones.
                haveParameters = true;
                if (parameters.getParameterAsBoolean("setdatapump.parms", "debug")) {
                    ctx.write("Current Set");
                    ctx.getParameterInstance().printParametersAsRow("setdatapump.parms");
                }
                //add existing params to args
                parameters.getParameters("setdatapump.parms").forEach((key, value) -> args.put(key, value));
                // The two loadParams calls differ only in their last flag, which is chosen by
                // whether a set already exists.
                CommandParser.loadParams("setdatapump.parms", cmd.getSql(), ctx, SetDataPumpOptions.class, true, true,
                        false);
            } else {
                CommandParser.loadParams("setdatapump.parms", cmd.getSql(), ctx, SetDataPumpOptions.class, true, true,
                        true);
            }

            // Checked after parsing, so "-debug true" given in this same command already prints
            // the new set.
            if (parameters.getParameterAsBoolean("setdatapump.parms", "debug")) {
                ctx.write("New Set");
                ctx.getParameterInstance().printParametersAsRow("setdatapump.parms");
            }

            final String _command = parameters.getParameterAsString("setdatapump.parms",
                    CommandParserConstants.COMMAND);
            final boolean _help = parameters.getParameterAsBoolean("setdatapump.parms", CommandParserConstants.HELP);

            // All scenarios handled in the switch statement have 
            // same HELP logic applied. Check and handle for that here
            if (_help) {
                ctx.write(help.getCommandHelp());
                return true;
            }

            // Comes after the help check, so help can be shown without a connection.
            if (conn == null) {
                _model.getToolLogger().logError(DataPumpResources.format("DPCMPD_CONN", "set datapump"));
                _model.getToolLogger().flushLog();
                return true;
            }

            switch (_command) {
            case "datapump":
                // pos1 holds any bare word after the verb; for example "set datapump foo" fails
                // with DPSETINVALIDPARM, while "default" is allowed through.
                final String defPos = parameters.getParameterAsString("setdatapump.parms", "pos1");
                if (defPos != null && !(defPos.equals(DEFAULT))) {
                    throw new ParameterFailedValidationException(DataPumpResources.format("DPSETINVALIDPARM", defPos));
                }

                if (parameters.getParameterAsBoolean("setdatapump.parms", DEFAULT)
                        || (defPos != null && defPos.equals(DEFAULT))) {
                    // Clears every setting, then parses a fixed command so the set is rebuilt from
                    // the option model with default stored as false, which keeps the next call
                    // from resetting again.
                    parameters.resetParameters("setdatapump.parms");
                    CommandParser.loadParams("setdatapump.parms", "set datapump -default false", ctx,
                            SetDataPumpOptions.class);
                }
                break;
            default:
                help.getCommandHelp();
                break;
            }

        } catch (ParameterFailedValidationException | CommandOptionsClassException | InvalidCommandException
                | CommandHelpClassException | MissingRequiredParameterException | ConnectionNotValidException
                | ExtraParameterException e) {
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            // With debug on, the full stack trace is written instead of the short message, the
            // failure notice and the table of current settings.
            if (parameters.getParameterAsBoolean("setdatapump.parms", "debug")) {
                e.printStackTrace(pw);
                ctx.write(sw.toString());
            } else {
                ctx.write(e.getLocalizedMessage() + NL);
                ctx.write(Messages.getString("FAILED_REQUEST"));
                parameters.printParametersAsTable("setdatapump.parms");
            }
            // On a failed first call, initParametersNull is applied to the set rather than keeping
            // what the partial parse left.
            if (!haveParameters) {
                parameters.initParametersNull("setdatapump.parms");
            }
        }
        // Drops the positional word so it neither carries into the next call nor is written by
        // getStoreCommand.
        if (haveParameters) {
            parameters.getParameters("setdatapump.parms").remove("pos1");
        }

        return true;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        ctx.getParameterInstance().printParametersAsTable("setdatapump.parms");
        return true;
    }

    @Override
    public boolean inShowAll() {
        // Keeps these settings out of "show all".
        return false;
    }

    @Override
    public boolean needsDatabase() {
        // The listener can run without a database; handleEvent checks the connection itself after
        // handling help.
        return false;
    }
}
