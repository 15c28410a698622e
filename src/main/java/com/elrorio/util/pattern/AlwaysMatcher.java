package com.elrorio.util.pattern;

/**
 * Always matches any input string
 */
public class AlwaysMatcher implements StringMatcher
{
    @Override
    public boolean matches(String input)
    {
        return true;
    }
}
