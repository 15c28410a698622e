/*
 * Static string helpers: a split built on StringTokenizer and a thin pass-through to
 * String.format.
 */
package com.elrorio.util;

import java.util.StringTokenizer;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** Splits at any of the delimiter chars, as {@link StringTokenizer} does. */
    public static String[] split(String text, String delimiters, boolean returnDelimiters) {
        StringTokenizer tokenizer = new StringTokenizer(text, delimiters, returnDelimiters);
        // countTokens sizes the array up front, so the loop takes exactly one nextToken per slot;
        // with returnDelimiters true each delimiter char becomes its own entry.
        String[] parts = new String[tokenizer.countTokens()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = tokenizer.nextToken();
        }
        return parts;
    }

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }
}
