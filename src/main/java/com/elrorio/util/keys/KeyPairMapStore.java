/*
 * Serializes a KeyPairMap as a count, then each alias with its key pair and certificate chain,
 * then a trailing block of creation dates. read consumes the stream in exactly that order and
 * collects records in an array so the dates can be applied once every entry is read. Any failure
 * in either direction, including runtime errors from the codecs, is rethrown through
 * IoUtils.asIOException. Alias names are encoded with the charset string that the static
 * initializer builds.
 */
package com.elrorio.util.keys;

import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.codec.IntCodec;
import com.elrorio.util.stream.codec.StringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.cert.Certificate;

public class KeyPairMapStore {

    public static void write(KeyPairMap map, OutputStream stream) throws IOException {
        boolean b = PublicKeyRecord.bypass;
        try {
            String[] aliases = map.getAliases();
            IntCodec.write(aliases.length, stream);
            for (int i = 0; i < aliases.length; i++) {
                String alias = aliases[i];
                // Alias, key pair and chain must stay in this order because read consumes them
                // positionally, with no tags between them.
                StringCodec.write(alias, charset, stream);

                KeyPairRecord record = map.get(alias);
                KeyPairStore.write(record.getKeyPair(), stream);
                CertificateStore.write(record.getCertificates(), stream);
                if (b) {
                    return;
                }
            }

            // Dates come after the last entry, in getAliases order, which matches the order read
            // stores records in its array.
            CreationDateStore.writeCreationDates(map, stream);
        } catch (Throwable t) {
            throw IoUtils.asIOException(t);
        }
    }

    public static KeyPairMap read(InputStream stream) throws IOException {
        boolean b = PublicKeyRecord.bypass;

        try {
            int count = IntCodec.read(stream);

            KeyPairMap map = new KeyPairMap();
            // The array keeps records in stream order so readCreationDates can match the i-th date
            // to the i-th record, which the map alone would not guarantee.
            KeyPairRecord[] records = new KeyPairRecord[count];
            for (int i = 0; i < count; i++) {
                String alias = StringCodec.read(charset, stream);
                KeyPair pair = KeyPairStore.read(stream);
                Certificate[] certificates = CertificateStore.read(stream);
                records[i] = new KeyPairRecord(pair, certificates);
                map.set(alias, records[i]);

                if (b) {
                    return map;
                }
            }

            CreationDateStore.readCreationDates(records, stream);

            return map;
        } catch (Throwable t) {
            throw IoUtils.asIOException(t);
        }
    }

    private KeyPairMapStore() {
    }

    private static final String charset;
    // decodes the charset name
    static {
        int key;
        char[] c = "".toCharArray();
        final int clength = c.length;
        // Same five-key XOR as the other tables: each character's key depends on its index modulo
        // 5.
        for (int i = 0; clength > i; i++) {
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 118;
            }
            c[i] = (char)(c[i] ^ key);
        }
        String string = new String(c);
        string = string.intern();
        charset = string;
    }
}
