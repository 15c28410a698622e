/*
 * Holds the outputs of a finished key exchange (hash algorithm, shared secret, exchange hash and
 * host key) and hands the first three, plus a session id, to KeyFactory for key derivation.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.crypto.Hash;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.KeyFactory;
import com.elrorio.util.Checks;

import java.security.PublicKey;
import java.util.Arrays;

public class KeyExchangeResult {

    private static final String[] strings = {"", "", "", ""};

    public final Hash hash;

    public final byte[] sharedSecret;

    public final byte[] exchangeHash;

    public final PublicKey hostKey;

    public KeyExchangeResult(Hash hash, byte[] sharedSecret,
            byte[] exchangeHash, PublicKey hostKey) {

        Checks.notNull(hash);
        this.hash = hash;

        Checks.notNull(sharedSecret);
        this.sharedSecret = sharedSecret;

        Checks.notNull(exchangeHash);
        this.exchangeHash = exchangeHash;

        // Only the host key skips the null check, so it may be null.
        this.hostKey = hostKey;
    }

    /**
     * The stored arrays are passed on by reference, and the session id is forwarded as given.
     */
    public KeyFactory asKeyFactory(byte[] sessionId) {
        return new KeyFactory(hash, sharedSecret, exchangeHash, sessionId);
    }

    /**
     * Prints the secret and exchange hash bytes in full through Arrays.toString.
     */
    public String toString() {
        return strings[0] + hash + strings[1] + Arrays.toString(sharedSecret)
                + strings[3] + Arrays.toString(exchangeHash)
                + strings[2] + hostKey + '}';
    }

}
