/*
 * Dispatches message marshaling to registered entries through two maps: one keyed by the class to
 * read, one keyed by each concrete class an entry can write. read finds the entry by the requested
 * class and lets its codec parse the stream. write finds the entry by the message's runtime class,
 * encodes into a memory buffer, then sends the finished bytes in one write and flushes. Entries
 * must be registered, through the constructor or set, before any read or write.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.stream.GrowableByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class MessageCodec {

    /**
     * Keyed by the class a caller passes to read, one entry per class.
     */
    private final Map<Class, MessageCodec$Entry> readingEntries = new HashMap<Class, MessageCodec$Entry>();
    /**
     * Keyed by exact runtime class, with no superclass lookup, so a subclass of a registered class
     * is not found.
     */
    private final Map<Class, MessageCodec$Entry> writingEntries = new HashMap<Class, MessageCodec$Entry>();
    private static final String[] errorMessages;

    public MessageCodec(MessageCodec$Entry... entries) {
        set(entries);
    }

    /**
     * A later entry replaces an earlier one for the same key in either map, so a second call
     * overrides. It returns this so calls can be chained, as Messages.init does.
     */
    public MessageCodec set(MessageCodec$Entry... entries) {
        for (MessageCodec$Entry entry : entries) {
            readingEntries.put(entry.readingMessageClass, entry);
            for (Class writingMessageClass : entry.writingMessageClasses) {
                writingEntries.put(writingMessageClass, entry);
            }
        }
        return this;
    }

    public Message read(Class readingMessageClass, InputStream stream) throws IOException {
        MessageCodec$Entry entry = findEntryByReadingClass(readingMessageClass);
        // The stream goes to the codec directly, so a failed parse leaves it partly consumed.
        return entry.codec.read(stream);
    }

    public void write(Message writingMessage, OutputStream stream) throws IOException {
        MessageCodec$Entry entry = findEntryForMessage(writingMessage);

        // Encoding into memory first means a codec that throws partway sends nothing to the
        // caller's stream, and a finished message arrives as a single write.
        GrowableByteArrayOutputStream accumulatedOutputStream = new GrowableByteArrayOutputStream();
        entry.codec.write(writingMessage, accumulatedOutputStream);

        // Only the first getCount bytes of the buffer are sent.
        stream.write(accumulatedOutputStream.getBuffer(), 0, accumulatedOutputStream.getCount());
        stream.flush();
    }

    private MessageCodec$Entry findEntryByReadingClass(Class readingMessageClass) throws IOException {
        MessageCodec$Entry entry = readingEntries.get(readingMessageClass);
        if (entry != null)
            return entry;
        // An unknown class on the reading side is reported as an IOException.
        throw new IOException(errorMessages[1] + readingMessageClass);
    }

    private MessageCodec$Entry findEntryForMessage(Message message) {
        MessageCodec$Entry entry = writingEntries.get(message.getClass());
        if (entry != null)
            return entry;
        // An unknown class on the writing side is reported as an IllegalArgumentException instead.
        throw new IllegalArgumentException(errorMessages[0] + message.getClass());
    }

    static {
        String[] messages = new String[2];
        messages[0] = decode("");
        messages[1] = decode("");
        errorMessages = messages;
    }

    // XOR-decodes an embedded string with a repeating 5-value key
    private static String decode(String encoded) {
        // Each char's key is picked by its index modulo 5, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
