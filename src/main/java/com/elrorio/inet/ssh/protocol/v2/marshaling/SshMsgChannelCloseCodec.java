/*
 * Encodes the body of a channel close. The body holds only the recipient channel id, as a uint32.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelClose;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_CHANNEL_CLOSE (RFC 4254 section 5).
 */
public class SshMsgChannelCloseCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // Reads exactly the four bytes of the channel id.
        return new SshMsgChannelClose(Uint32Codec.readValue(stream));
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // The cast fails with ClassCastException if this codec is given another message class.
        SshMsgChannelClose value = (SshMsgChannelClose) message;
        Uint32Codec.writeValue(value.recipientChannel, stream);
    }
}
