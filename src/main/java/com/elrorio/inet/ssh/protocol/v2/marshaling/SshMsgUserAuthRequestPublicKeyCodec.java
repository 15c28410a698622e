/*
 * Handles the fields of the publickey method. It reads and writes a flag byte, the key algorithm
 * name and a key blob, and then a signature blob, which is present only when the flag is set. Read
 * uses the flag to decide between the signed and unsigned message types. Write derives the flag
 * from the message type, so the signature blob appears on the wire exactly when the flag says it
 * does. Both blob conversions go through Blobs, using the codecs that the constructor receives.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKey;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKeySignature;
import com.elrorio.util.Checks;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.io.ByteIO;
import com.elrorio.util.stream.primitive.BooleanCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;

/**
 * Method "publickey" (RFC 4252 section 7): a flag telling whether a signature follows, the key
 * algorithm name, the key blob and, with the flag set, the signature blob.
 */
public class SshMsgUserAuthRequestPublicKeyCodec extends SshMsgUserAuthRequestMethodCodec {

    /**
     * This codec converts key blobs to PublicKey and back, for both message forms.
     */
    private final Codec<PublicKey> publicKeyCodec;
    /**
     * This codec converts signature blobs, and it is used only for the signed form.
     */
    private final Codec<Signature> signatureCodec;

    /**
     * Both codecs are checked with Checks.notNull before they are stored.
     */
    public SshMsgUserAuthRequestPublicKeyCodec(Codec<PublicKey> publicKeyCodec, Codec<Signature> signatureCodec) {
        Checks.notNull(publicKeyCodec);
        this.publicKeyCodec = publicKeyCodec;
        Checks.notNull(signatureCodec);
        this.signatureCodec = signatureCodec;
    }

    @Override
    public Message read(String username, String serviceName, InputStream stream) throws IOException {
        // Any nonzero byte means that a signature blob follows the key blob.
        boolean signed = ByteIO.readByte(stream) != 0;
        String algorithm = StringCodec.readUsAsciiValue(stream);
        // The key blob is read whole as a string value first, and then decoded with the key codec.
        PublicKey publicKey = Blobs.read(publicKeyCodec, StringCodec.readValue(stream));
        // Without the flag, nothing is read after the key blob.
        if (signed) {
            Signature signature = Blobs.read(signatureCodec, StringCodec.readValue(stream));
            return new SshMsgUserAuthRequestPublicKeySignature(username, serviceName, algorithm, publicKey, signature);
        }
        return new SshMsgUserAuthRequestPublicKey(username, serviceName, algorithm, publicKey);
    }

    @Override
    public void write(SshMsgUserAuthRequest<?> message, OutputStream stream) throws IOException {
        // The signed type is tested first; any other message must be an
        // SshMsgUserAuthRequestPublicKey, or the cast below throws ClassCastException.
        if (message instanceof SshMsgUserAuthRequestPublicKeySignature) {
            SshMsgUserAuthRequestPublicKeySignature value = (SshMsgUserAuthRequestPublicKeySignature) message;
            // A true flag tells read to expect the extra signature blob written last.
            BooleanCodec.writeValue(true, stream);
            StringCodec.writeUsAsciiValue(value.publicKeyAlgorithm, stream);
            StringCodec.writeValue(Blobs.write(publicKeyCodec, value.publicKey), stream);
            StringCodec.writeValue(Blobs.write(signatureCodec, value.signature), stream);
        } else {
            SshMsgUserAuthRequestPublicKey value = (SshMsgUserAuthRequestPublicKey) message;
            // A false flag here means read stops after the key blob.
            BooleanCodec.writeValue(false, stream);
            StringCodec.writeUsAsciiValue(value.publicKeyAlgorithm, stream);
            StringCodec.writeValue(Blobs.write(publicKeyCodec, value.publicKey), stream);
        }
    }
}
