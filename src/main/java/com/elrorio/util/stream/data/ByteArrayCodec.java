package com.elrorio.util.stream.data;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a byte array as a 32 bit length, most significant byte first, followed by
 * the bytes: the SSH "string" layout of RFC 4251 section 5.
 */
public final class ByteArrayCodec {

    /**
     * @throws java.io.EOFException at the end of the stream
     */
    public static byte[] read(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        int length = data.readInt();
        if (length < 0) {
            throw new IOException(Integer.toUnsignedString(length));
        }
        byte[] bytes = new byte[length];
        data.readFully(bytes);
        return bytes;
    }

    public static void write(byte[] value, OutputStream out) throws IOException {
        int length = value.length;
        out.write(length >>> 24);
        out.write(length >>> 16);
        out.write(length >>> 8);
        out.write(length);
        out.write(value);
    }

    private ByteArrayCodec() {}
}
