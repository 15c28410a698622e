/*
 * Tests TelnetSession's login and command flow. The first test needs a telnet service on the local
 * host's port 23. The other two use a listening socket that never writes: one checks that connect
 * times out when no login prompt comes, the other that interrupt from another thread ends connect
 * early.
 */
package com.elrorio.inet.telnet;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TelnetSessionTest {

    /** Logs in to the telnet peer that .ci/run starts on 127.0.0.1:23 (account sscltest). */
    @Test(timeout = 60000)
    public void logsInAndRunsTwoCommands() throws Exception {
        TelnetSession session = new TelnetSession("127.0.0.1");
        session.setLoginPrompt("login: ");
        session.setPasswordPrompt("Password: ");
        session.setShellPrompt("sscl$ ");
        // The third argument is the login timeout in milliseconds.
        session.connect("sscltest", "sscltest-pw", 20000);
        try {
            // Each sendWait sends a line and gives back what arrived up to the shell prompt,
            // waiting at most 10000 ms.
            String first = session.sendWait("echo alpha", "sscl$ ", 10000);
            String second = session.sendWait("echo bravo", "sscl$ ", 10000);
            // The received text is the failure message. "\nalpha\r\n" matches the output line, not
            // the echoed "echo alpha", which has no line feed before "alpha".
            assertTrue(first, first.contains("\nalpha\r\n"));
            // The absence of "alpha" shows the second result starts after the first prompt, with
            // nothing carried over.
            assertTrue(second, second.contains("\nbravo\r\n") && !second.contains("alpha"));
        } finally {
            session.disconnect();
        }
    }

    @Test(timeout = 20000)
    public void missingLoginPromptTimesOut() throws Exception {
        // the kernel accepts the connection; the peer never sends a byte
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            TelnetSession session = new TelnetSession("127.0.0.1", silent.getLocalPort());
            session.setLoginPrompt("login: ");
            long start = System.currentTimeMillis();
            try {
                // The catch checks that at least the full 1500 ms passed before the timeout was
                // raised.
                session.connect("user", "secret", 1500);
                fail("no timeout");
            } catch (TelnetTaskTimeoutException e) {
                assertTrue(System.currentTimeMillis() - start >= 1500);
            } finally {
                session.disconnect();
            }
        }
    }

    @Test(timeout = 20000)
    public void interruptStopsALoginOnlyConnect() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            TelnetSession session = new TelnetSession("127.0.0.1", silent.getLocalPort());
            session.setLoginPrompt("login: ");
            // The interrupt comes after 1 s; with a 10 s connect timeout, a return under 5 s can
            // only come from interrupt.
            new Thread(() -> { sleep(1000); session.interrupt(); }).start();
            long start = System.currentTimeMillis();
            try {
                // The null second argument gives a connect with a login prompt only.
                session.connect("user", null, 10000);
                // After the interrupt, connect returns without an exception.
                assertTrue(System.currentTimeMillis() - start < 5000);
            } finally {
                session.disconnect();
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The lambda above cannot throw a checked exception, so an interrupt becomes an
            // AssertionError.
            throw new AssertionError(e);
        }
    }
}
