/*
 * Builds encrypting and decrypting streams around other streams for one algorithm name and raw
 * key. Each wrap and unwrap method asks createCipher for a new Cipher, in encrypt mode for wrap
 * and decrypt mode for unwrap, and hands it to a CipherInputStream or CipherOutputStream. The
 * cipher name comes from formatting the static transformation pattern with the algorithm. Any
 * setup failure, such as an unknown algorithm or an unusable key, is thrown as a
 * WrappedIOException.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherStreamProvider implements StreamTransformer {

    private static final String transformation;
    private final String algorithm;
    /**
     * Held by reference, not copied, so later changes to the caller's array affect ciphers created
     * afterwards.
     */
    private final byte[] key;

    // decodes the transformation pattern
    static {
        char[] chars = "".toCharArray();
        for (int k = 0; k < chars.length; k++) {
            char c = chars[k];
            int mask;
            switch (k % 5) {
            case 0:
                mask = 117;
                break;
            case 1:
                mask = 95;
                break;
            case 2:
                mask = 57;
                break;
            case 3:
                mask = 12;
                break;
            default:
                mask = 110;
                break;
            }
            chars[k] = (char) (c ^ mask);
        }
        transformation = new String(chars).intern();
    }

    public CipherStreamProvider(String algorithm, byte[] key) {
        Checks.checkNotNull(algorithm);
        this.algorithm = algorithm;
        Checks.checkNotNull(key);
        this.key = key;
    }

    @Override
    public InputStream wrapInput(InputStream source) throws IOException {
        try {
            // Data read from the returned stream is the encryption of what source yields.
            return new CipherInputStream(source, createCipher(Cipher.ENCRYPT_MODE));
        } catch (Exception e) {
            throw new WrappedIOException(e);
        }
    }

    @Override
    public InputStream unwrapInput(InputStream source) throws IOException {
        try {
            return new CipherInputStream(source, createCipher(Cipher.DECRYPT_MODE));
        } catch (Exception e) {
            throw new WrappedIOException(e);
        }
    }

    @Override
    public OutputStream wrapOutput(OutputStream out) throws IOException {
        try {
            // CipherOutputStream emits the final padded block only on close, so the returned
            // stream must be closed for complete output.
            return new CipherOutputStream(out, createCipher(Cipher.ENCRYPT_MODE));
        } catch (Exception e) {
            throw new WrappedIOException(e);
        }
    }

    @Override
    public OutputStream unwrapOutput(OutputStream out) throws IOException {
        try {
            return new CipherOutputStream(out, createCipher(Cipher.DECRYPT_MODE));
        } catch (Exception e) {
            throw new WrappedIOException(e);
        }
    }

    // mode is 1 for encryption and 2 for decryption; the IV is all zero bytes
    private Cipher createCipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(String.format(transformation, algorithm));
        // The IV length follows the cipher's block size, for example 16 bytes for a 16-byte block
        // cipher.
        byte[] iv = new byte[cipher.getBlockSize()];
        cipher.init(mode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
        return cipher;
    }
}
