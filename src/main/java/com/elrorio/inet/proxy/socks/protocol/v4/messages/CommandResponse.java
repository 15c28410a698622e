/*
 * Holds the SOCKS4 reply to a command request: a result code plus a port and an IPv4 address.
 * Instances are immutable once built. toString places three class-level labels, prepared once by
 * the static initialiser, around the fields. The labels are used in a different slot order from
 * the request classes.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.messages;

import com.elrorio.util.Checks;

import java.net.Inet4Address;

/**
 * SOCKS4: response to command request.
 */
public class CommandResponse extends Message {

    /**
     * Label strings used only by toString, assigned once when the class is initialised.
     */
    private static final String[] labels;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        // The first pass (state -1) fills slot 0, the second (state 0) fills slot 1 and the third
        // (state 1) fills slot 2 and exits through the labelled break.
        int state = -1;
        decoding:
        while (true) {
            char[] chars = encoded.toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                // Each character is XORed with one of five keys picked by its position modulo 5.
                switch (pos % 5) {
                    case 0:
                        key = 3;
                        break;
                    case 1:
                        key = 107;
                        break;
                    case 2:
                        key = 60;
                        break;
                    case 3:
                        key = 115;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            // intern returns the pooled instance, so equal labels across classes share one String
            // object.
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

    //////////////////////
    // Member variables //
    //////////////////////

    /** Result code. */
    public final int result;

    /** Port. */
    public final int port;

    /** IP address. */
    public final Inet4Address ip;

    //////////////////
    // Construction //
    //////////////////

    /**
     * Creates command response.
     * @param result Result code.
     * @param port Port.
     * @param ip IP address.
     */
    public CommandResponse(int result, int port, Inet4Address ip) {
        // result and port are stored without range checks, so values outside a byte or 16 bits are
        // kept unchanged.
        this.result = result;
        this.port = port;
        // Only ip goes through Checks.checkNotNull, and it runs before the field is assigned.
        Checks.checkNotNull(ip);
        this.ip = ip;
    }

    //////////////////////////
    // Overriden Superclass //
    //////////////////////////

    @Override
    public String toString() {
        // Slots are used in order 2, 0, 1, so the label that opens the text sits in slot 2, not
        // slot 0.
        return labels[2] + result +
                labels[0] + port +
                labels[1] + ip +
                '}';
    }
}
