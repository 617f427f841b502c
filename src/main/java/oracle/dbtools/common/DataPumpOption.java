/*
 * Describes one DATAPUMP option: which operation it belongs to, which sub-program and sub-program
 * id it maps to, what type its value has, an optional genBoolean string, and an optional enum
 * class that limits accepted values. The shorter constructors all delegate to the six-argument
 * one, filling in STRING as the type and null for what is left out. isValidValue and
 * getEnumFromString check a user value against that enum class by constant name.
 */
package oracle.dbtools.common;

public class DataPumpOption 
{

    public static enum Operation {
        EXPORT,
        IMPORT,
        BOTH
    }
    
    public static enum SubProgram {
        FILE,
        FILTER,
        LOGFILE,
        OPEN,
        PARALLEL,
        PARAMETER,
        DATA_FILTER,
        DUMPFILE,
        METADATA_TRANSFORM,
        REMAP,
        SCHEMAS,
        START,
        UNKNOWN,
        WAIT
    }
    
    public static enum ParameterType {
        BOOLEAN,
        NUMBER,
        PLSQL,
        STRING
    }
    
    private Operation _operation = null;
    private DataPumpOption.SubProgram _subProgram = null;
    private String _subProgramId = null;
    private ParameterType _type = ParameterType.STRING;
    private String _genBoolean = null;
    /**
     * When null, any value is accepted; otherwise it names an enum whose constant names are the
     * allowed values.
     */
    private Class _validValues = null;
    
    public DataPumpOption(final Operation operation, final SubProgram subProgram, final String subProgramId) {
        this(operation, subProgram, subProgramId, ParameterType.STRING, null, null);
    }
    
    public DataPumpOption(final Operation operation, final SubProgram subProgram, final String subProgramId, final ParameterType type) {
        this(operation, subProgram, subProgramId, type, null, null);
    }
    
    public DataPumpOption(final Operation operation, final SubProgram subProgram, final String subProgramId, final ParameterType type, final String genBoolean) {
        this(operation, subProgram, subProgramId, type, genBoolean, null);
    }
    
    public DataPumpOption(final Operation operation, final SubProgram subProgram, final String subProgramId, final ParameterType type, final String genBoolean, final Class validValues) {
        this._operation = operation;
        this._subProgram = subProgram;
        this._subProgramId = subProgramId;
        this._type = type;
        this._validValues = validValues;
        this._genBoolean = genBoolean;
    }
    
    public Operation getOperation() {
        return this._operation;
    }
    
    public DataPumpOption.SubProgram getSubProgram() {
        return this._subProgram;
    }
    
    public String getSubProgramId() {
        return this._subProgramId;
    }
    
    public Class getValidValuesClass() {
        return this._validValues;
    }
    
    /**
     * Example: with an enum holding a constant ALL, the value " all " is trimmed and upper-cased
     * to ALL and accepted, while "none" yields null and is rejected.
     */
    public boolean isValidValue(final String value) {
        if (this._validValues == null) return true;
        return getEnumFromString(this._validValues, value) != null;
    }
    
    public String getGenBoolean() {
        return this._genBoolean;
    }
    
    public ParameterType getParameterType() {
        return this._type;
    }
    
    // returns the enum constant matching the string (case-insensitive), or null
    public static<T extends Enum<T>> T getEnumFromString(Class<T> c, String string) {
        // A null class or string, or a name with no matching constant, returns null, since the
        // IllegalArgumentException from valueOf is caught and dropped.
        if( c != null && string != null ) {
            try {
                return Enum.valueOf(c, string.trim().toUpperCase());
            } catch(IllegalArgumentException ex) {
            }
        }
        return null;
    }
}
