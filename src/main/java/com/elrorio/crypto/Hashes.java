package com.elrorio.crypto;

import java.security.GeneralSecurityException;

/**
 * Hashes every Java platform has.
 */
public final class Hashes {

    private Hashes() {
    }

    /** The hash of host key fingerprints: MD5. */
    public static Hash defaultHash() {
        return md5();
    }

    static Hash md5() {
        try {
            return ProviderHashFactory.forAlgorithm("MD5", null);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
