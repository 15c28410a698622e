package com.elrorio.util.stream.binary;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a string as one length byte followed by that many bytes of its encoding,
 * the layout SOCKS5 gives domain names (RFC 1928) and user names and passwords (RFC 1929).
 */
public final class StringCodec {

    private static final int MAX_LENGTH = 255;

    /**
     * @throws java.io.EOFException at the end of the stream
     */
    public static String read(String charset, InputStream in) throws IOException {
        byte[] bytes = new byte[ByteCodec.read(in)];
        new DataInputStream(in).readFully(bytes);
        return new String(bytes, charset);
    }

    /**
     * @throws IllegalArgumentException if the encoded value is longer than 255 bytes
     */
    public static void write(String value, String charset, OutputStream out) throws IOException {
        byte[] bytes = value.getBytes(charset);
        if (bytes.length > MAX_LENGTH) {
            throw new IllegalArgumentException(String.valueOf(bytes.length));
        }
        out.write(bytes.length);
        out.write(bytes);
    }

    private StringCodec() {}
}
