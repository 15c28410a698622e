/*
 * Dispatches SOCKS version 4 messages to codecs: read chooses an entry by the class the caller
 * names, and write chooses one by the message's exact runtime class. set stores each entry under
 * its reading class and under every one of its writing classes. Write encodes the whole message
 * into an in-memory buffer before copying it to the output and flushing, and then advances the
 * shared MessageCodec$Entry counter when the SSH Message counter is nonzero.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v4.messages.Message;
import com.elrorio.util.stream.GrowableByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class MessageCodec{

    /**
     * One entry per reading class; a later registration replaces an earlier one.
     */
    private final Map<Class, MessageCodec$Entry> entriesByReadingClass;
    /**
     * One entry per writing class. An entry listing three writing classes appears three times
     * here.
     */
    private final Map<Class, MessageCodec$Entry> entriesByWritingClass;
    private static final String[] strings;

    // Decodes the string table.
    static{
        String[] encoded = {"", ""};
        String[] table = new String[encoded.length];
        for(int index = 0; index < encoded.length; index++){
            char[] chars = encoded[index].toCharArray();
            for(int pos = 0; pos < chars.length; pos++){
                int key;
                switch(pos % 5){
                    case 0:
                        key = 80;
                        break;
                    case 1:
                        key = 74;
                        break;
                    case 2:
                        key = 103;
                        break;
                    case 3:
                        key = 26;
                        break;
                    default:
                        key = 51;
                        break;
                }
                chars[pos] = (char)(chars[pos] ^ key);
            }
            table[index] = new String(chars).intern();
        }
        strings = table;
    }

    public MessageCodec(MessageCodec$Entry... entries){
        entriesByReadingClass = new HashMap<Class, MessageCodec$Entry>();
        entriesByWritingClass = new HashMap<Class, MessageCodec$Entry>();

        set(entries);
    }

    /**
     * Returns this so that calls can be chained. Entries that were not replaced stay registered.
     */
    public MessageCodec set(MessageCodec$Entry... entries){

        for(MessageCodec$Entry entry : entries){
            entriesByReadingClass.put(entry.readingMessageClass, entry);

            // When two entries list the same writing class, the later entry wins for writing,
            // while both may still be reachable for reading under their own reading classes.
            for(Class writingMessageClass : entry.writingMessageClasses){
                entriesByWritingClass.put(writingMessageClass, entry);
            }
        }

        return this;
    }

    /**
     * The class acts only as a lookup key; nothing checks that the decoded message is an instance
     * of it.
     */
    public Message read(Class readingMessageClass, InputStream in)
            throws IOException{

        return entryForReadingClass(readingMessageClass).codec.read(in);
    }

    public void write(Message message, OutputStream out)
            throws IOException{

        // The counter is sampled before encoding, so the value stored below is this copy plus one.
        int counter = MessageCodec$Entry.counter;

        // The lookup happens before any encoding, so an unknown class leaves out untouched.
        MessageCodec$Entry entry = entryForMessage(message);

        // Buffering means that if the codec throws partway through, out has received nothing,
        // since it is written to only after encoding finishes.
        GrowableByteArrayOutputStream bout = new GrowableByteArrayOutputStream();
        entry.codec.write(message, bout);

        // Only the first getCount bytes of the buffer are valid, so the copy is bounded by the
        // count rather than by the buffer length.
        out.write(bout.getBuffer(), 0, bout.getCount());
        // The flush pushes each complete message out as soon as it is written.
        out.flush();

        // Advances the shared counter when the SSH message counter is set.
        if(com.elrorio.inet.ssh.protocol.messages.Message.counter != 0){
            counter++;
            MessageCodec$Entry.counter = counter;
        }
    }

    private MessageCodec$Entry entryForReadingClass(Class readingMessageClass)
            throws IOException{

        MessageCodec$Entry entry = entriesByReadingClass.get(readingMessageClass);

        // The lookup is only checked while the shared counter is unset.
        if(MessageCodec$Entry.counter == 0){
            if(entry == null){
                throw new IOException(strings[0] + readingMessageClass);
            }
        }

        return entry;
    }

    private MessageCodec$Entry entryForMessage(Message message){

        // The match is on the exact class, so a subclass of a registered writing class is not
        // found.
        MessageCodec$Entry entry = entriesByWritingClass.get(message.getClass());

        // The lookup is only checked while the shared counter is unset.
        if(MessageCodec$Entry.counter == 0){
            if(entry == null){
                throw new IllegalArgumentException(strings[1] + message.getClass());
            }
        }

        return entry;
    }
}
