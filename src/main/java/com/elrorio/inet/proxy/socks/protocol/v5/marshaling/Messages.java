/*
 * Holds the fixed registration table for the SOCKS 5 codecs and installs it into a MessageCodec.
 * Each authentication message and the command reply is read and written as its own class. Every
 * command request is read as CommandRequest through a CommandRequestCodec built from
 * COMMAND_CODEC_ENTRIES, and is written as one of its three concrete request types.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.AssociateUdpRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.BindRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.ConnectRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationResponse;

public class Messages {

    /**
     * Command codes 1, 2 and 3 pair connect, bind and UDP-associate requests with their body
     * codecs, and CommandRequestCodec receives this array.
     */
    public static final CommandRequestCodec$Entry[] COMMAND_CODEC_ENTRIES = {
            new CommandRequestCodec$Entry(1, ConnectRequest.class, new ConnectRequestCodec()),
            new CommandRequestCodec$Entry(2, BindRequest.class, new BindRequestCodec()),
            new CommandRequestCodec$Entry(3, AssociateUdpRequest.class, new AssociateUdpRequestCodec())
    };

    /**
     * No reading key and no writing key repeats across these six entries, so each class maps to
     * exactly one entry whatever the order.
     */
    public static final MessageCodec$Entry[] ENTRIES = new MessageCodec$Entry[]{
            new MessageCodec$Entry(AuthenticationMethodRequest.class, new AuthenticationMethodRequestCodec(), AuthenticationMethodRequest.class),
            new MessageCodec$Entry(AuthenticationMethodResponse.class, new AuthenticationMethodResponseCodec(), AuthenticationMethodResponse.class),

            new MessageCodec$Entry(PasswordAuthenticationRequest.class, new PasswordAuthenticationRequestCodec(), PasswordAuthenticationRequest.class),
            new MessageCodec$Entry(PasswordAuthenticationResponse.class, new PasswordAuthenticationResponseCodec(), PasswordAuthenticationResponse.class),

            new MessageCodec$Entry(CommandRequest.class, new CommandRequestCodec(COMMAND_CODEC_ENTRIES),
                    ConnectRequest.class, BindRequest.class, AssociateUdpRequest.class),
            new MessageCodec$Entry(CommandResponse.class, new CommandResponseCodec(), CommandResponse.class)
    };

    /**
     * Adds every entry to the given codec and returns it, replacing earlier entries with the same
     * keys, as in init(new MessageCodec()).
     */
    public static MessageCodec init(MessageCodec codec) {
        return codec.set(ENTRIES);
    }

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private Messages() {
    }

}
