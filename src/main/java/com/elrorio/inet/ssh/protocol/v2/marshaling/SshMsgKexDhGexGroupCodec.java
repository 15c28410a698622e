/*
 * Maps a group-exchange group body to and from SshMsgKexDhGexGroup. The body is two mpints, p
 * followed by g, and the order is fixed in both directions.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexGroup;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_KEX_DH_GEX_GROUP (RFC 4419 section 3).
 */
public class SshMsgKexDhGexGroupCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // p must be read before g. Since both are BigInteger, swapping the reads would silently
        // exchange modulus and generator.
        java.math.BigInteger p = MpintCodec.readValue(stream);
        java.math.BigInteger g = MpintCodec.readValue(stream);
        return new SshMsgKexDhGexGroup(p, g);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        SshMsgKexDhGexGroup value = (SshMsgKexDhGexGroup) message;
        // The write order matches read: p first, then g.
        MpintCodec.writeValue(value.p, stream);
        MpintCodec.writeValue(value.g, stream);
    }
}
