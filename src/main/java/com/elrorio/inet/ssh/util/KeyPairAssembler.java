/*
 * Reads a private key pair from bytes, a stream, a file or a string by trying registered
 * KeyPairFormat parsers in order and returning the first result that succeeds. The constructor
 * registers RSA and DSA readers from four keyreader packages, and callers can add or remove
 * formats afterward. The stream, file and string overloads all lead into the byte array overload.
 * That overload keeps the most recent parser failure and throws it when no format succeeds.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.DSAFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.RSAFormat;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyPairAssembler {

    /**
     * Chunk size for stream reads; it changes only how many read calls are made, not the bytes
     * collected.
     */
    private static final int bufferSize = 128;

    private static final String charsetName = "".intern();

    private static final String[] messages = {"", ""};

    /**
     * Order of this list decides which parser is tried first, and equals on the formats decides
     * what counts as a duplicate.
     */
    private final List formats = new ArrayList();

    public KeyPairAssembler() {
        addFormat(new RSAFormat());
        addFormat(new DSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.putty.RSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.putty.DSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.sshcom.RSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.sshcom.DSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.vandyke.RSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.vandyke.DSAFormat());
    }

    public boolean containsFormat(KeyPairFormat format) {
        Preconditions.checkNotNull(format);
        return formats.contains(format);
    }

    /**
     * Refuses a format that containsFormat already reports as present, so each parser is tried at
     * most once per call.
     */
    public void addFormat(KeyPairFormat format) {
        Preconditions.checkArgument(!containsFormat(format), messages[1]);
        formats.add(format);
    }

    /**
     * Removing an absent format does nothing; if every format is removed, restoreKeyPair has
     * nothing to try and throws a new FormatException.
     */
    public void removeFormat(KeyPairFormat format) {
        formats.remove(format);
    }

    /**
     * Each format gets the same data and password. A FormatException is kept as is, and any other
     * exception is turned into one with its message or toString text. For formats A, B and C where
     * A and B fail and C succeeds, C's pair is returned and the earlier errors are dropped; if all
     * three fail, C's error is thrown.
     */
    public KeyPair restoreKeyPair(byte[] data, String password) throws FormatException {
        Preconditions.checkNotNull(data);
        Preconditions.checkNotNull(password);
        FormatException exception = null;
        for (Iterator i = formats.iterator(); SshParameters.debugFlag || i.hasNext();) {
            KeyPairFormat format = (KeyPairFormat) (SshParameters.debugFlag ? null : i.next());
            try {
                return format.restoreKeyPair(data, password);
            } catch (FormatException e) {
                exception = e;
            } catch (Exception e) {
                exception = new FormatException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
            } finally {
                if (SshParameters.debugFlag) {break;}
            }
        }
        // exception stays null only if no format ran, which happens when the list is empty.
        throw SshParameters.debugFlag || exception != null ? exception : new FormatException(messages[0]);
    }

    /**
     * Reads the whole stream into memory before parsing, since every format is handed the complete
     * input; this method leaves the stream open for the caller.
     */
    public KeyPair restoreKeyPair(InputStream in, String password)
            throws FormatException, IOException {

        Preconditions.checkNotNull(in);
        Preconditions.checkNotNull(password);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[bufferSize];
        int n = in.read(buffer);
        while (n != -1) {
            bytes.write(buffer, 0, n);
            n = in.read(buffer);
            if (SshParameters.debugFlag) {break;}
        }
        byte[] data = bytes.toByteArray();
        return restoreKeyPair(data, password);
    }

    /**
     * Opens the file and hands it to the stream overload, then closes the stream in finally
     * whether parsing succeeds or throws.
     */
    public KeyPair restoreKeyPair(File file, String password)
            throws FormatException, IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            return restoreKeyPair(in, password);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Converts the text to bytes with the charset named by charsetName. An unknown charset name
     * surfaces as a FormatException carrying only the message, and a FormatException from parsing
     * is rethrown unchanged.
     */
    public KeyPair restoreKeyPair(String data, String password) throws FormatException {
        try {
            return restoreKeyPair(data.getBytes(charsetName), password);
        } catch (UnsupportedEncodingException e) {
            throw new FormatException(e.getMessage());
        } catch (FormatException e) {
            throw e;
        }
    }

}
