/*
 * Keeps a registry of cipher entries looked up by name regardless of case, because every name is
 * upper-cased both when stored and when looked up. add and remove first check whether the name is
 * present. Every lookup goes through findEntry, which rejects unknown names and then hands off to
 * the entry to build a cipher or to report its algorithm and key size. A lazily created global
 * instance is available, and the copy constructor takes over another factory's mappings.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Preconditions;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class CipherFactory {
    private static CipherFactory instance = null;

    /**
     * Raw map from upper-cased name to CipherFactory$Entry; the entry itself keeps the name in its
     * original case.
     */
    private final HashMap entries = new HashMap();

    /**
     * messages[0] is used when a name is missing, and messages[1] when a name is already
     * registered.
     */
    private static final String[] messages = {decode(""), decode("")};

    /**
     * Synchronized so that concurrent first calls cannot each create their own instance.
     */
    public static synchronized CipherFactory getGlobalInstance() {
        CipherFactory result = instance;
        if (KeyPairSpec.counter == 0) {
            if (result == null)
                instance = new CipherFactory();
            result = instance;
        }
        return result;
    }

    public CipherFactory() {
    }

    public CipherFactory(CipherFactory cipherFactory) {
        Preconditions.checkNotNull(cipherFactory);
        // Only the map entries are copied, so both factories then share the same
        // CipherFactory$Entry objects, whose fields are all final.
        entries.putAll(cipherFactory.entries);
    }

    public void add(String key, String algorithm, int keySize) {
        // The duplicate check ignores case, so adding "aes" after "AES" fails the check instead of
        // replacing the entry.
        Preconditions.checkArgument(!contains(key), messages[1]);
        entries.put(key.toUpperCase(), new CipherFactory$Entry(key, algorithm, keySize));
    }

    public void remove(String key) {
        Preconditions.checkArgument(contains(key), messages[0]);
        entries.remove(key.toUpperCase());
    }

    public void clear() {
        entries.clear();
    }

    public boolean contains(String key) {
        // A null key throws NullPointerException from toUpperCase before the map is consulted.
        return entries.containsKey(key.toUpperCase());
    }

    public Cipher createCipher(String key) throws NoSuchAlgorithmException, NoSuchPaddingException {
        return findEntry(key).createCipher();
    }

    public Cipher createEncipher(String key, IKeyFactory keyFactory) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        // Encipher and decipher differ only in the mode passed to the entry.
        return findEntry(key).createCipher(keyFactory, Cipher.ENCRYPT_MODE);
    }

    public Cipher createDecipher(String key, IKeyFactory keyFactory) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        return findEntry(key).createCipher(keyFactory, Cipher.DECRYPT_MODE);
    }

    public String getAlgorithm(String key) {
        return findEntry(key).getAlgorithm();
    }

    public int getKeySize(String key) {
        return findEntry(key).getKeySize();
    }

    private CipherFactory$Entry findEntry(String key) {
        // An unknown name fails the argument check here, so callers never receive a null entry.
        Preconditions.checkArgument(contains(key), messages[0]);
        return (CipherFactory$Entry) entries.get(key.toUpperCase());
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
