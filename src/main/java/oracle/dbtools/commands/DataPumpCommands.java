/*
 * Registers the datapump command listener and the set datapump listener with the command registry,
 * each under its own statement subtype.
 */
package oracle.dbtools.commands;

import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;

public class DataPumpCommands {

    public static void registerCommands(){
    	CommandRegistry.addListener(DataPumpCommand.class, SQLCommand.StmtSubType.G_S_DATAPUMP);
    	CommandRegistry.addListener(SetDataPump.class, SQLCommand.StmtSubType.G_S_SET_DATAPUMP);
    }
}
