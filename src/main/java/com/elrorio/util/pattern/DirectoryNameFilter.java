/*
 * Accepts a file only when it is a directory whose bare name satisfies the wrapped StringMatcher.
 */
package com.elrorio.util.pattern;

import com.elrorio.util.Checks;

import java.io.File;
import java.io.FileFilter;

/**
 * Filters directories based on a StringMatcher
 */
public class DirectoryNameFilter implements FileFilter
{

    private final StringMatcher matcher;

    public DirectoryNameFilter(StringMatcher matcher)
    {
        Checks.check( matcher );
        this.matcher = matcher;
    }

    @Override
    public boolean accept(File file)
    {
        // isDirectory is tested first, so plain files and missing paths are rejected without
        // consulting the matcher.
        return file.isDirectory() && matcher.matches( file.getName() );
    }

    @Override
    public String toString()
    {
        return "" + matcher + '}';
    }
}
