/*
 * Binds one message code and one codec to the message classes that codec handles. MessageCodec.set
 * indexes each entry twice: by messageCode for reading and by every class in messageClasses for
 * writing. MessageCodec writes messageCode as a single byte, so only its low 8 bits reach the
 * stream.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.Checks;
import com.elrorio.util.PublicApi;

import java.util.Arrays;

@PublicApi
public class MessageCodec$Entry {
    public final int messageCode;
    public final Codec<Message> codec;
    /**
     * Stored as passed in, without copying; an empty array leaves the entry usable for reading
     * only.
     */
    public final Class[] messageClasses;
    private static final String[] strings;

    public MessageCodec$Entry(int messageCode, Codec<Message> codec, Class ... messageClasses) {
        this.messageCode = messageCode;
        // Both null checks run before the fields are assigned; messageCode itself is not
        // range-checked.
        Checks.notNull(messageClasses);
        this.messageClasses = messageClasses;
        Checks.notNull(codec);
        this.codec = codec;
    }

    @Override
    public String toString() {
        // The code, the codec and the class list are printed in that order between labels from the
        // table.
        return strings[1] + this.messageCode + strings[0] + this.codec + strings[2] + Arrays.toString(this.messageClasses) + '}';
    }

    // Decodes the string table used by toString.
    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            // Characters are XORed with five keys that cycle by position modulo 5, the same scheme
            // as the other string tables.
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 69;
                        break;
                    case 1:
                        key = 45;
                        break;
                    case 2:
                        key = 78;
                        break;
                    case 3:
                        key = 24;
                        break;
                    default:
                        key = 5;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
