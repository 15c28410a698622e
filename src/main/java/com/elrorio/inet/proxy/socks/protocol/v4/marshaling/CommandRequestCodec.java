/*
 * Reads and writes a SOCKS version 4 command request frame: a version byte that must equal 4, a
 * command code byte, then a body handled by the entry registered for that code. Entries are held
 * in two maps, one by code for reading and one by message class for writing, and set fills both
 * maps. Lookup failures are raised only while the shared MessageCodec$Entry counter is zero;
 * otherwise a missing entry is returned as null.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandRequest;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.Message;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.primitive.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class CommandRequestCodec
        implements Codec<Message>{

    /**
     * The only version accepted on read and the one always written.
     */
    private static final int socksVersion = 4;

    /**
     * Used only by read, keyed by the unsigned code byte.
     */
    private final Map<Integer, CommandRequestCodec$Entry> entriesByCode;
    /**
     * Used only by write, keyed by the request's exact runtime class.
     */
    private final Map<Class, CommandRequestCodec$Entry> entriesByClass;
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
                        key = 99;
                        break;
                    case 1:
                        key = 20;
                        break;
                    case 2:
                        key = 77;
                        break;
                    case 3:
                        key = 90;
                        break;
                    default:
                        key = 65;
                        break;
                }
                chars[pos] = (char)(chars[pos] ^ key);
            }
            table[index] = new String(chars).intern();
        }
        strings = table;
    }

    /**
     * The maps are created before set runs, and set needs them. Passing no entries leaves both
     * maps empty.
     */
    public CommandRequestCodec(CommandRequestCodec$Entry... entries){
        entriesByCode = new HashMap<Integer, CommandRequestCodec$Entry>();
        entriesByClass = new HashMap<Class, CommandRequestCodec$Entry>();

        set(entries);
    }

    public CommandRequestCodec set(CommandRequestCodec$Entry... entries){

        // A later entry with the same code or class replaces an earlier one in that map only. With
        // A(code 1, class X) then B(code 1, class Y), code 1 maps to B while X still maps to A, so
        // writing an X sends code 1 and reads it back through B.
        for(CommandRequestCodec$Entry entry : entries){
            entriesByCode.put(entry.code, entry);
            entriesByClass.put(entry.messageClass, entry);
        }

        return this;
    }

    @Override
    public Message read(InputStream in)
            throws IOException{

        // The mask yields 0 to 255. The version is checked before the code byte is read, so a bad
        // version fails after consuming one byte.
        int version = ByteCodec.readValue(in) & 0xFF;
        checkVersion(version);

        int code = ByteCodec.readValue(in) & 0xFF;

        // The entry's codec reads the rest of the frame from the same stream.
        return entryForCode(code).codec.read(in);
    }

    @Override
    public void write(Message message, OutputStream out)
            throws IOException{

        // Writing requires a CommandRequest; any other Message type fails here with
        // ClassCastException before any byte is written.
        CommandRequest request = (CommandRequest)message;

        // The version byte goes out before the entry lookup, so a lookup failure leaves this
        // single byte already written to out.
        ByteCodec.writeValue((byte)socksVersion, out);

        CommandRequestCodec$Entry entry = entryForRequest(request);
        // Only the low 8 bits of the entry's code are written.
        ByteCodec.writeValue((byte)entry.code, out);

        // The body follows the two header bytes, matching the order read expects.
        entry.codec.write(request, out);
    }

    private CommandRequestCodec$Entry entryForCode(int code)
            throws IOException{

        CommandRequestCodec$Entry entry = entriesByCode.get(code);

        // The lookup is only checked while the shared counter is unset.
        if(MessageCodec$Entry.counter == 0){
            if(entry == null){
                throw new IOException(strings[2] + code);
            }
        }

        return entry;
    }

    private CommandRequestCodec$Entry entryForRequest(CommandRequest request){

        CommandRequestCodec$Entry entry = entriesByClass.get(request.getClass());

        // The lookup is only checked while the shared counter is unset.
        if(MessageCodec$Entry.counter == 0){
            if(entry == null){
                throw new IllegalArgumentException(strings[0] + request.getClass());
            }
        }

        return entry;
    }

    private void checkVersion(int version)
            throws IOException{

        // An IOException carries the received version appended to a prefix from the string table.
        if(version != socksVersion){
            throw new IOException(strings[1] + version);
        }
    }
}
