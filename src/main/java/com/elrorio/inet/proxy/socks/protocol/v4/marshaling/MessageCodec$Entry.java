/*
 * Describes one registration in MessageCodec: the class a caller asks for when reading, the codec
 * that handles the bytes, and any number of message classes that are written through the same
 * codec. The class also owns the static counter that CommandRequestCodec, CommandResponseCodec and
 * MessageCodec read and update. The text form uses a three-slot string table that the static block
 * fills when the class loads.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v4.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.stream.Codec;

import java.util.Arrays;

public class MessageCodec$Entry{

    /**
     * The key MessageCodec.read is called with; only one entry per class survives registration.
     */
    public final Class readingMessageClass;
    public final Codec<Message> codec;
    /**
     * May be empty, in which case the entry serves reading only.
     */
    public final Class[] writingMessageClasses;
    /**
     * Zero until something writes it. While it is zero, the lookups in CommandRequestCodec and
     * MessageCodec throw on a missing entry.
     */
    public static int counter;
    private static final String[] strings;

    // Decodes the string table.
    static{
        String[] encoded = {"", "", ""};
        String[] table = new String[encoded.length];
        for(int index = 0; index < encoded.length; index++){
            char[] chars = encoded[index].toCharArray();
            for(int pos = 0; pos < chars.length; pos++){
                int key;
                switch(pos % 5){
                    case 0:
                        key = 70;
                        break;
                    case 1:
                        key = 87;
                        break;
                    case 2:
                        key = 68;
                        break;
                    case 3:
                        key = 126;
                        break;
                    default:
                        key = 27;
                        break;
                }
                chars[pos] = (char)(chars[pos] ^ key);
            }
            table[index] = new String(chars).intern();
        }
        strings = table;
    }

    public MessageCodec$Entry(Class readingMessageClass, Codec<Message> codec, Class... writingMessageClasses){
        Checks.notNull(readingMessageClass);
        this.readingMessageClass = readingMessageClass;
        Checks.notNull(codec);
        this.codec = codec;
        // The array itself must be non-null, but its elements are not checked. The caller's array
        // is stored by reference; MessageCodec reads it only when the entry is registered.
        Checks.notNull(writingMessageClasses);
        this.writingMessageClasses = writingMessageClasses;
    }

    @Override
    public String toString(){
        // The writing classes are rendered through Arrays.toString, so an empty array shows as [].
        return strings[0] + readingMessageClass +
                strings[2] + codec +
                strings[1] + Arrays.toString(writingMessageClasses) +
                '}';
    }
}
