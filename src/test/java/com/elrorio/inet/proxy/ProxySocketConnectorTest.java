package com.elrorio.inet.proxy;

import com.elrorio.util.port.TransportAddress;
import com.elrorio.util.port.TransportRoute;
import com.elrorio.util.port.channel.ByteChannel;
import com.elrorio.util.port.channel.ChannelIOException;

import org.junit.Test;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * SOCKS5 through the dante peer that .ci/run starts on 127.0.0.1:1080 (no authentication).
 * SOCKS4, HTTP CONNECT and SOCKS5 username authentication stop at emptied hidden charset names.
 */
public class ProxySocketConnectorTest {

    /**
     * A fixed port that the test does not choose, so the tests that use it can only pass when a
     * SOCKS5 proxy without authentication already listens there.
     */
    private static final int DANTE_NO_AUTH = 1080;

    @Test
    public void socks5ConnectCarriesBytesBothWays() throws Exception {
        try (ServerSocket echo = echoServer()) {
            ByteChannel channel = connect(DANTE_NO_AUTH, echo.getLocalPort());
            try {
                byte[] sent = "through dante".getBytes("US-ASCII");
                channel.write(sent, 0, sent.length);
                channel.flush();
                byte[] got = new byte[sent.length];
                // read may return fewer bytes than asked for, so the loop adds up the counts until
                // n reaches got.length.
                for (int n = 0; n < got.length; ) {
                    n += channel.read(got, n, got.length - n);
                }
                assertArrayEquals(sent, got);
                // The channel reports the target's port, not the proxy's port, as its remote
                // address.
                assertEquals(echo.getLocalPort(), channel.remoteAddress().getPort());
            } finally {
                channel.close();
            }
        }
    }

    @Test
    public void socks5RefusedTargetIsServerException() throws Exception {
        int closedPort;
        // Port 0 lets the system pick a free port, and the socket is closed again at once, so
        // later connections to closedPort are refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        assertServerException(DANTE_NO_AUTH, closedPort);
    }

    @Test
    public void socks5NoAcceptableMethodIsServerException() throws Exception {
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread peer = new Thread(() -> {
                try (Socket s = proxy.accept()) {
                    InputStream in = s.getInputStream();
                    // The single read assumes that the whole four-byte greeting arrives in one
                    // packet.
                    in.read(new byte[4]);                               // VER 5, NMETHODS 2, NONE, PASSWORD
                    s.getOutputStream().write(new byte[] {5, (byte) 0xFF}); // no acceptable method
                    // Blocks until the client sends more or closes, so the socket stays open while
                    // the client reads the refusal.
                    in.read();
                } catch (Exception ignored) {
                }
            });
            peer.start();
            // Target port 9 is never contacted, because method negotiation fails first.
            assertServerException(proxy.getLocalPort(), 9);
            // The timed join keeps a peer still blocked in accept or read from hanging the test.
            // The try block then closes the proxy socket, which ends that peer.
            peer.join(5000);
        }
    }

    private static void assertServerException(int proxyPort, int targetPort) {
        try {
            connect(proxyPort, targetPort).close();
            fail("connected");
        } catch (ChannelIOException e) {
            // The cause's string is the assertion message, so a wrong exception type shows what
            // was actually thrown.
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof ProxyService$ServerException);
        }
    }

    private static ByteChannel connect(int proxyPort, int targetPort) throws ChannelIOException {
        ProxyDescriptor descriptor = new ProxyDescriptor("127.0.0.1", proxyPort, null, null);
        TransportRoute route = new TransportRoute(new TransportAddress("127.0.0.1", targetPort), 5000);
        return new ProxySocketConnector(descriptor, Proxy.DEFAULT_SOCKS5, route, null).connect();
    }

    /** Echoes what one client sends. */
    static ServerSocket echoServer() throws Exception {
        // A backlog of 1 is enough, because the accept thread serves exactly one client and then
        // ends.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                // transferTo copies until the client shuts its output or closes. Then
                // try-with-resources closes the socket.
                s.getInputStream().transferTo(s.getOutputStream());
            } catch (Exception ignored) {
            }
        });
        // As a daemon thread, an echo thread that no client ever reached does not keep the JVM
        // alive.
        t.setDaemon(true);
        t.start();
        return server;
    }
}
