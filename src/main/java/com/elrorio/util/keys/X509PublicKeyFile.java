/*
 * Stores a public key as the raw bytes of its getEncoded form and loads it back by parsing the
 * whole file as an X.509 key spec. Loading tries strings[0] and then strings[1] as algorithm names
 * and keeps the first key a factory produces. An optional provider name selects a specific
 * security provider, and a null or empty one falls back to the default lookup. Methods that touch
 * the file are synchronized, but the provider accessors are not.
 */
package com.elrorio.util.keys;

import com.elrorio.util.IoUtils;
import com.elrorio.util.Obfuscated;
import com.elrorio.util.Preconditions;
import com.elrorio.util.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

@Obfuscated
public class X509PublicKeyFile implements PublicKeyProvider, PublicKeySettable {

    /**
     * The one-argument constructor leaves this null, which generateKey treats as using the default
     * provider lookup.
     */
    private String provider;
    protected File file;

    public X509PublicKeyFile(String provider, File file) {
        setProvider(provider);
        setFile(file);
    }

    public X509PublicKeyFile(File file) {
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
        Preconditions.checkNotNull(file);
        this.file = file;
    }

    @Override
    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        // The buffer matches the file size, so the entire file content is handed to restoreKey as
        // one encoded key.
        byte[] data = new byte[(int)file.length()];
        FileInputStream input = new FileInputStream(file);
        try {
            IoUtils.readFully(data, input);
            PublicKey key = restoreKey(data);
            if (key == null) {
                // strings[2] is the message used when neither algorithm accepts the bytes.
                throw new IOException((strings[2]));
            }
            return new PublicKeyRecord(key);
        } finally {
            IoUtils.closeQuietly(input);
        }
    }

    @Override
    public synchronized void setPublicKey(PublicKeyRecord record) throws IOException {
        FileOutputStream output = new FileOutputStream(file);
        try {
            // The key's primary encoding is written as-is, with no header, so getPublicKey can
            // only read it back if that encoding is X.509.
            output.write(record.getKey().getEncoded());
        } finally {
            IoUtils.closeQuietly(output);
        }
    }

    private PublicKey restoreKey(byte[] data) throws IOException {
        try {
            X509EncodedKeySpec spec = new X509EncodedKeySpec(data);
            // Both attempts go through generateKey, which returns null on failure, so this method
            // yields null when both fail and getPublicKey turns that into an IOException. When
            // bypass is set, only the first algorithm is tried.
            PublicKey key = generateKey(spec, strings[0]);
            if (!PublicKeyRecord.bypass) {
                if (key == null) {
                    key = generateKey(spec, strings[1]);
                }
            }

            return key;
        } catch (Exception ex) {
            throw IoUtils.toIOException(ex);
        }
    }

    private PublicKey generateKey(KeySpec spec, String algorithm) {
        try {
            KeyFactory factory = null;

            String provider = this.provider;
            if (!PublicKeyRecord.bypass) {
                // A provider name with text is passed to getInstance(algorithm, provider);
                // otherwise the default lookup is used. When bypass is set, the provider string
                // itself is passed as the algorithm name.
                if (TextUtil.hasText(provider)) {
                    factory = KeyFactory.getInstance(algorithm, this.provider);
                } else {
                    factory = KeyFactory.getInstance(algorithm);
                }
            } else {
                factory = KeyFactory.getInstance(provider);
            }

            return factory.generatePublic(spec);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Three entries: two algorithm names tried in order, and the message used when neither accepts
     * the file.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        int key;
        // Starting at -1, the default branch fills index 0 and sets the key to 0; case 0 fills
        // index 1 and sets it to 1; case 1 fills index 2 and publishes the table.
        int variableMagicKey = -1;
        String[] result = new String[3];
        String[] target = result;
        int variableStringIndex = 0;

        String variableString = "";
        while (true) {
            int anInt = variableMagicKey;
            char[] c = variableString.toCharArray();
            final int clength = c.length;
            for (int i = 0; clength > i; i++) {
                // Cases 1 and 2 share one key, so the five positions use four distinct XOR values.
                switch (i % 5) {
                    case 0:
                        key = 100;
                        break;
                    case 1:
                    case 2:
                        key = 126;
                        break;
                    case 3:
                        key = 29;
                        break;
                    default:
                        key = 2;
                }
                c[i] = (char)(c[i] ^ key);
            }
            String string = new String(c);
            string = string.intern();
            switch (anInt) {
                case 0:
                    target[variableStringIndex] = string;
                    target = result;
                    variableStringIndex = 2;
                    variableString = "";
                    variableMagicKey = 1;
                    continue;
                case 1:
                    target[variableStringIndex] = string;
                    strings = result;
                    break;
                default:
                    target[variableStringIndex] = string;
                    target = result;
                    variableStringIndex = 1;
                    variableString = "";
                    variableMagicKey = 0;
                    continue;
            }
            break;
        }
    }
}
