package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import com.elrorio.util.stream.data.ByteArrayCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The SSH "string": a uint32 length followed by that many bytes (RFC 4251 section 5).
 * Texts are US-ASCII (names) or UTF-8 (user names, messages).
 */
public final class StringCodec {

    /**
     * @throws java.io.EOFException at the end of the stream
     */
    public static byte[] readValue(InputStream stream) throws IOException {
        return ByteArrayCodec.read(stream);
    }

    public static void writeValue(byte[] value, OutputStream stream) throws IOException {
        ByteArrayCodec.write(value, stream);
    }

    public static String readUsAsciiValue(InputStream stream) throws IOException {
        return new String(readValue(stream), StandardCharsets.US_ASCII);
    }

    public static void writeUsAsciiValue(String value, OutputStream stream) throws IOException {
        writeValue(value.getBytes(StandardCharsets.US_ASCII), stream);
    }

    public static String readUtf8Value(InputStream stream) throws IOException {
        return new String(readValue(stream), StandardCharsets.UTF_8);
    }

    public static void writeUtf8Value(String value, OutputStream stream) throws IOException {
        writeValue(value.getBytes(StandardCharsets.UTF_8), stream);
    }

    private StringCodec() {}
}
