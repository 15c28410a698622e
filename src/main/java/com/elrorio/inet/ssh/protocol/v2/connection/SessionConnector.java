/*
 * Builds a ready SessionConnection from a byte-level connector, in a fixed order that each step
 * depends on. The identification strings are exchanged as plain lines with
 * IdentificationStringCodec. Only then is the same message channel switched to the session's
 * binary packet codec. Key exchange runs next, then the ssh-userauth service is requested and the
 * configured authentication runs for ssh-connection. The resulting transport, with the window and
 * packet limits given here, becomes the connection layer. On any exception the byte channel is
 * closed and the exception rethrown, so a failed connect leaves nothing open.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.authentication.ClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.IdentificationStringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.CompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.EncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.MacFactory;
import com.elrorio.inet.ssh.protocol.v2.messages.ServiceType;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ClientKeyExchangeFactory;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.ByteChannel;
import com.elrorio.util.port.channel.Connector;
import com.elrorio.util.port.channel.MessageChannel;
import com.elrorio.util.port.channel.WrappedIOException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens an SSH-2 session: connects the bytes, exchanges the identification strings, runs the first key
 * exchange, requests the user authentication service, authenticates, and hands back the connection layer.
 */
public class SessionConnector {

    private final Connector<ByteChannel> connector;
    private final IdentificationString identificationString;
    private final ClientKeyExchangeFactory keyExchangeFactory;
    private final EncryptionFactory encryptionFactory;
    private final MacFactory macFactory;
    private final CompressionFactory compressionFactory;
    private final HostKeyVerificationService hostKeyVerifier;
    private final ClientAuthentication authentication;
    private final int initialWindowSize;
    private final int maxPacketSize;
    private final Logger logger;

    public SessionConnector(Connector<ByteChannel> connector, IdentificationString identificationString, ClientKeyExchangeFactory keyExchangeFactory,
            EncryptionFactory encryptionFactory, MacFactory macFactory, CompressionFactory compressionFactory, HostKeyVerificationService hostKeyVerifier,
            ClientAuthentication authentication, int initialWindowSize, int maxPacketSize, Logger logger) {
        Checks.notNull(connector);
        this.connector = connector;
        Checks.notNull(identificationString);
        this.identificationString = identificationString;
        Checks.notNull(keyExchangeFactory);
        this.keyExchangeFactory = keyExchangeFactory;
        Checks.notNull(encryptionFactory);
        this.encryptionFactory = encryptionFactory;
        Checks.notNull(macFactory);
        this.macFactory = macFactory;
        Checks.notNull(compressionFactory);
        this.compressionFactory = compressionFactory;
        Checks.notNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;
        Checks.notNull(authentication);
        this.authentication = authentication;
        // Both limits must be positive. They are not used until the connection layer opens
        // channels.
        Checks.greaterThan(initialWindowSize, 0L, "initialWindowSize");
        this.initialWindowSize = initialWindowSize;
        Checks.greaterThan(maxPacketSize, 0L, "maxPacketSize");
        this.maxPacketSize = maxPacketSize;
        Checks.notNull(logger);
        this.logger = logger;
    }

    public SessionConnection connect() throws Exception {
        ByteChannel channel = connector.connect();
        try {
            MessageChannel<Message> messages = new MessageChannel<Message>(channel, new IdentificationStringCodec());
            messages.write(identificationString);
            // The first item read is cast to IdentificationString. Anything else fails with
            // ClassCastException, which the catch below handles like any other error.
            IdentificationString serverIdentificationString = (IdentificationString) messages.read();
            logger.log(Level.FINE, "server: {0}", serverIdentificationString);

            // The session keeps both identification strings, which the RFC 4253 exchange hash
            // includes. Its message codec is prepared by ConnectionMessages before any packet is
            // read.
            ClientSession session = new ClientSession(ConnectionMessages.init(new MessageCodec()), identificationString, serverIdentificationString);
            // From here on every read and write goes through the binary packet protocol, still
            // without cipher or MAC until key exchange installs them.
            messages.setCodec(session.packetCodec);
            TransportConnection transport = new TransportConnection(messages, session, keyExchangeFactory, encryptionFactory, macFactory, compressionFactory,
                    hostKeyVerifier, logger);
            // The first key exchange finishes before the service request, so the request and the
            // authentication travel under the new keys.
            transport.exchangeKeys(null);

            transport.write(new SshMsgServiceRequest(ServiceType.SSH_USERAUTH));
            Message accept = transport.read();
            // Any reply other than SERVICE_ACCEPT stops the connect, and the message is put in the
            // error text.
            if (!(accept instanceof SshMsgServiceAccept))
                throw new WrappedIOException("service not accepted: " + accept);
            // Authentication asks for ssh-connection, the service used after login, not for
            // ssh-userauth.
            authentication.applyTo(transport, ServiceType.SSH_CONNECTION.name);
            logger.log(Level.FINE, "authenticated: {0}", authentication);
            return new SessionConnection(transport, initialWindowSize, maxPacketSize, logger);
        } catch (Exception e) {
            // Closing the byte channel here covers a failure at any step after connecting; the
            // original exception is rethrown unchanged.
            channel.close();
            throw e;
        }
    }

    @Override
    public String toString() {
        return "SessionConnector{" + connector + ", " + identificationString + '}';
    }
}
