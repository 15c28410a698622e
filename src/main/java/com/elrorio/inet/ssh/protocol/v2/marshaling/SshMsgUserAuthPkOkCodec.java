/*
 * Converts SSH_MSG_USERAUTH_PK_OK as an algorithm-name string followed by a key blob string. The
 * blob is turned into a PublicKey, and back again, by the injected key codec through Blobs.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPkOk;
import com.elrorio.util.Checks;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;

/**
 * SSH_MSG_USERAUTH_PK_OK (RFC 4252 section 7): string algorithm name, string key blob.
 */
public class SshMsgUserAuthPkOkCodec implements Codec<Message> {

    /**
     * The key codec is supplied by the caller, which decides which key formats this codec
     * understands.
     */
    private final Codec<PublicKey> publicKeyCodec;

    public SshMsgUserAuthPkOkCodec(Codec<PublicKey> publicKeyCodec) {
        // The codec is checked with Checks.notNull before it is stored.
        Checks.notNull(publicKeyCodec);
        this.publicKeyCodec = publicKeyCodec;
    }

    @Override
    public Message read(InputStream stream) throws IOException {
        String algorithm = StringCodec.readUsAsciiValue(stream);
        // The blob is first read whole as a string value, and only then passed with the key codec
        // to Blobs.read.
        return new SshMsgUserAuthPkOk(algorithm, Blobs.read(publicKeyCodec, StringCodec.readValue(stream)));
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // Any other message type throws ClassCastException.
        SshMsgUserAuthPkOk value = (SshMsgUserAuthPkOk) message;
        StringCodec.writeUsAsciiValue(value.publicKeyAlgorithm, stream);
        // The key is encoded to bytes by Blobs.write and then sent as a single string value.
        StringCodec.writeValue(Blobs.write(publicKeyCodec, value.publicKey), stream);
    }
}
