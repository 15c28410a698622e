package com.elrorio.util.stream.primitive;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Boolean values as one byte, 1 for true and 0 for false (the SSH "boolean" of RFC 4251 section 5).
 */
public final class BooleanCodec {

    public static void writeValue(boolean value, OutputStream out) throws IOException {
        out.write(value ? 1 : 0);
    }

    private BooleanCodec() {}
}
