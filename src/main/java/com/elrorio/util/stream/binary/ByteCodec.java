package com.elrorio.util.stream.binary;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a single byte.
 */
public final class ByteCodec {

    /**
     * Reads one byte.
     *
     * @return the byte, 0..255
     * @throws EOFException at the end of the stream
     */
    public static int read(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    public static void write(byte value, OutputStream out) throws IOException {
        out.write(value);
    }

    private ByteCodec() {}
}
