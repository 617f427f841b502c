// Stand-in for the host framework's RestMessages.
package oracle.dbtools.rest;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Messages of the host's generator support (bundle oracle.dbtools.rest.RestMessages).
 */
public class RestMessages extends MessagesBase {

	private static final RestMessages INSTANCE = new RestMessages();

	private RestMessages() {
		super("oracle.dbtools.rest.RestMessages", RestMessages.class.getClassLoader());
	}

	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}
}
