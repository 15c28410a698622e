package com.elrorio.crypto;

/**
 * Digests every Java platform has.
 */
public final class Digests {

    private Digests() {
    }

    public static Digest createMd5() {
        return Hashes.md5().create();
    }
}
