package com.elrorio.util.stream.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Single byte I/O under the names some callers use; {@link ByteCodec} does the work.
 */
public final class ByteIo {

    public static int readByte(InputStream in) throws IOException {
        return ByteCodec.read(in);
    }

    public static void writeByte(byte value, OutputStream out) throws IOException {
        ByteCodec.write(value, out);
    }

    private ByteIo() {}
}
