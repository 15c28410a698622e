/*
 * Writes a DSA public key to a stream as a header string followed by the P, Q, G and Y values as
 * byte arrays, and reads that same layout back into a key through a KeyFactory. Both directions
 * hand any exception to IoUtils.toIOException and throw the result. read checks the static
 * RsaPublicKeyCodec.state and, when it was nonzero, increments Message.state, so these counters
 * are shared across codec instances and classes.
 */
package com.elrorio.util.keyencoding;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.data.ByteArrayCodec;
import com.elrorio.util.stream.data.StringCodec;
import com.elrorio.util.IoUtils;
import com.elrorio.util.TextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

public class DsaPublicKeyCodec implements Codec<PublicKey> {

    /**
     * Provider name for KeyFactory lookup; when TextUtil.isNotEmpty rejects it, the default lookup
     * by algorithm alone is used.
     */
    private final String provider;
    /**
     * Roles by use: 0 is the header written and expected, 1 prefixes the mismatch message, 2 is
     * the KeyFactory algorithm, 3 is the extra argument to both StringCodec calls, and 4 starts
     * toString.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Restores the masked constant strings.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Key cycles through five values by position; for example i = 7 gives 7 % 5 = 2, so
            // key 28. XOR with the same key is its own inverse, so masking and restoring use this
            // one routine.
            switch (i % 5) {
                case 0: key = 1; break;
                case 1: key = 8; break;
                case 2: key = 28; break;
                case 3: key = 91; break;
                default: key = 106; break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    public DsaPublicKeyCodec(String provider) {
        this.provider = provider;
    }

    @Override
    public void write(PublicKey pub, OutputStream out) throws IOException {
        try {
            // A non-DSA key fails this cast, and the catch below turns that into an IOException.
            DSAPublicKey dsaPub = (DSAPublicKey) pub;
            DSAParams dsaParams = dsaPub.getParams();
            StringCodec.write(STRINGS[0], STRINGS[3], out);
            // toByteArray yields the minimal two's-complement form, keeping a leading zero byte
            // where needed so new BigInteger in read restores a positive value; the P, Q, G, Y
            // order must match read.
            ByteArrayCodec.write(dsaParams.getP().toByteArray(), out);
            ByteArrayCodec.write(dsaParams.getQ().toByteArray(), out);
            ByteArrayCodec.write(dsaParams.getG().toByteArray(), out);
            ByteArrayCodec.write(dsaPub.getY().toByteArray(), out);
        } catch (Exception ex) {
            throw IoUtils.toIOException(ex);
        }
    }

    @Override
    public PublicKey read(InputStream in) throws IOException {
        // Snapshot taken before decoding; any failure throws first, so Message.state changes only
        // after a key is built.
        int mode = RsaPublicKeyCodec.state;
        PublicKey key;
        try {
            String pubHead = StringCodec.read(STRINGS[3], in);
            checkHeader(pubHead);
            BigInteger p = new BigInteger(ByteArrayCodec.read(in));
            BigInteger q = new BigInteger(ByteArrayCodec.read(in));
            BigInteger g = new BigInteger(ByteArrayCodec.read(in));
            BigInteger y = new BigInteger(ByteArrayCodec.read(in));
            // The spec constructor takes y first, unlike the wire order P, Q, G, Y.
            DSAPublicKeySpec dsaPubKeySpec = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory kf = TextUtil.isNotEmpty(provider)
                    ? KeyFactory.getInstance(STRINGS[2], provider)
                    : KeyFactory.getInstance(STRINGS[2]);
            key = kf.generatePublic(dsaPubKeySpec);
        } catch (Exception ex) {
            throw IoUtils.toIOException(ex);
        }
        if (mode != 0)
            Message.state++;
        return key;
    }

    /**
     * Exact, case-sensitive match; the thrown message appends the header actually received.
     */
    private void checkHeader(String pubHead) throws IOException {
        if (!pubHead.equals(STRINGS[0]))
            throw new IOException(STRINGS[1] + pubHead);
    }

    @Override
    public String toString() {
        // A null provider prints as "null".
        return STRINGS[4] +
            provider + '\'' +
            '}';
    }
}
