package com.elrorio.util;

import java.io.UnsupportedEncodingException;

/**
 * Bytes to text in a named charset.
 */
public final class ByteStrings {

    private ByteStrings() {
    }

    public static String decode(byte[] bytes, String charset) throws UnsupportedEncodingException {
        return new String(bytes, charset);
    }
}
