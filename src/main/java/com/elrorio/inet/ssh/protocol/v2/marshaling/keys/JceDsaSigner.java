/*
 * Signs byte input with a private key and checks signatures against a public key through the JCA
 * java.security.Signature API, wrapping the raw signature bytes in a DsaSignature. The constructor
 * builds the algorithm name once by formatting the static algorithmFormat template with the digest
 * name. Both sign and assertSignatureValid then look up a new Signature object under that name,
 * from the named provider when one was given and from the default provider lookup otherwise. A
 * failed verification is reported by throwing Signer$InvalidSignatureException rather than by a
 * return value.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.DsaSignature;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;

import java.security.PrivateKey;
import java.security.PublicKey;

public class JceDsaSigner implements Signer {

    private static final String toStringPrefix;
    private static final String algorithmFormat;

    private final String algorithmName;
    private final String provider;

    /**
     * Instantiates a new JCE DSA signer.
     * 
     * @param digestAlgorithm the name inserted into the signature algorithm format
     * @param provider the provider
     */
    public JceDsaSigner(String digestAlgorithm, String provider) {
        // Class initialization runs the static block first, so algorithmFormat is already set
        // here, and later calls reuse the formatted name.
        algorithmName = String.format(algorithmFormat, digestAlgorithm);
        this.provider = provider;
    }

    @Override
    public Signature sign(byte[] input, PrivateKey key) throws Exception {
        // Because each call gets its own Signature object, no JCA object is shared between calls.
        // A null provider means the default provider search order is used.
        java.security.Signature signature = provider != null ? java.security.Signature.getInstance(algorithmName,
            this.provider) : java.security.Signature.getInstance(algorithmName);
        signature.initSign(key);
        signature.update(input);
        byte[] bytes = signature.sign();
        return new DsaSignature(bytes);
    }

    @Override
    public void assertSignatureValid(byte[] input, PublicKey key, Signature signature) throws Exception {
        java.security.Signature jceSignature = provider != null ? java.security.Signature.getInstance(algorithmName,
            this.provider) : java.security.Signature.getInstance(algorithmName);
        jceSignature.initVerify(key);
        jceSignature.update(input);
        // The cast requires the caller to pass a DsaSignature; any other Signature subtype raises
        // ClassCastException before verification runs.
        boolean valid = jceSignature.verify(((DsaSignature)signature).blob);
        if (!valid) {
            throw new Signer$InvalidSignatureException();
        }
    }

    @Override
    public String toString() {
        return toStringPrefix + algorithmName + '\'' + '}';
    }

    static {
        // String constants are stored XOR-encoded
        String[] encoded = {"", ""};
        int[] key = {125, 22, 53, 112, 9};
        // Each character is XORed with key[j % 5], which cycles through the five key values along
        // the string, and the resulting string is interned.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ key[j % 5]);
            }
            encoded[n] = new String(chars).intern();
        }
        toStringPrefix = encoded[0];
        algorithmFormat = encoded[1];
    }
}
