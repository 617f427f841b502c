// Stand-in for the host framework's SQLCLService.
package oracle.dbtools.extension;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;

/**
 * An extension of the host: its description and the listener class it contributes.
 */
public interface SQLCLService {

	String getExtensionName();

	String getExtensionVersion();

	String getExtensionDescription();

	Class<? extends CommandListener> getCommandListener();
}
