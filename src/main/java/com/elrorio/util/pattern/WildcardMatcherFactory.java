package com.elrorio.util.pattern;

import com.elrorio.util.WildcardPattern;

/**
 * Creates a WildcardMatcher
 * This factory can be used to construct WildcardMatcher's using
 * wildcard pattern syntax.
 */
public class WildcardMatcherFactory implements MatcherFactory
{
    @Override
    public StringMatcher compile(String pattern) throws MatchException
    {
        try
        {
            return new WildcardMatcher( new WildcardPattern( pattern ) );
        }
        catch ( Exception e )
        {
            throw new MatchException( e );
        }
    }
}
