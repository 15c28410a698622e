/*
 * Maps the older group-exchange request body, which is a single uint32 n, to and from
 * SshMsgKexDhGexRequestOld.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexRequestOld;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_KEX_DH_GEX_REQUEST_OLD (RFC 4419 section 5).
 */
public class SshMsgKexDhGexRequestOldCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // The body holds only n, with no min or max.
        return new SshMsgKexDhGexRequestOld(Uint32Codec.readValue(stream));
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        SshMsgKexDhGexRequestOld value = (SshMsgKexDhGexRequestOld) message;
        Uint32Codec.writeValue(value.n, stream);
    }
}
