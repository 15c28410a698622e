package com.elrorio.util.stream.io;

import com.elrorio.util.stream.binary.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Single byte I/O under the names the SSH message codec uses; {@link ByteCodec} does the work.
 */
public final class ByteIO {

    /**
     * @throws java.io.EOFException at the end of the stream
     */
    public static int readByte(InputStream in) throws IOException {
        return ByteCodec.read(in);
    }

    public static void writeByte(byte value, OutputStream out) throws IOException {
        ByteCodec.write(value, out);
    }

    private ByteIO() {}
}
