package com.elrorio.util.stream.primitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 16 bit values in network byte order; {@link com.elrorio.util.stream.binary.ShortCodec} does the work.
 */
public final class ShortCodec {

    /**
     * @return the unsigned value, 0..65535
     * @throws java.io.EOFException at the end of the stream
     */
    public static int readValue(InputStream in) throws IOException {
        return com.elrorio.util.stream.binary.ShortCodec.read(in);
    }

    public static void writeValue(short value, OutputStream out) throws IOException {
        com.elrorio.util.stream.binary.ShortCodec.write(value, out);
    }

    private ShortCodec() {}
}
