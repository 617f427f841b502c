/*
 * Looks up a query by id for the given connection in the datapumpQueries.xml resource, loaded
 * through this class's class loader, and returns its SQL text.
 */
package oracle.dbtools;

import java.sql.Connection;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;

public class DataPumpQuery {
	public static String getQuery(String id, Connection conn) {
		// Set the query resource file and id
		QueryXMLSupport xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(DataPumpQuery.class
				.getClassLoader(), "oracle/dbtools/datapumpQueries.xml"));
		Query q = xml.getQuery(id, conn);
		// If no Query comes back, the caller gets null rather than an exception.
		return  (q == null) ? null : q.getSql();
	}
}
