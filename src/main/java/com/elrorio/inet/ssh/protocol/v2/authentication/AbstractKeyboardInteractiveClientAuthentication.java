/*
 * Runs the client side of keyboard-interactive login over one transport. applyTo prepares the
 * connection and its codec, then sends the start request for the fixed username. It then answers
 * each INFO_REQUEST with the list a subclass builds in responsesFor, until some other message
 * arrives. Subclasses only supply answers; the message flow stays here.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$EntryProvider;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoResponse;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestKeyboardInteractive;
import com.elrorio.inet.ssh.protocol.v2.messages.UserAuthInfoRequestPrompt;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Checks;

import java.util.List;

/**
 * Keyboard-interactive authentication (RFC 4256): answers each INFO_REQUEST with the responses a subclass
 * gives for its prompts, until the server sends success or failure.
 */
public abstract class AbstractKeyboardInteractiveClientAuthentication extends AbstractClientAuthentication {

    protected final String username;

    protected AbstractKeyboardInteractiveClientAuthentication(MessageCodec$EntryProvider codecEntryProvider, String username) {
        super(codecEntryProvider);
        // A null username fails at construction rather than when the request is written.
        Checks.notNull(username);
        this.username = username;
    }

    @Override
    public void applyTo(TransportConnection connection, String serviceName) throws Exception {
        init(connection);
        connection.write(new SshMsgUserAuthRequestKeyboardInteractive(username, serviceName, "", ""));
        Message message;
        // The server may send any number of INFO_REQUEST rounds, and each one gets exactly one
        // response before the next message is read.
        while ((message = receive(connection)) instanceof SshMsgUserAuthInfoRequest) {
            SshMsgUserAuthInfoRequest request = (SshMsgUserAuthInfoRequest) message;
            connection.write(new SshMsgUserAuthInfoResponse(responsesFor(request.name, request.instruction, request.prompts)));
        }
        // The first message that is not an INFO_REQUEST ends the exchange and decides the outcome.
        assertSuccess(message);
    }

    @Override
    protected void init(TransportConnection connection) {
        super.init(connection);
        // The provider's entries are registered in the session's codec before the request goes
        // out, so the server's replies are decoded as this method expects.
        codecEntryProvider.setup(connection.session().messageCodec);
    }

    protected abstract List<String> responsesFor(String name, String instruction, List<UserAuthInfoRequestPrompt> prompts) throws Exception;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{username='" + username + "', banner='" + banner + "'}";
    }
}
