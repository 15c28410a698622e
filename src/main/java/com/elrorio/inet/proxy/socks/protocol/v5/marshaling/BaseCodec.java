package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.stream.Codec;

import java.io.IOException;

/**
 * Base codec.
 */
public abstract class BaseCodec implements Codec<Message> {

    //////////////
    // Constant //
    //////////////

    protected static final int VERSION = 0x05;

    public static int counter;

    //
    // Error messages
    //

    private static final String errorPrefix;

    // Decodes the obfuscated string.
    static {
        char[] chars = "".toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        errorPrefix = new String(chars).intern();
    }

    ////////////////////////
    // Validation methods //
    ////////////////////////

    /**
     * Verifies if version is supported.
     *
     * @param version Protocol version as read from the stream.
     * @throws IOException SOCKS version is not supported.
     */
    protected void assertVersionSupported(int version) throws IOException {
        if (version != VERSION) {
            throw new IOException(errorPrefix + version);
        }
    }

}
