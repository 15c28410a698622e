/*
 * Keeps a registry of client key exchanges indexed by name, as a ClientKeyExchangeFactory. Entries
 * sit in a LinkedHashMap keyed by entry name, so keyExchanges() reports names in first-insertion
 * order. keyExchangeFor maps a negotiated name back to its exchange instance. An unknown name
 * throws IllegalArgumentException instead of returning null.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ComponentClientKeyExchangeFactory implements ClientKeyExchangeFactory {

    private static final String[] strings = {
            decode(""),
            decode("")
    };

    /**
     * Putting an entry whose name is already present replaces its value but keeps its original
     * position, because re-insertion does not change LinkedHashMap insertion order.
     */
    private final Map<String, ComponentClientKeyExchangeFactory$Entry> entries = new LinkedHashMap<String, ComponentClientKeyExchangeFactory$Entry>();

    public ComponentClientKeyExchangeFactory(ComponentClientKeyExchangeFactory$Entry... entries) {
        set(entries);
    }

    /**
     * A null array or a null element throws NullPointerException when entry.name is read. Later
     * entries with the same name overwrite earlier ones.
     */
    public ComponentClientKeyExchangeFactory set(ComponentClientKeyExchangeFactory$Entry... entries) {
        for (ComponentClientKeyExchangeFactory$Entry entry : entries) {
            this.entries.put(entry.name, entry);
        }
        return this;
    }

    @Override
    public List<String> keyExchanges() {
        // Returns a new list each call, so callers can change it without touching the registry.
        return new ArrayList<String>(entries.keySet());
    }

    @Override
    public ClientKeyExchange keyExchangeFor(String name) {
        return entryFor(name).clientKeyExchange;
    }

    @Override
    public String toString() {
        return strings[0] + entries + '}';
    }

    private ComponentClientKeyExchangeFactory$Entry entryFor(String name) {
        ComponentClientKeyExchangeFactory$Entry entry = entries.get(name);
        if (entry == null) {
            // The message is a fixed string from the table followed by the requested name.
            throw new IllegalArgumentException(strings[1] + name);
        }
        return entry;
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
                    key = 39;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 75;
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
