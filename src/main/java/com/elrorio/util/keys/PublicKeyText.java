/*
 * Holds a public key as Base64 text and converts between that text and a PublicKeyRecord. The
 * binary form is a format tag written with StringCodec, then the key's BigInteger parts, each
 * written with ByteArrayCodec: exponent and modulus for RSA, or p, q, g and y for DSA.
 * getPublicKey parses the Base64 and tries the RSA decoder, then the DSA one. Each decoder returns
 * null on a tag mismatch or any failure. The public accessors synchronise on the instance.
 */
package com.elrorio.util.keys;

import com.elrorio.util.Base64Format;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.data.ByteArrayCodec;
import com.elrorio.util.stream.data.StringCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class PublicKeyText implements PublicKeyProvider, PublicKeySettable {

    /**
     * Default constructor
     */
    public PublicKeyText() {
        // encodedKey stays null until one of the setters runs.
        super();
    }

    /**
     * Construct a PublicKeyText
     *
     * @param encodedKey text encoded key
     */
    public PublicKeyText(String encodedKey) {
        setEncodedKey(encodedKey);
    }

    /**
     * Returns the text encoded public key
     *
     * @return the text encoded public key
     */
    public synchronized String getEncodedKey() {
        return encodedKey;
    }

    /**
     * Sets the text encoded public key
     *
     * @param encodedKey - text encoded key
     */
    public synchronized void setEncodedKey(String encodedKey) {
        Preconditions.checkNotNull(encodedKey);
        this.encodedKey = encodedKey;
    }

    /**
     * @return a PublicKeyRecord created from the stored text encoded public key
     */
    @Override
    public synchronized PublicKeyRecord getPublicKey() throws IOException {

        byte[] data = Base64Format.parseData(encodedKey);
        // Trying RSA first is safe because decodeRsaKey returns null rather than throwing for a
        // DSA blob, so that data falls through to decodeDsaKey.
        PublicKey key = decodeRsaKey(data);

        if (key == null) {
            key = decodeDsaKey(data);
        }

        if (key == null) {
            // Reached only when neither decoder produced a key.
            throw new IOException(labels[6]);
        }

        return new PublicKeyRecord(key);
    }

    /**
     * stores the text encoded form of `key`
     */
    @Override
    public synchronized void setPublicKey(PublicKeyRecord key) throws IOException {

        byte[] data;

        PublicKey publicKey = key.getKey();

        // Only RSA and DSA keys are handled. A null key inside the record fails both instanceof
        // tests and reaches the IOException, with encodedKey unchanged.
        if (publicKey instanceof RSAPublicKey) {
            data = encodeRsaKey((RSAPublicKey) publicKey);
            encodedKey = Base64Format.formatData(data);
            return;
        }

        if (publicKey instanceof DSAPublicKey) {
            data = encodeDsaKey((DSAPublicKey) publicKey);
            encodedKey = Base64Format.formatData(data);
            return;
        }

        throw new IOException(labels[5]);
    }

    /**
     * Encode RSA public key.
     *
     * @param key public key
     * @return encoded key
     */
    protected byte[] encodeRsaKey(RSAPublicKey key) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // The tag is written with labels[0] as its encoding. decodeRsaKey reads it back with that
        // same encoding and compares it to labels[3].
        StringCodec.write(labels[3], labels[0], baos);

        // toByteArray yields big-endian two's complement, which new BigInteger(byte[]) reverses on
        // decode. For example, exponent 65537 becomes the bytes 01 00 01, and a modulus with its
        // top bit set gains a leading 00 so it stays positive.
        byte[] exp = key.getPublicExponent().toByteArray();
        ByteArrayCodec.write(exp, 0, exp.length, baos);

        byte[] mod = key.getModulus().toByteArray();
        ByteArrayCodec.write(mod, 0, mod.length, baos);

        return baos.toByteArray();
    }

    /**
     * Decode RSA public key.
     *
     * @param data encodedKey
     * @return public key
     */
    protected PublicKey decodeRsaKey(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);

        try {

            // This must use the same encoding as the write side, or the tag comparison fails and
            // null is returned.
            String format = StringCodec.read(labels[0], bais);

            if (!format.equals(labels[3])) {
                return null;
            }

            byte[] exp = ByteArrayCodec.read(bais);
            BigInteger publicExponent = new BigInteger(exp);

            byte[] mod = ByteArrayCodec.read(bais);
            BigInteger modulus = new BigInteger(mod);

            // RSAPublicKeySpec takes the modulus first, the reverse of the stream order.
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, publicExponent);
            KeyFactory keyFactory = KeyFactory.getInstance(labels[2]);
            return keyFactory.generatePublic(keySpec);

        } catch (Throwable t) {
            // Catching Throwable means truncated data, bad numbers and a missing KeyFactory
            // algorithm all become null, which getPublicKey treats as "not this format".
            return null;
        }
    }

    /**
     * Encode DSA public key.
     *
     * @param key public key
     * @return encoded key
     */
    protected byte[] encodeDsaKey(DSAPublicKey key) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        DSAParams dsaParams = key.getParams();

        // The parts are written in the order p, q, g, y, which decodeDsaKey reads back the same
        // way.
        StringCodec.write(labels[1], labels[0], baos);

        byte[] p = dsaParams.getP().toByteArray();
        ByteArrayCodec.write(p, 0, p.length, baos);

        byte[] q = dsaParams.getQ().toByteArray();
        ByteArrayCodec.write(q, 0, q.length, baos);

        byte[] g = dsaParams.getG().toByteArray();
        ByteArrayCodec.write(g, 0, g.length, baos);

        byte[] y = key.getY().toByteArray();
        ByteArrayCodec.write(y, 0, y.length, baos);

        return baos.toByteArray();
    }

    /**
     * Decode DSA public key.
     *
     * @param data encodedKey
     * @return public key
     */
    protected PublicKey decodeDsaKey(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);

        try {

            String format = StringCodec.read(labels[0], bais);

            if (!format.equals(labels[1])) {
                return null;
            }

            byte[] p = ByteArrayCodec.read(bais);
            BigInteger prime = new BigInteger(p);

            byte[] q = ByteArrayCodec.read(bais);
            BigInteger subPrime = new BigInteger(q);

            byte[] g = ByteArrayCodec.read(bais);
            BigInteger base = new BigInteger(g);

            byte[] y = ByteArrayCodec.read(bais);
            BigInteger publicValue = new BigInteger(y);

            // The spec's order is y, p, q, g, which differs from the stream order p, q, g, y.
            DSAPublicKeySpec keySpec = new DSAPublicKeySpec(publicValue, prime, subPrime, base);
            KeyFactory keyFactory = KeyFactory.getInstance(labels[4]);
            return keyFactory.generatePublic(keySpec);

        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The text encoded key
     */
    protected String encodedKey;

    /**
     * Uses the same XOR scheme as the serializer but with its own masks, picked by index mod 5, so
     * index 3 uses 66. Running it twice gives back the input.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 10;
                    break;
                case 1:
                    mask = 19;
                    break;
                case 2:
                    mask = 3;
                    break;
                case 3:
                    mask = 66;
                    break;
                default:
                    mask = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Filled once in the static block. Index 0 is the tag's string encoding, 1 and 3 are the DSA
     * and RSA tags, 2 and 4 are the KeyFactory algorithms, and 5 and 6 are the error messages.
     */
    private static final String[] labels = new String[7];
    static {
        labels[0] = decode("");
        labels[1] = decode("");
        labels[2] = decode("");
        labels[3] = decode("");
        labels[4] = decode("");
        labels[5] = decode("");
        labels[6] = decode("");
    }
}
