package com.elrorio.util.stream.primitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Single byte values; {@link com.elrorio.util.stream.binary.ByteCodec} does the work.
 */
public final class ByteCodec {

    /**
     * @throws java.io.EOFException at the end of the stream
     */
    public static int readValue(InputStream in) throws IOException {
        return com.elrorio.util.stream.binary.ByteCodec.read(in);
    }

    public static void writeValue(byte value, OutputStream out) throws IOException {
        com.elrorio.util.stream.binary.ByteCodec.write(value, out);
    }

    private ByteCodec() {}
}
