/*
 * Builds a regular expression from the wildcard pattern once, at construction, and matches whole
 * inputs against it; toString gives the pattern as written.
 */
package com.elrorio.util;

import java.util.regex.Pattern;

/**
 * A file-name style pattern: '*' matches any run of characters, '?' any single one.
 */
public class WildcardPattern {
    private final String pattern;
    private final Pattern regex;

    public WildcardPattern(String pattern) {
        Checks.notNull(pattern);
        this.pattern = pattern;
        StringBuilder builder = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            // Every other character is quoted, so regex metacharacters stay literal: "a*.txt"
            // matches "ab.txt" but not "abXtxt", and with DOTALL a star also spans line breaks.
            builder.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        this.regex = Pattern.compile(builder.toString(), Pattern.DOTALL);
    }

    public boolean matches(String input) {
        return regex.matcher(input).matches();
    }

    public String toString() {
        return pattern;
    }
}
