/*
 * Checks that algorithm negotiation fails when no names overlap, then runs a full client key
 * exchange over a loopback socket against a server the test plays by hand. The client runs on its
 * own thread because each side blocks on the other's socket writes. The key exchange is a lambda
 * that returns fixed K and H, so the test can build an identical KeyFactory for its side. The
 * server switches each direction to the new keys at the point the protocol requires, then checks
 * that messages pass both ways and that the session recorded the negotiated names, the session id
 * and both KEXINIT payloads.
 */
package com.elrorio.inet.ssh.protocol.v2.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.crypto.ProviderHashFactory;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.connection.ConnectionMessages;
import com.elrorio.inet.ssh.protocol.v2.marshaling.BinaryPacketCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.ComponentCompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Compressions;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.EncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.EncryptionFactory$Mode;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceEncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceEncryptions;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceMacFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceMacs;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.KeyFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.MacFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.ZlibCompression;
import com.elrorio.inet.ssh.protocol.v2.messages.ServiceType;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ClientKeyExchange;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ComponentClientKeyExchangeFactory;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ComponentClientKeyExchangeFactory$Entry;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.KeyExchangeResult;
import com.elrorio.util.port.TransportAddress;
import com.elrorio.util.port.channel.MessageChannel;
import com.elrorio.util.port.channel.WrappedIOException;
import com.elrorio.util.port.socket.SocketByteChannel;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.junit.Test;

public class TransportConnectionTest {

    /**
     * These are also fed to the scripted key exchange; H serves as the session id, since the test
     * expects the first exchange's H to become it.
     */
    private static final byte[] K = {0, 0, 0, 1, 77};
    private static final byte[] H = new byte[20];

    @Test(expected = WrappedIOException.class)
    public void failsWithoutCommonAlgorithm() throws Exception {
        // No client name appears in the server list, so negotiation throws instead of returning a
        // choice.
        TransportConnection.negotiate(Arrays.asList("aes256-ctr", "aes128-ctr"), Arrays.asList("3des-cbc"));
    }

    // A key exchange with a caller-supplied kex against a scripted server on 127.0.0.1: after NEWKEYS each
    // side must read what the other writes with the negotiated cipher, MAC and compression of its direction.
    @Test
    public void exchangesKeysAndSwitchesBothDirectionsToTheNegotiatedAlgorithms() throws Exception {
        EncryptionFactory ciphers = JceEncryptions.initAll(new JceEncryptionFactory());
        MacFactory macs = JceMacs.initAll(new JceMacFactory());
        // The reader, session and verifier are ignored, and the result always carries K and H, so
        // no real Diffie-Hellman takes place.
        ClientKeyExchange kex = (reader, session, verifier) -> new KeyExchangeResult(ProviderHashFactory.forAlgorithm("SHA-1", null), K, H, null);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Port 0 picks a free port, and a backlog of 1 holds the client connection until accept()
        // is called on the same thread.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket clientSocket = new Socket("127.0.0.1", listener.getLocalPort());
             Socket serverSocket = listener.accept()) {
            // Makes a server-side read fail after 10 seconds rather than hang if the client stops
            // sending.
            serverSocket.setSoTimeout(10000);
            TransportAddress address = new TransportAddress("127.0.0.1", listener.getLocalPort());
            ClientSession session = new ClientSession(ConnectionMessages.init(new MessageCodec()), null, null);
            TransportConnection transport = new TransportConnection(new MessageChannel<Message>(new SocketByteChannel(clientSocket, address), session.packetCodec),
                    session, new ComponentClientKeyExchangeFactory(new ComponentClientKeyExchangeFactory$Entry("test-kex", kex)), ciphers, macs,
                    Compressions.initAll(new ComponentCompressionFactory()), HostKeyVerificationService.NULL, Logger.getAnonymousLogger());
            // Runs the client to completion and returns the first message it reads after its
            // service request.
            Future<Message> client = executor.submit(() -> {
                transport.exchangeKeys(null);
                transport.write(new SshMsgServiceRequest(ServiceType.SSH_USERAUTH));
                return transport.read();
            });

            BinaryPacketCodec codec = new BinaryPacketCodec(ConnectionMessages.init(new MessageCodec()));
            MessageChannel<Message> server = new MessageChannel<Message>(new SocketByteChannel(serverSocket, address), codec);
            // The client always speaks first here, and its first packet must be its KEXINIT.
            assertTrue(server.read() instanceof SshMsgKexInit);
            List<String> none = Collections.emptyList();
            // The server lists its ciphers in the order 3des-cbc, aes128-ctr, but the check below
            // expects aes128-ctr, so the client's preference order decides.
            server.write(SshMsgKexInit.messageFor(Arrays.asList("other-kex", "test-kex"), Arrays.asList("ssh-rsa"), Arrays.asList("3des-cbc", "aes128-ctr"),
                    Arrays.asList("aes256-cbc"), Arrays.asList("hmac-sha1"), Arrays.asList("hmac-sha2-256"), Arrays.asList("none"), Arrays.asList("zlib"), none, none));
            // Every packet the client sends after its NEWKEYS uses the new keys, so the read side
            // must switch before the next read.
            assertTrue(server.read() instanceof SshMsgNewKeys);
            // Built from the same K and H as the lambda, with H as the session id, so these keys
            // match the client's.
            KeyFactory keys = new KeyFactory(ProviderHashFactory.forAlgorithm("SHA-1", null), K, H, H);
            codec.setReadAlgorithms(ciphers.clientToServerEncryptionFor("aes128-ctr", keys, EncryptionFactory$Mode.DECRYPTION),
                    macs.clientToServerMacFor("hmac-sha1", keys), null);
            // The server's NEWKEYS still goes out under the old write settings. Write algorithms
            // switch only afterwards; switching earlier would encrypt NEWKEYS with keys the client
            // has not yet taken up.
            server.write(new SshMsgNewKeys());
            codec.setWriteAlgorithms(ciphers.serverToClientEncryptionFor("aes256-cbc", keys, EncryptionFactory$Mode.ENCRYPTION),
                    macs.serverToClientMacFor("hmac-sha2-256", keys), new ZlibCompression());
            assertEquals("ssh-userauth", ((SshMsgServiceRequest) server.read()).serviceName);
            // An IGNORE sent before the accept: because the client returns an SshMsgServiceAccept,
            // its read must skip the IGNORE.
            server.write(new SshMsgIgnore(new byte[]{1, 2}));
            server.write(new SshMsgServiceAccept(ServiceType.SSH_USERAUTH));

            assertTrue(client.get(10, TimeUnit.SECONDS) instanceof SshMsgServiceAccept);
            // The order is kex, host key, then cipher, MAC and compression, each given
            // client-to-server first and server-to-client second.
            assertEquals(Arrays.asList("test-kex", "ssh-rsa", "aes128-ctr", "aes256-cbc", "hmac-sha1", "hmac-sha2-256", "none", "zlib"), session.algorithms);
            assertArrayEquals(H, session.sessionId);
            // Both stored KEXINIT payloads begin with message number 20.
            assertEquals(20, session.clientKexInitMessage.rawData[0]);
            assertEquals(20, session.serverKexInitMessage.rawData[0]);
        } finally {
            // Interrupts the client thread if it is still blocked when the test ends or fails.
            executor.shutdownNow();
        }
    }
}
