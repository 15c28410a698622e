package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements string codec methods.
 */
public class StringCodec {

    private static final byte terminator[] = new byte[] {0};

    //////////////////
    // Implementation //
    //////////////////

    /**
     * Writes string value.
     * @param val Value.
     * @param charset Character set.
     * @param out Output stream.
     * @throws IOException I/O error occurred.
     */
    public static void writeValue(String val, String charset, OutputStream out) throws IOException {
        out.write(val.getBytes(charset));
        out.write(0x00);
    }

    /**
     * Reads value from the stream.
     * @param charset Character set used for value reading.
     * @param in Input stream.
     * @return String value.
     * @throws IOException I/O error occurred.
     */
    public static String readValue(String charset, InputStream in) throws IOException {
        final byte res[] = IoUtils.readUntil(in, terminator, false);
        return new String(res, charset);
    }

    ////////////////
    // Hide ctors //
    ////////////////

    private StringCodec() {}

}
