/*
 * Runs one SSH connection-layer channel over a shared message connection. Incoming window-adjust,
 * data, extended-data, EOF and close messages arrive through the handler methods. Received data is
 * passed to listeners and charged against the local window, which is topped up once it falls to a
 * third of its starting size. Outgoing bytes are cut to fit the remote window and the peer's
 * maximum packet size, then handed to a pluggable Writer. NonBlockingWriter buffers what the
 * window cannot take yet and flushes it on window adjust, while BlockingWriter makes the caller
 * wait. Each writer guards the shared remoteWindow with its own lock, and the volatile closed flag
 * ends write loops.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.DataType;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.util.Checks;
import com.elrorio.util.Timeout;
import com.elrorio.util.port.TransportAddress;
import com.elrorio.util.port.channel.ChannelException;
import com.elrorio.util.port.channel.Connection;
import com.elrorio.util.port.channel.WrappedIOException;
import com.elrorio.util.stream.GrowableByteArrayOutputStream;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Channel implements SshMsgChannelWindowAdjust.Handler, SshMsgChannelData.Handler, SshMsgChannelExtendedData.Handler, SshMsgChannelEof.Handler, SshMsgChannelClose.Handler {

    /**
     * Bounds each wait inside BlockingWriter.awaitWindow, so the remote window and the closing
     * flag are rechecked at least that often even if no signal arrives.
     */
    protected static final Timeout WRITE_ALLOWED_TIMEOUT;

    protected final int localId;
    protected final int remoteId;

    protected final Window localWindow;
    /**
     * Refill threshold for the local window, one third of the initial size by integer division:
     * 30000 gives 10000, and 100 gives 33.
     */
    protected final long localWindowMinSize;
    protected final int localMaxPacketSize;

    protected final Window remoteWindow;
    protected final int remoteMaxPacketSize;

    protected final Connection<Message> connection;
    protected final Set<Listener> listeners;
    protected final Logger logger;

    /**
     * Starts as a NonBlockingWriter and can be replaced once by blockingWrite; every outgoing byte
     * and every remote window increase passes through it.
     */
    protected Writer writer;
    /**
     * Volatile so a writer thread looping in write sees a close made on another thread and stops.
     */
    protected volatile boolean closed;

    /**
     * Label and message strings used by the constructor checks, the logger name, toString and the
     * send-failure log; filled once in the static initializer.
     */
    private static final String[] STRINGS;

    static {
        // Decodes the string table
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
        STRINGS = new String[encoded.length];
        // Each entry is transformed character by character with a key that cycles through five
        // values by position, and the result is interned.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 106;
                        break;
                    case 1:
                        key = 19;
                        break;
                    case 2:
                        key = 58;
                        break;
                    case 3:
                        key = 119;
                        break;
                    default:
                        key = 65;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            STRINGS[index] = new String(chars).intern();
        }
        // Set last, after the table is built, so it is ready before any instance exists.
        WRITE_ALLOWED_TIMEOUT = Timeout.of(1L);
    }

    public Channel(Connection<Message> connection, int localId, int remoteId, long localWindowSize, int localMaxPacketSize, long remoteWindowSize, int remoteMaxPacketSize) {
        Checks.notNull(connection);
        this.connection = connection;
        this.localId = localId;
        this.remoteId = remoteId;
        this.localWindow = new Window(localWindowSize);
        this.localWindowMinSize = localWindowSize / 3;
        // Both maximum packet sizes must be non-negative; zero is accepted.
        Checks.atLeast(localMaxPacketSize, 0, STRINGS[1]);
        this.localMaxPacketSize = localMaxPacketSize;
        this.remoteWindow = new Window(remoteWindowSize);
        Checks.atLeast(remoteMaxPacketSize, 0, STRINGS[3]);
        this.remoteMaxPacketSize = remoteMaxPacketSize;
        this.listeners = new LinkedHashSet<Listener>();
        this.logger = Logger.getLogger(STRINGS[2]);
        // Non-blocking by default, so write returns even when the remote window is closed.
        this.writer = new NonBlockingWriter(this);
    }

    public int localId() {
        return localId;
    }

    public int remoteId() {
        return remoteId;
    }

    public TransportAddress localAddress() {
        return connection.localAddress();
    }

    public TransportAddress remoteAddress() {
        return connection.remoteAddress();
    }

    public long creationTime() {
        return connection.creationTime();
    }

    public Map<Object, Object> attributes() {
        return connection.attributes();
    }

    public Connection<Message> connection() {
        return connection;
    }

    /**
     * The peer granted more window; the writer records it and either flushes its buffers or wakes
     * waiting writers.
     */
    public void handle(SshMsgChannelWindowAdjust msg, Connection<Message> origin) {
        writer.adjustWindow(msg.bytesToAdd);
    }

    /**
     * Listeners see the bytes before the local window is charged, and the window is then refilled
     * if it fell to the threshold.
     */
    public void handle(SshMsgChannelData msg, Connection<Message> origin) {
        raiseDataEvent(msg);
        localWindow.decrease(msg.data.length);
        adjustLocalWindow();
    }

    /**
     * Extended data only consumes local window here; listeners are not given it.
     */
    public void handle(SshMsgChannelExtendedData msg, Connection<Message> origin) {
        localWindow.decrease(msg.data.length);
        adjustLocalWindow();
    }

    public void handle(SshMsgChannelEof msg, Connection<Message> origin) {
        raiseEofEvent();
    }

    /**
     * A close from the peer is answered by closing this side, which also sends our own close
     * message.
     */
    public void handle(SshMsgChannelClose msg, Connection<Message> origin) {
        close();
    }

    /**
     * A reply goes out only when the peer's request asked for one; otherwise nothing is sent.
     */
    public void sendRequestSuccess(boolean wantReply) {
        if (wantReply) {
            send(new SshMsgChannelSuccess(remoteId));
        }
    }

    public void sendRequestFailure(boolean wantReply) {
        if (wantReply) {
            send(new SshMsgChannelFailure(remoteId));
        }
    }

    /**
     * Listeners are notified in the order they were bound, and binding the same listener twice has
     * no effect.
     */
    public void bind(Listener listener) {
        Checks.notNull(listener);
        listeners.add(listener);
    }

    public void unbind(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * The flag is set before anything is sent, so a second call, including one made from a
     * listener during onClosed, returns at once. The order is: send close, notify listeners, then
     * release the writer so a blocked write can exit.
     */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        send(new SshMsgChannelClose(remoteId));
        raiseClosedEvent();
        writer.close();
    }

    public boolean closed() {
        return closed;
    }

    public void write(byte[] data, int offset, int length) throws WrappedIOException {
        write(data, offset, length, false);
    }

    public void writeStderr(byte[] data, int offset, int length) throws WrappedIOException {
        write(data, offset, length, true);
    }

    public void eof() {
        send(new SshMsgChannelEof(remoteId));
    }

    /**
     * Switches only from the non-blocking writer; later calls keep the existing BlockingWriter.
     */
    public void blockingWrite() {
        if (writer instanceof NonBlockingWriter) {
            this.writer = new BlockingWriter(this);
        }
    }

    @Override
    public String toString() {
        return STRINGS[6] + localId +
                STRINGS[5] + remoteId +
                STRINGS[4] + localWindow +
                STRINGS[12] + localWindowMinSize +
                STRINGS[9] + localMaxPacketSize +
                STRINGS[8] + remoteWindow +
                STRINGS[10] + remoteMaxPacketSize +
                STRINGS[11] + writer +
                STRINGS[7] + closed +
                '}';
    }

    /**
     * Calls the writer until every byte is consumed or the channel closes; each call reports how
     * many bytes it took. If closed is set when the loop exits, ChannelException is thrown even
     * when all bytes were already taken.
     */
    protected void write(byte[] data, int offset, int length, boolean extended) throws WrappedIOException {
        while (length > 0 && !closed) {
            int written = writer.write(data, offset, length, extended);
            offset += written;
            length -= written;
        }
        if (closed)
            throw new ChannelException();
    }

    /**
     * Does nothing while more than localWindowMinSize remains. Otherwise it asks the peer for as
     * much as Window.space() reports and adds it locally. With a 30000 window, receiving 21000
     * bytes leaves 9000, which is at most 10000, so an adjust is sent.
     */
    protected void adjustLocalWindow() {
        long bytesToAdd = localWindow.size();
        if (bytesToAdd > localWindowMinSize) {
            return;
        }
        bytesToAdd = localWindow.space();
        send(new SshMsgChannelWindowAdjust(remoteId, bytesToAdd));
        localWindow.increase(bytesToAdd);
    }

    /**
     * Send failures are logged and swallowed, so control messages never throw to the caller,
     * unlike sendData.
     */
    protected void send(Message msg) {
        try {
            connection.write(msg);
        } catch (Exception e) {
            logErrorSendingMessage(e);
        }

    }

    /**
     * The remote window is charged only after connection.write returns, so a failed write leaves
     * the window unchanged and its exception reaches the writer's caller.
     */
    protected void sendData(byte[] data, int offset, int length, boolean extended) throws WrappedIOException {
        if (extended) {
            connection.write(new SshMsgChannelExtendedData(remoteId, DataType.SSH_EXTENDED_DATA_STDERR, data, offset, length));
            remoteWindow.decrease(length);
        } else {
            connection.write(new SshMsgChannelData(remoteId, data, offset, length));
            remoteWindow.decrease(length);
        }

    }

    /**
     * Takes the smallest of the peer's packet limit, the remaining remote window and the bytes
     * pending. With limit 32768, window 1000 and 5000 bytes pending, it returns 1000. Zero means
     * nothing may be sent now. The cast cannot overflow because the inner minimum is at most
     * dataLength.
     */
    protected int nextDataPacketSize(int dataLength) {
        return Math.min(remoteMaxPacketSize, (int) Math.min(remoteWindow.size(), dataLength));
    }

    protected void raiseDataEvent(SshMsgChannelData msg) {
        for (Listener listener : listeners) {
            listener.onData(this, msg.data);
        }
    }

    protected void raiseEofEvent() {
        for (Listener listener : listeners) {
            listener.onEof(this);
        }
    }

    protected void raiseClosedEvent() {
        for (Listener listener : listeners) {
            listener.onClosed(this);
        }
    }

    protected void logErrorSendingMessage(Throwable error) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, STRINGS[0], error);
        }
    }

    /**
     * Strategy for sending data within the remote window; write returns how many bytes it took
     * from the given range.
     */
    public interface Writer {

        int write(byte[] data, int offset, int length, boolean extended) throws WrappedIOException;

        void adjustWindow(long bytesToAdd);

        void close();

    }

    public interface Listener {

        void onData(Channel channel, byte[] data);

        void onEof(Channel channel);

        void onClosed(Channel channel);

    }

    /**
     * Makes callers wait until the peer opens the remote window, then sends at most one packet per
     * call.
     */
    public static class BlockingWriter implements Writer {

        final Channel channel;
        private final Lock lock;
        private final Condition windowAvailable;
        private volatile boolean closing;

        public BlockingWriter(Channel channel) {
            this.channel = channel;
            this.lock = new ReentrantLock();
            this.windowAvailable = lock.newCondition();
        }

        /**
         * The lock is held across the wait; await releases it, which lets adjustWindow and close
         * get in to signal.
         */
        public int write(byte[] data, int offset, int length, boolean extended) throws WrappedIOException {
            lock.lock();
            try {
                awaitWindow();
                int maxDataSize = channel.nextDataPacketSize(length);
                // If the wait ended because of closing with a zero window, this sends and returns
                // zero, and the channel's closed flag ends the caller's loop.
                channel.sendData(data, offset, maxDataSize, extended);
                return maxDataSize;
            } finally {
                lock.unlock();
            }
        }

        public void adjustWindow(long bytesToAdd) {
            lock.lock();
            try {
                channel.remoteWindow.increase(bytesToAdd);
                windowAvailable.signalAll();
            } finally {
                lock.unlock();
            }
        }

        public void close() {
            lock.lock();
            try {
                closing = true;
                windowAvailable.signalAll();
            } finally {
                lock.unlock();
            }
        }

        /**
         * An interrupt is swallowed and the wait resumes; the loop leaves only when window appears
         * or close has been called.
         */
        private void awaitWindow() {
            while (channel.remoteWindow.size() == 0 && !closing) {
                try {
                    windowAvailable.await(WRITE_ALLOWED_TIMEOUT.value, WRITE_ALLOWED_TIMEOUT.unit);
                } catch (InterruptedException ignore) {
                }
            }
        }
    }

    /**
     * Never waits. It sends directly when it can and otherwise buffers, keeping data and stderr
     * streams in separate buffers sized for two maximum packets.
     */
    public static class NonBlockingWriter implements Writer {

        private final GrowableByteArrayOutputStream dataBuffer;
        private final GrowableByteArrayOutputStream extendedDataBuffer;
        final Channel channel;
        private final Lock lock;

        public NonBlockingWriter(Channel channel) {
            this.channel = channel;
            this.dataBuffer = new GrowableByteArrayOutputStream(2 * channel.remoteMaxPacketSize);
            this.extendedDataBuffer = new GrowableByteArrayOutputStream(2 * channel.remoteMaxPacketSize);
            this.lock = new ReentrantLock();
        }

        public int write(byte[] data, int offset, int length, boolean extended) throws WrappedIOException {
            lock.lock();
            try {
                int maxDataSize = channel.nextDataPacketSize(length);
                GrowableByteArrayOutputStream buffer = extended ? extendedDataBuffer : dataBuffer;

                // A direct send happens only when the buffer is empty, so bytes buffered earlier
                // still go out before newer ones.
                if (maxDataSize > 0 && buffer.isEmpty()) {
                    channel.sendData(data, offset, maxDataSize, extended);
                    return maxDataSize;
                } else {
                    // Takes the whole remainder into the buffer and reports it all as written,
                    // which ends the channel's write loop.
                    buffer.write(data, offset, length);
                    return length;
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Flushes plain data before stderr data, each limited by the window just granted.
         */
        public void adjustWindow(long bytesToAdd) {
            lock.lock();
            try {
                channel.remoteWindow.increase(bytesToAdd);
                flushBuffer(dataBuffer);
                flushBuffer(extendedDataBuffer);
            } finally {
                lock.unlock();
            }
        }

        public void close() { /* no-op */ }

        /**
         * Sends packet-sized slices from the buffer start until it is empty or the window runs
         * out, then drops the sent prefix. With 70000 buffered bytes, 32768-byte packets and 40000
         * bytes of window, it sends 32768 and then 7232, keeping 30000. Errors are logged rather
         * than thrown, because this runs inside the window-adjust handler.
         */
        private void flushBuffer(GrowableByteArrayOutputStream buffer) {
            int flushedBytes = 0;
            try {
                int remaining = buffer.getCount();
                while (remaining > 0) {
                    int maxDataSize = channel.nextDataPacketSize(remaining);
                    if (maxDataSize > 0) {
                        channel.sendData(buffer.getBuffer(), flushedBytes, maxDataSize, buffer == extendedDataBuffer);
                        flushedBytes += maxDataSize;
                        remaining -= maxDataSize;
                    } else {
                        break;
                    }
                }
                buffer.discardFirst(flushedBytes);
            } catch (Exception e) {
                channel.logErrorSendingMessage(e);
            }
        }
    }
}
