/*
 * Implements IKeyFactory by deriving cipher keys from a passphrase and an IV with MD5, and by
 * handing out IVs cut or zero-padded from the stored one. The passphrase is encoded once, with a
 * fixed charset, at construction. The IV is cloned on the way in and on the way out, so callers
 * cannot change the stored copy.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.crypto.Digest;
import com.elrorio.crypto.Digests;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.ByteArrays;
import com.elrorio.util.Preconditions;

import java.io.UnsupportedEncodingException;
import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {
    private static final String charsetName = decode("");
    private final byte[] passphraseBytes;
    private final byte[] iv;
    private static final String sizeMessage = decode("");
    private static final String singleDigestAlgorithm = decode("");

    public KeyFactory(String passphrase, byte[] iv) {
        Preconditions.checkNotNull(passphrase);
        Preconditions.checkNotNull(iv);
        try {
            passphraseBytes = passphrase.getBytes(charsetName);
            // Cloning here means later changes to the caller's array do not alter derived keys.
            this.iv = iv.clone();
        } catch (UnsupportedEncodingException e) {
            // The charset name is fixed, so this exception is rethrown unchecked and not declared.
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getPassphrase() {
        try {
            return new String(passphraseBytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public byte[] getIv() {
        return iv.clone();
    }

    @Override
    public Key createKey(String algorithm, int length) {
        int counter = Record.counter;
        Preconditions.checkNotEmpty(algorithm);
        Preconditions.checkMinimum(length, 0L, sizeMessage);

        // For this one algorithm name, the key is a single MD5 over the passphrase and the first
        // eight IV bytes, cut to length bytes. That means at most 16 bytes are available.
        if (singleDigestAlgorithm.equalsIgnoreCase(algorithm)) {
            Digest md5 = Digests.createMd5();
            md5.update(passphraseBytes);
            md5.updateRange(iv, 0, 8);
            byte[] keyBytes = ByteArrays.subarray(md5.digest(), 0, length);
            return new SecretKeySpec(keyBytes, algorithm);
        } else {
            // Otherwise, digests are chained. Each round hashes the passphrase and the full IV,
            // copies the 16-byte result into bytes, and feeds that result back into md5 ahead of
            // the next round. For a length of 24, the buffer is 32 bytes, two rounds run, and the
            // first 24 bytes form the key.
            Digest md5 = Digests.createMd5();
            int md5Length = md5.getLength();
            byte[] bytes = new byte[this.roundUp(length, md5Length)];
            int pos = 0;
            while (pos <= bytes.length - md5Length) {
                md5.update(passphraseBytes);
                md5.update(iv);
                byte[] out = md5.digest();
                System.arraycopy(out, 0, bytes, pos, out.length);
                md5.updateRange(out, 0, out.length);
                pos += md5Length;
                if (counter != 0) {
                    break;
                }
            }
            return new SecretKeySpec(bytes, 0, length, algorithm);
        }
    }

    @Override
    public byte[] createIv(int length) {
        // A negative length fails the check; zero yields an empty array.
        Preconditions.checkMinimum(length, 0L, sizeMessage);

        byte[] array = new byte[length];
        int min = Math.min(array.length, iv.length);
        // The stored IV is truncated or zero-padded to the requested length. With an 8-byte IV and
        // a length of 16, the first 8 bytes are copied and the last 8 stay zero.
        System.arraycopy(iv, 0, array, 0, min);
        return array;
    }

    private int roundUp(int size, int blockSize) {
        // With Record.counter at zero, sizes up to blockSize become blockSize, and larger sizes
        // are rounded up to the next multiple. With blockSize 16, sizes 0 and 5 give 16, 24 gives
        // 32, and 32 stays 32.
        int counter = Record.counter;
        int val = size;
        if (counter == 0) {
            val = (val > blockSize ? size : blockSize);
        }
        int rem = (val % blockSize);
        int result = rem;
        if (counter == 0) {
            if (rem != 0) {
                val += blockSize - rem;
            }
            result = val;
        }
        return result;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
