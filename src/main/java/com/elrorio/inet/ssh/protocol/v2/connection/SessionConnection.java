/*
 * Wraps an authenticated transport and drives the connection layer on it. Each open call takes the
 * next local channel id and writes the matching CHANNEL_OPEN. It then reads the transport until
 * the reply for that id arrives, and builds a channel object from both sides' window and packet
 * limits. The limits given at construction are offered for every channel. close sends DISCONNECT
 * and then closes the transport even if that send fails.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.DisconnectReason;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenDirectTcpIp;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenSession;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgGlobalRequestUnknown;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgRequestFailure;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Checks;
import com.elrorio.util.port.TransportAddress;
import com.elrorio.util.port.channel.ChannelIOException;

import java.security.PublicKey;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The connection layer of an authenticated session (RFC 4254): opens channels, each under its own id,
 * and ends the session with a DISCONNECT.
 */
public class SessionConnection {

    private final TransportConnection base;
    /**
     * Offered as this side's initial window in every channel open, and passed on to the channel
     * objects.
     */
    private final int initialWindowSize;
    private final int maxPacketSize;
    private final Logger logger;
    /**
     * Local channel ids start at 0 and rise by one per open attempt, including opens that fail.
     * The atomic counter keeps ids distinct when opens run on several threads.
     */
    private final AtomicInteger nextChannelId = new AtomicInteger();

    public SessionConnection(TransportConnection base, int initialWindowSize, int maxPacketSize, Logger logger) {
        Checks.notNull(base);
        this.base = base;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
        Checks.notNull(logger);
        this.logger = logger;
    }

    public TransportConnection base() {
        return base;
    }

    public TransportAddress remoteAddress() {
        return base.remoteAddress();
    }

    public PublicKey hostKey() {
        return base.session().hostKey;
    }

    /** Opens a "direct-tcpip" channel to host:port as seen from the server (RFC 4254 section 7.2). */
    public ChannelConnection openDirectTcpIpChannel(String host, int port, String originatorHost, int originatorPort, boolean closeConfirmationRequired)
    throws Exception {
        int localId = nextChannelId.getAndIncrement();
        // Blocks until the server confirms or refuses channel localId; a refusal surfaces as
        // ChannelIOException.
        SshMsgChannelOpenConfirmation confirmation = open(
                new SshMsgChannelOpenDirectTcpIp(localId, initialWindowSize, maxPacketSize, host, port, originatorHost, originatorPort), localId);
        // The confirmation supplies the server's channel id and its window and packet limits,
        // which bound what this side may send.
        return new ChannelConnection(base, localId, confirmation.senderChannel, initialWindowSize, maxPacketSize,
                confirmation.initialWindowSize, confirmation.maximumPacketSize, closeConfirmationRequired);
    }

    /** Opens a "session" channel (RFC 4254 section 6.1). */
    public SessionChannelConnection openSessionChannel(boolean closeConfirmationRequired) throws Exception {
        int localId = nextChannelId.getAndIncrement();
        SshMsgChannelOpenConfirmation confirmation = open(new SshMsgChannelOpenSession(localId, initialWindowSize, maxPacketSize), localId);
        return new SessionChannelConnection(base, localId, confirmation.senderChannel, initialWindowSize, maxPacketSize,
                confirmation.initialWindowSize, confirmation.maximumPacketSize, closeConfirmationRequired);
    }

    /** Sends DISCONNECT and closes the transport. */
    public void close() {
        try {
            // A failed send is only logged at FINE, so the transport below still gets closed.
            base.write(new SshMsgDisconnect(DisconnectReason.SSH_DISCONNECT_BY_APPLICATION, "closed by the client", ""));
        } catch (Exception e) {
            logger.log(Level.FINE, "DISCONNECT not sent", e);
        }
        base.close();
    }

    @Override
    public String toString() {
        return "SessionConnection{" + base + '}';
    }

    // Sends the open request and waits for its confirmation or failure.
    private SshMsgChannelOpenConfirmation open(Message request, int localId) throws Exception {
        base.write(request);
        while (true) {
            Message message = base.read();
            // Replies are matched by recipient channel, so a confirmation or failure for another
            // channel id is skipped like any other message.
            if (message instanceof SshMsgChannelOpenConfirmation && ((SshMsgChannelOpenConfirmation) message).recipientChannel == localId)
                return (SshMsgChannelOpenConfirmation) message;
            if (message instanceof SshMsgChannelOpenFailure && ((SshMsgChannelOpenFailure) message).recipientChannel == localId)
                throw new ChannelIOException("channel open failed: " + message);
            // RFC 4254 requires an answer to a global request with want_reply set, so it is
            // refused rather than left unanswered.
            if (message instanceof SshMsgGlobalRequestUnknown && ((SshMsgGlobalRequestUnknown) message).wantReply)
                base.write(new SshMsgRequestFailure());
            // Every message that is not the awaited reply is dropped after logging, including a
            // refused global request.
            logger.log(Level.FINE, "skipped while opening a channel: {0}", message);
        }
    }
}
