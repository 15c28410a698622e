/*
 * Reads and writes the single uint32 field of SSH_MSG_UNIMPLEMENTED, the sequence number of the
 * packet being rejected, through Uint32Codec in both directions.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUnimplemented;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_UNIMPLEMENTED (RFC 4253 section 11.4).
 */
public class SshMsgUnimplementedCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // The value is kept as the int that Uint32Codec returns and is passed straight to the
        // message.
        return new SshMsgUnimplemented(Uint32Codec.readValue(stream));
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // Any other message type throws ClassCastException at this cast.
        SshMsgUnimplemented value = (SshMsgUnimplemented) message;
        Uint32Codec.writeValue(value.packetSequenceNumber, stream);
    }
}
