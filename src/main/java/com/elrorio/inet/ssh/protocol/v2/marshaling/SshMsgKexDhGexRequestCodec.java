/*
 * Maps a group-exchange request body to and from SshMsgKexDhGexRequest. The body is three uint32
 * values, min, n and max, in that order both ways.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexRequest;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_KEX_DH_GEX_REQUEST (RFC 4419 section 3).
 */
public class SshMsgKexDhGexRequestCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        int min = Uint32Codec.readValue(stream);
        // All three are plain ints, so swapping any two reads or writes would go unnoticed. read
        // and write must keep the min, n, max order.
        int n = Uint32Codec.readValue(stream);
        int max = Uint32Codec.readValue(stream);
        return new SshMsgKexDhGexRequest(min, n, max);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        SshMsgKexDhGexRequest value = (SshMsgKexDhGexRequest) message;
        Uint32Codec.writeValue(value.min, stream);
        Uint32Codec.writeValue(value.n, stream);
        Uint32Codec.writeValue(value.max, stream);
    }
}
