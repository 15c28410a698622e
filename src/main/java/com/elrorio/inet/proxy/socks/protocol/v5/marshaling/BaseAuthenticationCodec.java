/*
 * Shared base for authentication sub-negotiation codecs. Their version byte is 0x01, unlike the
 * 0x05 that BaseCodec checks. A static initialiser builds two strings, the error prefix and the
 * charset name, before any subclass instance exists. Subclasses call assertVersionSupported to
 * reject any other version with an IOException.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.stream.Codec;

import java.io.IOException;

/**
 * Base authentication codec.
 */
public abstract class BaseAuthenticationCodec implements Codec<Message> {

    //////////////
    // Constant //
    //////////////

    protected static final int VERSION = 0x01;
    /**
     * Charset name for subclasses. It is final and set in the static block, so it is fixed for the
     * lifetime of the class.
     */
    protected static final String CHARSET;

    //
    // Error messages
    //

    private static final String errorPrefix;

    // Decodes the obfuscated string table.
    static {
        // Slot 0 receives the first pass and slot 1 the second.
        String[] decoded = new String[2];
        String encoded = "";
        // The loop makes exactly two passes: state -1 writes decoded[0] and switches to 0, then
        // state 0 writes decoded[1] and breaks out.
        int state = -1;
        while (true) {
            char[] chars = encoded.toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 35;
                        break;
                    case 1:
                        key = 28;
                        break;
                    case 2:
                        key = 86;
                        break;
                    case 3:
                        key = 73;
                        break;
                    default:
                        key = 79;
                        break;
                }
                // XOR with a key chosen by position modulo 5; five keys repeat along the string.
                chars[pos] = (char) (chars[pos] ^ key);
            }
            String value = new String(chars).intern();
            if (state == 0) {
                decoded[1] = value;
                break;
            }
            decoded[0] = value;
            encoded = "";
            state = 0;
        }
        // The first string built becomes the error prefix and the second becomes the charset.
        errorPrefix = decoded[0];
        CHARSET = decoded[1];
    }

    ////////////////////////
    // Validation methods //
    ////////////////////////

    /**
     * Verifies if version is supported.
     * @param version Protocol version as read from the stream.
     * @throws IOException Protocol version is not supported.
     */
    protected void assertVersionSupported(int version) throws IOException {
        // Only 0x01 passes; 0x05, the main SOCKS5 version, is rejected here.
        if (version != VERSION) {
            // The message is the prefix followed by the version in decimal, so version 5 gives the
            // prefix plus "5".
            throw new IOException(errorPrefix + version);
        }
    }

}
