/*
 * Holds one parsed key block: its algorithm label, proc type, encryption algorithm name, IV and
 * body bytes. Arrays are cloned on the way in and out, so later changes to a caller's array do not
 * reach the record. decrypt and encrypt leave this object alone and build new Records. decrypt
 * marks its result with NO_ENCRYPTION, which makes isEncrypted false. NO_ENCRYPTION and the
 * three-entry table used by toString are set by the static initializer.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Preconditions;

public class Record {

    private final String algorithm;
    private final String procType;
    private final String encryptionAlgorithm;
    private final byte[] iv;
    private final byte[] keyPairData;

    public Record(String algorithm, String procType, String encryptionAlgorithm, byte[] iv, byte[] keyPairData) {
        // algorithm and encryptionAlgorithm go through checkNotEmpty, while procType only has to
        // be non-null, so the empty proc type from parseRecord is accepted.
        Preconditions.checkNotEmpty(algorithm);
        Preconditions.checkNotNull(procType);
        Preconditions.checkNotEmpty(encryptionAlgorithm);
        Preconditions.checkNotNull(iv);
        Preconditions.checkNotNull(keyPairData);

        this.algorithm = algorithm;
        this.procType = procType;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.iv = iv.clone();
        this.keyPairData = keyPairData.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getProcType() {
        return procType;
    }

    /**
     * The comparison ignores case, so any casing of the NO_ENCRYPTION name counts as unencrypted.
     */
    public boolean isEncrypted() {
        return !encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public byte[] getIv() {
        return iv.clone();
    }

    public byte[] getKeyPairData() {
        return keyPairData.clone();
    }

    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        Preconditions.checkNotNull(cipherFactory);
        Preconditions.checkNotNull(keyFactory);

        // An already plain record is returned as is, without touching the factories.
        if( !isEncrypted() ) return this;

        try {
            // The whole body is deciphered in one doFinal call; the IV is carried into the result
            // unchanged.
            byte[] plainText = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
            return new Record(algorithm, procType, NO_ENCRYPTION, iv, plainText);
        } catch( Exception e ) {
            throw new FormatException(e.getMessage());
        }
    }

    /**
     * The parameter algorithm shadows the field: this.algorithm keeps the key label, while the
     * parameter becomes the new encryption algorithm.
     */
    public Record encrypt(String algorithm, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        Preconditions.checkNotEmpty(algorithm);
        Preconditions.checkNotNull(cipherFactory);
        Preconditions.checkNotNull(keyFactory);

        try {
            byte[] cipherText = cipherFactory.createEncipher(algorithm, keyFactory).doFinal(keyPairData);
            return new Record(this.algorithm, procType, algorithm, iv, cipherText);
        } catch( Exception e ) {
            throw new FormatException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        // The result is the key label, the separator strings[2], then strings[1] if encrypted or
        // strings[0] if not.
        StringBuilder sb = new StringBuilder(algorithm);
        sb.append( strings[2] );
        sb.append(isEncrypted() ? strings[1] : strings[0]);
        return sb.toString();
    }

    /**
     * Set by the static block; decrypt stores it so that isEncrypted returns false for its result.
     */
    public static final String NO_ENCRYPTION;
    private static final String strings[];
    // Decodes the string table
    static {
        // Each pass XORs s with a five-value repeating key. y = 2 fills NO_ENCRYPTION, then state
        // -1 (default), 0 and 1 fill decoded[0], decoded[1] and decoded[2], and state 1 ends the
        // loop.
        String[] decoded = new String[3];
        String noEncryptionValue = null;
        int i = 0;
        String s = "";
        int y = 2;
        decoding:
        do
        {
            char c[] = s.toCharArray();
            for(int k = 0; c.length > k; k++)
            {
                char c1;
                switch(k % 5)
                {
                default:
                    c1 = '\003';
                    break;

                case 0:
                    c1 = '@';
                    break;

                case 1:
                    c1 = 'e';
                    break;

                case 2:
                    c1 = '\030';
                    break;

                case 3:
                    c1 = 'h';
                    break;
                }
                c[k] = (char)(c[k] ^ c1);
            }

            s = (new String(c)).intern();
            switch(y)
            {
            case 0:
                decoded[i] = s;
                i = 2;
                s = "";
                y = 1;
                break;

            case 1:
                decoded[i] = s;
                break decoding;

            default:
                decoded[i] = s;
                i = 1;
                s = "";
                y = 0;
                break;

            case 2:
                noEncryptionValue = s;
                s = "";
                y = -1;
                break;
            }
        } while(true);

        strings = decoded;
        NO_ENCRYPTION = noEncryptionValue;
    }
    public static int counter;
}
