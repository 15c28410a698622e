package com.elrorio.util;

import java.util.HexFormat;

/**
 * Lower case hex text of bytes.
 */
public final class Hex {

    private Hex() {
    }

    public static String encode(byte[] bytes, String separator) {
        return HexFormat.ofDelimiter(separator).formatHex(bytes);
    }
}
