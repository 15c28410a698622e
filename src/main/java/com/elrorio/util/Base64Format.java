package com.elrorio.util;

import java.util.Base64;

/**
 * Base64 text of bytes.
 */
public final class Base64Format {

    private Base64Format() {
    }

    /** Base64 text on one line. */
    public static String formatData(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Reads Base64 text; line breaks and other non-alphabet characters are skipped. */
    public static byte[] parseData(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
