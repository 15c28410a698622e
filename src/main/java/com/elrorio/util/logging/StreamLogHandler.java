/*
 * Stream handler that accepts every level by default, flushes after each published record and
 * keeps its stream for getStream; its filtering and closing both depend on
 * SwitchableLogger.debugMode.
 */
package com.elrorio.util.logging;

import java.io.OutputStream;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

public class StreamLogHandler extends StreamHandler {

    private final OutputStream stream;

    public StreamLogHandler(OutputStream os, Formatter formatter) {
        super(os, formatter);
        stream = os;
        setLevel(Level.ALL);
    }

    @Override public void publish(LogRecord record) {
        // With debugMode off, records failing isLoggable return early and no flush happens.
        if (!SwitchableLogger.debugMode && !isLoggable(record)) return;
        super.publish(record);
        // Flushing per record makes output appear immediately instead of waiting in the buffer.
        flush();
    }

    @Override public synchronized void close() throws SecurityException {
        // With debugMode off, System.out is left open on close; in debug mode it is closed like
        // any other stream.
        if (!SwitchableLogger.debugMode && stream == System.out) return;
        super.close();
    }

    public OutputStream getStream() {
        return stream;
    }
}
