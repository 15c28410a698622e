package com.elrorio.util.pattern;

/**
 * Matches a pattern against an input string.
 * StringMatcher's are used by filters for selecting
 * files/directories.
 */
public interface StringMatcher
{

    /**
     * Determines whether or not input is a match for a configured pattern.
     * @param input the input string to match
     * @return <code>true</code> if the input matches a pattern configured for this StringMatcher, <code>false</code> otherwise
     */
    boolean matches(String input);
}
