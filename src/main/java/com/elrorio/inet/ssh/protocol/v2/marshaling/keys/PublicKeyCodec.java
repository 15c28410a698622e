/*
 * Reads and writes SSH public keys by dispatching to codecs for each key type. Reading takes a
 * US-ASCII format name from the stream, finds the entry registered under it and lets that entry's
 * codec parse the rest. Writing finds the entry by the key's upper-cased JCA algorithm name,
 * writes the entry's format identifier, and then writes the key body. set fills both maps
 * together, so a type must be registered with set before it can be read or written.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

public class PublicKeyCodec implements Codec<PublicKey> {

    /**
     * A later entry with the same format identifier or algorithm replaces the earlier one. For
     * example, applying PublicKeys.initBC after initDefault swaps in the BC RSA and DSA entries.
     */
    private final Map<String, PublicKeyCodec$Entry> entriesByFormat = new HashMap<String, PublicKeyCodec$Entry>();
    private final Map<String, PublicKeyCodec$Entry> entriesByAlgorithm = new HashMap<String, PublicKeyCodec$Entry>();

    /**
     * Instantiates a new codec.
     * 
     * @param entries the known codecs
     */
    public PublicKeyCodec(PublicKeyCodec$Entry... entries) {
        set(entries);
    }

    /**
     * Adds public key codec entries.
     * 
     * @param entries codec entries
     * @return this object
     */
    public PublicKeyCodec set(PublicKeyCodec$Entry... entries) {
        for (PublicKeyCodec$Entry entry : entries) {
            entriesByFormat.put(entry.formatIdentifier, entry);
            entriesByAlgorithm.put(entry.keyAlgorithm, entry);
        }

        return this;
    }

    @Override
    public PublicKey read(InputStream stream) throws IOException {
        String formatName = StringCodec.readUsAsciiValue(stream);
        // An unknown name raises IOException with the name appended, after the format string has
        // already been consumed from the stream.
        PublicKeyCodec$Entry entry = findByFormat(formatName);
        return entry.codec.read(stream);
    }

    @Override
    public void write(PublicKey object, OutputStream stream) throws IOException {
        PublicKeyCodec$Entry entry = findByKey(object);
        StringCodec.writeUsAsciiValue(entry.formatIdentifier, stream);
        entry.codec.write(object, stream);
    }

    @Override
    public String toString() {
        return toStringPrefix[1] + entriesByFormat + toStringPrefix[2] + entriesByAlgorithm + '}';
    }

    private PublicKeyCodec$Entry findByFormat(String format) throws IOException {
        PublicKeyCodec$Entry entry = entriesByFormat.get(format);

        if (entry == null)
            throw new IOException(toStringPrefix[0] + format);

        return entry;
    }

    private PublicKeyCodec$Entry findByKey(PublicKey key) {
        // Upper-casing lets a key that reports "rsa" and one that reports "RSA" reach the same
        // entry, as long as entries were registered under upper-case algorithm names. A miss
        // raises an unchecked IllegalArgumentException naming the key class, not the IOException
        // used on read.
        PublicKeyCodec$Entry entry = entriesByAlgorithm.get(key.getAlgorithm().toUpperCase());

        if (entry == null)
            throw new IllegalArgumentException(toStringPrefix[3] + key.getClass());

        return entry;
    }

    private static final String[] toStringPrefix;

    static {
        // String constants are stored XOR-encoded
        String[] encoded = {"", "", "", ""};
        int[] key = {51, 46, 122, 72, 28};
        // Each character is XORed with key[j % 5], and the interned results form the message and
        // prefix table.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ key[j % 5]);
            }
            encoded[n] = new String(chars).intern();
        }
        toStringPrefix = encoded;
    }
}
