// Stand-in for the host's bind descriptor: one occurrence of a :NAME bind in an SQL text.
package oracle.dbtools.raptor.query;

public class Bind {
    private final String _name;
    private final int _start;
    private final int _end;

    public Bind(String name, int start, int end) {
        _name = name;
        _start = start;
        _end = end;
    }

    /** The bind's name without the colon. */
    public String getName() {
        return _name;
    }

    /** Offset of the colon in the SQL text. */
    public int getStart() {
        return _start;
    }

    /** Offset just past the bind's name. */
    public int getEnd() {
        return _end;
    }
}
