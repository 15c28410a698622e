/*
 * Holds a public key authentication request that includes a signature. The algorithm name, the key
 * and the Signature object are each checked with Checks.notNull, and accept hands the message and
 * its unchanged callback to a Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;
import java.security.PublicKey;

/**
 * SSH_MSG_USERAUTH_REQUEST, method "publickey" with a signature (RFC 4252 section 7).
 */
public class SshMsgUserAuthRequestPublicKeySignature extends SshMsgUserAuthRequest<SshMsgUserAuthRequestPublicKeySignature.Handler> {

    public final String publicKeyAlgorithm;
    public final PublicKey publicKey;
    /**
     * Signature resolves to the type in this package, not java.security.Signature, because only
     * java.security.PublicKey is imported.
     */
    public final Signature signature;

    public SshMsgUserAuthRequestPublicKeySignature(String username, String serviceName, String publicKeyAlgorithm, PublicKey publicKey, Signature signature) {
        super(username, serviceName);
        Checks.notNull(publicKeyAlgorithm);
        this.publicKeyAlgorithm = publicKeyAlgorithm;
        Checks.notNull(publicKey);
        this.publicKey = publicKey;
        Checks.notNull(signature);
        this.signature = signature;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    /**
     * Passes the callback on as received, with no narrowing cast.
     */
    @Override
    public void accept(Handler handler, Channel<Message> callback) {
        handler.handle(this, callback);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgUserAuthRequestPublicKeySignature message, Channel<Message> callback);
    }
}
