/*
 * Reads a text-armoured private key for the one algorithm a subclass names, and turns it into a
 * KeyPair. restoreKeyPair(byte[],String) converts the bytes to text using charsetName. It checks
 * the begin and end lines built from getAlgorithm(), reads the proc-type and DEK-info header
 * values, and base64-decodes the body into a Record. If that Record reports encryption, a
 * KeyFactory built from the passphrase and the header IV decrypts it through the instance's
 * CipherFactory. The subclass's restoreKeyPair(Record) then parses the plain bytes. All header
 * keys, labels, cipher names and messages come from static constants set once by the initializer
 * at the bottom.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.Preconditions;
import com.elrorio.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

public abstract class OpenSSHFormat implements KeyPairFormat {

    /**
     * Codec reused by every decodeBase64Lines call on this instance.
     */
    private final Base64 base64Codec;
    /**
     * Holds the cipher registrations made in the constructor and is handed to Record.decrypt by
     * restoreKeyPair.
     */
    private final CipherFactory cipherFactory;

    /**
     * These finals are assigned only at the end of the static initializer; readBodyLines,
     * findValue and parseRecord all depend on them.
     */
    private static final String beginPrefix;
    private static final String endPrefix;
    private static final String labelSuffix;
    private static final String emptyText = "";
    private static final String procTypeKey;
    private static final String dekInfoKey;
    private static final String emptyValue = "";
    private static final String charsetName;
    /**
     * Indexed table: entries 0 and 1 serve as error messages, 2 as the encryption algorithm used
     * when no DEK-info value is found, and 3 to 6 as cipher registration arguments.
     */
    private static final String[] strings;

    protected OpenSSHFormat() {
        base64Codec = new Base64();
        cipherFactory = new CipherFactory();

        // A record can only be decrypted if its encryption algorithm name matches one of these two
        // registrations, which differ in their third argument (24 versus 16).
        cipherFactory.add(strings[5], strings[6], 24);
        cipherFactory.add(strings[3], strings[4], 16);
    }

    @Override
    public KeyPair restoreKeyPair(byte[] keyPair, String passphrase) throws FormatException {
        // Both arguments are checked before parsing, so even an unencrypted key needs a non-null
        // passphrase.
        Preconditions.checkNotNull(keyPair);
        Preconditions.checkNotNull(passphrase);

        // Malformed input fails here with IllegalArgumentException rather than FormatException,
        // and that exception leaves this method unchanged.
        Record record = parseRecord(keyPair);

        try {
            if( record.isEncrypted() ) {
                // The key factory gets the IV from the DEK-info header as well as the passphrase.
                KeyFactory keyFactory = new KeyFactory(passphrase, record.getIv());
                record = record.decrypt(cipherFactory, keyFactory);
            }

            // decrypt returns a record marked NO_ENCRYPTION, so the subclass always receives plain
            // body bytes.
            return restoreKeyPair(record).toKeyPair();
        } catch( IOException e ) {
            throw new FormatException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new FormatException(e.getMessage());
        }
    }

    /**
     * Subclasses parse the body here; it is only reached after any decryption has taken place.
     */
    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    /**
     * The returned name is used to build the expected begin and end lines and is stored in each
     * Record.
     */
    protected abstract String getAlgorithm();

    /**
     * Any exception below, whether a failed precondition, bad hex, a missing end line or bad
     * base64, is replaced by an IllegalArgumentException whose message is strings[0].
     */
    private Record parseRecord(byte[] data) {
        try {
            String[] lines = readBodyLines(new String(data, charsetName));

            String procTypeValue = findValue(procTypeKey, lines);
            String[] procTypeValueParts = StringUtils.split(procTypeValue, emptyValue, false);
            // The first part is taken as the proc type only when the split yields at least two
            // parts; otherwise emptyValue is used.
            String procType = (procTypeValueParts.length < 2) ? emptyValue : procTypeValueParts[0];

            String dekInfoValue = findValue(dekInfoKey, lines);
            String[] dekInfoValueParts = StringUtils.split(dekInfoValue, emptyValue, false);
            // With fewer than two parts, the algorithm falls back to strings[2] and the IV is
            // empty. Otherwise part two is the hex IV; for example "0A1B" gives the bytes {0x0A,
            // 0x1B}.
            String encryptionAlgorithm = (dekInfoValueParts.length < 2) ? strings[2] : dekInfoValueParts[0];
            byte[] iv = (dekInfoValueParts.length < 2) ? new byte[0] : hexToBytes(dekInfoValueParts[1].trim());

            byte[] keyPair = decodeBase64Lines(lines);

            return new Record(getAlgorithm(), procType, encryptionAlgorithm, iv, keyPair);
        } catch( Exception e ) {
            throw new IllegalArgumentException(strings[0]);
        }
    }

    /**
     * The first line must start with beginPrefix + algorithm + labelSuffix. Every later line is
     * collected, then the last one is removed and must be the matching end line. With nothing
     * after the first line, remove(-1) throws, and parseRecord reports that as bad input. A
     * trailing blank line after the end line also fails the check.
     */
    private String[] readBodyLines(String data) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(data));
        String line = reader.readLine();
        Preconditions.checkArgument((line != null) && line.startsWith(beginPrefix + getAlgorithm() + labelSuffix), strings[1]);

        List lines = new ArrayList();
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }

        line = (String) lines.remove(lines.size() - 1);
        Preconditions.checkArgument(line.startsWith(endPrefix + getAlgorithm() + labelSuffix), strings[0]);

        return (String[]) lines.toArray(new String[lines.size()]);
    }

    /**
     * Returns the text after the key on the first line that starts with it, trimmed; later matches
     * are ignored, and emptyText is returned when no line matches.
     */
    private String findValue(String key, String[] lines) {
        String value = emptyText;

        for( int i = 0; i < lines.length; i++ ) {
            if( lines[i].startsWith(key) ) {
                value = lines[i].substring(key.length()).trim();
                break;
            }
        }

        return value;
    }

    /**
     * Reads two hex digits per byte, so "0aFF" gives {0x0A, (byte)0xFF = -1}. An odd length makes
     * the final substring throw, which parseRecord turns into IllegalArgumentException.
     */
    private byte[] hexToBytes(String s) {
        byte[] bytes = new byte[s.length() / 2];

        for( int i = 0; i < s.length(); i += 2 ) {
            bytes[i / 2] = (byte) Integer.parseInt(s.substring(i, i + 2), 16);
        }

        return bytes;
    }

    /**
     * Starting from the first line that fails the indexOf test, lines are joined without
     * separators and decoded as one base64 block, so header lines must come before the body.
     */
    private byte[] decodeBase64Lines(String[] lines) {
        StringBuffer keyBuffer = new StringBuffer();
        int i = 0;
        while( (i < lines.length) && (lines[i].indexOf(emptyText) >= 0) ) {
            i++;
        }

        while( i < lines.length ) {
            keyBuffer.append(lines[i]);
            i++;
        }

        char[] keyLines = keyBuffer.toString().toCharArray();

        return base64Codec.decode(keyLines);
    }

    @Override
    public boolean equals(Object other) {
        if( this == other ) {
            return true;
        }

        if( other == null ) {
            return false;
        }

        return getClass().equals(other.getClass());
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    // Decodes the string table
    static {
        // Each pass XORs the characters of s with a key that repeats every five positions, then y
        // picks the destination. States 6 to 11 fill endPrefix through beginPrefix in turn. State
        // -1 (default) and states 0 to 5 fill decoded[0] through decoded[6], and state 5 leaves
        // the loop after 13 passes.
        String[] decoded = new String[7];
        String endPrefixValue = null;
        String labelSuffixValue = null;
        String dekInfoKeyValue = null;
        String charsetNameValue = null;
        String procTypeKeyValue = null;
        String beginPrefixValue = null;
        int i = 0;
        String s = "";
        int y = 6;
        decoding:
        do
        {
            char c[] = s.toCharArray();
            for(int l = 0; c.length > l; l++)
            {
                char c1;
                switch(l % 5)
                {
                default:
                    c1 = 'p';
                    break;

                case 0:
                    c1 = '\025';
                    break;

                case 1:
                    c1 = '\034';
                    break;

                case 2:
                    c1 = '"';
                    break;

                case 3:
                    c1 = '\024';
                    break;
                }
                c[l] = (char)(c[l] ^ c1);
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
                i = 3;
                s = "";
                y = 2;
                break;

            case 2:
                decoded[i] = s;
                i = 4;
                s = "";
                y = 3;
                break;

            case 3:
                decoded[i] = s;
                i = 5;
                s = "";
                y = 4;
                break;

            case 4:
                decoded[i] = s;
                i = 6;
                s = "";
                y = 5;
                break;

            case 5:
                decoded[i] = s;
                break decoding;

            default:
                decoded[i] = s;
                i = 1;
                s = "";
                y = 0;
                break;

            case 6:
                endPrefixValue = s;
                s = "";
                y = 7;
                break;

            case 7:
                labelSuffixValue = s;
                s = "";
                y = 8;
                break;

            case 8:
                dekInfoKeyValue = s;
                s = "";
                y = 9;
                break;

            case 9:
                charsetNameValue = s;
                s = "";
                y = 10;
                break;

            case 10:
                procTypeKeyValue = s;
                s = "";
                y = 11;
                break;

            case 11:
                beginPrefixValue = s;
                s = "";
                y = -1;
                break;
            }
        } while(true);

        // The static finals are assigned only here, once the loop has finished.
        strings = decoded;
        endPrefix = endPrefixValue;
        labelSuffix = labelSuffixValue;
        dekInfoKey = dekInfoKeyValue;
        charsetName = charsetNameValue;
        procTypeKey = procTypeKeyValue;
        beginPrefix = beginPrefixValue;
    }
}
