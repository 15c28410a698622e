/*
 * Converts SSH_MSG_USERAUTH_FAILURE as a name-list of the methods that may continue, followed by a
 * one-byte partial-success flag, in the same order on both sides.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.NameListCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthFailure;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.io.ByteIO;
import com.elrorio.util.stream.primitive.BooleanCodec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_USERAUTH_FAILURE (RFC 4252 section 5.1).
 */
public class SshMsgUserAuthFailureCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // The list must be read before the flag byte, because the body has no field tags.
        java.util.List<String> authenticationsThatCanContinue = NameListCodec.readValue(stream);
        // Any nonzero byte is taken as true, and only zero means false.
        boolean partialSuccess = ByteIO.readByte(stream) != 0;
        return new SshMsgUserAuthFailure(authenticationsThatCanContinue, partialSuccess);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // Any other message type throws ClassCastException.
        SshMsgUserAuthFailure value = (SshMsgUserAuthFailure) message;
        // This is written in the order that read consumes it: first the list, then the flag.
        NameListCodec.writeValue(value.authenticationsThatCanContinue, stream);
        BooleanCodec.writeValue(value.partialSuccess, stream);
    }
}
