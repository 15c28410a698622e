package com.elrorio.util;

import java.io.UnsupportedEncodingException;

/**
 * Text to bytes in a named charset.
 */
public final class Encodings {

    private Encodings() {
    }

    public static byte[] toBytes(String text, String charset) throws UnsupportedEncodingException {
        return text.getBytes(charset);
    }
}
