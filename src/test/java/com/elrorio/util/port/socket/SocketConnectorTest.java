/*
 * Tests SocketConnector against a server socket on 127.0.0.1. Each connector gets a route to the
 * server's port and options carrying a read timeout built by Timeouts.socketTimeout. The tests
 * cover moving bytes both ways over the resulting SocketByteChannel, end of stream, a read that
 * times out, and a refused connect.
 */
package com.elrorio.util.port.socket;

import com.elrorio.util.Timeouts;
import com.elrorio.util.port.TransportAddress;
import com.elrorio.util.port.TransportRoute;
import com.elrorio.util.port.channel.ByteChannel;
import com.elrorio.util.port.channel.ChannelIOException;
import com.elrorio.util.port.channel.TimeoutException;

import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SocketConnectorTest {

    /**
     * readTimeout goes into the options through Timeouts.socketTimeout; the route gets its own
     * fixed 5000L.
     */
    private static SocketConnector connector(int port, long readTimeout) {
        TransportRoute route = new TransportRoute(new TransportAddress("127.0.0.1", port), 5000L);
        SocketOptions options = new SocketOptions(true, null, null, null, Boolean.TRUE, null, null,
                Timeouts.socketTimeout(readTimeout));
        return new SocketConnector(route, options);
    }

    private static ServerSocket loopbackServer() throws Exception {
        // Port 0 lets the system pick a free port, with a backlog of 1 on the loopback interface
        // only.
        return new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    }

    @Test
    public void connectsOverLoopbackAndMovesBytesBothWays() throws Exception {
        try (ServerSocket server = loopbackServer()) {
            // connect can return before accept is called because the pending connection waits in
            // the backlog.
            ByteChannel channel = connector(server.getLocalPort(), 5000L).connect();
            try (Socket peer = server.accept()) {
                assertTrue(channel instanceof SocketByteChannel);
                assertEquals(server.getLocalPort(), channel.remoteAddress().getPort());

                channel.write((byte) 'h');
                channel.write("ello".getBytes("US-ASCII"), 0, 4);
                // flush comes before the peer reads, so no bytes are left in a buffer on the
                // channel side.
                channel.flush();
                byte[] got = new byte[5];
                InputStream in = peer.getInputStream();
                // A socket read can return part of the data, so the loop runs until all 5 bytes
                // are in.
                for (int n = 0; n < got.length; ) {
                    n += in.read(got, n, got.length - n);
                }
                assertArrayEquals("hello".getBytes("US-ASCII"), got);

                OutputStream out = peer.getOutputStream();
                out.write(new byte[] {1, (byte) 0xFF, 3});
                out.flush();
                assertEquals(1, channel.read());
                // 0xFF must come back as 255, since -1 would mean end of stream.
                assertEquals(0xFF, channel.read());
                byte[] rest = new byte[4];
                // Two bytes are asked for but only one is left, so the read returns 1 and stores
                // the byte at index 2.
                assertEquals(1, channel.read(rest, 2, 2));
                assertEquals(3, rest[2]);

                // Shutting down the peer's output ends the stream, which the channel reports as
                // -1.
                peer.shutdownOutput();
                assertEquals(-1, channel.read());
            } finally {
                channel.close();
            }
            // The channel reports itself closed after close, even with the server socket still
            // open.
            assertTrue(channel.closed());
        }
    }

    @Test
    public void readPastSocketTimeoutThrowsTimeoutException() throws Exception {
        try (ServerSocket server = loopbackServer()) {
            // The peer never sends, so a read with the 100 ms socket timeout expires.
            ByteChannel channel = connector(server.getLocalPort(), 100L).connect();
            try (Socket peer = server.accept()) {
                channel.read();
                fail("read returned");
            } catch (TimeoutException expected) {
                // SO_TIMEOUT from the options ran out
            } finally {
                channel.close();
            }
        }
    }

    @Test(expected = ChannelIOException.class)
    public void refusedConnectThrowsChannelIOException() throws Exception {
        // The port is taken from a server that is then closed, so no one is listening on it when
        // the connector connects.
        int closedPort;
        try (ServerSocket server = loopbackServer()) {
            closedPort = server.getLocalPort();
        }
        // The refused connection surfaces as ChannelIOException.
        connector(closedPort, 1000L).connect();
    }
}
