/*
 * Checks each of the six key derivations (IVs, encryption keys and integrity keys for both
 * directions) against a SHA-1 computation done directly with MessageDigest. Two lengths are tried:
 * 16 bytes fits inside the first 20-byte digest, and 32 bytes forces a second round of hashing.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import static org.junit.Assert.assertArrayEquals;

import com.elrorio.crypto.ProviderHashFactory;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

public class KeyFactoryTest {

    /**
     * K already carries its uint32 length prefix and is hashed exactly as given.
     */
    private static final byte[] K = {0, 0, 0, 3, 1, 2, 3};
    private static final byte[] H = bytes(20, 7);
    private static final byte[] SESSION_ID = bytes(20, 90);

    private static byte[] bytes(int length, int start) {
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++)
            result[i] = (byte) (start + i);
        return result;
    }

    // RFC 4253 section 7.2, computed straight with MessageDigest
    private static byte[] expected(char letter, int length) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(K);
        sha1.update(H);
        sha1.update((byte) letter);
        // K1 = HASH(K || H || letter || session_id). digest() also resets the digest, so the next
        // update starts a new hash.
        byte[] k1 = sha1.digest(SESSION_ID);
        sha1.update(K);
        sha1.update(H);
        // K2 = HASH(K || H || K1), which extends the key past one 20-byte digest.
        byte[] k2 = sha1.digest(k1);
        // K1 || K2 gives 40 bytes; truncating that to the requested length gives the expected key.
        byte[] key = Arrays.copyOf(k1, 40);
        System.arraycopy(k2, 0, key, 20, 20);
        return Arrays.copyOf(key, length);
    }

    @Test
    public void derivesEachKeyFromItsLetterAndExtendsPastOneDigest() throws Exception {
        KeyFactory keys = new KeyFactory(ProviderHashFactory.forAlgorithm("SHA-1", null), K, H, SESSION_ID);
        for (int length : new int[]{16, 32}) {
            assertArrayEquals(expected('A', length), keys.ivClientToServer(length));
            assertArrayEquals(expected('B', length), keys.ivServerToClient(length));
            assertArrayEquals(expected('C', length), keys.encryptionKeyClientToServer(length));
            assertArrayEquals(expected('D', length), keys.encryptionKeyServerToClient(length));
            assertArrayEquals(expected('E', length), keys.integrityKeyClientToServer(length));
            assertArrayEquals(expected('F', length), keys.integrityKeyServerToClient(length));
        }
    }
}
