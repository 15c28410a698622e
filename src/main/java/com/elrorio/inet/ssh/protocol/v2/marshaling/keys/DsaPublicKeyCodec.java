/*
 * Reads and writes the four DSA numbers as consecutive mpints, turning them into a JCA PublicKey
 * through a KeyFactory and back through DSAPublicKey. The ssh-dss identifier is neither read nor
 * written here, so callers handle it before and after. Writing uses the same p, q, g, y order that
 * reading expects.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

/**
 * The ssh-dss key blob after its format identifier: mpint p, q, g, y (RFC 4253 section 6.6).
 */
public class DsaPublicKeyCodec implements Codec<PublicKey> {

    /**
     * Null selects the default provider lookup in read.
     */
    private final String provider;

    /**
     * Instantiates a new codec.
     * 
     * @param provider the provider name
     */
    public DsaPublicKeyCodec(String provider) {
        this.provider = provider;
    }

    @Override
    public PublicKey read(InputStream stream) throws IOException {
        BigInteger p = MpintCodec.readValue(stream);
        BigInteger q = MpintCodec.readValue(stream);
        BigInteger g = MpintCodec.readValue(stream);
        BigInteger y = MpintCodec.readValue(stream);

        try {
            // DSAPublicKeySpec takes y first, unlike the wire order p, q, g, y.
            DSAPublicKeySpec keySpec = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory keyFactory = provider != null ? KeyFactory.getInstance(KeyType.DSA.algorithm, provider) :
                KeyFactory.getInstance(KeyType.DSA.algorithm);
            return keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public void write(PublicKey object, OutputStream stream) throws IOException {
        // A key of another type throws ClassCastException.
        DSAPublicKey publicKey = (DSAPublicKey) object;
        DSAParams params = publicKey.getParams();
        MpintCodec.writeValue(params.getP(), stream);
        MpintCodec.writeValue(params.getQ(), stream);
        MpintCodec.writeValue(params.getG(), stream);
        MpintCodec.writeValue(publicKey.getY(), stream);
    }
}
