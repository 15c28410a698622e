/*
 * Base class that turns the bytes of a text key file into a KeyPair. restoreKeyPair first parses
 * the text into a Record of header values and base64-decoded blobs. If the record says it is
 * encrypted, it decrypts the private blob with a key derived from the passphrase. It then hands
 * the Record to the subclass's restoreKeyPair(Record) to build the key specs. Subclasses set the
 * expected algorithm name through getSshAlgorithm, which parseRecord checks against the first
 * header line.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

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

public abstract class PuttyFormat implements KeyPairFormat {
    private static final String algorithmHeader ;
    private static final String encryptionHeader ;
    private static final String commentHeader ;
    private static final String publicKeyLengthHeader ;
    private static final String privateKeyLengthHeader ;
    private static final String macHeader ;
    private static final String empty = "";

    private static final String charsetName ;
    private static final String[] messages;

    static {
        encryptionHeader = decode("");
        algorithmHeader = decode("");
        charsetName = decode("");
        privateKeyLengthHeader = decode("");
        commentHeader = decode("");
        macHeader = decode("");
        publicKeyLengthHeader = decode("");
        messages = new String[5];
        messages[0] = decode("");
        messages[1] = decode("");
        messages[2] = decode("");
        messages[3] = decode("");
        messages[4] = decode("");
    }

    // Removes the XOR mask from a stored string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    private final Base64 base64;
    private final CipherFactory cipherFactory;

    protected PuttyFormat() {
        this.base64 = new Base64();
        this.cipherFactory = new CipherFactory();
        // Registers one cipher entry, built from two message constants and 32, with this
        // instance's factory. Record.decrypt later asks this factory for a decipher by the
        // record's encryption name.
        cipherFactory.add(messages[3],messages[4], 32);
    }

    @Override
    public KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException {
        Preconditions.checkNotNull(data);
        Preconditions.checkNotNull(passphrase);

        // parseRecord sits outside the try, so malformed text surfaces as IllegalArgumentException
        // rather than FormatException.
        Record record = parseRecord(data);
        try {
            if (record.isEncrypted()) {
                KeyFactory keyFactory = new KeyFactory(passphrase);
                record = record.decrypt(cipherFactory, keyFactory);
            }

            KeyPairSpec spec = restoreKeyPair(record);
            return spec.toKeyPair();
        } catch (IOException e) {
            // Blob read errors from the subclass and key-building errors from toKeyPair both
            // become FormatException, carrying only the original message.
            throw new FormatException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new FormatException(e.getMessage());
        }
    }


    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    protected abstract String getSshAlgorithm();

    private Record parseRecord(byte[] data) {
        try {
            // Lines are read strictly in this order: algorithm, encryption, comment, public line
            // count with that many base64 lines, private line count with its lines, then the MAC.
            BufferedReader reader = new BufferedReader(new StringReader(new String(data, charsetName)));
            String algorithmLine = reader.readLine();
            String algorithm = parseHeaderValue(algorithmHeader, algorithmLine);
            // The file's algorithm must equal this subclass's name, ignoring case, so a file of
            // another key type is rejected here.
            Preconditions.checkArgument(algorithm.equalsIgnoreCase(getSshAlgorithm()), messages[0]);

            String encryptionAlgorithmLine = reader.readLine();
            String encryptionAlgorithm = parseHeaderValue(encryptionHeader, encryptionAlgorithmLine);

            String commentLine = reader.readLine();
            String comment = parseHeaderValue(commentHeader, commentLine);

            String publicKeyLengthLine = reader.readLine();
            String publicKeyLength = parseHeaderValue(publicKeyLengthHeader, publicKeyLengthLine);
            // The count says how many of the following lines hold the blob. With 3, three lines
            // are joined without separators and then decoded. A non-numeric count throws
            // NumberFormatException.
            int publicKeyLines = Integer.parseInt(publicKeyLength);
            String publicKeyLinesString = readLines(reader, publicKeyLines);
            byte[] publicKeyData = base64.decode(publicKeyLinesString.toCharArray());

            String privateKeyLengthLine = reader.readLine();
            String privateKeyLength = parseHeaderValue(privateKeyLengthHeader, privateKeyLengthLine);
            int privateKeyLines = Integer.parseInt(privateKeyLength);
            String privateKeyLinesString = readLines(reader, privateKeyLines);
            byte[] privateKeyData = base64.decode(privateKeyLinesString.toCharArray());

            String macLine = reader.readLine();
            String mac = parseHeaderValue(macHeader, macLine);

            return new Record(algorithm, encryptionAlgorithm, comment, publicKeyData, privateKeyData, mac);
        } catch (Exception e) {
            // Every failure above, including running out of lines, a bad count or the algorithm
            // check, is replaced by this one IllegalArgumentException, so the specific message is
            // lost.
            throw new IllegalArgumentException(messages[1]);
        }
    }


    private String parseHeaderValue(String label, String headerLine) {
        Preconditions.checkNotNull(headerLine);
        Preconditions.checkArgument(headerLine.startsWith(label), messages[1]);

        // The value is the second field from StringUtils.split, trimmed. A line with fewer fields
        // throws ArrayIndexOutOfBoundsException, which parseRecord converts.
        return StringUtils.split(headerLine, empty, false)[1].trim();
    }

    private String readLines(BufferedReader reader, int count) throws IOException {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < count; i++) {
            String line = reader.readLine();
            // Running out of lines before count is reached is an error, while a count of 0 or less
            // returns an empty string.
            if (line == null) {
                throw new IOException(messages[2]);
            }

            buffer.append(line);
        }

        return buffer.toString();
    }

    @Override
    public boolean equals(Object object) {
        boolean enabled = Record.enabled;
        Object thiz = this;
        if (!enabled) {
            // With Record.enabled false, the same reference is equal and null is not. Otherwise
            // equality depends only on the runtime class, which matches hashCode.
            if (thiz == object) {
                return true;
            }
            thiz = object;
        }

        Object so = thiz;
        if (!enabled) {
            if (so == null) {
                return false;
            }
        }

        return getClass().equals(object.getClass());
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
