/*
 * Converts the body of a channel extended-data message to and from SshMsgChannelExtendedData. read
 * takes a uint32 recipient channel, a uint32 data type code and a length-prefixed byte string, in
 * that order. write emits the same three fields in the same order, so the two methods must change
 * together.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelExtendedData;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_CHANNEL_EXTENDED_DATA (RFC 4254 section 5.2).
 */
public class SshMsgChannelExtendedDataCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        int recipientChannel = Uint32Codec.readValue(stream);
        int dataTypeCode = Uint32Codec.readValue(stream);
        // The payload stays raw bytes with no charset decoding, so binary content passes through
        // unchanged.
        byte[] data = StringCodec.readValue(stream);
        return new SshMsgChannelExtendedData(recipientChannel, dataTypeCode, data);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // Any other Message type fails this cast with a ClassCastException, so callers must
        // already have picked this codec by message type.
        SshMsgChannelExtendedData value = (SshMsgChannelExtendedData) message;
        Uint32Codec.writeValue(value.recipientChannel, stream);
        Uint32Codec.writeValue(value.dataTypeCode, stream);
        StringCodec.writeValue(value.data, stream);
    }
}
