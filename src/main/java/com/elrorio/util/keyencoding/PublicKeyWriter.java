/*
 * Writes a public key to a stream through one of two codecs built for the same provider name: RSA
 * keys go to the RSA codec and any other key to the DSA codec.
 */
package com.elrorio.util.keyencoding;

import com.elrorio.util.stream.StreamWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

public class PublicKeyWriter implements StreamWriter<PublicKey> {

    private final RsaPublicKeyCodec rsaCodec;
    private final DsaPublicKeyCodec dsaCodec;
    private static final String[] STRINGS = {
            decode(""), decode("")
    };

    // Restores the masked constant strings.
    private static String decode(String text) {
        // Each char is XORed with one of five keys picked by its index modulo 5, so index 7 uses
        // 121; running the result through again gives back the input, and the result is interned.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 18; break;
                case 1: key = 28; break;
                case 2: key = 121; break;
                case 3: key = 65; break;
                default: key = 48; break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    public PublicKeyWriter(String provider) {
        rsaCodec = new RsaPublicKeyCodec(provider);
        dsaCodec = new DsaPublicKeyCodec(provider);
    }

    @Override
    public void write(PublicKey key, OutputStream out) throws IOException {
        (key instanceof RSAPublicKey ? rsaCodec : dsaCodec).write(key, out);
    }

    @Override
    public String toString() {
        // Joins the two decoded constants with both codecs' own text and a closing brace.
        return STRINGS[1] +
            rsaCodec +
            STRINGS[0] + dsaCodec +
            '}';
    }

}
