package com.elrorio.util.pattern;

import java.util.regex.Pattern;

/**
 * Factory for a RegexMatcher.
 * This factory can be used to construct RegexMatcher's, using the standard
 * regex Pattern syntax.
 */
public class RegexMatcherFactory implements MatcherFactory
{
    private int flags;

    public RegexMatcherFactory(int flags)
    {
        this.flags = flags;
    }

    public RegexMatcherFactory()
    {
        this(0);
    }

    @Override
    public StringMatcher compile(String pattern) throws MatchException
    {
        try
        {
            return new RegexMatcher( Pattern.compile( pattern, flags ) );
        }
        catch ( Exception e )
        {
            throw new MatchException( e );
        }
    }

    /**
     * Replaces the configured flags with case insensitive matching.
     */
    public RegexMatcherFactory caseInsensitive()
    {
        flags = Pattern.CASE_INSENSITIVE;
        return this;
    }
}
