/*
 * Maps an ignore message body, which is one length-prefixed byte string, to and from SshMsgIgnore.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgIgnore;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_IGNORE (RFC 4253 section 11.2).
 */
public class SshMsgIgnoreCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // The content is kept as raw bytes and is never decoded as text.
        return new SshMsgIgnore(StringCodec.readValue(stream));
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // Any other Message type fails this cast with a ClassCastException.
        SshMsgIgnore value = (SshMsgIgnore) message;
        StringCodec.writeValue(value.data, stream);
    }
}
