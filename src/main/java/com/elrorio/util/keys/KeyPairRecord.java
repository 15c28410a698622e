/*
 * Holds one key pair together with its certificate chain and a creation date, and passes the
 * public and private halves straight through from the KeyPair. The full constructor and the
 * setters reject null for each field. The no-argument constructor leaves all three null, so
 * getPublic and getPrivate throw until a key pair is set.
 */
package com.elrorio.util.keys;

import static com.elrorio.util.Preconditions.checkNotNull;

import java.util.Arrays;
import com.elrorio.util.PublicApi;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

@PublicApi
public class KeyPairRecord {

    private KeyPair keyPair;
    private Certificate[] certificates;
    private Date creationDate;

    private static final String[] TEXTS = { decode(""), decode(""), decode("") };

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 15;
                    break;
                case 1:
                    mask = 86;
                    break;
                case 2:
                    mask = 12;
                    break;
                case 3:
                    mask = 92;
                    break;
                default:
                    mask = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public KeyPairRecord(KeyPair keyPair, Certificate[] certificates, Date creationDate) {
        checkNotNull(keyPair);

        this.keyPair = keyPair;
        // Going through the setters applies their null checks, so a null certificate array or date
        // fails here too.
        setCertificates(certificates);
        setCreationDate(creationDate);
    }

    /**
     * Stamps the record with the current time when it is built.
     */
    public KeyPairRecord(KeyPair keyPair, Certificate... certificates) {
        this(keyPair, certificates, new Date());
    }

    public KeyPairRecord(KeyPair keyPair) {
        // A zero-length array keeps the certificates field non-null when no chain is given.
        this(keyPair, new Certificate[0]);
    }

    public KeyPairRecord() {
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(KeyPair keyPair) {
        checkNotNull(keyPair);

        this.keyPair = keyPair;
    }

    public Certificate[] getCertificates() {
        // Returns the stored array itself, so changes made to its elements alter this record.
        return certificates;
    }

    public void setCertificates(Certificate[] certificates) {
        checkNotNull(certificates);

        this.certificates = certificates;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        checkNotNull(creationDate);

        this.creationDate = creationDate;
    }

    /**
     * Reads through to the held KeyPair, so it reflects whichever pair was last set.
     */
    public PublicKey getPublic() {
        return keyPair.getPublic();
    }

    public PrivateKey getPrivate() {
        return keyPair.getPrivate();
    }

    @Override
    public String toString() {
        // Prints the pair, then the certificates through Arrays.toString, then the date.
        return TEXTS[1] + keyPair + TEXTS[2] + Arrays.toString(certificates) + TEXTS[0] + creationDate + '}';
    }

}
