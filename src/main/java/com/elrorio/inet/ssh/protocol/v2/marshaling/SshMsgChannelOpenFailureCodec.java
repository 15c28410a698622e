/*
 * Maps a channel-open failure body to and from SshMsgChannelOpenFailure. The recipient channel and
 * reason code come first as uint32 values, then a description and a language tag as
 * length-prefixed strings, in the same order both ways.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenFailure;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_CHANNEL_OPEN_FAILURE (RFC 4254 section 5.1).
 */
public class SshMsgChannelOpenFailureCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        int recipientChannel = Uint32Codec.readValue(stream);
        int reasonCode = Uint32Codec.readValue(stream);
        // The description is decoded as UTF-8 but the language tag as US-ASCII, and write uses the
        // matching charsets.
        String description = StringCodec.readUtf8Value(stream);
        String languageTag = StringCodec.readUsAsciiValue(stream);
        return new SshMsgChannelOpenFailure(recipientChannel, reasonCode, description, languageTag);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // Any other Message type fails this cast with a ClassCastException.
        SshMsgChannelOpenFailure value = (SshMsgChannelOpenFailure) message;
        Uint32Codec.writeValue(value.recipientChannel, stream);
        Uint32Codec.writeValue(value.reasonCode, stream);
        StringCodec.writeUtf8Value(value.description, stream);
        StringCodec.writeUsAsciiValue(value.languageTag, stream);
    }
}
