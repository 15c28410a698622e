/*
 * Accepts a file only when it is a regular file whose bare name satisfies the wrapped
 * StringMatcher.
 */
package com.elrorio.util.pattern;

import com.elrorio.util.Checks;

import java.io.File;
import java.io.FileFilter;

/**
 * Filters files based on a StringMatcher
 */
public class FileNameFilter implements FileFilter
{
    private final StringMatcher matcher;

    public FileNameFilter(StringMatcher matcher)
    {
        Checks.check( matcher );
        this.matcher = matcher;
    }

    @Override
    public boolean accept(File file)
    {
        // getName gives only the last path element, so the matcher sees "a.txt" for "dir/a.txt";
        // directories fail before matching.
        return file.isFile() && matcher.matches( file.getName() );
    }

    @Override
    public String toString()
    {
        return "" + matcher + '}';
    }
}
