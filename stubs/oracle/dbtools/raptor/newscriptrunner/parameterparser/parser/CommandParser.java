// Stand-in for the host framework's CommandParser.
package oracle.dbtools.raptor.newscriptrunner.parameterparser.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.CommandParserConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.AbstractCommandConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Validator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandHelpClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandOptionsClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ExtraParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidCommandException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.MissingRequiredParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.BooleanValidator;

/**
 * Parses "base [verb] [-name value]... [positional]" against an options class into a parameter set
 * of the context. Blanks separate words; double quotes group blanks and are removed. Keys are the
 * full parameter names in lower case, plus "command" (the verb) and "help" when help was asked for.
 */
public class CommandParser {

	/** A word of the command and whether any part of it was quoted. */
	private static final class Token {
		final String text;
		final boolean quoted;

		Token(String text, boolean quoted) {
			this.text = text;
			this.quoted = quoted;
		}

		boolean isOption() {
			return !quoted && text.length() > 1 && text.startsWith("-");
		}
	}

	/** Empties the set, parses with validation and fills defaults. */
	public static void loadParams(String set, String sql, ScriptRunnerContext ctx,
			Class<? extends AbstractCommandConstants> optionsClass) throws ParameterFailedValidationException,
			CommandOptionsClassException, InvalidCommandException, CommandHelpClassException,
			MissingRequiredParameterException, ConnectionNotValidException, ExtraParameterException {
		loadParams(set, sql, ctx, optionsClass, true, true, true);
	}

	/**
	 * @param validate     check each value against the parameter's allowed values and validator
	 * @param fillDefaults add the default value of each parameter of the verb whose key is absent
	 *                     from the set after parsing (stored values are never overwritten)
	 * @param clearSet     true: empty the set first (after an error it holds what was parsed up to
	 *                     the error); false: merge into the set as it stands, keys not given are kept
	 *                     (after an error the set is left unchanged)
	 */
	public static void loadParams(String set, String sql, ScriptRunnerContext ctx,
			Class<? extends AbstractCommandConstants> optionsClass, boolean validate, boolean fillDefaults,
			boolean clearSet) throws ParameterFailedValidationException, CommandOptionsClassException,
			InvalidCommandException, CommandHelpClassException, MissingRequiredParameterException,
			ConnectionNotValidException, ExtraParameterException {
		AbstractCommandConstants options = Help.newOptions(optionsClass);
		ScriptRunnerContext.Parameters parameters = ctx.getParameterInstance();
		HashMap<String, Object> values = new HashMap<>();
		if (!clearSet && parameters.getParameters(set) != null) {
			values.putAll(parameters.getParameters(set));
		}
		// A help request belongs to one command only
		values.remove(CommandParserConstants.HELP);
		boolean parsed = false;
		try {
			parse(tokenize(sql), options, values, validate, fillDefaults);
			parsed = true;
		} finally {
			if (parsed || clearSet) {
				parameters.resetParameters(set);
				parameters.getParameters(set).putAll(values);
			}
		}
	}

	private static List<Token> tokenize(String sql) {
		List<Token> tokens = new ArrayList<>();
		StringBuilder word = null;
		boolean quoted = false;
		boolean inQuotes = false;
		for (char c : sql.toCharArray()) {
			if (c == '"') {
				inQuotes = !inQuotes;
				quoted = true;
				word = word == null ? new StringBuilder() : word;
			} else if (Character.isWhitespace(c) && !inQuotes) {
				if (word != null) {
					tokens.add(new Token(word.toString(), quoted));
					word = null;
					quoted = false;
				}
			} else {
				word = (word == null ? new StringBuilder() : word).append(c);
			}
		}
		if (word != null) {
			tokens.add(new Token(word.toString(), quoted));
		}
		return tokens;
	}

	private static String lower(String s) {
		return s.toLowerCase(Locale.ROOT);
	}

	/** The full name for a name or alias that the model holds, else null. */
	private static String resolve(String word, Map<String, ?> model, Map<String, String> aliases) {
		String name = lower(word);
		if (model.containsKey(name)) {
			return name;
		}
		String target = aliases == null ? null : aliases.get(name);
		return target != null && model.containsKey(target) ? target : null;
	}

