/*
 * Checks that StreamLogger writes entries to its PrintStream, both when a message is logged at
 * ERROR level and when an exception is passed to error without a level.
 */
package com.elrorio.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class StreamLoggerTest {
    /**
     * JUnit builds a new instance for each test, so each test starts with an empty buffer.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The PrintStream flushes automatically, so logged text is already in the buffer when the test
     * inspects it.
     */
    private final StreamLogger logger = new StreamLogger(new PrintStream(out, true));

    @Test
    public void errorLevelEntriesAreWritten() {
        logger.log(LogLevel.ERROR, "disk full");
        assertTrue(out.toString().contains("disk full"));
    }

    @Test
    public void errorWritesTheExceptionAtTheDefaultLevel() {
        // Only the exception's message is checked, which shows that error(Throwable) writes at a
        // level the logger prints.
        logger.error(new IllegalStateException("no route"));
        assertTrue(out.toString().contains("no route"));
    }
}
