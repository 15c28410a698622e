/*
 * Adapts a WildcardPattern to StringMatcher so the name filters can use wildcard syntax; matching
 * is delegated to that pattern.
 */
package com.elrorio.util.pattern;

import com.elrorio.util.WildcardPattern;

/**
 * Matches input against a wildcard pattern.
 */
public class WildcardMatcher implements StringMatcher
{

    private final WildcardPattern pattern;

    public WildcardMatcher(WildcardPattern pattern)
    {
        this.pattern = pattern;
    }

    public WildcardMatcher(String pattern)
    {
        // The pattern is built here, so any exception from its constructor reaches the caller
        // unwrapped, unlike the factory's MatchException.
        this( new WildcardPattern( pattern ) );
    }

    @Override
    public boolean matches(String input)
    {
        return pattern.matches( input );
    }

    @Override
    public String toString()
    {
        return "" + pattern + '}';
    }
}
