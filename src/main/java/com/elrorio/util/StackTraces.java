package com.elrorio.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stack trace text.
 */
public final class StackTraces {

    private StackTraces() {
    }

    /** The stack trace of the error, or "" for null. */
    public static String format(Throwable error) {
        if (error == null) return "";
        StringWriter text = new StringWriter();
        error.printStackTrace(new PrintWriter(text, true));
        return text.toString();
    }
}
