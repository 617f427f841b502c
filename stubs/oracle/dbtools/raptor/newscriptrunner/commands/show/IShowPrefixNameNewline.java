// Stand-in for the host framework's IShowPrefixNameNewline.
package oracle.dbtools.raptor.newscriptrunner.commands.show;

/**
 * Marker: the host prints the show name on its own line before the show output.
 */
public interface IShowPrefixNameNewline {
}
