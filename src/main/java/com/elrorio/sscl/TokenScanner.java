package com.elrorio.sscl;

/**
 * Marks a source of tokens for the TokenParser.
 */
public interface TokenScanner {
}
