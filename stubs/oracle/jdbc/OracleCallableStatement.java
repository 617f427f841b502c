// Stand-in for the database driver's callable statement type: the executor casts prepareCall's result to it.
package oracle.jdbc;

import java.sql.CallableStatement;

/**
 * Declares nothing beyond CallableStatement, unlike the driver's interface, which adds
 * Oracle-specific methods.
 */
public interface OracleCallableStatement extends CallableStatement {
}
