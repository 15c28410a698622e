/*
 * Maps SSH_MSG_REQUEST_FAILURE to an empty body: read consumes nothing from the stream and write
 * emits nothing.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgRequestFailure;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_REQUEST_FAILURE (RFC 4254 section 4).
 */
public class SshMsgRequestFailureCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // Returns a fresh instance on each call; nothing is read, so the stream position is
        // unchanged.
        return new SshMsgRequestFailure();
    }

    /**
     * The argument is never cast or inspected, so any Message is accepted.
     */
    @Override
    public void write(Message message, OutputStream stream) throws IOException {
    }
}
