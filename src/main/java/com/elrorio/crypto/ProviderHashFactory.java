package com.elrorio.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;

/**
 * A hash over the JCA {@link MessageDigest} of an algorithm, from the default or a named provider.
 */
public class ProviderHashFactory implements Hash {
    private final String algorithm;
    private final Provider provider;

    private ProviderHashFactory(String algorithm, Provider provider) {
        this.algorithm = algorithm;
        this.provider = provider;
    }

    /**
     * @param provider a JCA provider name, or null for the default providers
     */
    public static ProviderHashFactory forAlgorithm(String algorithm, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        MessageDigest digest = provider == null
                ? MessageDigest.getInstance(algorithm) : MessageDigest.getInstance(algorithm, provider);
        return new ProviderHashFactory(algorithm, digest.getProvider());
    }

    @Override
    public Digest create() {
        try {
            return new Digest(MessageDigest.getInstance(algorithm, provider));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
