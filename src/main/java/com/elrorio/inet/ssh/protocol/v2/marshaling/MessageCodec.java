/*
 * Dispatches messages on a one-byte code. read takes the first byte as an unsigned code, looks up
 * its entry and lets that entry's codec read the rest of the stream; an unknown code becomes an
 * UnknownMessage holding the remaining bytes. write looks up the entry by the message's exact
 * runtime class, writes the entry's code byte, then lets its codec write the body. An unknown
 * class there throws IllegalArgumentException. The two lookup maps are filled together by set from
 * the same entries.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.UnknownMessage;
import com.elrorio.util.stream.io.ByteIO;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.IoUtils;
import com.elrorio.util.CollectionUtils;
import com.elrorio.util.PublicApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

@PublicApi
public class MessageCodec
implements Codec<Message> {
    private final Map<Integer, MessageCodec$Entry> readingEntries;
    private final Map<Class, MessageCodec$Entry> writingEntries;
    public static int flowFlag;
    private static final String[] strings;

    public MessageCodec(MessageCodec$Entry ... entries) {
        this.readingEntries = CollectionUtils.newMap();
        this.writingEntries = CollectionUtils.newMap();
        this.set(entries);
    }

    /**
     * Each map is updated independently, so a later entry replaces an earlier one per code and per
     * class. If two entries share code 20, reading uses the second, while the first entry's
     * classes still write through the first; returns this so calls can be chained.
     */
    public MessageCodec set(MessageCodec$Entry ... entries) {
        for (MessageCodec$Entry entry : entries) {
            this.readingEntries.put(entry.messageCode, entry);
            Class[] messageClasses = entry.messageClasses;
            int count = messageClasses.length;
            int index = 0;
            while (index < count) {
                Class messageClass = messageClasses[index];
                this.writingEntries.put(messageClass, entry);
                ++index;
            }
        }
        return this;
    }

    @Override
    public Message read(InputStream inputStream) throws IOException {
        // Masking with 255 turns the signed byte into 0 to 255, so 0xFF gives 255 instead of -1.
        int messageCode = ByteIO.readByte(inputStream) & 255;
        try {
            return this.entryFor(messageCode).codec.read(inputStream);
        } catch (MessageCodec$EntryNotFoundException e) {
            // All remaining bytes of inputStream are consumed as the unknown message's payload.
            byte[] buffer = IoUtils.readAll(inputStream);
            return new UnknownMessage(messageCode, buffer);
        }
    }

    @Override
    public void write(Message message, OutputStream outputStream) throws IOException {
        MessageCodec$Entry entry = this.entryFor(message);
        // The cast keeps only the low 8 bits of the code, so a code of 300 would be written as 44.
        ByteIO.writeByte((byte)entry.messageCode, outputStream);
        entry.codec.write(message, outputStream);
    }

    @Override
    public String toString() {
        return strings[0] + this.readingEntries + strings[1] + this.writingEntries + '}';
    }

    private MessageCodec$Entry entryFor(int messageCode) throws MessageCodec$EntryNotFoundException {
        MessageCodec$Entry entry = this.readingEntries.get(messageCode);
        if (entry == null) {
            throw new MessageCodec$EntryNotFoundException(null);
        }
        return entry;
    }

    private MessageCodec$Entry entryFor(Message message) {
        // Lookup uses the exact runtime class, so a subclass fails unless it is registered itself,
        // even when its superclass is.
        MessageCodec$Entry entry = this.writingEntries.get(message.getClass());
        if (entry == null) {
            throw new IllegalArgumentException(strings[2] + message.getClass());
        }
        return entry;
    }

    // Decodes the string table used by toString and error messages.
    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                // Same position modulo 5 XOR key cycle as the other tables, with this class's own
                // keys.
                switch (position % 5) {
                    case 0:
                        key = 56;
                        break;
                    case 1:
                        key = 107;
                        break;
                    case 2:
                        key = 103;
                        break;
                    case 3:
                        key = 17;
                        break;
                    default:
                        key = 30;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
