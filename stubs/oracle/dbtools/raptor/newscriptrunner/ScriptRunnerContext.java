// Stand-in for the host framework's ScriptRunnerContext.
package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

/**
 * The state of a script run: output stream, flags, properties and named parameter sets.
 */
public class ScriptRunnerContext {

	private static final String NL = System.lineSeparator();

	private OutputStream out = System.out;
	private boolean interrupted;
	private boolean timing;
	private final Map<String, Object> properties = new HashMap<>();
	private final Parameters parameters = new Parameters();
	/** True when nothing was written yet or the last text written ended a line. */
	private boolean atLineStart = true;

	public ScriptRunnerContext() {
	}

	/** Writes the text as given (no line break added) and flushes. */
	public void write(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		try {
			out.write(text.getBytes(Charset.defaultCharset()));
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		atLineStart = text.endsWith("\n");
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public void setOutputStream(OutputStream out) {
		this.out = out;
		atLineStart = true;
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}

	public boolean getTiming() {
		return timing;
	}

	public void setTiming(boolean timing) {
		this.timing = timing;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void putProperty(String name, Object value) {
		properties.put(name, value);
	}

	/** This context's parameter sets. */
	public Parameters getParameterInstance() {
		return parameters;
	}

	/**
	 * Named parameter sets (e.g. "datapump.parms"). A set is either not loaded (null) or a map of
	 * parameter name to value (a String, or null for a parameter given without value).
	 */
	public class Parameters {

		private final Map<String, HashMap<String, Object>> sets = new HashMap<>();

		/** The live map of the set, null when the set was never loaded. */
		public HashMap<String, Object> getParameters(String set) {
			return sets.get(set);
		}

		public boolean parametersContains(String set) {
			return sets.containsKey(set);
		}

		public String getParameterAsString(String set, String key) {
			Map<String, Object> map = sets.get(set);
			Object value = map == null ? null : map.get(key);
			return value == null ? null : value.toString();
		}

		/** False when the set or key is absent, true for a key without value, else the value parsed. */
		public boolean getParameterAsBoolean(String set, String key) {
			Map<String, Object> map = sets.get(set);
			if (map == null || !map.containsKey(key)) {
				return false;
			}
			Object value = map.get(key);
			return value == null || Boolean.parseBoolean(value.toString());
		}

		/** Empties the set; it stays loaded. */
		public void resetParameters(String set) {
			sets.computeIfAbsent(set, s -> new HashMap<>()).clear();
		}

		/** The set goes back to not loaded. */
		public void initParametersNull(String set) {
			sets.remove(set);
		}

		/** Writes the set as one line "key=value key2=value2", sorted by key. */
		public void printParametersAsRow(String set) {
			Map<String, Object> map = sets.get(set);
			if (map == null || map.isEmpty()) {
				return;
			}
			StringJoiner row = new StringJoiner(" ", atLineStart ? "" : NL, NL);
			new TreeMap<>(map).forEach((key, value) -> row.add(value == null ? key : key + "=" + value));
			write(row.toString());
		}

		/** Writes the set as a NAME / VALUE table, sorted by key. */
		public void printParametersAsTable(String set) {
			Map<String, Object> map = sets.get(set);
			if (map == null) {
				return;
			}
			int width = "NAME".length();
			for (String key : map.keySet()) {
				width = Math.max(width, key.length());
			}
			String row = "%-" + width + "s %s" + NL;
			StringBuilder sb = new StringBuilder(atLineStart ? "" : NL);
			sb.append(String.format(row, "NAME", "VALUE"));
			sb.append(String.format(row, "-".repeat(width), "-".repeat(30)));
			new TreeMap<>(map).forEach((key, value) -> sb.append(String.format(row, key, value == null ? "" : value)));
			write(sb.toString());
		}
	}
}
