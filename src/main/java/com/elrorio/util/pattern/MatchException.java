package com.elrorio.util.pattern;

/**
 * Exception thrown when a {@link StringMatcher} cannot be created.
 * For example, the exception will be thrown by a {@link MatcherFactory} if the input pattern is not a valid input for the implementing flavor
 * of MatcherFactory.
 */
public class MatchException extends Exception
{
    
    private final Throwable cause;

    public MatchException()
    {
        this(null, null);
    }

    public MatchException(String s)
    {
        this(s, null);
    }

    public MatchException(Throwable cause)
    {
        this(cause.getMessage(), cause);
    }

    public MatchException(String s, Throwable cause)
    {
        super(s);
        this.cause = cause;
    }
    
    @Override
    public Throwable getCause()
    {
        return cause;
    }
}
