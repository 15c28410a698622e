/*
 * Maps a disconnect body to and from SshMsgDisconnect. The body is a uint32 reason code, a UTF-8
 * description and a US-ASCII language tag, in that order both ways.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDisconnect;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_DISCONNECT (RFC 4253 section 11.1).
 */
public class SshMsgDisconnectCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        int reasonCode = Uint32Codec.readValue(stream);
        String description = StringCodec.readUtf8Value(stream);
        // The language tag is decoded as US-ASCII, unlike the UTF-8 description.
        String languageTag = StringCodec.readUsAsciiValue(stream);
        return new SshMsgDisconnect(reasonCode, description, languageTag);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // Any other Message type fails this cast with a ClassCastException.
        SshMsgDisconnect value = (SshMsgDisconnect) message;
        Uint32Codec.writeValue(value.reasonCode, stream);
        StringCodec.writeUtf8Value(value.description, stream);
        StringCodec.writeUsAsciiValue(value.languageTag, stream);
    }
}
