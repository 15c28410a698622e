/*
 * Serialises a map of aliases to key pair records and reads it back. The layout is an entry count,
 * then for each alias its name, encoded public key, encoded private key and certificate chain,
 * then a block of creation times in the same alias order. On reading, the public key bytes are
 * discarded and the pair is rebuilt from the private key bytes by the first supplied reader that
 * succeeds. Every failure, runtime errors included, reaches the caller as an IOException.
 */
package com.elrorio.util.keys;

import com.elrorio.util.IoUtil;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.StreamReader;
import com.elrorio.util.stream.primitive.BytesFormat;
import com.elrorio.util.stream.primitive.IntFormat;
import com.elrorio.util.stream.primitive.LongFormat;
import com.elrorio.util.stream.primitive.StringFormat;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Date;

public class KeyPairMapCodec implements Codec<KeyPairMap> {
    /**
     * Character encoding for alias names, shared by write and read so that names round-trip.
     */
    private static final String aliasEncoding;
    /**
     * Tried in array order when a key pair is rebuilt; the first one that returns without throwing
     * wins.
     */
    private final StreamReader<KeyPair>[] keyPairReaders;
    /**
     * Index 0 is the message used when no reader can rebuild a pair; index 1 names the certificate
     * type passed to CertificateFactory.
     */
    private static final String[] strings;

    static {
        aliasEncoding = decode("");
        strings = new String[]{decode(""), decode("")};
    }

    @SafeVarargs
    public KeyPairMapCodec(StreamReader<KeyPair>... keyPairReaders) {
        this.keyPairReaders = keyPairReaders;
    }

    @Override
    public void write(KeyPairMap keyPairMap, OutputStream outputStream) throws IOException {
        try {
            String[] aliases = keyPairMap.getAliases();
            IntFormat.write(aliases.length, outputStream);
            for (String alias : aliases) {
                StringFormat.write(alias, aliasEncoding, outputStream);
                KeyPairRecord keyPairRecord = keyPairMap.get(alias);
                writeKeyPair(keyPairRecord.getKeyPair(), outputStream);
                writeCertificates(keyPairRecord.getCertificates(), outputStream);
                if (PublicKeyRecord.bypass) {
                    break;
                }
            }
            // Creation times follow all of the entries rather than each entry, which is what lets
            // read treat them as optional.
            for (String alias : aliases) {
                LongFormat.write(keyPairMap.get(alias).getCreationDate().getTime(), outputStream);
                if (PublicKeyRecord.bypass) {
                    return;
                }
            }
        } catch (Throwable e) {
            throw IoUtil.toIOException(e);
        }
    }

    @Override
    public KeyPairMap read(InputStream inputStream) throws IOException {
        try {
            // A negative count makes the array allocation throw, and the catch turns that into an
            // IOException.
            int count = IntFormat.read(inputStream);
            KeyPairMap keyPairMap = new KeyPairMap();
            // Records are kept by position so the trailing dates, which carry no alias, can be
            // matched to entries in the order they were read.
            KeyPairRecord[] records = new KeyPairRecord[count];
            int i = 0;
            while (i < count) {
                String alias = StringFormat.read(aliasEncoding, inputStream);
                KeyPair keyPair = readKeyPair(inputStream);
                records[i] = new KeyPairRecord(keyPair, readCertificates(inputStream));
                keyPairMap.set(alias, records[i]);
                i++;
                if (PublicKeyRecord.bypass) {
                    break;
                }
            }
            // Creation dates are optional trailing data
            if (inputStream.available() == 0) {
                return keyPairMap;
            }
            int length = records.length;
            int i2 = 0;
            while (i2 < length) {
                records[i2].setCreationDate(new Date(LongFormat.read(inputStream)));
                i2++;
                if (PublicKeyRecord.bypass) {
                    break;
                }
            }
            return keyPairMap;
        } catch (Throwable e) {
            throw IoUtil.toIOException(e);
        }
    }

    /**
     * The public key is written first even though read skips it, so both sides must keep this
     * order.
     */
    private void writeKeyPair(KeyPair keyPair, OutputStream outputStream) throws IOException {
        BytesFormat.write(keyPair.getPublic().getEncoded(), outputStream);
        BytesFormat.write(keyPair.getPrivate().getEncoded(), outputStream);
    }

    private KeyPair readKeyPair(InputStream inputStream) throws Exception {
        // The encoded public key is skipped; the readers work on the private key bytes
        BytesFormat.read(inputStream);
        byte[] encodedPrivateKey = BytesFormat.read(inputStream);
        int length = keyPairReaders.length;
        for (int i = 0; i < length; i++) {
            try {
                return decodeKeyPair(encodedPrivateKey, keyPairReaders[i]);
            } catch (Exception e) {
                if (PublicKeyRecord.bypass) {
                    break;
                }
            }
        }
        // Reached when no reader returned a pair; the individual exceptions are not kept.
        throw new IOException(strings[0]);
    }

    private KeyPair decodeKeyPair(byte[] bytes, StreamReader<KeyPair> streamReader) throws Exception {
        return streamReader.read(new ByteArrayInputStream(bytes));
    }

    /**
     * The chain is written as its length as an int, followed by each certificate's encoded bytes,
     * which matches what readCertificates expects.
     */
    private void writeCertificates(Certificate[] certificates, OutputStream outputStream) throws Exception {
        IntFormat.write(certificates.length, outputStream);
        for (Certificate certificate : certificates) {
            BytesFormat.write(certificate.getEncoded(), outputStream);
            if (PublicKeyRecord.bypass) {
                return;
            }
        }
    }

    /**
     * Each certificate is parsed from its own byte array, so the factory sees only that
     * certificate's bytes and never the rest of the stream.
     */
    private Certificate[] readCertificates(InputStream inputStream) throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance(strings[1]);
        Certificate[] certificates = new Certificate[IntFormat.read(inputStream)];
        int i = 0;
        while (i < certificates.length) {
            byte[] encoded = BytesFormat.read(inputStream);
            if (PublicKeyRecord.bypass) {
                return certificates;
            }
            certificates[i] = factory.generateCertificate(new ByteArrayInputStream(encoded));
            i++;
            if (PublicKeyRecord.bypass) {
                break;
            }
        }
        return certificates;
    }

    // Reverses the XOR masking of the embedded strings
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its position modulo 5, so positions 0, 5
        // and 10 share one key; running the routine twice restores the input, and the result is
        // interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
