/*
 * Signs and verifies RSA signatures through java.security.Signature, using an algorithm name
 * formatted once from the digest name and a provider that may be null for the default lookup.
 * Signatures come out wrapped in RsaSignature. On verification, the blob is first passed through
 * adjust, which left-pads it with zero bytes up to the key modulus length so that a signature with
 * dropped leading zeros is checked at full width. A mismatch throws
 * Signer$InvalidSignatureException.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.RsaSignature;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.util.ByteArrays;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;

public class JceRsaSigner implements Signer {

    private static final String toStringPrefix;
    private static final String algorithmFormat;

    private final String algorithmName;
    private final String provider;

    /**
     * Instantiates a new JCE RSA signer.
     * 
     * @param digestAlgorithm the name inserted into the signature algorithm format
     * @param provider the provider
     */
    public JceRsaSigner(String digestAlgorithm, String provider) {
        algorithmName = String.format(algorithmFormat, digestAlgorithm);
        this.provider = provider;
    }

    @Override
    public Signature sign(byte[] input, PrivateKey key) throws Exception {
        java.security.Signature signature = provider != null ? java.security.Signature.getInstance(algorithmName,
            this.provider) : java.security.Signature.getInstance(algorithmName);
        signature.initSign(key);
        signature.update(input);
        byte[] bytes = signature.sign();
        return new RsaSignature(bytes);
    }

    @Override
    public void assertSignatureValid(byte[] input, PublicKey key, Signature signature) throws Exception {
        java.security.Signature jceSignature = provider != null ? java.security.Signature.getInstance(algorithmName,
            this.provider) : java.security.Signature.getInstance(algorithmName);
        jceSignature.initVerify(key);
        jceSignature.update(input);
        // The cast requires an RsaSignature. adjust runs before verify so that the byte array
        // handed to JCA matches the modulus length in bytes.
        boolean valid = jceSignature.verify(adjust(((RsaSignature)signature).blob, key));
        if (!valid) {
            throw new Signer$InvalidSignatureException();
        }
    }

    /**
     * Left-pads the signature with zero-bytes if it is shorter than the key modulus.
     * 
     * @param signatureBlob the signature blob
     * @param key the key
     * @return the padded signature or the same input if no padding is required
     */
    public byte[] adjust(byte[] signatureBlob, PublicKey key) {
        // A key that is not an RSAKey has no modulus to compare against, so the blob is returned
        // unchanged.
        if (!(key instanceof RSAKey))
            return signatureBlob;

        // Example: a 2048-bit modulus with a 255-byte blob gives 2040 < 2048 and padding (2048 -
        // 2040) / 8 = 1, so the result is 256 bytes with the blob starting at index 1. The
        // division rounds down, so a 2047-bit modulus with a 255-byte blob gives padding 0.
        int bitLength = ((RSAKey)key).getModulus().bitLength();
        if (signatureBlob.length * 8 < bitLength) {
            int padding = (bitLength - signatureBlob.length * 8) / 8;
            byte[] bytes = new byte[signatureBlob.length + padding];
            // The new array is zero-filled by Java, so the leading padding bytes stay zero once
            // the blob is copied in behind them.
            return ByteArrays.copy(signatureBlob, 0, bytes, padding, signatureBlob.length);
        }

        return signatureBlob;
    }

    @Override
    public String toString() {
        return toStringPrefix + algorithmName + '\'' + '}';
    }

    static {
        // String constants are stored XOR-encoded
        String[] encoded = {"", ""};
        int[] key = {41, 126, 120, 48, 71};
        // Each character is XORed with key[j % 5], cycling through the five values, and the result
        // is interned.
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
