/*
 * Maps a window-adjust body to and from SshMsgChannelWindowAdjust. The body is a uint32 recipient
 * channel followed by a uint32 byte count, in that order both ways.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_CHANNEL_WINDOW_ADJUST (RFC 4254 section 5.2).
 */
public class SshMsgChannelWindowAdjustCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        int recipientChannel = Uint32Codec.readValue(stream);
        // The count is read unsigned into a long so that increments above Integer.MAX_VALUE stay
        // positive.
        long bytesToAdd = Uint32Codec.readUnsignedValue(stream);
        return new SshMsgChannelWindowAdjust(recipientChannel, bytesToAdd);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        SshMsgChannelWindowAdjust value = (SshMsgChannelWindowAdjust) message;
        Uint32Codec.writeValue(value.recipientChannel, stream);
        // The narrowing cast keeps the low 32 bits. For example, 2147483648L becomes
        // Integer.MIN_VALUE, which carries the same four-byte pattern.
        Uint32Codec.writeValue((int) value.bytesToAdd, stream);
    }
}
