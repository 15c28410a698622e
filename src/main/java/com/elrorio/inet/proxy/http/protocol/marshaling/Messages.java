package com.elrorio.inet.proxy.http.protocol.marshaling;

/**
 * HTTP CONNECT proxy message codecs.
 */
public class Messages {

    /////////
    // API //
    /////////

    /**
     * Codec of the client side: writes CONNECT requests, reads their responses.
     * @return Message codec.
     */
    public static MessageCodec client() {
        return new MessageCodec(new ConnectResponseCodec(), new ConnectRequestCodec());
    }

    ////////////////
    // Hide ctors //
    ////////////////

    private Messages() {}

}
