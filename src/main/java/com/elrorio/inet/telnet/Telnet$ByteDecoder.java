package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public abstract class Telnet$ByteDecoder {

    final Telnet telnet;

    public Telnet$ByteDecoder(Telnet tClient) {
        super();
        telnet = tClient;
    }

    public abstract String getDecodedString(byte[] bytes, InputStream is);

    /**
     * Reads count further bytes, fewer at the end of the stream; index 0 is left free for the lead byte.
     */
    public byte[] getBytes(int count, InputStream is) throws IOException {
        byte[] bytes = new byte[count + 1];
        for (int i = 0; i < count; i++) {
            int c = is.read();
            if (c == -1)
                return Arrays.copyOf(bytes, i + 1);
            bytes[i + 1] = (byte) c;
        }
        return bytes;
    }
}
