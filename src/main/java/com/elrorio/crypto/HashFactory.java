package com.elrorio.crypto;

/**
 * Makes fresh digests of one algorithm.
 */
public interface HashFactory {
    Digest create();
}
