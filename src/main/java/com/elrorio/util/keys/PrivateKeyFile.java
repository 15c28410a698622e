/*
 * Loads and saves a key pair as a file holding only the PKCS#8 encoding of the private key.
 * Loading reads the whole file, tries two key factory algorithms in turn, and rebuilds the
 * matching public key from the private key's own values, so nothing else needs to be stored. An
 * optional provider name selects the KeyFactory provider, and access to the file is synchronized
 * on the instance.
 */
package com.elrorio.util.keys;

import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;
import com.elrorio.util.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class PrivateKeyFile implements KeyPairLoader, KeyPairSaver {
    protected File file;
    private String provider;
    /**
     * Indices 0 and 1 are the two key factory algorithms, tried in that order; index 2 is the
     * message for a file that cannot be parsed.
     */
    private static final String[] strings;

    static {
        strings = new String[]{decode(""), decode(""), decode("")};
    }

    public PrivateKeyFile(String provider, File file) {
        setProvider(provider);
        setFile(file);
    }

    public PrivateKeyFile(File file) {
        this(null, file);
    }

    public String getProvider() {
        return this.provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public synchronized File getFile() {
        return this.file;
    }

    public synchronized void setFile(File file) {
        Preconditions.notNull(file);
        this.file = file;
    }

    @Override
    public synchronized KeyPairRecord load() throws IOException {
        // The buffer is sized from the file length, so the whole file is read in one piece and
        // parsed as a single PKCS#8 blob.
        byte[] bytes = new byte[((int) this.file.length())];
        FileInputStream fileInputStream = new FileInputStream(this.file);
        try {
            IoUtils.readFully(bytes, fileInputStream);
            KeyPair keyPair = parsePkcs8KeyPair(bytes);
            if (keyPair != null) {
                return new KeyPairRecord(keyPair);
            }
            // Reached when neither algorithm produced a pair, because parsing reports failure as
            // null rather than by throwing.
            throw new IOException(strings[2]);
        } finally {
            IoUtils.closeQuietly(fileInputStream);
        }
    }

    @Override
    public synchronized void save(KeyPairRecord keyPairRecord) throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(this.file);
        try {
            // Only the private key's encoding is written; the public half is derived again on
            // load.
            fileOutputStream.write(keyPairRecord.getPrivate().getEncoded());
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    private KeyPair parsePkcs8KeyPair(byte[] bytes) throws IOException {
        try {
            KeySpec keySpec = new PKCS8EncodedKeySpec(bytes);
            // The second algorithm is tried only when the first returned null and
            // PublicKeyRecord.bypass is unset.
            KeyPair keyPair = generatePrivateKeyPair(keySpec, strings[0]);
            if (!PublicKeyRecord.bypass && keyPair == null) {
                keyPair = generatePrivateKeyPair(keySpec, strings[1]);
            }
            return keyPair;
        } catch (Exception e) {
            throw IoUtils.toIOException(e);
        }
    }

    /**
     * Returns null instead of throwing on any failure, which lets the caller fall back to the next
     * algorithm. After decoding, the key's own algorithm name picks the path: a match with
     * strings[0] is cast to RSAPrivateKey, a match with strings[1] is cast to DSAPrivateKey, and
     * anything else yields null.
     */
    private KeyPair generatePrivateKeyPair(KeySpec keySpec, String algorithm) {
        try {
            KeyFactory factory = TextUtil.hasText(this.provider) ? KeyFactory.getInstance(algorithm, this.provider) : KeyFactory.getInstance(algorithm);
            PrivateKey privateKey = factory.generatePrivate(keySpec);
            if (PublicKeyRecord.bypass || !privateKey.getAlgorithm().equals(strings[0])) {
                if (PublicKeyRecord.bypass || !privateKey.getAlgorithm().equals(strings[1])) {
                    return null;
                }
                return new KeyPair(deriveDsaPublicKey((DSAPrivateKey) privateKey, factory), privateKey);
            }
            return new KeyPair(deriveRsaPublicKey((RSAPrivateKey) privateKey, factory), privateKey);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Needs the CRT form of the key to learn the public exponent; if the factory cannot produce an
     * RSAPrivateCrtKeySpec, the caller swallows the exception and the algorithm counts as a miss.
     */
    private PublicKey deriveRsaPublicKey(RSAPrivateKey privateKey, KeyFactory keyFactory) throws Exception {
        RSAPrivateCrtKeySpec crtSpec = keyFactory.getKeySpec(privateKey, RSAPrivateCrtKeySpec.class);
        return keyFactory.generatePublic(new RSAPublicKeySpec(privateKey.getModulus(), crtSpec.getPublicExponent()));
    }

    /**
     * Computes the public value from the private value and the domain parameters, for example g =
     * 2, x = 3, p = 11 gives 8, and reuses p, q and g unchanged.
     */
    private PublicKey deriveDsaPublicKey(DSAPrivateKey privateKey, KeyFactory keyFactory) throws Exception {
        DSAParams params = privateKey.getParams();
        // y = g^x mod p
        return keyFactory.generatePublic(new DSAPublicKeySpec(params.getG().modPow(privateKey.getX(), params.getP()), params.getP(), params.getQ(), params.getG()));
    }

    // Reverses the XOR masking of the embedded strings
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
