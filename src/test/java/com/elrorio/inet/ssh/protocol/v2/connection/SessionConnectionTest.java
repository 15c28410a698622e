/*
 * Tests SessionConnection over a real TCP connection on 127.0.0.1. The client socket carries the
 * TransportConnection and SessionConnection, and the accepted socket carries a server
 * MessageChannel that the test uses to script replies. The executor thread opens channels while
 * the main thread answers them, then the connection is closed. The test checks that a channel
 * takes its remote id, window and packet size from the confirmation that matches its own id. The
 * next open must use the following local id, an open failure must surface as ChannelIOException,
 * and close must send a disconnect by application.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.BinaryPacketCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.ComponentCompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceEncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceMacFactory;
import com.elrorio.inet.ssh.protocol.v2.messages.DisconnectReason;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenDirectTcpIp;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenSession;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ComponentClientKeyExchangeFactory;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;
import com.elrorio.util.port.TransportAddress;
import com.elrorio.util.port.channel.ChannelIOException;
import com.elrorio.util.port.channel.MessageChannel;
import com.elrorio.util.port.socket.SocketByteChannel;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.junit.Test;

// The connection layer over plain packets (before any key exchange), against a scripted server on 127.0.0.1.
public class SessionConnectionTest {

    @Test
    public void opensChannelsUnderOwnIdsAndDisconnectsOnClose() throws Exception {
        // A single thread runs the blocking opens, while the main thread acts as the server.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The client's connection waits in the backlog of 1 until listener.accept takes it.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket clientSocket = new Socket("127.0.0.1", listener.getLocalPort());
             Socket serverSocket = listener.accept()) {
            // A 10-second read timeout keeps server.read from blocking forever if the client sends
            // nothing.
            serverSocket.setSoTimeout(10000);
            TransportAddress address = new TransportAddress("127.0.0.1", listener.getLocalPort());
            ClientSession session = new ClientSession(ConnectionMessages.init(new MessageCodec()), null, null);
            TransportConnection transport = new TransportConnection(new MessageChannel<Message>(new SocketByteChannel(clientSocket, address), session.packetCodec),
                    session, new ComponentClientKeyExchangeFactory(), new JceEncryptionFactory(), new JceMacFactory(), new ComponentCompressionFactory(),
                    HostKeyVerificationService.NULL, Logger.getAnonymousLogger());
            SessionConnection connection = new SessionConnection(transport, 5000, 1000, Logger.getAnonymousLogger());
            // The server side uses a plain BinaryPacketCodec over its own connection-layer
            // entries, with no ClientSession.
            MessageChannel<Message> server = new MessageChannel<Message>(new SocketByteChannel(serverSocket, address),
                    new BinaryPacketCodec(ConnectionMessages.init(new MessageCodec())));

            // The open blocks until its confirmation arrives, so it runs on the executor.
            Future<ChannelConnection> opened = executor.submit(() -> connection.openDirectTcpIpChannel("target", 80, "127.0.0.1", 0, false));
            SshMsgChannelOpenDirectTcpIp open = (SshMsgChannelOpenDirectTcpIp) server.read();
            assertEquals("target", open.hostToConnect);
            assertEquals(80, open.portToConnect);
            // A confirmation addressed to an id no channel has yet comes first. The asserts below
            // expect it to be used neither by this open nor by the later session open that gets
            // that id.
            server.write(new SshMsgChannelOpenConfirmation(open.senderChannel + 1, 99, 7, 7));
            // Recipient senderChannel, then sender 42, window 3000 and max packet size 500, as the
            // asserts below read them back.
            server.write(new SshMsgChannelOpenConfirmation(open.senderChannel, 42, 3000, 500));
            ChannelConnection channel = opened.get(10, TimeUnit.SECONDS);
            assertEquals(open.senderChannel, channel.localId);
            assertEquals(42, channel.remoteId);
            assertEquals(3000, channel.remoteWindow.size());
            assertEquals(500, channel.remoteMaxPacketSize);

            Future<SessionChannelConnection> refused = executor.submit(() -> connection.openSessionChannel(false));
            SshMsgChannelOpenSession openSession = (SshMsgChannelOpenSession) server.read();
            // Local ids are handed out in sequence, so the second open uses the first one's id
            // plus 1.
            assertEquals(open.senderChannel + 1, openSession.senderChannel);
            server.write(new SshMsgChannelOpenFailure(openSession.senderChannel, 2, "no", ""));
            try {
                refused.get(10, TimeUnit.SECONDS);
                fail();
            } catch (java.util.concurrent.ExecutionException e) {
                // Compares the exact class, so a subclass of ChannelIOException would fail this
                // check.
                assertEquals(ChannelIOException.class, e.getCause().getClass());
            }

            connection.close();
            // close must send SSH_MSG_DISCONNECT with the by-application reason code.
            assertEquals(DisconnectReason.SSH_DISCONNECT_BY_APPLICATION.code, ((SshMsgDisconnect) server.read()).reasonCode);
        } finally {
            // Interrupts the executor thread even when an assertion fails, so a blocked open does
            // not keep running.
            executor.shutdownNow();
        }
    }
}
