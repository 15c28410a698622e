/*
 * Maps a proxy type name to one of three shared services, HTTP, SOCKS4 and SOCKS5, each built with
 * a logger named by the same decoded text. Any other name yields the do-nothing ProxyService.NULL.
 */
package com.elrorio.inet.proxy;

import java.util.logging.Logger;

public class Proxy {

    // Encoded texts, decoded when the class is loaded; must come before the services below.
    private static final String[] strings = {decode(""), decode(""), decode(""), decode("")};

    public static final ProxyService DEFAULT_HTTP = new HttpProxyService(Logger.getLogger(strings[3]));
    public static final ProxyService DEFAULT_SOCKS4 = new Socks4ProxyService(Logger.getLogger(strings[3]));
    public static final ProxyService DEFAULT_SOCKS5 = new Socks5ProxyService(Logger.getLogger(strings[3]));

    private Proxy() {
    }

    /**
     * Names are compared case-insensitively in the order HTTP, SOCKS4, SOCKS5; a null name matches
     * none because equalsIgnoreCase returns false for null, so it falls through to NULL.
     */
    public static ProxyService serviceFor(String proxyName) {
        if (strings[1].equalsIgnoreCase(proxyName)) {
            return DEFAULT_HTTP;
        } else if (strings[0].equalsIgnoreCase(proxyName)) {
            return DEFAULT_SOCKS4;
        } else if (strings[2].equalsIgnoreCase(proxyName)) {
            return DEFAULT_SOCKS5;
        }
        // An unrecognized name does not throw; the caller gets a service whose openProxy does
        // nothing.
        return ProxyService.NULL;
    }

    /**
     * Same position-modulo-5 XOR and intern as the other decode methods, with its own key cycle.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
