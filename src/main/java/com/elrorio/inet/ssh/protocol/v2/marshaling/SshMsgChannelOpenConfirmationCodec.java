/*
 * Maps a channel-open confirmation body to and from SshMsgChannelOpenConfirmation. The body holds
 * four uint32 fields, read and written in the same order: recipient channel, sender channel,
 * initial window size and maximum packet size.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_CHANNEL_OPEN_CONFIRMATION (RFC 4254 section 5.1).
 */
public class SshMsgChannelOpenConfirmationCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        int recipientChannel = Uint32Codec.readValue(stream);
        int senderChannel = Uint32Codec.readValue(stream);
        // Only the window is read unsigned into a long, so values above Integer.MAX_VALUE stay
        // positive.
        long initialWindowSize = Uint32Codec.readUnsignedValue(stream);
        int maximumPacketSize = Uint32Codec.readValue(stream);
        return new SshMsgChannelOpenConfirmation(recipientChannel, senderChannel, initialWindowSize, maximumPacketSize);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        SshMsgChannelOpenConfirmation value = (SshMsgChannelOpenConfirmation) message;
        Uint32Codec.writeValue(value.recipientChannel, stream);
        Uint32Codec.writeValue(value.senderChannel, stream);
        // The cast keeps the low 32 bits. For example, 3000000000L becomes a negative int with the
        // same bit pattern, which is what goes on the wire.
        Uint32Codec.writeValue((int) value.initialWindowSize, stream);
        Uint32Codec.writeValue(value.maximumPacketSize, stream);
    }
}
