/*
 * Derives symmetric keys from a passphrase for decrypting private-key data, and supplies the
 * matching IV. The passphrase is kept only as bytes in charsetName. For each digest-sized block,
 * createKey hashes the next counter value followed by those bytes and copies the digest into the
 * block. It then keeps the first keyLength bytes. paddedLength decides how many blocks are
 * produced, and both it and createKey behave differently when the shared Record.enabled flag is
 * set.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Counter;
import com.elrorio.util.Preconditions;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {
    private static final String digestAlgorithm ;
    private static final int digestLength = 20;
    private static final String charsetName ;
    private final byte[] passphraseBytes;

    private static final String errorMessage ;

    static {
        errorMessage = decode("");
        digestAlgorithm = decode("");
        charsetName = decode("");
    }

    // Removes the XOR mask from a stored string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public KeyFactory(String passphrase) {
        Preconditions.checkNotNull(passphrase);

        try {
            // An unsupported charset name is rethrown as RuntimeException carrying only the
            // message, both here and in getPassphrase.
            passphraseBytes = passphrase.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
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

    @Override
    public Key createKey(String algorithm, int keyLength) {
        boolean enabled = Record.enabled;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);
            byte[] key = new byte[paddedLength(keyLength)];

            Counter counter = new Counter(0L, Integer.MAX_VALUE);

            int block = 0;
            // The loop runs once per 20-byte block of the padded array. With keyLength 32 the
            // padded length is 40, so blocks start at 0 and 20, and at 40 the test 40 <= 20 fails.
            // digest() resets the MessageDigest, so each block hashes only its own counter value
            // and the passphrase.
            while (block <= key.length - digestLength) {
                ByteArrayDataWriter writer = new ByteArrayDataWriter();
                writer.writeInt((int) counter.next());
                messageDigest.update(writer.toByteArray());
                messageDigest.update(passphraseBytes);

                System.arraycopy(messageDigest.digest(), 0, key, block, digestLength);
                block += digestLength;
                if(enabled) {
                    // With Record.enabled set, only the first block is filled.
                    break;
                }
            }

            // Only the first keyLength bytes become the key, and the bytes past them are dropped.
            // Any failure, including an unknown digest name, is rethrown as RuntimeException
            // carrying only the message.
            return new SecretKeySpec(key, 0, keyLength, algorithm);
        }catch(Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public byte[] createIv(int ivLength) {
        Preconditions.checkMinimum(ivLength, 0L, errorMessage);

        // Returns a fresh array of ivLength bytes, which Java fills with zeros.
        return new byte[ivLength];
    }

    private int paddedLength(int length) {
        boolean enabled = Record.enabled;

        int paddedLength = length;
        if (!enabled) {
            // With Record.enabled false the length is raised to at least one digest, then rounded
            // up to a whole number of digests, so 32 becomes 40, 20 stays 20 and 5 becomes 20.
            paddedLength = length > digestLength ? length : digestLength;
        }

        int remainder = paddedLength % digestLength;
        if (remainder != 0) {
            paddedLength += digestLength - remainder;
        }
        return paddedLength;
    }
}
