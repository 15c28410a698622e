package com.elrorio.crypto;

import java.security.MessageDigest;

/**
 * A running message digest; {@link #digest()} finishes it and starts it over.
 */
public class Digest {
    private final MessageDigest digest;

    public Digest(MessageDigest digest) {
        this.digest = digest;
    }

    public Digest update(byte[] data) {
        digest.update(data);
        return this;
    }

    public Digest update(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
        return this;
    }

    public Digest updateRange(byte[] data, int offset, int length) {
        return update(data, offset, length);
    }

    public byte[] digest() {
        return digest.digest();
    }

    /** The digest length in bytes. */
    public int getLength() {
        return digest.getDigestLength();
    }
}
