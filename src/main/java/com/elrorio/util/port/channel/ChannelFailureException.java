/*
 * A ChannelIOException with a fixed message that every instance shares. The message is built once,
 * when the class is loaded, by passing a stored literal through the private decode helper.
 */
package com.elrorio.util.port.channel;

public class ChannelFailureException extends ChannelIOException {

    /**
     * Being static, decode runs once per class load and all instances share the result.
     */
    private static final String message = decode("");

    public ChannelFailureException() {
        super(message);
    }

    // Strings are stored XOR-obfuscated with a rotating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
