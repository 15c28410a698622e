package com.elrorio.util.stream.binary;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a 16 bit value, most significant byte first (network byte order).
 */
public final class ShortCodec {

    /**
     * Reads two bytes.
     *
     * @return the unsigned value, 0..65535
     * @throws java.io.EOFException at the end of the stream
     */
    public static int read(InputStream in) throws IOException {
        return new DataInputStream(in).readUnsignedShort();
    }

    public static void write(short value, OutputStream out) throws IOException {
        out.write(value >>> 8);
        out.write(value);
    }

    private ShortCodec() {}
}
