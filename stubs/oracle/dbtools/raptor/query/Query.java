// Stand-in for the host's query holder: one SQL text read from a query XML resource.
package oracle.dbtools.raptor.query;

public class Query {
    private final String _sql;

    public Query(String sql) {
        _sql = sql;
    }

    public String getSql() {
        return _sql;
    }
}
