/*
 * Runs client-side public-key user authentication over a TransportConnection in two round trips.
 * applyTo first registers the public-key message codecs on the session. It then sends an unsigned
 * request carrying the key and requires a PK_OK reply. Only after that does it sign the session
 * id, user, service and key through a shared SignatureService and send the signed request,
 * expecting success. The username and key pair are fixed at construction, and the banner fields
 * come from the superclass.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$EntryProvider;
import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPkOk;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKey;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKeySignature;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Checks;

import java.security.KeyPair;

public class PublicKeyClientAuthentication extends AbstractClientAuthentication {

    private static final String[] strings;
    /**
     * A single service built at class load by the static block at the end of the file, and shared
     * by every instance.
     */
    private static final SignatureService signatureService;

    /**
     * Uses the public-key-only message set, which includes the PK_OK entry, so the session can
     * decode the key-accepted reply.
     */
    public static PublicKeyClientAuthentication defaultAuthentication(String username, KeyPair keyPair) {
        return new PublicKeyClientAuthentication(
                PublicKeyAuthenticationMessages.defaultMessages(),
                username,
                keyPair
        );
    }

    private final String username;
    private final KeyPair keyPair;

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------

    public PublicKeyClientAuthentication(MessageCodec$EntryProvider entryProvider, String username, KeyPair keyPair) {
        super(entryProvider);

        Checks.notNull(username);
        this.username = username;
        Checks.notNull(keyPair);
        this.keyPair = keyPair;
    }

    // -----------------------------------------------------------------------
    // Authentication
    // -----------------------------------------------------------------------

    @Override
    public void applyTo(TransportConnection connection, String serviceName) throws Exception {
        // The order matters: init must register the codecs before any write or receive, and the
        // signed request is sent only after the server accepts the key. A rejected key throws
        // before any signing takes place.
        init(connection);
        sendPublicKeyRequest(connection, serviceName);
        sendSignedPublicKeyRequest(connection, serviceName);
    }

    @Override
    public String toString() {
        boolean statusFlag = AbstractClientAuthentication.statusFlag;
        // Pieces are taken from strings in reverse index order, from 3 down to 0, between the
        // field values.
        String text = strings[3] +
                username + '\'' +
                strings[2] + keyPair +
                strings[1] + banner + '\'' +
                strings[0] + bannerLanguageTag + '\'' +
                '}';
        if (statusFlag) {
            Message.counter++;
        }
        return text;
    }

    @Override
    protected void init(TransportConnection connection) {
        // Runs the superclass setup, then calls PublicKeyAuthenticationMessages.init on the
        // session's message codec. This uses that class's static entries, not the entry provider
        // passed to the constructor.
        super.init(connection);

        PublicKeyAuthenticationMessages.init(connection.session().messageCodec);
    }

    private void sendPublicKeyRequest(TransportConnection connection, String serviceName) throws Exception {
        // The key type name is derived from the public key's algorithm via KeyType.nameOf; the
        // signed request below derives it the same way, so both requests name the same type.
        connection.write(
                new SshMsgUserAuthRequestPublicKey(
                        username,
                        serviceName,
                        KeyType.nameOf(keyPair.getPublic().getAlgorithm()),
                        keyPair.getPublic()
                )
        );
        assertPublicKeyOk(receive(connection));
    }

    private void sendSignedPublicKeyRequest(TransportConnection connection, String serviceName) throws Exception {
        // Signs over the current connection's session id, so the signature is tied to this
        // session.
        Signature signature = signatureService.signatureFor(
                connection.session().sessionId,
                username,
                serviceName,
                keyPair
        );

        connection.write(
                new SshMsgUserAuthRequestPublicKeySignature(
                        username,
                        serviceName,
                        KeyType.nameOf(keyPair.getPublic().getAlgorithm()),
                        keyPair.getPublic(),
                        signature
                )
        );
        // receive and assertSuccess are inherited from the superclass.
        assertSuccess(receive(connection));
    }

    private void assertPublicKeyOk(Message message) throws ClientAuthentication.InvalidCredentialsException {
        // Any reply that is not a SshMsgUserAuthPkOk counts as rejected credentials.
        if (!(message instanceof SshMsgUserAuthPkOk)) {
            throw new ClientAuthentication.InvalidCredentialsException();
        }
    }

    // XOR-decodes an embedded string
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            char c = chars[i];
            char key;
            // The key value is chosen by i % 5; for example, index 4 gives 4, which falls to the
            // default branch.
            switch(i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 60;
            }

            chars[i] = (char)(c ^ key);
        }

        // Interned, so equal results share one instance.
        return (new String(chars)).intern();
    }

    static {
        // Runs after the other static members; strings and signatureService are read only by
        // instance methods, so assigning them here at the end is enough.
        String[] decoded = new String[4];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        strings = decoded;
        signatureService = SignatureService.defaultService();
    }
}
