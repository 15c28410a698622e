/*
 * Tests ChannelConnection and SessionChannelConnection against a scripted peer. Each channel has
 * local id 0 and remote id 7. Going by the flow-control tests, the next four arguments are the
 * local window, a local packet size, the remote window and the remote max packet size. Calls that
 * block run on pair.onClient while the test acts as the remote side on pair.peer. Messages written
 * by the peer are addressed to channel 0, and every message the client sends must carry recipient
 * 7.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExitStatus;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestPtyReq;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestUnknown;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestShell;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.protocol.v2.messages.TerminalMode;
import com.elrorio.util.port.channel.WrappedIOException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * A channel (local id 0, remote id 7) against a test peer: flow control, EOF, close and session requests.
 */
public class ChannelConnectionTest {

    /**
     * Both sides use the connection-layer entries: the client through the ClientSession inside
     * MessagePair, the peer through this codec.
     */
    private final MessagePair pair = new MessagePair(ConnectionMessages.init(new MessageCodec()));

    @After
    public void closePair() {
        pair.close();
    }

    @Test
    public void writeWaitsForRemoteWindowAndKeepsToMaxPacketSize() throws Exception {
        // A remote window of 4 and a max packet size of 3 split the ten bytes into "012" and "3".
        // The window is then used up, so the write blocks.
        final ChannelConnection channel = new ChannelConnection(pair.client, 0, 7, 100, 32, 4, 3, false);
        Future<Object> write = pair.onClient(() -> {
            channel.write("0123456789".getBytes(), 0, 10);
            return null;
        });
        assertData("012");
        assertData("3");
        assertFalse(write.isDone());
        // An adjust of 100 addressed to channel 0 reopens the window. The remaining six bytes go
        // out in packets of at most 3.
        pair.peer.write(new SshMsgChannelWindowAdjust(0, 100));
        assertData("456");
        assertData("789");
        write.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void readsUntilEofAndReopensTheLocalWindow() throws Exception {
        // Local window 6. After the 5 bytes of "hello" are consumed, the channel tells the peer to
        // add 5 back, addressed to remote id 7.
        final ChannelConnection channel = new ChannelConnection(pair.client, 0, 7, 6, 32, 100, 32, false);
        Future<String> read = pair.onClient(() -> readAll(channel));
        pair.peer.write(new SshMsgChannelData(0, "hello".getBytes()));
        SshMsgChannelWindowAdjust adjust = (SshMsgChannelWindowAdjust) pair.peer.read();
        assertEquals(7, adjust.recipientChannel);
        assertEquals(5, adjust.bytesToAdd);
        // EOF makes read return -1, which ends readAll.
        pair.peer.write(new SshMsgChannelEof(0));
        assertEquals("hello", read.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void closeSendsEofAndCloseThenAwaitsTheConfirmation() throws Exception {
        final ChannelConnection channel = new ChannelConnection(pair.client, 0, 7, 100, 32, 100, 32, true);
        Future<Object> close = pair.onClient(() -> {
            channel.close();
            return null;
        });
        // EOF must come before CLOSE, and both must be addressed to the remote id 7.
        assertEquals(7, ((SshMsgChannelEof) pair.peer.read()).recipientChannel);
        assertEquals(7, ((SshMsgChannelClose) pair.peer.read()).recipientChannel);
        // close keeps blocking until the peer's own CLOSE arrives.
        assertFalse(close.isDone());
        pair.peer.write(new SshMsgChannelClose(0));
        close.get(5, TimeUnit.SECONDS);
        assertTrue(channel.closed());
    }

    @Test
    public void closeByThePeerEndsReadsAndRefusesWrites() throws Exception {
        final ChannelConnection channel = new ChannelConnection(pair.client, 0, 7, 100, 32, 100, 32, false);
        // The close is written before any read. readAll then gets -1 at once and returns "".
        pair.peer.write(new SshMsgChannelClose(0));
        assertEquals("", pair.onClient(() -> readAll(channel)).get(5, TimeUnit.SECONDS));
        try {
            // After the peer has closed the channel, even a single-byte write throws
            // WrappedIOException.
            channel.write((byte) 1);
            fail("written to a closed channel");
        } catch (WrappedIOException expected) {
            // the channel is closed
        }
    }

    @Test
    public void sessionRequestsAwaitTheirReplyAndTheExitStatusIsKept() throws Exception {
        final SessionChannelConnection channel = new SessionChannelConnection(pair.client, 0, 7, 100, 32, 100, 32, false);
        Future<Object> pty = pair.onClient(() -> {
            // Each TerminalMode is an opcode and value pair. With the final true, the call waits
            // for the peer's reply, as pty.get shows.
            channel.pseudoTerminal("vt100", 80, 24, 0, 0, Arrays.asList(new TerminalMode(53, 0), new TerminalMode(128, 38400)), true);
            return null;
        });
        SshMsgChannelRequestPtyReq request = (SshMsgChannelRequestPtyReq) pair.peer.read();
        assertEquals("vt100", request.terminalEnvironmentVariable);
        assertEquals(80, request.terminalCharactersWidth);
        assertEquals(2, request.terminalModes.size());
        assertEquals(128, request.terminalModes.get(1).opcode);
        assertEquals(38400, request.terminalModes.get(1).value);
        // A success addressed to channel 0 lets pseudoTerminal return.
        pair.peer.write(new SshMsgChannelSuccess(0));
        pty.get(5, TimeUnit.SECONDS);

        Future<Object> shell = pair.onClient(() -> {
            channel.shell(true);
            return null;
        });
        assertTrue(pair.peer.read() instanceof SshMsgChannelRequestShell);
        // A failure reply makes shell(true) throw, which get reports as an ExecutionException with
        // a WrappedIOException cause.
        pair.peer.write(new SshMsgChannelFailure(0));
        try {
            shell.get(5, TimeUnit.SECONDS);
            fail("shell refused, yet started");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof WrappedIOException);
        }

        // The exit-status request comes before EOF, with no data in between. The read then returns
        // "", and the value 3 stays available from exitStatus().
        pair.peer.write(new SshMsgChannelRequestExitStatus(0, 3));
        pair.peer.write(new SshMsgChannelEof(0));
        assertEquals("", pair.onClient(() -> readAll(channel)).get(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(3), channel.exitStatus());
    }

    @Test
    public void unknownRequestIsRefusedOnThePeersChannel() throws Exception {
        final ChannelConnection channel = new ChannelConnection(pair.client, 0, 7, 100, 32, 100, 32, false);
        Future<String> read = pair.onClient(() -> readAll(channel));
        // The request asks for a reply, and its type is unknown to the channel. The channel
        // answers with a failure addressed to 7 and keeps reading.
        pair.peer.write(new SshMsgChannelRequestUnknown(0, true, "keepalive@openssh.com", new byte[0]));
        assertEquals(7, ((SshMsgChannelFailure) pair.peer.read()).recipientChannel);
        pair.peer.write(new SshMsgChannelEof(0));
        assertEquals("", read.get(5, TimeUnit.SECONDS));
    }

    private void assertData(String expected) throws Exception {
        SshMsgChannelData data = (SshMsgChannelData) pair.peer.read();
        assertEquals(7, data.recipientChannel);
        assertEquals(expected, new String(data.data));
    }

    private static String readAll(ChannelConnection channel) throws Exception {
        // Reads in 16-byte chunks until -1 and decodes the collected bytes with the platform's
        // default charset.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[16];
        int count;
        while ((count = channel.read(buffer, 0, buffer.length)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toString();
    }
}
