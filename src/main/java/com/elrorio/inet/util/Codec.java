package com.elrorio.inet.util;

/**
 * Converts bytes to text characters and back.
 */
public interface Codec {

    char[] encode(byte[] data);

    byte[] decode(char[] data);
}
