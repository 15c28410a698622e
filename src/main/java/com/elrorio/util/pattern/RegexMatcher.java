/*
 * Tests each input against a compiled regex Pattern as a whole.
 */
package com.elrorio.util.pattern;

import java.util.regex.Pattern;

/**
 * Matches using regular expression syntax.
 */
public class RegexMatcher implements StringMatcher
{
    private final Pattern pattern;

    public RegexMatcher(Pattern pattern)
    {
        this.pattern = pattern;
    }

    @Override
    public boolean matches(String input)
    {
        // matches() needs the entire input to match, so "a.c" rejects "xabc" even though find()
        // would succeed.
        return pattern.matcher( input ).matches();
    }

    @Override
    public String toString()
    {
        return "" + pattern + '}';
    }
}
