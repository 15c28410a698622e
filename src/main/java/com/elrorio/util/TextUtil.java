/*
 * Null-tolerant emptiness checks: isNotEmpty counts any character, while hasText ignores what trim
 * removes, so " " passes only isNotEmpty.
 */
package com.elrorio.util;

/**
 * Text helpers.
 */
public final class TextUtil {

    private TextUtil() {
    }

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    public static boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }
}
