/*
 * Pairs an SSH public key format identifier and a key algorithm name with the codec that reads and
 * writes the key body. PublicKeyCodec indexes the same entry by both strings. All three fields are
 * final and passed through Checks.notNull in the main constructor. The KeyType constructor takes
 * the identifier and algorithm from the key type's name and algorithm fields.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;
import com.elrorio.util.Checks;
import com.elrorio.util.stream.Codec;

import java.security.PublicKey;

/**
 * Represents a codec entry for a particular key.
 */
public class PublicKeyCodec$Entry {

    public static int fallbackMode;

    public final String formatIdentifier;
    public final String keyAlgorithm;
    public final Codec<PublicKey> codec;

    public PublicKeyCodec$Entry(String formatIdentifier, String keyAlgorithm, Codec<PublicKey> codec) {
        Checks.notNull(formatIdentifier);
        this.formatIdentifier = formatIdentifier;
        Checks.notNull(keyAlgorithm);
        this.keyAlgorithm = keyAlgorithm;
        Checks.notNull(codec);
        this.codec = codec;
    }

    /**
     * Instantiates a new entry.
     * 
     * @param keyType the key type
     * @param codec the codec
     */
    public PublicKeyCodec$Entry(KeyType keyType, Codec<PublicKey> codec) {
        // Entries built from the same KeyType share identifier and algorithm, so registering a
        // second one replaces the first in both of PublicKeyCodec's maps.
        this(keyType.name, keyType.algorithm, codec);
    }

    @Override
    public String toString() {
        // The three static prefix strings come before the identifier, the algorithm and the codec
        // in that order. The two string fields are followed by a single quote, and a closing brace
        // ends the text.
        return (new StringBuilder()).append(toStringPrefix[0]).append(formatIdentifier).append('\'').append(toStringPrefix[1]).append(keyAlgorithm)
                .append('\'').append(toStringPrefix[2]).append(codec).append('}').toString();
    }

    private static final String[] toStringPrefix;

    static {
        // String constants are stored XOR-encoded
        String[] encoded = {"", "", ""};
        int[] key = {57, 102, 4, 106, 16};
        // Each character is XORed with key[j % 5], and the array is then used directly as the
        // prefix table.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ key[j % 5]);
            }
            encoded[n] = new String(chars).intern();
        }
        toStringPrefix = encoded;
    }
}
