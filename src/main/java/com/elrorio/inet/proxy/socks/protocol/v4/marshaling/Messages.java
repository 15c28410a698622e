/*
 * Registers the SOCKS4 message codecs. Command requests share one codec that tells connect (code
 * 1) from bind (code 2) by a numeric code, and responses get their own codec. init hands the whole
 * table to a MessageCodec in one set call.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v4.messages.BindRequest;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandRequest;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.ConnectRequest;

/**
 * SOCKS4 message codec entries.
 */
public class Messages {

    /////////////
    // Binding //
    /////////////

    public static final CommandRequestCodec$Entry COMMAND_CODEC_ENTRIES[] = new CommandRequestCodec$Entry[]{
        new CommandRequestCodec$Entry(1, ConnectRequest.class, new ConnectRequestCodec()),
        new CommandRequestCodec$Entry(2, BindRequest.class, new BindRequestCodec()),
    };

    /**
     * Each entry pairs a base message class with its codec, followed by the concrete classes named
     * after it.
     */
    public static final MessageCodec$Entry ENTRIES[] = new MessageCodec$Entry[]{
        new MessageCodec$Entry(CommandRequest.class, new CommandRequestCodec(COMMAND_CODEC_ENTRIES), ConnectRequest.class, BindRequest.class),
        new MessageCodec$Entry(CommandResponse.class, new CommandResponseCodec(), CommandResponse.class),
    };

    /////////
    // API //
    /////////

    public static MessageCodec init(MessageCodec codec) {
        // Returns whatever set returns. ENTRIES is shared static state, so every codec initialised
        // here receives the same entry objects.
        return codec.set(ENTRIES);
    }

    ////////////////
    // Hide ctors //
    ////////////////

    private Messages() {}

}
