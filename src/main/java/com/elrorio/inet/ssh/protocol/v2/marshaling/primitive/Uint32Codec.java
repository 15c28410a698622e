package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH "uint32": four bytes, most significant first (RFC 4251 section 5).
 */
public final class Uint32Codec {

    /**
     * @throws java.io.EOFException at the end of the stream
     */
    public static int readValue(InputStream stream) throws IOException {
        return new DataInputStream(stream).readInt();
    }

    public static long readUnsignedValue(InputStream stream) throws IOException {
        return readValue(stream) & 0xFFFFFFFFL;
    }

    public static void writeValue(int value, OutputStream stream) throws IOException {
        stream.write(value >>> 24);
        stream.write(value >>> 16);
        stream.write(value >>> 8);
        stream.write(value);
    }

    private Uint32Codec() {}
}
