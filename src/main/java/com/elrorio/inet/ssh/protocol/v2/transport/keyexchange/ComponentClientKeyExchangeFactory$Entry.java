/*
 * Pairs a key exchange name with the exchange that implements it; the factory stores these entries
 * keyed by that name. The constructor passes each argument to Checks.notNull before storing it,
 * and both fields are final.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.util.Checks;

public class ComponentClientKeyExchangeFactory$Entry {

    private static final String[] strings = {
            decode(""),
            decode("")
    };

    public final String name;
    public final ClientKeyExchange clientKeyExchange;

    public ComponentClientKeyExchangeFactory$Entry(String name, ClientKeyExchange clientKeyExchange) {
        Checks.notNull(name);
        this.name = name;
        Checks.notNull(clientKeyExchange);
        this.clientKeyExchange = clientKeyExchange;
    }

    @Override
    public String toString() {
        // Concatenates two fixed strings from the table with the name, a single quote, the
        // exchange's own toString and a closing brace.
        return strings[0] + name + '\'' + strings[1] + clientKeyExchange + '}';
    }

    // Decodes an XOR-masked string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 101;
                    break;
            }
            // The key repeats every five characters by index; XORing again with the same key
            // sequence gives back the input.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
