package oracle.dbtools.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/*
** This class contains the list of arguments to DATAPUMP passed by user
** Example:
**    datapump export|import full=y dumpfile=ram.dmp logfile=r.log
** "full", "dumpfile", "logfile" are NAMES
** "y", "ram.dmp", "r.log" are VALUES
**
** Arguments are accessed by name:
**    args.get("full") :    returns "y"
**    args.get("not-there") : returns null
**    args.contains("full") : returns true 
**    args.contains("not-there") : returns false
**
** args.getList(name) splits a comma separated value into a List
*/

public class DataPumpArguments extends HashMap<String, Object> {

    /**
     * Held but never read by any method of this class.
     */
    private final ScriptRunnerContext _ctx;
    
    public DataPumpArguments(final ScriptRunnerContext ctx) {
        this._ctx = ctx;
    }
    
    // returns true if option is present regardless of the value of the option
    public boolean has (final String opt) {
        return super.containsKey(opt);
    }
    
    public boolean contains (final String opt) {
        return this.has(opt);
    }
    
    // returns value of the option
    public Object get (final String opt) {
        return super.get(opt);
    }
    
    // cast as String
    public String getString (final String opt) {
        return (String) this.get(opt);
    }
    
    // cast as Boolean
    public boolean getBoolean (final String opt) {
        // A missing option or a null value reads as false; a stored non-Boolean value throws
        // ClassCastException.
        if (this.get(opt) != null) return (Boolean) this.get(opt);
        else return false;
    }
    
    // cast as Integer
    public Integer getInteger (final String opt) {
        // A stored non-Integer value throws ClassCastException.
        if (this.get(opt) != null) return (Integer) this.get(opt);
        else return null;
    }
    
    // cast as list
    // first time enter, convert string to List
    public List<String> getList (final String opt) {
        Object obj = this.get(opt);
        
        List<String> list;
        if (obj != null) {
            if (obj instanceof List) {
                return (List<String>) obj;
            } else {
                // The split result is copied into an ArrayList so callers can add or remove
                // entries. "a,,b" keeps an empty middle entry, but trailing empty entries are
                // dropped, so "a,b," gives [a, b].
                list = new ArrayList(Arrays.asList( ((String) obj).split(",") ));
                // The list replaces the string in the map, so later calls return this same list
                // and any caller changes to it are shared.
                this.put(opt, list);
                return list;
            }
        } else return null;
    }
}
