/*
 * Immutable holder for one parsed key file: algorithm name, encryption name, comment, MAC text,
 * and the public and private blobs. The byte arrays are cloned on the way in and on the way out,
 * so neither the parser nor callers can change a Record's blobs. decrypt and encrypt leave the
 * current instance unchanged. Each returns a new Record whose private blob has passed through a
 * cipher from CipherFactory and whose encryption name is updated. Several methods read the public
 * static enabled flag, which changes their results.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Preconditions;

public class Record {
    public static final String NO_ENCRYPTION ;
    private static final String[] messages;

    private final String algorithm;
    private final String encryptionAlgorithm;
    private final String comment;
    private final byte[] publicKeyData;
    private final byte[] privateKeyData;
    private final String mac;

    static {
        NO_ENCRYPTION = decode("");
        messages = new String[3];
        messages[0] = decode("");
        messages[1] = decode("");
        messages[2] = decode("");
    }

    // Removes the XOR mask from a stored string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Shared mutable switch read by Record, KeyFactory and PuttyFormat. Java starts it as false,
     * and setting it changes encryption detection, key derivation, equality and string output for
     * all instances at once.
     */
    public static boolean enabled;

    public Record(String algorithm, String encryptionAlgorithm, String comment,
                  byte[] publicKeyData, byte[] privateKeyData, String mac) {
        boolean enabled = Record.enabled;Preconditions.checkNotNull(algorithm);
        Preconditions.checkNotNull(encryptionAlgorithm);
        Preconditions.checkNotNull(comment);
        Preconditions.checkNotNull(publicKeyData);
        Preconditions.checkNotNull(privateKeyData);
        Preconditions.checkNotNull(mac);

        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.comment = comment;
        this.publicKeyData = publicKeyData.clone();
        this.privateKeyData = privateKeyData.clone();
        this.mac = mac;
        // With the flag set, each construction bumps the shared Message.counter, including the
        // ones made by decrypt and encrypt.
        if(enabled)
        {
            Message.counter++;
        }
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public boolean isEncrypted() {
        // With the flag false, a record is encrypted when its encryption name differs from
        // NO_ENCRYPTION, ignoring case. The flag inverts the answer.
        boolean result = encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
        if(!Record.enabled)result = !result;
        return result;
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getComment() {
        return comment;
    }

    public byte[] getPublicKeyData() {
        return publicKeyData.clone();
    }

    public byte[] getPrivateKeyData() {
        return privateKeyData.clone();
    }

    public String getMac() {
        return mac;
    }

    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        boolean enabled = Record.enabled;
        if (!enabled) {
            Preconditions.checkNotNull(cipherFactory);Preconditions.checkNotNull(keyFactory);
            // With the flag false, null arguments are rejected and an unencrypted record is
            // returned as is.
            if (!this.isEncrypted()) return this;
        }
        try {
            byte[] privateKeyData = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory).doFinal(this.privateKeyData);
            // The result is marked NO_ENCRYPTION so that isEncrypted reports it as plain. Any
            // cipher or padding failure becomes FormatException carrying only its message.
            return new Record(algorithm, NO_ENCRYPTION, comment, publicKeyData, privateKeyData, mac);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    public Record encrypt(String encryptionAlgorithm, CipherFactory cipherFactory, IKeyFactory keyFactory)
            throws FormatException {
        Preconditions.checkString(encryptionAlgorithm);
        Preconditions.checkNotNull(cipherFactory);
        Preconditions.checkNotNull(keyFactory);

        try {
            byte[] transformedPrivateKey = cipherFactory.createEncipher(encryptionAlgorithm, keyFactory).doFinal(privateKeyData);

            // The new record carries the given encryption name, so a later decrypt looks up the
            // same cipher in CipherFactory.
            return new Record(algorithm, encryptionAlgorithm, comment, publicKeyData, transformedPrivateKey, mac);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append(algorithm);
        String encryption = messages[1];
        if(!Record.enabled) {
            builder.append(encryption);
            // With the flag false, the text is the algorithm, then messages[1], then messages[2]
            // when encrypted or messages[0] when not. With the flag set, only messages[1] follows
            // the algorithm.
            encryption = isEncrypted() ? messages[2] : messages[0];
        }

        builder.append(encryption);

        return builder.toString();
    }
}
