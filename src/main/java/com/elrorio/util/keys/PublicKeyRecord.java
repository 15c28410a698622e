/*
 * Holds one public key and the date it was recorded; the full constructor and both setters refuse
 * null. The one-argument constructor stamps the current time, and the no-argument one leaves both
 * fields null until they are set.
 */
package com.elrorio.util.keys;

import static com.elrorio.util.Preconditions.checkNotNull;

import com.elrorio.util.PublicApi;

import java.security.PublicKey;
import java.util.Date;

@PublicApi
public class PublicKeyRecord {

    public static boolean bypass;

    private PublicKey key;
    private Date creationDate;

    private static final String[] TEXTS = { decode(""), decode("") };

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 67;
                    break;
                case 1:
                    mask = 37;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 90;
                    break;
                default:
                    mask = 18;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public PublicKeyRecord(PublicKey key, Date creationDate) {
        checkNotNull(key);

        this.key = key;
        // Going through the setter applies its null check to the date.
        setCreationDate(creationDate);
    }

    public PublicKeyRecord(PublicKey key) {
        // The current time at construction becomes the creation date.
        this(key, new Date());
    }

    public PublicKeyRecord() {
    }

    /**
     * Null only for a record built with the no-argument constructor that has not yet been given a
     * key.
     */
    public PublicKey getKey() {
        return key;
    }

    public void setKey(PublicKey key) {
        checkNotNull(key);

        this.key = key;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        checkNotNull(creationDate);

        this.creationDate = creationDate;
    }

    @Override
    public String toString() {
        // Prints the key object's own toString, followed by the date.
        return TEXTS[0] + key + TEXTS[1] + creationDate + '}';
    }

}
