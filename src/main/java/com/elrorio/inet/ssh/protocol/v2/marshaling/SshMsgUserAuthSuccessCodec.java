/*
 * Maps SSH_MSG_USERAUTH_SUCCESS to an empty body: read consumes nothing from the stream and write
 * emits nothing.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthSuccess;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_USERAUTH_SUCCESS (RFC 4252 section 5.1).
 */
public class SshMsgUserAuthSuccessCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // Returns a new instance on each call; the stream is left exactly where it was.
        return new SshMsgUserAuthSuccess();
    }

    /**
     * The message is ignored, so any Message type is accepted without error.
     */
    @Override
    public void write(Message message, OutputStream stream) throws IOException {
    }
}
