/*
 * Holds one regex-to-response pair for regex-based keyboard-interactive authentication, with a
 * toString that frames both values in quotes.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.util.Checks;

public class KeyboardInteractiveRegexClientAuthentication$Entry {

    public final String regex;
    public final String response;

    /**
     * The regex is not compiled here, so an invalid pattern only fails when a prompt is matched
     * against it.
     */
    public KeyboardInteractiveRegexClientAuthentication$Entry(String regex, String response) {
        Checks.notNull(regex);
        this.regex = regex;
        Checks.notNull(response);
        this.response = response;
    }
    @Override
    public String toString() {
        // Joins two label strings, the regex and the response each followed by a quote, and a
        // closing brace.
        return strings[1] + regex + '\'' + strings[0] + response + '\'' + '}';
    }

    private static final String[] strings = new String[2];
    static {
        strings[0] = decode("");
        strings[1] = decode("");
    }

    // Decodes an obfuscated string literal with a repeating XOR key.
    private static String decode(String value) {
        // Each character is XORed with a key chosen by index % 5, so positions 0, 5 and 10 share a
        // key, and the result is interned.
        char[] chars = value.toCharArray();
        for (int index = 0, length = chars.length; index < length; index++) {
            char c = chars[index];
            switch (index % 5) {
                case 0:
                    c ^= '5';
                    break;
                case 1:
                    c ^= '9';
                    break;
                case 2:
                    c ^= ':';
                    break;
                case 3:
                    c ^= 'k';
                    break;
                default:
                    c ^= ':';
            }
            chars[index] = c;
        }
        return new String(chars).intern();
    }
}
