/*
 * Maps a debug message body to and from SshMsgDebug. The body is a one-byte display flag, a UTF-8
 * message string and a US-ASCII language tag, in that order both ways.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDebug;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.io.ByteIO;
import com.elrorio.util.stream.primitive.BooleanCodec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_DEBUG (RFC 4253 section 11.3).
 */
public class SshMsgDebugCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // Any nonzero byte reads as true.
        boolean alwaysDisplay = ByteIO.readByte(stream) != 0;
        String message = StringCodec.readUtf8Value(stream);
        String languageTag = StringCodec.readUsAsciiValue(stream);
        return new SshMsgDebug(alwaysDisplay, message, languageTag);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // Any other Message type fails this cast with a ClassCastException.
        SshMsgDebug value = (SshMsgDebug) message;
        BooleanCodec.writeValue(value.alwaysDisplay, stream);
        StringCodec.writeUtf8Value(value.message, stream);
        StringCodec.writeUsAsciiValue(value.languageTag, stream);
    }
}
