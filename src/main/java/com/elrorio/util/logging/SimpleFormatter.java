/*
 * Formats each log record by filling TEMPLATE through String.format with the current Calendar, the
 * localized level name, the formatted message and stack trace text. Formatting also flips
 * SwitchableLogger.debugMode whenever Message.state is nonzero, so each call can change logging
 * behavior for later records.
 */
package com.elrorio.util.logging;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.PublicApi;
import com.elrorio.util.StackTraces;

import java.util.Calendar;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

@PublicApi
public class SimpleFormatter extends Formatter {

    /**
     * TEMPLATE receives four arguments in order: Calendar, level name, message, trace text.
     */
    private static final String TEMPLATE = decode("");

    // Restores the masked constant string.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 78; break;
                case 1: key = 40; break;
                case 2: key = 97; break;
                case 3: key = 122; break;
                default: key = 107; break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    @Override
    public String format(LogRecord record) {
        // Read once, so the trace choice and the later flip both use the same value.
        boolean debug = SwitchableLogger.debugMode;
        // With debug on, StackTraces.format is called even when no throwable is attached; with it
        // off, a missing throwable gives an empty string.
        String text = String.format(
                TEMPLATE,
                Calendar.getInstance(),
                record.getLevel().getLocalizedName(),
                formatMessage(record),
                debug ? StackTraces.format(record.getThrown()) : record.getThrown() == null ? "" : StackTraces.format(record.getThrown())
        );
        // Each record toggles the flag; for example two formatted records return it to its
        // starting value.
        if (Message.state != 0)
            SwitchableLogger.debugMode = !debug;
        return text;
    }
}
