// Stand-in for the host framework's Help (command option model and usage text).
package oracle.dbtools.raptor.newscriptrunner.parameterparser;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandHelpClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandOptionsClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;

/**
 * The options class of a command and the usage text built from it.
 */
public class Help {

	private static final String NL = System.lineSeparator();

	/** Creates an options class through its public no-arg constructor. */
	public static AbstractCommandConstants newOptions(Class<? extends AbstractCommandConstants> optionsClass)
			throws CommandOptionsClassException {
		try {
			return optionsClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
			throw new CommandOptionsClassException("Cannot create the command options class "
					+ (optionsClass == null ? null : optionsClass.getName()) + ": " + e);
		}
	}

	/**
	 * Describes a command "base [verb] [-parameter value]... [positional]": its names, verbs,
	 * parameters per verb, aliases and help bundles.
	 */
	public static abstract class AbstractCommandConstants {

		public abstract String getBaseCommandName();

		public abstract String getBaseCommandShortName();

		/** Verb alias -> verb. */
		public abstract Map<String, String> getCommandAliases();

		/** Verb -> (parameter name -> parameter). */
		public abstract Map<String, Map<String, StandardParameter>> getCommandModel();

		/** Base name of the help bundle (keys: verb or base name upper-cased, NAME_P per parameter). */
		public abstract String getHelpPropertiesFilename();

		/** Base name of the bundle read for keys the help bundle lacks. */
		public abstract String getBackupHelpPropertiesFilename();

		/** Parameter alias -> parameter name. */
		public abstract Map<String, String> getParameterAliases();

		/** Name of the context parameter set the command's values go into. */
		public abstract String getParameterSetName();

		public abstract boolean showDefaultInHelp();

		/** The field-name form of a constant: the name upper-cased. */
		public String getConstantName(String name) {
			return name.toUpperCase(Locale.ROOT);
		}
	}

	/**
	 * Builds the usage text of a command from its options class and help bundles.
	 */
	public static class CommandHelp {

		private final AbstractCommandConstants options;
		private final ResourceBundle bundle;
		private final ResourceBundle backup;

		/** The context is not needed to build the text; it is taken for the host's signature. */
		public CommandHelp(ScriptRunnerContext ctx, Class<? extends AbstractCommandConstants> optionsClass)
				throws CommandHelpClassException, CommandOptionsClassException {
			this.options = newOptions(optionsClass);
			if (options.getBaseCommandName() == null || options.getCommandModel() == null) {
				throw new CommandHelpClassException(
						"The options class " + optionsClass.getName() + " names no base command or verbs");
			}
			this.bundle = load(options.getHelpPropertiesFilename(), optionsClass.getClassLoader());
			this.backup = load(options.getBackupHelpPropertiesFilename(), optionsClass.getClassLoader());
		}

		private static ResourceBundle load(String name, ClassLoader loader) {
			try {
				return name == null ? null : ResourceBundle.getBundle(name, Locale.getDefault(), loader);
			} catch (MissingResourceException e) {
				return null;
			}
		}

		/** The text for a key from the help bundle, else the backup bundle, else "". */
		private String text(String key) {
			for (ResourceBundle b : new ResourceBundle[] { bundle, backup }) {
				if (b != null && b.containsKey(key)) {
					return b.getString(key);
				}
			}
			return "";
		}

		/** name|alias1|alias2 (aliases sorted). */
		private static String withAliases(String name, Map<String, String> aliases) {
			StringBuilder sb = new StringBuilder(name);
			if (aliases != null) {
				new TreeMap<>(aliases).forEach((alias, target) -> {
					if (name.equalsIgnoreCase(target) && !name.equalsIgnoreCase(alias)) {
						sb.append('|').append(alias);
					}
				});
			}
			return sb.toString();
		}

		private static void appendText(StringBuilder sb, String text, String indent) {
			if (!text.isEmpty()) {
				for (String line : text.split("\\r?\\n")) {
					sb.append(indent).append(line).append(NL);
				}
			}
		}

		/**
		 * The usage text: the base command and its text (when the bundle has one), then each verb (sorted) with its aliases and
		 * text, then the verb's parameters sorted by name with their aliases, allowed values, text
		 * and (when the options class says so) default value.
		 */
		public String getCommandHelp() {
			String longName = options.getBaseCommandName();
			String shortName = options.getBaseCommandShortName();
			String base = shortName == null || shortName.equalsIgnoreCase(longName) ? longName : longName + "|" + shortName;
			StringBuilder sb = new StringBuilder();
			String baseText = text(longName.toUpperCase(Locale.ROOT));
			if (!baseText.isEmpty()) {
				sb.append(base).append(NL);
				appendText(sb, baseText, "    ");
			}
			new TreeMap<>(options.getCommandModel()).forEach((verb, params) -> {
				sb.append(sb.length() == 0 ? "" : NL).append(base).append(' ').append(withAliases(verb, options.getCommandAliases())).append(NL);
				appendText(sb, text(verb.toUpperCase(Locale.ROOT)), "    ");
				new TreeMap<>(params).forEach((name, p) -> {
					sb.append(NL).append("    ");
					if (p.isPositional()) {
						sb.append('[').append(name).append(']');
					} else {
						sb.append('-').append(withAliases(name, options.getParameterAliases()));
						List<String> allowed = p.getAllowedValues();
						sb.append(allowed.isEmpty() ? " <value>" : " {" + String.join("|", allowed) + "}");
					}
					if (options.showDefaultInHelp() && p.getDefaultValue() != null) {
						sb.append("  (default: ").append(p.getDefaultValue()).append(')');
					}
					sb.append(NL);
					appendText(sb, text(name.toUpperCase(Locale.ROOT) + "_P"), "        ");
				});
			});
			return sb.toString();
		}
	}
}
