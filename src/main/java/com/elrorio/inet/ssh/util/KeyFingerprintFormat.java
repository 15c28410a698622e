/*
 * Computes a key fingerprint: PublicKeyWriter serializes the key, the library's default hash
 * digests those bytes, and the digest is rendered as hex.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.crypto.Hashes;
import com.elrorio.util.Hex;
import com.elrorio.util.keyencoding.PublicKeyWriter;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

public class KeyFingerprintFormat {

    private static final PublicKeyWriter keyWriter = new PublicKeyWriter(null);

    private static final String errorMessage = "".intern();

    private KeyFingerprintFormat() { }

    public static String format(PublicKey key) {
        try {

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            keyWriter.write(key, buffer);
            byte[] raw = buffer.toByteArray();

            byte[] digest = Hashes.defaultHash().digest(raw);
            return Hex.encode(digest, "");

        } catch(Exception e) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

}
