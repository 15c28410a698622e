/*
 * Writes a key pair as two length-prefixed byte arrays, public key first, then private key. read
 * consumes them in the same order, using an X.509 spec for the public key and a PKCS#8 spec for
 * the private key. Each parse tries a KeyFactory for algorithms[0] and, if that gives nothing,
 * algorithms[1]. This lets keys of either algorithm load even though the stream does not record
 * which one was used. The static initializer builds the two-entry algorithms table once.
 */
package com.elrorio.util.keys;

import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.codec.ByteArrayCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KeyPairStore {

    public static void write(KeyPair keyPair, OutputStream stream) throws IOException {
        byte[] data;
        // Public before private is the order read relies on, since the arrays carry no labels.
        data = keyPair.getPublic().getEncoded();
        ByteArrayCodec.write(data, 0, data.length, stream);
        data = keyPair.getPrivate().getEncoded();
        ByteArrayCodec.write(data, 0, data.length, stream);
    }

    public static KeyPair read(InputStream stream) throws IOException {
        PublicKey publicKey = parsePublicKey(ByteArrayCodec.read(stream));
        PrivateKey privateKey = parsePrivateKey(ByteArrayCodec.read(stream));

        return new KeyPair(publicKey, privateKey);
    }

    private static PublicKey parsePublicKey(byte[] encoded) throws IOException {
        try {
            X509EncodedKeySpec spec = new X509EncodedKeySpec(encoded);

            // generatePublicKey returns null instead of throwing, so a key the first factory
            // rejects falls through to the second algorithm.
            PublicKey key = generatePublicKey(spec, algorithms[0]);
            boolean b = PublicKeyRecord.bypass;

            if (!b) {
                if (key == null) {
                    // The second attempt calls KeyFactory directly, so its failure propagates and
                    // is wrapped as IOException. When bypass is set, this attempt is skipped and a
                    // null key can be returned.
                    key = KeyFactory.getInstance(algorithms[1]).generatePublic(spec);
                }
            }

            return key;
        } catch (Exception e) {
            throw IoUtils.asIOException(e);
        }
    }

    /**
     * Any exception, whether an unknown algorithm or a spec the factory rejects, becomes null,
     * which the caller reads as a signal to try the next name.
     */
    private static PublicKey generatePublicKey(KeySpec spec, String algorithm) {
        try {
            KeyFactory factory = KeyFactory.getInstance(algorithm);
            return factory.generatePublic(spec);
        } catch (Exception e) {
            return null;
        }
    }

    private static PrivateKey parsePrivateKey(byte[] encoded) throws IOException {
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(encoded);

            PrivateKey key = generatePrivateKey(spec, algorithms[0]);
            boolean b = PublicKeyRecord.bypass;
            if (!b) {
                if (key == null) {
                    // Mirrors parsePublicKey: a direct second attempt whose failure surfaces as
                    // IOException.
                    key = KeyFactory.getInstance(algorithms[1]).generatePrivate(spec);
                }
            }

            return key;
        } catch (Exception e) {
            throw IoUtils.asIOException(e);
        }
    }

    private static PrivateKey generatePrivateKey(PKCS8EncodedKeySpec spec, String algorithm) {
        try {
            KeyFactory factory = KeyFactory.getInstance(algorithm);
            return factory.generatePrivate(spec);
        } catch (Exception e) {
            return null;
        }
    }

    private KeyPairStore() {
    }

    private static final String[] algorithms;
    // decodes the algorithm names
    static {
        int key;
        // n starts at -1, so the first pass takes the default branch, stores index 0 and sets n to
        // 0 and index to 1. The second pass takes case 0, stores index 1 and publishes algorithms,
        // which ends the loop.
        int n = -1;
        String[] result = new String[2];
        String[] strings = result;
        int index = 0;

        String s = "";
        while (true) {
            int ikey = n;
            char[] c = s.toCharArray();
            final int clength = c.length;
            for (int i = 0; clength > i; i++) {
                // Characters are XORed with a key chosen by index modulo 5.
                switch (i % 5) {
                    case 0:
                        key = 15;
                        break;
                    case 1:
                        key = 96;
                        break;
                    case 2:
                        key = 88;
                        break;
                    case 3:
                        key = 69;
                        break;
                    default:
                        key = 98;
                }
                c[i] = (char) (c[i] ^ key);
            }
            String string = new String(c);
            string = string.intern();

            switch (ikey) {
                case 0:
                    strings[index] = string;
                    algorithms = result;
                    break;
                default:
                    strings[index] = string;
                    strings = result;
                    index = 1;
                    s = "";
                    n = 0;
                    continue;
            }
            break;
        }
    }
}
