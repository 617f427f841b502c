// Stand-in for the host framework's Validator.
package oracle.dbtools.raptor.newscriptrunner.parameterparser;

/**
 * Checks a parameter value. Implementations need a public no-arg constructor.
 */
public interface Validator {

	boolean validate(String param);
}
