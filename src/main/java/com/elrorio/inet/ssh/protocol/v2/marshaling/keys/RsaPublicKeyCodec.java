/*
 * Converts an RSA public key to and from its SSH wire body: the public exponent followed by the
 * modulus, each as an mpint. Reading rebuilds the key with a KeyFactory for keyFactoryAlgorithm,
 * from the given provider or from the default lookup when provider is null. Writing casts to
 * RSAPublicKey and emits the two values. The leading format name is not handled here;
 * PublicKeyCodec reads and writes it around this codec.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public class RsaPublicKeyCodec implements Codec<PublicKey> {

    private static final String keyFactoryAlgorithm;

    private final String provider;

    /**
     * Instantiates a new codec.
     * 
     * @param provider the provider name
     */
    public RsaPublicKeyCodec(String provider) {
        this.provider = provider;
    }

    @Override
    public PublicKey read(InputStream stream) throws IOException {
        BigInteger publicExponent = MpintCodec.readValue(stream);
        BigInteger modulus = MpintCodec.readValue(stream);

        try {
            // RSAPublicKeySpec takes the modulus first, the reverse of the stream order. Any
            // provider or key-spec failure is wrapped in IOException, so callers see one checked
            // exception type.
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, publicExponent);
            KeyFactory keyFactory = provider != null ? KeyFactory.getInstance(keyFactoryAlgorithm, provider) :
                KeyFactory.getInstance(keyFactoryAlgorithm);
            return keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public void write(PublicKey object, OutputStream stream) throws IOException {
        // A key that is not an RSAPublicKey fails here with ClassCastException before anything is
        // written.
        RSAPublicKey publicKey = (RSAPublicKey) object;
        MpintCodec.writeValue(publicKey.getPublicExponent(), stream);
        MpintCodec.writeValue(publicKey.getModulus(), stream);
    }

    static {
        // The algorithm name is stored XOR-encoded
        int[] key = {122, 37, 107, 109, 86};
        char[] chars = "".toCharArray();
        for (int j = 0; j < chars.length; j++) {
            chars[j] = (char) (chars[j] ^ key[j % 5]);
        }
        keyFactoryAlgorithm = new String(chars).intern();
    }
}
