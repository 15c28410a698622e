/*
 * Routes signing and verification to a Signer chosen by the key's JCA algorithm name, so one
 * instance can serve several key types. A lookup fails with IllegalArgumentException when nothing
 * is registered for the algorithm.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.Signature;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

/**
 * Passes each signature job on to the signer registered for the key's JCA algorithm.
 */
public class ComponentSigner implements Signer {

    private final Map<String, Signer> signers = new HashMap<String, Signer>();

    public ComponentSigner set(String keyAlgorithm, Signer signer) {
        signers.put(keyAlgorithm, signer);
        return this;
    }

    @Override
    public Signature sign(byte[] input, PrivateKey key) throws Exception {
        return signerFor(key).sign(input, key);
    }

    @Override
    public void assertSignatureValid(byte[] input, PublicKey key, Signature signature) throws Exception {
        signerFor(key).assertSignatureValid(input, key, signature);
    }

    @Override
    public String toString() {
        return "ComponentSigner{" + signers + '}';
    }

    private Signer signerFor(Key key) {
        // The key's algorithm is upper-cased but registered names are not, so only upper-case
        // names such as RSA or DSA can ever match.
        Signer signer = signers.get(key.getAlgorithm().toUpperCase());
        if (signer == null)
            throw new IllegalArgumentException("no signer for " + key.getAlgorithm());
        return signer;
    }

}
