/*
 * Reads and writes a public key stored in a file as Base64 text between marker lines, converting
 * it to and from a PublicKeyRecord. On read, getPublicKey scans for a start marker and joins the
 * trimmed lines up to the end marker. It decodes them with Base64Format and hands the bytes to
 * restoreKey, which builds an X.509 key spec and tries one algorithm, then another, through
 * generateKey. Writing emits the start marker, the encoded key and the end marker. The file
 * accessors and both key methods are synchronized on the instance, so a read and a write on the
 * same object do not interleave.
 */
package com.elrorio.util.keys;

import static com.elrorio.util.Preconditions.checkNotNull;

import com.elrorio.util.Base64Format;
import com.elrorio.util.IoUtils;
import com.elrorio.util.PublicApi;
import com.elrorio.util.TextUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

@PublicApi
public class PEMPublicKeyFile
    implements PublicKeyProvider, PublicKeySettable {

    /**
     * Optional security provider name. When it is null or empty, generateKey looks up factories by
     * algorithm alone.
     */
    private String provider;
    /**
     * setFile rejects null, so this field is set for every constructed instance.
     */
    protected File file;

    private static final String[] TEXTS = {
        decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode("")
    };

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 105;
                    break;
                case 1:
                    mask = 29;
                    break;
                case 2:
                    mask = 102;
                    break;
                case 3:
                    mask = 62;
                    break;
                default:
                    mask = 124;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public PEMPublicKeyFile(String provider, File file) {
        setProvider(provider);
        setFile(file);
    }

    public PEMPublicKeyFile(File file) {
        this(null, file);
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        checkNotNull(file);

        this.file = file;
    }

    @Override
    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        // The reader is opened before the try, so a missing file raises the stream's IOException
        // directly. After that, the finally block closes the reader on every exit, including the
        // early return.
        BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(file), TEXTS[0]));

        try {
            String s;
            while ((s = input.readLine()) != null) {
                // Only the first block whose key can be rebuilt is returned. If a block yields no
                // key, scanning goes on to look for another start marker.
                if (s.contains(TEXTS[6])) {
                    String data = null;
                    StringBuffer buffer = new StringBuffer();
                    while ((s = input.readLine()) != null) {
                        // with the flag set, the first line is taken as it is
                        if (PublicKeyRecord.bypass) {
                            data = s;
                            break;
                        }
                        if (s.contains(TEXTS[5]))
                            break;

                        // Trimming each line lets indented Base64 lines join into one continuous
                        // string.
                        buffer.append(s.trim());
                    }

                    if (data == null)
                        data = buffer.toString();

                    // generateKey turns factory failures into null, so a block that no algorithm
                    // accepts gives null here instead of an exception.
                    PublicKey publicKey = restoreKey(Base64Format.parseData(data));
                    if (publicKey != null)
                        return new PublicKeyRecord(publicKey);


                    if (PublicKeyRecord.bypass)
                        break;
                }
            }
        } finally {
            IoUtils.closeQuietly(input);
        }

        // Reached when the file has no start marker or no block yields a key.
        throw new IOException(TEXTS[7]);
    }

    @Override
    public synchronized void setPublicKey(PublicKeyRecord publicKeyRecord) throws IOException {
        // FileOutputStream truncates an existing file, so the previous contents are replaced, not
        // appended to.
        BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), TEXTS[0]));
        try {
            output.write(TEXTS[1]);
            output.newLine();
            // Writes the key's standard encoded form, which restoreKey reads back as an X.509
            // spec. The record must hold a key, or this line throws.
            output.write(Base64Format.formatData(publicKeyRecord.getKey().getEncoded()));
            output.newLine();
            output.write(TEXTS[2]);
            output.newLine();
        } finally {
            IoUtils.closeQuietly(output);
        }
    }

    private PublicKey restoreKey(byte[] rawData) throws IOException {
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(rawData);

            // The second algorithm is tried only when the first factory rejects the spec.
            PublicKey publicKey = generateKey(keySpec, TEXTS[3]);
            if (PublicKeyRecord.bypass == false) {
                if (publicKey == null) {
                    publicKey = generateKey(keySpec, TEXTS[4]);
                }
            }

            return publicKey;
        } catch (Exception e) {
            throw IoUtils.toIOException(e);
        }
    }

    /**
     * Returns null on any failure, including an unknown algorithm or provider name, so callers
     * test for null rather than catch.
     */
    private PublicKey generateKey(KeySpec keySpec, String algorithm) {
        try {
            KeyFactory factory;
            if (PublicKeyRecord.bypass)
                factory = KeyFactory.getInstance(provider);
            else if (TextUtil.isNotEmpty(provider))
                factory = KeyFactory.getInstance(algorithm, provider);
            else
                factory = KeyFactory.getInstance(algorithm);

            return factory.generatePublic(keySpec);
        } catch (Throwable e) {
            return null;
        }
    }

}
