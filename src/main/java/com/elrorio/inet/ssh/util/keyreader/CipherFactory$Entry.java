/*
 * Holds one named cipher setup: a name, a JCE transformation string and a key size. The bare
 * algorithm is taken from the transformation. createCipher either returns an uninitialized Cipher
 * for the transformation, or asks an IKeyFactory for a key of the stored algorithm and size plus
 * an IV matching the cipher's block size. It then initializes the cipher in the requested mode.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class CipherFactory$Entry {
    private static final char separator = '/';

    private final String name;
    private final String algorithm;
    private final String jceName;
    private final int keySize;

    /**
     * Message handed to the key-size check in the constructor.
     */
    private static final String keySizeMessage = decode("");

    public CipherFactory$Entry(String name, String jceName, int keySize) {
        Preconditions.checkNotEmpty(name);
        Preconditions.checkNotEmpty(jceName);
        // The key size must not be negative; zero passes this check.
        Preconditions.checkMinimum(keySize, 0L, keySizeMessage);

        this.name = name;
        this.jceName = jceName;
        this.keySize = keySize;

        // The algorithm is everything before the first slash, so "DES/CBC/NoPadding" gives "DES",
        // while a string with no slash is used whole.
        int index = this.jceName.indexOf(separator);
        this.algorithm = index >= 0 ? this.jceName.substring(0, index) : jceName;
    }

    public String getName() {
        return this.name;
    }

    public String getAlgorithm() {
        return this.algorithm;
    }

    public String getJceName() {
        return this.jceName;
    }

    public int getKeySize() {
        return this.keySize;
    }

    /**
     * Returns the cipher uninitialized, so the caller must call init before use.
     */
    public Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance(jceName);
    }

    public Cipher createCipher(IKeyFactory keyFactory, int mode) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException {
        int counter = KeyPairSpec.counter;
        // The cipher is created first because its block size decides how long an IV to request.
        Cipher cipher = Cipher.getInstance(this.jceName);
        // Key and IV come from the same factory. For a cipher with 8-byte blocks, createIv(8) is
        // called, and the key is requested with this entry's algorithm and keySize.
        cipher.init(mode, keyFactory.createKey(this.algorithm, this.keySize),
                new IvParameterSpec(keyFactory.createIv(cipher.getBlockSize())));
        if (Message.counter != 0) {
            counter++;
            KeyPairSpec.counter = counter;
        }
        return cipher;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        // The XOR key cycles every five characters, so positions 0, 5 and 10 share one key value.
        // The result is interned, so equal decoded strings share one instance.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
