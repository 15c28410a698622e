/*
 * Each test hands a TimedSocket$SocketThread for a loopback target to connectWithTimeout with a
 * time limit and checks the outcome. A reachable server gives a usable socket. An unreachable port
 * gives InterruptedIOException. A proxy error comes back unchanged. A connection that completes
 * after the limit is closed, not left open.
 */
package com.elrorio.inet.util;

import org.junit.Test;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * The thread-timed connect that TimedSocket.getSocket runs. Every getSocket overload first reads a
 * system property whose key is an emptied hidden string and throws there, so the test calls the
 * timed connect itself.
 */
public class TimedSocketTest {

    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    @Test
    public void connectsWithinTimeout() throws Throwable {
        // The connection waits in the backlog, so accept can follow connect on the same thread.
        try (ServerSocket server = new ServerSocket(0, 1, LOOPBACK);
             Socket s = connectWithTimeout(new TimedSocket$SocketThread(LOOPBACK, server.getLocalPort(), 5000, 8192, 8192), 5000);
             Socket accepted = server.accept()) {
            // A one-byte round trip shows the returned socket is connected to this server.
            s.getOutputStream().write(42);
            assertEquals(42, accepted.getInputStream().read());
        }
    }

    @Test
    public void nothingListeningTimesOut() throws Throwable {
        // Closing the ServerSocket leaves a port with nothing listening.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0, 1, LOOPBACK)) {
            closedPort = s.getLocalPort();
        }
        TimedSocket$SocketThread st = new TimedSocket$SocketThread(LOOPBACK, closedPort, 300);
        try {
            connectWithTimeout(st, 300).close();
            fail("connected");
        } catch (InterruptedIOException expected) {
        }
        // Waits up to 2 s, then checks that the connect thread has ended after the timeout.
        st.join(2000);
        assertFalse("connect thread stopped", st.isAlive());
    }

    @Test
    public void proxyFailureReachesCaller() throws Throwable {
        // HTTP CONNECT through tinyproxy stops at an emptied hidden charset name: that error must come back
        TimedSocket$SocketThread st = new TimedSocket$SocketThread(LOOPBACK, 9, 2000, "127.0.0.1", 8888, null, null, null);
        try {
            connectWithTimeout(st, 2000).close();
            fail("connected");
        } catch (IOException e) {
            // Any IOException other than InterruptedIOException passes: the proxy's error must not
            // be turned into a timeout.
            assertFalse("proxy error lost: " + e, e instanceof InterruptedIOException);
        }
    }

    @Test
    public void connectAfterTimeoutIsClosed() throws Throwable {
        // Backlog 1 with two connected but unaccepted sockets.
        try (ServerSocket server = new ServerSocket(0, 1, LOOPBACK);
             Socket q1 = new Socket(LOOPBACK, server.getLocalPort());
             Socket q2 = new Socket(LOOPBACK, server.getLocalPort())) {
            // the accept queue is full, so this connect waits for a SYN retry
            TimedSocket$SocketThread st = new TimedSocket$SocketThread(LOOPBACK, server.getLocalPort(), 200);
            try {
                connectWithTimeout(st, 200).close();
                fail("connected");
            } catch (InterruptedIOException expected) {
            }
            // The two queued sockets are accepted first, so the third accept gets the connection
            // that completed late.
            server.accept().close();
            server.accept().close();
            try (Socket late = server.accept()) {
                late.setSoTimeout(5000);
                // Reading -1 shows the client end was closed; the 5 s timeout keeps the read from
                // blocking forever.
                assertEquals(-1, late.getInputStream().read());
            }
        }
    }

    private static Socket connectWithTimeout(TimedSocket$SocketThread st, long timeout) throws Throwable {
        Method m = TimedSocket.class.getDeclaredMethod("connectWithTimeout", long.class, TimedSocket$SocketThread.class);
        m.setAccessible(true);
        try {
            // The null receiver is needed because the method is static.
            return (Socket) m.invoke(null, timeout, st);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so tests catch the real exception.
            throw e.getCause();
        }
    }
}
