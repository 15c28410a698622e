package com.elrorio.sscl;

/**
 * Token kinds and images, as StringTable holds them.
 */
public interface ParserConstants extends StringTable {

    String[] tokenImage = strings;
}
