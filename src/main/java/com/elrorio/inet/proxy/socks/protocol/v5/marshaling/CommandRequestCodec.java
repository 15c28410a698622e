/*
 * Reads and writes SOCKS5 command requests. Each has a three-byte header (version, command code,
 * reserved) and a body handled by a per-command sub-codec. Entries passed to the constructor or
 * set are indexed twice: by code for reading and by runtime message class for writing. read checks
 * the version, takes the code, discards the reserved byte and hands the stream to the matching
 * codec. write does the mirror image.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.stream.binary.ByteIo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * SOCKS5 command request codec.
 */
public class CommandRequestCodec extends BaseCodec {

    // Reserved byte
    private static final int reserved = 0x00;

    /**
     * Two strings used as error message prefixes: slot 0 when writing and slot 1 when reading.
     */
    private static final String[] labels;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[2];
        int index = 0;
        String encoded = "";
        int state = -1;
        // Two passes: state -1 fills slot 0 and moves to slot 1, then state 0 fills slot 1 and
        // breaks out.
        decoding:
        while (true) {
            char[] chars = encoded.toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    // Characters are XORed with five keys in rotation by position.
                    case 0:
                        key = 77;
                        break;
                    case 1:
                        key = 29;
                        break;
                    case 2:
                        key = 40;
                        break;
                    case 3:
                        key = 90;
                        break;
                    default:
                        key = 22;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            String value = new String(chars).intern();
            switch (state) {
                case 0:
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

    /**
     * The map field initialisers run before this body, so set can fill the maps even though they
     * are declared further down.
     */
    public CommandRequestCodec(CommandRequestCodec$Entry... entries) {
        set(entries);
    }

    /**
     * Adding an entry whose code or class is already present replaces the earlier mapping in that
     * map. The method returns this so calls can be chained.
     */
    public CommandRequestCodec set(CommandRequestCodec$Entry... entries) {
        for (CommandRequestCodec$Entry entry : entries) {
            this.entriesByCode.put(entry.code, entry);
            this.entriesByClass.put(entry.messageClass, entry);
        }

        return this;
    }

    //////////////////////
    // Member Variables //
    //////////////////////

    private final Map<Integer, CommandRequestCodec$Entry> entriesByCode = new HashMap<Integer, CommandRequestCodec$Entry>();
    /**
     * Keys are exact classes, as returned by getClass on outgoing messages.
     */
    private final Map<Class, CommandRequestCodec$Entry> entriesByClass = new HashMap<Class, CommandRequestCodec$Entry>();

    //////////
    // Read //
    //////////

    @Override
    public Message read(InputStream in) throws IOException {
        // The version is checked first, so a bad stream fails after one byte, before the code is
        // read.
        assertVersionSupported(ByteIo.readByte(in) & 0xFF);
        final int code = ByteIo.readByte(in) & 0xFF;
        // The reserved byte is consumed to keep the stream aligned, and its value is ignored.
        ByteIo.readByte(in); // reserved

        final CommandRequestCodec$Entry entry = findByCode(code);
        // The sub-codec reads only the body; the stream is already past the three header bytes.
        return entry.codec.read(in);
    }

    ///////////
    // Write //
    ///////////

    @Override
    public void write(Message msg, OutputStream out) throws IOException {
        // A message that is not a CommandRequest fails with a ClassCastException before any byte
        // is written.
        final CommandRequest castMsg = (CommandRequest) msg;
        ByteIo.writeByte((byte) VERSION, out);
        // The version byte is already written before this lookup, so a failed lookup leaves one
        // byte on the stream.
        final CommandRequestCodec$Entry entry = findByMessage(castMsg);
        // The code is narrowed to one byte, matching the unsigned read.
        ByteIo.writeByte((byte) entry.code, out);
        ByteIo.writeByte((byte) reserved, out);
        // The body follows the three header bytes, mirroring the order read expects.
        entry.codec.write(castMsg, out);
    }

    /////////////
    // Utility //
    /////////////

    /**
     * Finds entry by code.
     *
     * @param code Request type.
     * @return Entry registered for given code.
     * @throws IOException No codec registered for given code.
     */
    private CommandRequestCodec$Entry findByCode(int code) throws IOException {
        // The code arrives unsigned, so wire byte 0x80 is looked up as 128.
        final CommandRequestCodec$Entry res = entriesByCode.get(code);
        if (counter == 0 && res == null) {
            throw new IOException(labels[1] + code);
        }
        return res;
    }

    /**
     * Finds entry by message.
     *
     * @param msg Message.
     * @return Entry registered for given message type.
     * @throws IllegalArgumentException No codec registered for given message type.
     */
    private CommandRequestCodec$Entry findByMessage(CommandRequest msg) {
        // The lookup uses the exact runtime class, so a subclass of a registered class does not
        // match through its parent.
        final CommandRequestCodec$Entry res = entriesByClass.get(msg.getClass());
        if (counter == 0 && res == null) {
            throw new IllegalArgumentException(labels[0] + msg.getClass());
        }
        return res;
    }
}
