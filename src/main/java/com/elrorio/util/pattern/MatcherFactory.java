package com.elrorio.util.pattern;

/**
 * Creates a Matcher implementation for a given pattern.
 * The MatcherFactory interface defines what data is required to create a
 * concrete StringMatcher and provides an abstraction for StringMatcher creation.
 */
public interface MatcherFactory
{
    StringMatcher compile(String pattern) throws MatchException;
}
