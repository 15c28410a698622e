package com.elrorio.util.stream.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 16 bit I/O under the names some callers use; {@link ShortCodec} does the work.
 */
public final class ShortIo {

    public static int readShort(InputStream in) throws IOException {
        return ShortCodec.read(in);
    }

    public static void writeShort(short value, OutputStream out) throws IOException {
        ShortCodec.write(value, out);
    }

    private ShortIo() {}
}
