/*
 * Holds prebuilt codec entries for RSA and DSA public keys in two variants and registers one pair
 * on a given PublicKeyCodec. One variant passes a null provider, so its codecs use the default JCA
 * lookup; the other passes the bcProvider name. initDefault and initBC return the codec they were
 * given, so calls can be chained with set.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;

public class PublicKeys {

    public static final PublicKeyCodec$Entry RSA_DEFAULT;
    public static final PublicKeyCodec$Entry RSA_BC;
    public static final PublicKeyCodec$Entry DSA_DEFAULT;
    public static final PublicKeyCodec$Entry DSA_BC;

    private static final String bcProvider;

    /**
     * Default codecs.
     * 
     * @param codec the codec to initialize
     * @return the input argument
     */
    public static PublicKeyCodec initDefault(PublicKeyCodec codec) {
        codec
            .set(RSA_DEFAULT)
            .set(DSA_DEFAULT);
        return codec;
    }

    /**
     * BC codecs.
     * 
     * @param codec the codec to initialize
     * @return the input argument
     */
    public static PublicKeyCodec initBC(PublicKeyCodec codec) {
        codec
            .set(RSA_BC)
            .set(DSA_BC);
        return codec;
    }

    static {
        // The provider name is stored XOR-encoded
        int[] key = {52, 33, 4, 42, 91};
        // bcProvider has to exist before the entries below are created, because they pass it to
        // the codec constructors, and static initializer statements run in textual order.
        char[] chars = "".toCharArray();
        for (int j = 0; j < chars.length; j++) {
            chars[j] = (char) (chars[j] ^ key[j % 5]);
        }
        bcProvider = new String(chars).intern();

        RSA_DEFAULT = new PublicKeyCodec$Entry(KeyType.RSA, new RsaPublicKeyCodec(null));
        RSA_BC = new PublicKeyCodec$Entry(KeyType.RSA, new RsaPublicKeyCodec(bcProvider));
        DSA_DEFAULT = new PublicKeyCodec$Entry(KeyType.DSA, new DsaPublicKeyCodec(null));
        DSA_BC = new PublicKeyCodec$Entry(KeyType.DSA, new DsaPublicKeyCodec(bcProvider));
    }

    private PublicKeys() {}
}
