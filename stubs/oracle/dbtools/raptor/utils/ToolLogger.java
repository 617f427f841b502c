// Stand-in for the host framework's ToolLogger.
package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Line log of a tool run. Lines are buffered until flushLog writes them to the stream.
 */
public class ToolLogger {

	private static final String NL = System.lineSeparator();
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final OutputStream out;
	private final StringBuilder buffer = new StringBuilder();
	private String toolName;
	private long toolStart;
	private String processName;
	private long processStart;

	public ToolLogger(OutputStream out) {
		this.out = out;
	}

	public void log(String message) {
		buffer.append(message).append(NL);
	}

	public void logError(String message) {
		log(ToolLoggerResources.format("ERROR", message));
	}

	/** The exception's message as an error, then its stack trace. */
	public void logException(Exception e) {
		logError(String.valueOf(e.getLocalizedMessage()));
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		buffer.append(trace);
	}

	public void logToolStart(String name) {
		toolName = name;
		toolStart = System.currentTimeMillis();
		log(ToolLoggerResources.format("TOOL_START", name, LocalDateTime.now().format(STAMP)));
	}

	public void logToolEnd() {
		log(ToolLoggerResources.format("TOOL_END", toolName, LocalDateTime.now().format(STAMP), getElapsedTime(toolStart)));
	}

	public void logProcessStart(String name) {
		processName = name;
		processStart = System.currentTimeMillis();
		log(ToolLoggerResources.format("PROCESS_START", name));
	}

	public void logProcessEnd() {
		log(ToolLoggerResources.format("PROCESS_END", processName, getElapsedTime(processStart)));
	}

	/** Writes the buffered lines to the stream, flushes it and empties the buffer. */
	public void flushLog() {
		try {
			if (buffer.length() > 0) {
				out.write(buffer.toString().getBytes(Charset.defaultCharset()));
				buffer.setLength(0);
			}
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The time since startMillis as hh:mm:ss.fff. */
	public static String getElapsedTime(long startMillis) {
		long ms = Math.max(0, System.currentTimeMillis() - startMillis);
		return String.format("%02d:%02d:%02d.%03d", ms / 3_600_000, ms / 60_000 % 60, ms / 1000 % 60, ms % 1000);
	}
}