	private static void parse(List<Token> tokens, AbstractCommandConstants options, Map<String, Object> values,
			boolean validate, boolean fillDefaults) throws ParameterFailedValidationException,
			CommandOptionsClassException, InvalidCommandException, MissingRequiredParameterException,
			ExtraParameterException {
		String base = options.getBaseCommandName();
		String shortBase = options.getBaseCommandShortName();
		Map<String, Map<String, StandardParameter>> verbs = options.getCommandModel();
		if (tokens.isEmpty() || tokens.get(0).quoted
				|| !(tokens.get(0).text.equalsIgnoreCase(base) || tokens.get(0).text.equalsIgnoreCase(shortBase))) {
			throw new InvalidCommandException("Not a " + base + " command: it must start with " + base
					+ (base.equalsIgnoreCase(shortBase) ? "" : " or " + shortBase));
		}
		boolean help = false;
		for (Token t : tokens) {
			help |= t.isOption() && t.text.equalsIgnoreCase("-" + CommandParserConstants.HELP);
		}
		int i = 1;
		if (i < tokens.size() && !tokens.get(i).quoted
				&& tokens.get(i).text.equalsIgnoreCase(CommandParserConstants.HELP)) {
			help = true;
			i++;
		}
		if (help) {
			values.put(CommandParserConstants.HELP, "true");
		}
		String verb = i < tokens.size() && !tokens.get(i).isOption()
				? resolve(tokens.get(i).text, verbs, options.getCommandAliases())
				: null;
		if (verb == null) {
			if (help) {
				return;
			}
			StringJoiner valid = new StringJoiner(", ");
			for (String v : new TreeMap<>(verbs).keySet()) {
				StringBuilder names = new StringBuilder(v);
				new TreeMap<>(options.getCommandAliases()).forEach((alias, target) -> {
					if (target.equals(v)) {
						names.append('|').append(alias);
					}
				});
				valid.add(names);
			}
			boolean missing = i >= tokens.size() || tokens.get(i).isOption();
			throw new InvalidCommandException((missing ? "Missing command for " + base
					: "Unknown command " + tokens.get(i).text + " for " + base) + ". Valid commands: " + valid + " (or help)");
		}
		i++;
		values.put(CommandParserConstants.COMMAND, verb);
		Map<String, StandardParameter> model = verbs.get(verb);
		Set<String> given = new HashSet<>();
		while (i < tokens.size()) {
			Token t = tokens.get(i++);
			String name;
			Token value;
			if (t.isOption()) {
				if (t.text.equalsIgnoreCase("-" + CommandParserConstants.HELP)) {
					continue;
				}
				name = resolve(t.text.substring(1), model, options.getParameterAliases());
				if (name == null || model.get(name).isPositional()) {
					throw new ExtraParameterException("Unknown option " + t.text + " for " + base + " " + verb);
				}
				value = i < tokens.size() && !tokens.get(i).isOption() ? tokens.get(i++) : null;
				StandardParameter p = model.get(name);
				boolean flag = p.getValidator() != null && BooleanValidator.class.isAssignableFrom(p.getValidator());
				if (value == null && !(flag || p.isAllowNull())) {
					throw new MissingRequiredParameterException("Option -" + name + " needs a value");
				}
			} else {
				name = null;
				for (Map.Entry<String, StandardParameter> e : new TreeMap<>(model).entrySet()) {
					if (name == null && e.getValue().isPositional()) {
						name = e.getKey();
					}
				}
				if (name == null) {
					throw new ExtraParameterException("Unexpected word " + t.text + " for " + base + " " + verb);
				}
				value = t;
			}
			StandardParameter p = model.get(name);
			if (!given.add(name) && p.isSingleValue()) {
				throw new ExtraParameterException((p.isPositional() ? name : "-" + name) + " takes one value only");
			}
			values.put(name, value == null ? null : checkValue(name, p, value, validate));
		}
		if (fillDefaults) {
			model.forEach((name, p) -> {
				if (p.getDefaultValue() != null && !values.containsKey(name)) {
					values.put(name, p.getDefaultValue());
				}
			});
		}
	}

	/** The value with its case applied, checked when asked. */
	private static String checkValue(String name, StandardParameter p, Token token, boolean validate)
			throws ParameterFailedValidationException, CommandOptionsClassException {
		String value = token.text;
		if (!token.quoted && p.getParamCase() == StandardParameter.CASE.UPPER) {
			value = value.toUpperCase(Locale.ROOT);
		}
		if (!validate) {
			return value;
		}
		String shown = p.isPositional() ? name : "-" + name;
		if (!p.getAllowedValues().isEmpty() && !p.getAllowedValues().contains(lower(value))) {
			throw new ParameterFailedValidationException("Invalid value " + value + " for " + shown
					+ ". Allowed values: " + String.join(", ", p.getAllowedValues()));
		}
		if (p.getValidator() != null) {
			Validator validator;
			try {
				validator = p.getValidator().getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException | RuntimeException e) {
				throw new CommandOptionsClassException("Cannot create the validator " + p.getValidator().getName()
						+ " of " + shown + ": " + e);
			}
			if (!validator.validate(value)) {
				throw new ParameterFailedValidationException("Invalid value " + value + " for " + shown);
			}
		}
		return value;
	}
}
