/*
 * Models a SOCKS4 bind request carrying a destination port, an IPv4 address and a user ID, all
 * stored by CommandRequest. Its only behaviour of its own is toString, which places three
 * class-level labels between the field values. The labels are built once in the static
 * initialiser.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.messages;

import java.net.Inet4Address;

/**
 * SOCKS4: bind request created by proxy server client.
 */
public class BindRequest extends CommandRequest {

    /**
     * Label strings for toString, filled once at class initialisation and read by index
     * afterwards.
     */
    private static final String[] labels;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        // state -1 marks the first pass. Pass one writes slot 0 and moves to 1, pass two writes
        // slot 1 and moves to 2, and pass three writes slot 2 and leaves the loop, so exactly
        // three passes run.
        int state = -1;
        decoding:
        while (true) {
            char[] chars = encoded.toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                // The XOR key cycles through five values by position, so character 5 uses the same
                // key as character 0.
                switch (pos % 5) {
                    case 0:
                        key = 73;
                        break;
                    case 1:
                        key = 116;
                        break;
                    case 2:
                        key = 31;
                        break;
                    case 3:
                        key = 104;
                        break;
                    default:
                        key = 52;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            String value = new String(chars).intern();
            switch (state) {
                case 0:
                    decoded[index] = value;
                    index = 2;
                    encoded = "";
                    state = 1;
                    break;
                case 1:
                    decoded[index] = value;
                    break decoding;
                default:
                    decoded[index] = value;
                    index = 1;
                    encoded = "";
                    state = 0;
                    break;
            }
        }
        labels = decoded;
    }

    /////////////
    // Binding //
    /////////////

    /**
     * Creates BindRequest.
     * @param port Destination port.
     * @param ip   Destination IP address.
     * @param userId User ID string.
     */
    public BindRequest(int port, Inet4Address ip, String userId) {
        // CommandRequest null-checks ip and userId; port is kept as passed, with no range check.
        super(port, ip, userId);
    }

    //////////////////////////
    // Overriden Superclass //
    //////////////////////////

    @Override
    public String toString() {
        boolean flag = Message.flag;
        // Labels are used in slot order 0, 1, 2 around port, ip and userId, and the result ends
        // with a quote and a closing brace.
        String res = labels[0] + port + labels[1] + ip +
                labels[2] + userId + '\'' +
                '}';
        if (com.elrorio.inet.ssh.protocol.messages.Message.counter != 0) {
            Message.flag = !flag;
        }
        return res;
    }
}
