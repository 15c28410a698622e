/*
 * Joins a client TransportConnection and a peer MessageChannel through two in-memory QueuedPipes.
 * The client writes to toPeer and reads from toClient, and the peer does the reverse. Each side
 * frames messages as binary packets. The client uses the packet codec of a ClientSession built
 * over the connection-layer entries, and the peer uses a BinaryPacketCodec over the codec the test
 * passes in. Tests run blocking client calls through onClient on one executor thread and play the
 * server through peer on their own thread. close ends both.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.BinaryPacketCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.ComponentCompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceEncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceMacFactory;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ComponentClientKeyExchangeFactory;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;
import com.elrorio.util.port.TransportAddress;
import com.elrorio.util.port.channel.ByteChannel;
import com.elrorio.util.port.channel.MessageChannel;
import com.elrorio.util.port.channel.WrappedIOException;
import com.elrorio.util.stream.QueuedPipe;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Logger;

/**
 * Test helper: the client's transport (after key exchange, no cipher) and a test peer's message channel,
 * joined in memory through binary packets. The client side runs on a thread of its own.
 */
public class MessagePair {

    /**
     * Public, so a test can add entries while the pair runs. The peer's BinaryPacketCodec was
     * built over this same instance.
     */
    public final MessageCodec peerMessages;
    public final MessageChannel<Message> peer;
    public final TransportConnection client;
    /**
     * A single thread runs client tasks one at a time, in the order they were submitted.
     */
    private final ExecutorService clientThread = Executors.newSingleThreadExecutor();

    public MessagePair(MessageCodec peerMessages) {
        QueuedPipe toPeer = new QueuedPipe();
        QueuedPipe toClient = new QueuedPipe();
        // The client's codec is separate from peerMessages, so entries a test adds to the peer do
        // not change what the client decodes.
        ClientSession session = new ClientSession(ConnectionMessages.init(new MessageCodec()), null, null);
        // The client's channel reads toClient and writes toPeer.
        client = new TransportConnection(new MessageChannel<Message>(new PipeChannel(toClient, toPeer), session.packetCodec), session,
                new ComponentClientKeyExchangeFactory(), new JceEncryptionFactory(), new JceMacFactory(), new ComponentCompressionFactory(),
                HostKeyVerificationService.NULL, Logger.getAnonymousLogger());
        this.peerMessages = peerMessages;
        // The mirror of the client's channel: it reads toPeer and writes toClient.
        peer = new MessageChannel<Message>(new PipeChannel(toPeer, toClient), new BinaryPacketCodec(peerMessages));
    }

    public <T> Future<T> onClient(Callable<T> task) {
        return clientThread.submit(task);
    }

    public void close() {
        peer.close();
        // shutdownNow interrupts a client task that is still running, and any task still queued
        // never runs, so its Future never completes.
        clientThread.shutdownNow();
    }

    /** One direction reads the pipe the other writes. */
    private static class PipeChannel implements ByteChannel {

        private final QueuedPipe input;
        private final QueuedPipe output;

        PipeChannel(QueuedPipe input, QueuedPipe output) {
            this.input = input;
            this.output = output;
        }

        public long creationTime() {
            return 0;
        }

        public TransportAddress localAddress() {
            return null;
        }

        public TransportAddress remoteAddress() {
            return null;
        }

        /**
         * A new map on each call, so anything put into it is lost.
         */
        public Map<Object, Object> attributes() {
            return new HashMap<Object, Object>();
        }

        public boolean closed() {
            // Always reports open, even after close(). End of input shows up only as -1 from the
            // pipe.
            return false;
        }

        public void close() {
            // Both pipes are closed, so the channel on the other side sees the end of its input as
            // well.
            input.close();
            output.close();
        }

        public int read() throws WrappedIOException {
            byte[] b = new byte[1];
            // & 0xFF maps the byte to 0..255, so -1 can only mean the end of input.
            return read(b, 0, 1) == -1 ? -1 : b[0] & 0xFF;
        }

        public int read(byte[] buffer, int offset, int length) throws WrappedIOException {
            try {
                return input.read(buffer, offset, length);
            } catch (IOException e) {
                throw WrappedIOException.wrap(e);
            }
        }

        public void write(byte b) throws WrappedIOException {
            write(new byte[] {b}, 0, 1);
        }

        public void write(byte[] buffer, int offset, int length) throws WrappedIOException {
            try {
                output.write(buffer, offset, length);
            } catch (IOException e) {
                throw WrappedIOException.wrap(e);
            }
        }

        public void flush() {
        }
    }
}
