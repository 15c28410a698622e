/*
 * Maps a group-exchange init body, which is a single mpint e, to and from SshMsgKexDhGexInit.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexInit;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_KEX_DH_GEX_INIT (RFC 4419 section 3).
 */
public class SshMsgKexDhGexInitCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // The entire body is this single mpint.
        return new SshMsgKexDhGexInit(MpintCodec.readValue(stream));
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // Any other Message type fails this cast with a ClassCastException.
        SshMsgKexDhGexInit value = (SshMsgKexDhGexInit) message;
        MpintCodec.writeValue(value.e, stream);
    }
}
