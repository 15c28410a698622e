/*
 * Pairs one codec with the message class it produces when reading and the classes it accepts when
 * writing, so MessageCodec can index the same entry from both directions. All three fields are
 * final and passed to Checks.checkNotNull in the constructor. toString joins them with labels that
 * are set once in the static initializer.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.Checks;

import java.util.Arrays;

public class MessageCodec$Entry {

    public final Class readingMessageClass;
    public final Codec<Message> codec;
    public final Class[] writingMessageClasses;
    private static final String[] labels;

    /**
     * With no writing classes given, varargs yields an empty array, so the entry is indexed for
     * reading only.
     */
    public MessageCodec$Entry(Class readingMessageClass, Codec<Message> codec, Class... writingMessageClasses) {
        Checks.checkNotNull(readingMessageClass);
        this.readingMessageClass = readingMessageClass;
        Checks.checkNotNull(codec);
        this.codec = codec;
        Checks.checkNotNull(writingMessageClasses);
        this.writingMessageClasses = writingMessageClasses;
    }

    @Override
    public String toString() {
        // The labels are used in reverse index order: labels[2] precedes the reading class,
        // labels[1] the codec, and labels[0] the writing classes.
        return labels[2] +
                readingMessageClass +
                labels[1] +
                codec +
                labels[0] +
                Arrays.toString(writingMessageClasses) +
                '}';
    }

    static {
        String[] messages = new String[3];
        messages[0] = decode("");
        messages[1] = decode("");
        messages[2] = decode("");
        labels = messages;
    }

    // XOR-decodes an embedded string with a repeating 5-value key
    private static String decode(String encoded) {
        // The key for each char depends only on its index modulo 5, and the interned result is
        // shared by equal strings.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
