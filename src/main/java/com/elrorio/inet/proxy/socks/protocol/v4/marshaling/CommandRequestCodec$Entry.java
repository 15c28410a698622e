/*
 * Links a one-byte command code to the message class and the body codec used for that command.
 * CommandRequestCodec stores each entry under both its code and its class, so reading picks the
 * codec by code and writing picks the code by the message's class. The text form uses a three-slot
 * string table that the static block fills when the class loads.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v4.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.stream.Codec;

public class CommandRequestCodec$Entry{

    /**
     * Not range-checked here; CommandRequestCodec writes only its low 8 bits, so 257 goes on the
     * wire as 1.
     */
    public final int code;
    /**
     * Compared by exact runtime class in CommandRequestCodec, so a subclass of this class does not
     * match the entry.
     */
    public final Class messageClass;
    /**
     * Encodes only the body that follows the version and code bytes.
     */
    public final Codec<Message> codec;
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
                        key = 31;
                        break;
                    case 1:
                        key = 77;
                        break;
                    case 2:
                        key = 32;
                        break;
                    case 3:
                        key = 119;
                        break;
                    default:
                        key = 17;
                        break;
                }
                chars[pos] = (char)(chars[pos] ^ key);
            }
            table[index] = new String(chars).intern();
        }
        strings = table;
    }

    public CommandRequestCodec$Entry(int code, Class messageClass, Codec<Message> codec){
        this.code = code;
        // Null checks run in field order, so with a null class the codec is never checked.
        Checks.notNull(messageClass);
        this.messageClass = messageClass;
        Checks.notNull(codec);
        this.codec = codec;
    }

    @Override
    public String toString(){
        // The table slots are used in the order 2, 1, 0.
        return strings[2] + code +
                strings[1] + messageClass +
                strings[0] + codec +
                '}';
    }
}
