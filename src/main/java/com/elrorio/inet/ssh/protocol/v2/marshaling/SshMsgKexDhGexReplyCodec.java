/*
 * Converts a group-exchange reply body to and from SshMsgKexDhGexReply. The body is a host key
 * string, an mpint f and a signature string. The host key and signature bytes go through Blobs
 * with the injected codecs. The message also keeps the host key bytes in hostKeyBlob. write reuses
 * that stored blob when present; otherwise it encodes the key and caches the result on the
 * message.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexReply;
import com.elrorio.util.Checks;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.PublicKey;

/**
 * SSH_MSG_KEX_DH_GEX_REPLY (RFC 4419 section 3): string K_S, mpint f, string signature. hostKeyBlob keeps the K_S bytes
 * as received (or as written), for the exchange hash.
 */
public class SshMsgKexDhGexReplyCodec implements Codec<Message> {

    /**
     * Turns the bytes inside the host key string into a PublicKey and back, and is supplied by the
     * caller.
     */
    private final Codec<PublicKey> publicKeyCodec;
    private final Codec<Signature> signatureCodec;

    public SshMsgKexDhGexReplyCodec(Codec<PublicKey> publicKeyCodec, Codec<Signature> signatureCodec) {
        Checks.notNull(publicKeyCodec);
        this.publicKeyCodec = publicKeyCodec;
        Checks.notNull(signatureCodec);
        this.signatureCodec = signatureCodec;
    }

    @Override
    public Message read(InputStream stream) throws IOException {
        // The raw bytes are held in a local before parsing so that hostKeyBlob can keep them
        // exactly as received.
        byte[] hostKeyBlob = StringCodec.readValue(stream);
        BigInteger f = MpintCodec.readValue(stream);
        // All three fields are taken off the stream in wire order before the host key bytes are
        // parsed.
        Signature signature = Blobs.read(signatureCodec, StringCodec.readValue(stream));
        SshMsgKexDhGexReply message = new SshMsgKexDhGexReply(Blobs.read(publicKeyCodec, hostKeyBlob), f, signature);
        // This is set after construction so that the message carries the received bytes, not a
        // re-encoding of hostKey.
        message.hostKeyBlob = hostKeyBlob;
        return message;
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        SshMsgKexDhGexReply value = (SshMsgKexDhGexReply) message;
        // A blob set by read or by an earlier write is reused. Only a message without one has its
        // key encoded here, and the result is stored on the message, which mutates it.
        if (value.hostKeyBlob == null) {
            value.hostKeyBlob = Blobs.write(publicKeyCodec, value.hostKey);
        }
        StringCodec.writeValue(value.hostKeyBlob, stream);
        MpintCodec.writeValue(value.f, stream);
        // The signature is encoded again on every write, and no copy is kept on the message.
        StringCodec.writeValue(Blobs.write(signatureCodec, value.signature), stream);
    }
}
