/*
 * Writes a public key's getEncoded bytes through BytesFormat and reads them back the same way,
 * then rebuilds the key as an X.509 spec by trying each algorithm that PublicKeyMapCodec lists.
 * The message for the case where nothing matches is decoded once in the static block. Any failure
 * on read, a failed match included, reaches the caller as an IOException.
 */
package com.elrorio.util.keys;

import com.elrorio.util.IoUtil;
import com.elrorio.util.stream.primitive.BytesFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

public class X509PublicKeyCodec {

    private static final String noKeyMessage;

    static {
        noKeyMessage = decode("");
    }

    public static void writePublicKey(PublicKey publicKey, OutputStream outputStream) throws IOException {
        byte[] encoded = publicKey.getEncoded();
        BytesFormat.write(encoded, 0, encoded.length, outputStream);
    }

    public static PublicKey readPublicKey(InputStream inputStream) throws IOException {
        byte[] encoded = BytesFormat.read(inputStream);
        try {
            KeySpec keySpec = new X509EncodedKeySpec(encoded);
            int i = 0;
            // Tries each known key algorithm until one accepts the encoding
            while (i < PublicKeyMapCodec.getKeyAlgorithms().length) {
                PublicKey publicKey = generatePublicKey(keySpec, PublicKeyMapCodec.getKeyAlgorithms()[i]);
                // When PublicKeyRecord.bypass is set, the loop stops, either before a result is
                // used or after a failed attempt, and the read ends in the no-key exception below.
                if (PublicKeyRecord.bypass) {
                    break;
                } else if (publicKey != null) {
                    return publicKey;
                } else {
                    i++;
                    if (PublicKeyRecord.bypass) {
                        break;
                    }
                }
            }
            // Reached when every algorithm returned null or the loop was cut short; the catch
            // turns this, like any spec or stream error, into an IOException through IoUtil.
            throw new Exception(noKeyMessage);
        } catch (Exception e) {
            throw IoUtil.toIOException(e);
        }
    }

    /**
     * Returns null instead of throwing for an unknown algorithm or a spec it rejects, so the
     * caller can just try the next one.
     */
    private static PublicKey generatePublicKey(KeySpec keySpec, String algorithm) {
        try {
            return KeyFactory.getInstance(algorithm).generatePublic(keySpec);
        } catch (Exception e) {
            return null;
        }
    }

    private X509PublicKeyCodec() {
    }

    // Reverses the XOR masking of the embedded strings
    private static String decode(String encoded) {
        // Like the other decode, each char is XORed with a key picked by its index modulo 5, e.g.
        // index 6 uses 57, and applying it twice restores the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
