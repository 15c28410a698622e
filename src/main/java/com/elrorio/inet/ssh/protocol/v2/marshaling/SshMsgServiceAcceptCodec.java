/*
 * Reads and writes the one field of SSH_MSG_SERVICE_ACCEPT, a service name, through the US-ASCII
 * string methods of StringCodec on both sides, so that a written name reads back with the same
 * encoding.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceAccept;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_SERVICE_ACCEPT (RFC 4253 section 10).
 */
public class SshMsgServiceAcceptCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // The whole body is that single string; nothing after it is read.
        return new SshMsgServiceAccept(StringCodec.readUsAsciiValue(stream));
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // Passing any other message type makes this cast throw ClassCastException.
        SshMsgServiceAccept value = (SshMsgServiceAccept) message;
        StringCodec.writeUsAsciiValue(value.serviceName, stream);
    }
}
