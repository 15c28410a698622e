/*
 * Ties a SOCKS5 command code to the message class and codec that handle it. CommandRequestCodec
 * indexes these entries both by code and by class. The fields are final, and class and codec are
 * null-checked on construction. toString joins the fields with three labels, built once by the
 * static initialiser.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.stream.Codec;

/**
 * Message association with code and codec.
 */
public class CommandRequestCodec$Entry {

    /**
     * Three labels for toString, fixed after class initialisation.
     */
    private static final String[] labels;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int state = -1;
        // Three passes fill the slots in order 0, 1, 2, with state going -1, 0, 1; the third pass
        // leaves the loop through the labelled break.
        decoding:
        while (true) {
            char[] chars = encoded.toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    // The key depends on position modulo 5, so it repeats every five characters.
                    case 0:
                        key = 82;
                        break;
                    case 1:
                        key = 56;
                        break;
                    case 2:
                        key = 43;
                        break;
                    case 3:
                        key = 88;
                        break;
                    default:
                        key = 48;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            // Interning shares one pooled instance for equal labels.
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

    /** Code. */
    public final int code;

    /** Class. */
    public final Class messageClass;

    /** Codec. */
    public final Codec<Message> codec;

    //////////////////
    // Construction //
    //////////////////

    /**
     * Creates entry.
     * @param code Code.
     * @param messageClass Message class.
     * @param codec Codec supporting given message type.
     */
    public CommandRequestCodec$Entry(int code, Class messageClass, Codec<Message> codec) {
        // code is not range-checked, but CommandRequestCodec writes it as a single byte, so values
        // over 255 are narrowed there.
        this.code = code;
        // messageClass and codec are checked before assignment, and the map lookups in
        // CommandRequestCodec depend on both.
        Checks.checkNotNull(messageClass);
        this.messageClass = messageClass;
        Checks.checkNotNull(codec);
        this.codec = codec;
    }

    /////////////////////
    // Java Extensions //
    /////////////////////

    @Override
    public String toString() {
        // Slots are used in order 2, 0, 1 around code, messageClass and codec.
        return labels[2] + code + labels[0] + messageClass + labels[1] + codec + '}';
    }

}
