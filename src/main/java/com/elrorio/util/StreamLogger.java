/*
 * Writes text log lines to a PrintStream, dropping messages whose level ranks below the logger's
 * level. Each logger acquires a SharedStream handle in its constructor, so loggers on the same
 * stream share one handle. close gives up one reference, and the stream closes only after the last
 * one is released. A line is built from an optional timestamp, an optional level label and the
 * message, then written through the shared handle. Three pattern strings are built at class load.
 */
package com.elrorio.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logger which writes text logs to a specified output stream, filtered by log level.
 *
 * @see LogLevel
 */
public class StreamLogger {
	private final SharedStream sharedStream;
	/**
	 * The threshold: messages ranked below it are dropped. It is guarded by the instance lock.
	 */
	private LogLevel level;
	private boolean showLevel = true;
    private boolean showTimestamp = true;
    public static int flowFlag;
    private static final String[] strings;

    static {
        // Entry 0 is the timestamp pattern; entries 2 and 1 are placed before and after the level
        // in toString.
        String[] decoded = new String[3];
        {
            char[] chars = "".toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 34;
                        break;
                    case 1:
                        key = 92;
                        break;
                    case 2:
                        key = 30;
                        break;
                    case 3:
                        key = 90;
                        break;
                    default:
                        key = 105;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[0] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 34;
                        break;
                    case 1:
                        key = 92;
                        break;
                    case 2:
                        key = 30;
                        break;
                    case 3:
                        key = 90;
                        break;
                    default:
                        key = 105;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[1] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 34;
                        break;
                    case 1:
                        key = 92;
                        break;
                    case 2:
                        key = 30;
                        break;
                    case 3:
                        key = 90;
                        break;
                    default:
                        key = 105;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[2] = new String(chars).intern();
        }
        strings = decoded;
    }


    public StreamLogger(LogLevel level, PrintStream stream) {
		Preconditions.checkNotNull(level);
		Preconditions.checkNotNull(stream);

		this.level			= level;
		this.sharedStream	= SharedStream.acquire(stream);
	}

	/**
	 * Defaults to ERROR, so only ERROR-level messages (rank 4) pass the filter until setLevel
	 * lowers it.
	 */
	public StreamLogger(PrintStream stream) {
		this(LogLevel.ERROR, stream);
	}

    /**
     * Releases only this logger's reference. Other loggers on the same stream keep writing, and
     * for System.out nothing is ever closed.
     */
    public synchronized void close() {
		sharedStream.release();
	}

	public synchronized boolean isClosed() {
		return sharedStream.isClosed();
	}

    public synchronized LogLevel getLevel() {
		return level;
	}

    public synchronized void setLevel(LogLevel level) {
		Preconditions.checkNotNull(level);

		this.level = level;
	}

	public synchronized void log(LogLevel messageLevel, String message) {
		Preconditions.checkNotNull(messageLevel);

		if (isClosed()) return;
		// A positive result means the logger's rank is above the message's. With the level at WARN
		// (3), info (2) gives 1 and is dropped, while an error (4) gives -1 and is written.
		if (level.compareTo(messageLevel) > 0) return;

		String logLine = "";
		if (showTimestamp) {
            Date now = new Date(System.currentTimeMillis());
            // A new formatter is made on every call, so none is shared between threads;
            // SimpleDateFormat is not safe for concurrent use.
            DateFormat df = new SimpleDateFormat(strings[0]);
            logLine += df.format(now) + " ";
        }
		if (showLevel) {
		    // String concatenation uses the level's toString, which is its label.
		    logLine += messageLevel + " ";
        }
		logLine += message;

		// writeLine checks again for a closed handle under the handle's own lock.
		sharedStream.writeLine(logLine);
	}

	public synchronized void debug(String message) {
		log(LogLevel.DEBUG, message);
	}

	public synchronized void info(String message) {
		log(LogLevel.INFO, message);
	}

	public synchronized void warn(String message) {
		log(LogLevel.WARN, message);
	}

    /**
     * Logged at ERROR, the highest rank, so it passes every threshold. The message falls back to
     * the exception's own message and then to the empty string, and the stack trace text is
     * appended after a space.
     */
    public synchronized void logException(String message, Throwable exception) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);

        if (message == null) {
            message = exception.getMessage();
        }
        if (message == null) {
            message = "";
        }

        log(LogLevel.ERROR, message + " " + sw.toString());
    }

	/**
	 * The exception's message becomes the log message, so this behaves like logException with the
	 * message already filled in.
	 */
	public synchronized void error(Throwable exception) {
		logException(exception.getMessage(), exception);
	}

    /**
     * Returns the underlying stream even after this logger or the handle has closed.
     */
    public PrintStream getStream() {
        return sharedStream.getStream();
    }

    public synchronized String toString() {
		return strings[2] + level + strings[1];
	}

    public boolean isShowLevel() {
        return showLevel;
    }

    public boolean isShowTimestamp() {
        return showTimestamp;
    }

    /**
     * Affects only lines logged afterwards; with both flags false, a line is just the message.
     */
    public void setShowLevel(boolean showLevel) {
        this.showLevel = showLevel;
    }

    public void setShowTimestamp(boolean showTimestamp) {
        this.showTimestamp = showTimestamp;
    }
}
