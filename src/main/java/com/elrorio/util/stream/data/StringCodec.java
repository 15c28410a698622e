package com.elrorio.util.stream.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a string in the SSH "string" layout (32 bit length, then the encoded bytes).
 */
public final class StringCodec {

    /**
     * @throws java.io.EOFException at the end of the stream
     */
    public static String read(String charset, InputStream in) throws IOException {
        return new String(ByteArrayCodec.read(in), charset);
    }

    public static void write(String value, String charset, OutputStream out) throws IOException {
        ByteArrayCodec.write(value.getBytes(charset), out);
    }

    private StringCodec() {}
}
