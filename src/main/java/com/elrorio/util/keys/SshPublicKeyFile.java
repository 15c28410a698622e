/*
 * Reads and writes a public key file made of text whose chosen space-separated field is decoded by
 * Base64Format into a binary blob. The blob holds a type name followed by length-prefixed big
 * integers: exponent then modulus for RSA, and p, q, g, y for DSA. getPublicKey tries the RSA
 * layout and then DSA. setPublicKey picks the layout from the key's interface type. Charset, type
 * names, factory names and error messages all come from the strings table that the static
 * initializer builds.
 */
package com.elrorio.util.keys;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Obfuscated;
import com.elrorio.util.Preconditions;
import com.elrorio.util.StringUtils;
import com.elrorio.util.stream.codec.ByteArrayCodec;
import com.elrorio.util.stream.codec.StringCodec;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 *
 * SSH PublicKey file parser
 *
 */
@Obfuscated
public class SshPublicKeyFile implements PublicKeyProvider, PublicKeySettable {

    /**
     * setFile rejects null through Preconditions.checkNotNull before assigning; reads and writes
     * of this field go through synchronized methods.
     */
    protected File file;

    public SshPublicKeyFile(File file) {
        setFile(file);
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
        // The reader is opened before the try, so if the file cannot be opened the exception
        // propagates with nothing to close.
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), (strings[0])));

        try {
            byte[] data = loadData(reader);
            // Both restore methods return null rather than throwing on a wrong type name or bad
            // data, which lets one blob be tried against each layout in turn.
            PublicKey key = restoreRSAKey(data);
            if (key == null) {
                key = restoreDSAKey(data);
            }

            if (key == null) {
                // Reached when neither layout accepts the blob, for example because its type name
                // matches neither strings[4] nor strings[2].
                throw new IOException((strings[1]));
            }

            return new PublicKeyRecord(key);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    @Override
    public synchronized void setPublicKey(PublicKeyRecord record) throws IOException {
        BufferedWriter writer = null;

        try {
            byte[] data;
            PublicKey key = record.getKey();
            boolean supported = key instanceof RSAPublicKey;
            encode: {
                // Each supported branch leaves the labeled block with data assigned. An
                // unsupported key type throws before the file is opened, so an existing file is
                // left as it was.
                if (supported) {
                    data = storeRSAKey((RSAPublicKey)key);
                    break encode;
                }
                supported = key instanceof DSAPublicKey;
                if (supported) {
                    data = storeDSAKey((DSAPublicKey)key);
                    break encode;
                }
                throw new IOException((strings[6]));
            }

            // Opening the FileOutputStream truncates the file, which happens only after encoding
            // has succeeded.
            writer = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(file), (strings[0])));
            saveData(data, writer);
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    protected byte[] loadData(BufferedReader reader) throws IOException {
        boolean b = PublicKeyRecord.bypass;
        // Lines are trimmed and joined with no separator, so a blob wrapped over several lines
        // becomes one string; when bypass is set, only the first line is read.
        StringBuffer b64 = new StringBuffer();

        String line;
        while ((line = reader.readLine()) != null) {
            b64.append(line.trim());

            if (!b) {
                if (!b) {
                    continue;
                }
            }

            break;
        }

        String[] fields = StringUtils.split(b64.toString(), " ", false);
        // With "type BLOB comment", fields has length 3 and index 1 picks BLOB; a single field, as
        // saveData writes, gives index 0.
        int index = fields.length >= 2 ? 1 : 0;

        return Base64Format.parseData(fields[index]);
    }

    protected void saveData(byte[] data, BufferedWriter writer) throws IOException {
        // Only the encoded blob and a newline are written, with no type or comment field, so
        // loadData reads it back through its single-field case.
        writer.write(Base64Format.formatData(data));
        writer.newLine();
    }

    protected byte[] storeRSAKey(RSAPublicKey key) throws IOException {
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        StringCodec.write(strings[4], strings[0], encoded);

        // BigInteger.toByteArray gives big-endian two's complement with a leading zero byte when
        // the top bit is set, so new BigInteger on read restores the same positive value.
        byte[] data = key.getPublicExponent().toByteArray();
        ByteArrayCodec.write(data, 0, data.length, encoded);

        data = key.getModulus().toByteArray();
        ByteArrayCodec.write(data, 0, data.length, encoded);

        return encoded.toByteArray();
    }

    protected PublicKey restoreRSAKey(byte[] data) {
        ByteArrayInputStream encoded = new ByteArrayInputStream(data);
        try {
            // Checking the type name first lets a DSA blob be turned away here as null before any
            // number is parsed.
            String type = StringCodec.read(strings[0], encoded);
            if (!type.equals(strings[4])) {
                return null;
            }

            BigInteger exponent = new BigInteger(ByteArrayCodec.read(encoded));
            BigInteger modulus = new BigInteger(ByteArrayCodec.read(encoded));

            // RSAPublicKeySpec takes the modulus before the exponent, the reverse of the stream
            // order.
            RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, exponent);
            KeyFactory factory = KeyFactory.getInstance(strings[3]);
            return factory.generatePublic(spec);
        } catch (Throwable e) {
            return null;
        }
    }

    protected byte[] storeDSAKey(DSAPublicKey key) throws IOException {
        boolean b = PublicKeyRecord.bypass;

        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        DSAParams params = key.getParams();
        StringCodec.write(strings[2], strings[0], encoded);

        // Parameters are written as p, q, g and then y, the order restoreDSAKey reads them back
        // in.
        byte[] data = params.getP().toByteArray();
        ByteArrayCodec.write(data, 0, data.length, encoded);

        data = params.getQ().toByteArray();
        ByteArrayCodec.write(data, 0, data.length, encoded);

        data = params.getG().toByteArray();
        ByteArrayCodec.write(data, 0, data.length, encoded);

        data = key.getY().toByteArray();
        ByteArrayCodec.write(data, 0, data.length, encoded);

        data = encoded.toByteArray();
        // A nonzero Message.controlState flips the shared PublicKeyRecord.bypass flag. That flag
        // is static, so the change affects every method in this package that checks it, not just
        // this object.
        if (Message.controlState != 0) {
            b = !b;
            PublicKeyRecord.bypass = b;
        }

        return data;
    }

    protected PublicKey restoreDSAKey(byte[] data) {
        ByteArrayInputStream encoded = new ByteArrayInputStream(data);
        try {
            String type = StringCodec.read(strings[0], encoded);
            if (!type.equals(strings[2])) {
                return null;
            }

            BigInteger p = new BigInteger(ByteArrayCodec.read(encoded));
            BigInteger q = new BigInteger(ByteArrayCodec.read(encoded));
            BigInteger g = new BigInteger(ByteArrayCodec.read(encoded));
            BigInteger y = new BigInteger(ByteArrayCodec.read(encoded));

            // DSAPublicKeySpec takes y first and then p, q and g, so the argument order differs
            // from the stream order.
            DSAPublicKeySpec spec = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory factory = KeyFactory.getInstance(strings[5]);

            return factory.generatePublic(spec);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Seven entries, by their use: 0 is the charset for file text and type names, 1 the message
     * when no layout matches, 2 and 4 the DSA and RSA type names, 3 and 5 the RSA and DSA factory
     * names, and 6 the message for an unsupported key type.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        int key;
        // n starts at -1, so the default branch fills index 0 and sets n to 0. Each case k then
        // fills index k+1 and moves to index k+2, until case 5 fills index 6 and publishes the
        // table.
        int n = -1;
        String[] result = new String[7];
        String[] target = result;
        int index = 0;

        String s = "";
        while (true) {
            int ikey = n;
            char[] c = s.toCharArray();
            final int clength = c.length;
            for (int i = 0; clength > i; i++) {
                // Each character is XORed with a key chosen by its index modulo 5.
                switch (i % 5) {
                    case 0:
                        key = 63;
                        break;
                    case 1:
                        key = 40;
                        break;
                    case 2:
                        key = 99;
                        break;
                    case 3:
                        key = 16;
                        break;
                    default:
                        key = 66;
                }
                c[i] = (char)(c[i] ^ key);
            }
            String string = new String(c);
            string = string.intern();

            switch (ikey) {
                case 0:
                    target[index] = string;
                    target = result;
                    index = 2;
                    s = "";
                    n = 1;
                    continue;
                case 1:
                    target[index] = string;
                    target = result;
                    index = 3;
                    s = "";
                    n = 2;
                    continue;
                case 2:
                    target[index] = string;
                    target = result;
                    index = 4;
                    s = "";
                    n = 3;
                    continue;
                case 3:
                    target[index] = string;
                    target = result;
                    index = 5;
                    s = "";
                    n = 4;
                    continue;
                case 4:
                    target[index] = string;
                    target = result;
                    index = 6;
                    s = "";
                    n = 5;
                    continue;
                case 5:
                    target[index] = string;
                    strings = result;
                    break;
                default:
                    target[index] = string;
                    target = result;
                    index = 1;
                    s = "";
                    n = 0;
                    continue;
            }
            break;
        }
    }
}
