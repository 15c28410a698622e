/*
 * Maps a key-exchange init body, which is a single mpint e, to and from SshMsgKexDhInit.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhInit;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_KEXDH_INIT (RFC 4253 section 8).
 */
public class SshMsgKexDhInitCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // The entire body is this single mpint.
        return new SshMsgKexDhInit(MpintCodec.readValue(stream));
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // Any other Message type fails this cast with a ClassCastException.
        SshMsgKexDhInit value = (SshMsgKexDhInit) message;
        MpintCodec.writeValue(value.e, stream);
    }
}
