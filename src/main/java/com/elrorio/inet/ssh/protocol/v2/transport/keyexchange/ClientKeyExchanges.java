/*
 * Builds the named client key exchange entries and registers them in a factory. Each public entry
 * pairs a name from the private string table with a ready exchange instance: two fixed-group
 * Diffie-Hellman exchanges and two group-exchange variants. The two group-exchange variants get
 * different hash algorithm strings but the same provider string. initRequired adds the fixed
 * groups and initOptional adds the group-exchange variants. initAll applies both in that order, so
 * on an empty factory keyExchanges() lists the fixed groups first.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

public class ClientKeyExchanges {

    /**
     * Static fields initialize in textual order and the entries below read this array, so it must
     * stay above them or it would still be null while they are built.
     */
    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    public static final ComponentClientKeyExchangeFactory$Entry DH_GROUP1 = new ComponentClientKeyExchangeFactory$Entry(strings[3], DiffieHellmanClientKeyExchange.group1());
    public static final ComponentClientKeyExchangeFactory$Entry DH_GROUP14 = new ComponentClientKeyExchangeFactory$Entry(strings[2], DiffieHellmanClientKeyExchange.group14());

    public static final ComponentClientKeyExchangeFactory$Entry DH_GROUP_SHA1 = new ComponentClientKeyExchangeFactory$Entry(strings[0], DiffieHellmanGroupClientKeyExchange.defaultExchange(strings[4], strings[5]));
    public static final ComponentClientKeyExchangeFactory$Entry DH_GROUP_SHA256 = new ComponentClientKeyExchangeFactory$Entry(strings[6], DiffieHellmanGroupClientKeyExchange.defaultExchange(strings[1], strings[5]));

    /**
     * Holds the same instances as the individual fields, not copies; no method in this class reads
     * it.
     */
    public static final ComponentClientKeyExchangeFactory$Entry[] ALL = new ComponentClientKeyExchangeFactory$Entry[]{
            DH_GROUP1,
            DH_GROUP14,
            DH_GROUP_SHA1,
            DH_GROUP_SHA256
    };

    /**
     * Mutates the factory it is given and returns that same factory, which lets initAll chain the
     * two calls.
     */
    public static ComponentClientKeyExchangeFactory initRequired(ComponentClientKeyExchangeFactory factory) {
        factory.set(DH_GROUP1);
        factory.set(DH_GROUP14);
        return factory;
    }

    public static ComponentClientKeyExchangeFactory initOptional(ComponentClientKeyExchangeFactory factory) {
        factory.set(DH_GROUP_SHA1);
        factory.set(DH_GROUP_SHA256);
        return factory;
    }

    /**
     * Required entries are registered before optional ones. The factory keeps insertion order, so
     * this becomes the order of keyExchanges() for names new to it.
     */
    public static ComponentClientKeyExchangeFactory initAll(ComponentClientKeyExchangeFactory factory) {
        return initOptional(initRequired(factory));
    }

    private ClientKeyExchanges() { }

    // Decodes an XOR-masked string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 57;
                    break;
            }
            // The key cycles with period five over the character index. Because XOR is its own
            // inverse, applying the routine twice restores the input. The result is interned.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
