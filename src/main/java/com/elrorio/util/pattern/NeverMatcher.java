package com.elrorio.util.pattern;

/**
 * Never matches any input string
 */
public class NeverMatcher implements StringMatcher
{

    @Override
    public boolean matches(String input)
    {
        return false;
    }
}
