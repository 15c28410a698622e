package com.elrorio.crypto;

/**
 * A hash algorithm: fresh digests, and the digest of a whole array in one step.
 */
public interface Hash extends HashFactory {

    default byte[] digest(byte[] data) {
        return create().update(data).digest();
    }
}
