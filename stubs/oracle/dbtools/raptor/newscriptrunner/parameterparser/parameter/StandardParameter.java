// Stand-in for the host framework's StandardParameter.
package oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.Validator;

/**
 * The description of one command parameter, made with a {@link Build}. Immutable.
 */
public class StandardParameter {

	/** How a value that was not quoted is stored: upper-cased, lower-cased or as typed. */
	public enum CASE {
		UPPER, PERSIST
	}

	private final Class<? extends Validator> validator;
	private final boolean positional;
	private final List<String> allowedValues;
	private final CASE paramCase;
	private final boolean allowNull;
	private final String defaultValue;
	private final boolean singleValue;

	private StandardParameter(Build b) {
		validator = b.validator;
		positional = b.positional;
		allowedValues = Collections.unmodifiableList(new ArrayList<>(b.allowedValues));
		paramCase = b.paramCase;
		allowNull = b.allowNull;
		defaultValue = b.defaultValue;
		singleValue = b.singleValue;
	}

	public static Build withValidator(Class<? extends Validator> validator) {
		return new Build(validator);
	}

	public Class<? extends Validator> getValidator() {
		return validator;
	}

	/** A positional parameter takes a bare word; a standard one is given as "-name value". */
	public boolean isPositional() {
		return positional;
	}

	/** Allowed values in lower case (empty: any value the validator accepts). */
	public List<String> getAllowedValues() {
		return allowedValues;
	}

	public CASE getParamCase() {
		return paramCase;
	}

	/** Whether the parameter may be given without value. */
	public boolean isAllowNull() {
		return allowNull;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	/** Whether the parameter may be given only once in a command. */
	public boolean isSingleValue() {
		return singleValue;
	}

	/**
	 * Builder. build() copies the current settings, so a builder can go on changing after it has
	 * built parameters without changing them.
	 */
	public static class Build {

		private final Class<? extends Validator> validator;
		private boolean positional;
		private final List<String> allowedValues = new ArrayList<>();
		private CASE paramCase = CASE.PERSIST;
		private boolean allowNull;
		private String defaultValue;
		private boolean singleValue;

		private Build(Class<? extends Validator> validator) {
			this.validator = validator;
		}

		public Build isStandard() {
			positional = false;
			return this;
		}

		public Build isPositional() {
			positional = true;
			return this;
		}

		/** A comma-separated list of the values allowed (compared without regard to case). */
		public Build allowedValues(String commaList) {
			allowedValues.clear();
			for (String value : commaList.split(",")) {
				if (!value.trim().isEmpty()) {
					allowedValues.add(value.trim().toLowerCase(Locale.ROOT));
				}
			}
			return this;
		}

		public Build paramCase(CASE paramCase) {
			this.paramCase = paramCase;
			return this;
		}

		public Build allowNull(boolean allowNull) {
			this.allowNull = allowNull;
			return this;
		}

		public Build defaultValue(String defaultValue) {
			this.defaultValue = defaultValue;
			return this;
		}

		public Build singleValue(boolean singleValue) {
			this.singleValue = singleValue;
			return this;
		}

		public StandardParameter build() {
			return new StandardParameter(this);
		}
	}
}
