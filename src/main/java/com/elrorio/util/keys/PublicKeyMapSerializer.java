/*
 * Serialises a PublicKeyMap to a byte stream and reads it back. The stream holds an int count,
 * then the alias and encoded key bytes for each entry, then a second block with each record's
 * creation time as a long, in the same alias order. Reading rebuilds the records in that order and
 * tries each configured key reader on the key bytes until one succeeds. If no bytes remain after
 * the keys, the date block is skipped. Both directions close the stream they are given and rethrow
 * any failure through IoUtil.wrap.
 */
package com.elrorio.util.keys;

import com.elrorio.util.IoUtil;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.StreamReader;
import com.elrorio.util.stream.data.ByteArrayCodec;
import com.elrorio.util.stream.data.IntCodec;
import com.elrorio.util.stream.data.LongCodec;
import com.elrorio.util.stream.data.StringCodec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.util.Date;

public class PublicKeyMapSerializer implements Codec<PublicKeyMap> {

    /**
     * Tried in array order by readPublicKey, and the first reader that parses the bytes wins, so
     * order sets precedence. If no readers are passed, the array is empty and every key read
     * fails.
     */
    private final StreamReader<PublicKey>[] keyReaders;

    @SafeVarargs
    public PublicKeyMapSerializer(StreamReader<PublicKey>... keyReaders) {
        this.keyReaders = keyReaders;
    }

    /**
     * Serialises the public key map `map` to the output stream `stream`
     */
    @Override
    public void write(PublicKeyMap map, OutputStream stream) throws IOException {
        try {

            String[] aliases = map.getAliases();
            // The count comes first so read can size its records array before any alias arrives.
            IntCodec.write(aliases.length, stream);

            for (String alias : aliases) {
                StringCodec.write(alias, aliasEncoding, stream);
                PublicKeyRecord record = map.get(alias);
                PublicKey key = record.getKey();
                byte[] encodedKey = key.getEncoded();
                ByteArrayCodec.write(encodedKey, stream);
            }

            // Dates go in a separate pass after all keys. Both loops walk the same aliases array,
            // so the order matches. With aliases a and b the stream is: 2, a, keyA, b, keyB,
            // timeA, timeB.
            for (String alias : aliases) {
                PublicKeyRecord record = map.get(alias);
                Date creationDate = record.getCreationDate();
                LongCodec.write(creationDate.getTime(), stream);
            }

        } catch (Throwable e) {
            throw IoUtil.wrap(e);
        } finally {
            // The stream is closed on success too, so the caller cannot append to it after this
            // call.
            IoUtil.close(stream);
        }
    }

    /**
     * Read a public key map from `stream`
     */
    @Override
    public PublicKeyMap read(InputStream stream) throws IOException {

        try {

            int count = IntCodec.read(stream);
            PublicKeyMap result = new PublicKeyMap();
            // Records are kept by position so the date pass can attach the i-th date to the i-th
            // alias read.
            PublicKeyRecord[] records = new PublicKeyRecord[count];

            for (int i = 0 ; i < records.length ; i += 1) {
                String alias = StringCodec.read(aliasEncoding, stream);
                PublicKey key = readPublicKey(stream);
                records[i] = new PublicKeyRecord(key);
                result.set(alias, records[i]);
            }

            // creation dates are optional
            if (stream.available() == 0) {
                // Each record then keeps whatever creation date the single-argument
                // PublicKeyRecord constructor set.
                return result;
            }

            for (PublicKeyRecord record : records) {
                long creationDateLong = LongCodec.read(stream);
                Date creationDate = new Date(creationDateLong);
                record.setCreationDate(creationDate);
            }

            return result;

        } catch (Throwable e) {
            throw IoUtil.wrap(e);
        } finally {
            IoUtil.close(stream);
        }
    }

    /**
     * The key bytes are read once. Each reader then gets a fresh ByteArrayInputStream over them
     * through parseKey, so a failed attempt consumes nothing the next reader needs. Reader
     * exceptions are discarded, and only after all readers fail is formatError thrown.
     */
    private PublicKey readPublicKey(InputStream stream) throws IOException {

        byte[] encoded = ByteArrayCodec.read(stream);

        // try each reader in turn until one accepts the key
        for (StreamReader<PublicKey> keyReader : keyReaders) {
            try {
                return parseKey(encoded, keyReader);
            } catch (Exception ignored) { }
        }

        throw new IOException(formatError);
    }

    private PublicKey parseKey(byte[] encoded, StreamReader<PublicKey> keyReader) throws IOException {
        ByteArrayInputStream buf = new ByteArrayInputStream(encoded);
        return keyReader.read(buf);
    }

    /**
     * XORs each char with one of five masks chosen by index mod 5, so index 7 uses mask 40.
     * Running it twice gives back the input. The result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 13;
                    break;
                case 1:
                    mask = 20;
                    break;
                case 2:
                    mask = 40;
                    break;
                case 3:
                    mask = 58;
                    break;
                default:
                    mask = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private static final String formatError = decode("");
    private static final String aliasEncoding = decode("");
}
