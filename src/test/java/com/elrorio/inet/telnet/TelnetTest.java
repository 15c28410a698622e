/*
 * Tests Telnet's option handling and TelnetInputStream. A loopback peer sends a run of option
 * commands followed by data. The test checks the listener events, the replies the client writes
 * back, and the doubling of IAC in outgoing data. Two more tests read a TelnetInputStream over a
 * plain byte stream with no connection.
 */
package com.elrorio.inet.telnet;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TelnetTest {

    /**
     * Telnet command byte values; the option numbers used below are 24, 1 and 5.
     */
    private static final int IAC = 255, SB = 250, WILL = 251, WONT = 252, DO = 253, DONT = 254, SE = 240;

    @Test(timeout = 20000)
    public void answersOptionsAndDoublesIacInData() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Telnet telnet = new Telnet("127.0.0.1", server.getLocalPort());
            List<String> events = new ArrayList<>();
            StringBuilder data = new StringBuilder();
            // Released once the data so far ends with "ok", the last bytes sent, so every command
            // before it has been handled.
            CountDownLatch done = new CountDownLatch(1);
            telnet.addTelnetListener(new TelnetListener() {
                public void connected(TelnetConnectedEvent e) { events.add("connected"); }
                public void disconnected(TelnetDisconnectedEvent e) { }
                public void doOption(DoOptionEvent e) { events.add("do " + e.getOption()); }
                public void dontOption(DontOptionEvent e) { events.add("dont " + e.getOption()); }
                public void willOption(WillOptionEvent e) { events.add("will " + e.getOption()); }
                public void wontOption(WontOptionEvent e) { events.add("wont " + e.getOption()); }
                public void doSubOption(DoSubOptionEvent e) { events.add("sb " + e.getOption()); }
                public void dataReceived(TelnetDataReceivedEvent e) {
                    data.append(e.getData());
                    if (data.toString().endsWith("ok"))
                        done.countDown();
                }
            });
            telnet.connect();
            try (Socket peer = server.accept()) {
                OutputStream out = peer.getOutputStream();
                // DO TTYPE, WILL ECHO, WILL STATUS, WILL ECHO again (no answer), SB TTYPE (no answer),
                // WONT ECHO, DONT TTYPE (no answer): the answers must come back in order, then the data
                out.write(new byte[] {(byte) IAC, (byte) DO, 24, (byte) IAC, (byte) WILL, 1, (byte) IAC, (byte) WILL, 5,
                        (byte) IAC, (byte) WILL, 1, (byte) IAC, (byte) SB, 24, 1, (byte) IAC, (byte) SE,
                        (byte) IAC, (byte) WONT, 1, (byte) IAC, (byte) DONT, 24, 'o', 'k'});
                out.flush();
                assertTrue(done.await(10, TimeUnit.SECONDS));
                // Byte 255 in data must go out as IAC IAC so the peer does not take it as a
                // command.
                telnet.getOutputStream().write(new byte[] {(byte) 255, 'z'});
                telnet.getOutputStream().flush();

                // Four 3-byte replies plus IAC IAC 'z': DO 24 gets WONT 24, WILL 1 gets DO 1, WILL
                // 5 gets DONT 5, WONT 1 gets DONT 1. The repeated WILL 1, the SB and DONT 24 get
                // none.
                byte[] replies = new byte[15];
                new DataInputStream(peer.getInputStream()).readFully(replies);
                assertArrayEquals(new byte[] {(byte) IAC, (byte) WONT, 24, (byte) IAC, (byte) DO, 1,
                        (byte) IAC, (byte) DONT, 5, (byte) IAC, (byte) DONT, 1, (byte) IAC, (byte) IAC, 'z'}, replies);
            } finally {
                telnet.disconnect();
            }
            // Every command raises an event, even those that get no reply.
            assertEquals("[connected, do 24, will 1, will 5, will 1, sb 24, wont 1, dont 24]", events.toString());
            assertEquals("ok", data.toString());
        }
    }

    @Test
    public void arrayReadAtAnOffsetFillsLenBytes() throws Exception {
        TelnetInputStream in = new TelnetInputStream(null, new ByteArrayInputStream("abcdef".getBytes()));
        byte[] b = new byte[6];
        // read(b, 2, 3) must fill b[2..4] and return 3, leaving b[0] and b[1] untouched.
        assertEquals(3, in.read(b, 2, 3));
        assertEquals("abc", new String(b, 2, 3));
    }

    @Test
    public void terminatorMatchRestartsOnAMismatch() throws Exception {
        TelnetInputStream in = new TelnetInputStream(null, new ByteArrayInputStream("a$x $$ rest".getBytes()));
        // "a$" then 'x' breaks the "$ " match. In "$$ ", the second '$' breaks the first partial
        // match but must start a new one, which the space completes. readLine returns up to and
        // including the terminator, leaving " rest" unread.
        assertEquals("a$x $$ ", in.readLine(new String[] {"$ "}));
    }
}
