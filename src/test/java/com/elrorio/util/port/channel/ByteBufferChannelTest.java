/*
 * The tests drive ByteBufferChannel through a stub Source that keeps the listener the channel
 * registers, then call onOpen, onData and onClose on it directly as the real source would. The
 * tests cover copying reused buffers, reading across threads, unsigned byte reads, draining queued
 * data after close before reporting end of stream, and writes passing through to the source.
 */
package com.elrorio.util.port.channel;

import com.elrorio.util.port.TransportAddress;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * ByteBufferChannel queues what its source pushes (through QueuedPipe) for a reader on another thread.
 */
public class ByteBufferChannelTest {

    /** A source that records its listener and what is written to it. */
    static class Source implements ByteSource {
        /**
         * Set by attach; tests call the channel's callbacks through it.
         */
        ByteListener listener;
        /**
         * Collects what the channel writes, so the test can check pass-through writes.
         */
        final ByteArrayOutputStream written = new ByteArrayOutputStream();

        public void addListener(ByteListener listener) { this.listener = listener; }
        /**
         * The stub returns 0, null or false for the members the tests never look at.
         */
        public long creationTime() { return 0; }
        public TransportAddress localAddress() { return null; }
        public TransportAddress remoteAddress() { return null; }
        public Map<Object,Object> attributes() { return null; }
        public boolean closed() { return false; }
        public void close() {}
        public void write(byte b) { written.write(b); }
        public void write(byte[] buffer, int offset, int length) { written.write(buffer, offset, length); }
        public void flush() {}
    }

    /**
     * read can return fewer bytes than asked for, so the loop adds up the counts until length
     * bytes have arrived.
     */
    private static byte[] readFully(ByteChannel channel, int length) throws Exception {
        byte[] got = new byte[length];
        for (int n = 0; n < length; ) {
            n += channel.read(got, n, length - n);
        }
        return got;
    }

    @Test
    public void readerGetsWhatTheSourcePushesFromAnotherThread() throws Exception {
        final Source source = new Source();
        ByteBufferChannel channel = ByteBufferChannel.attach(source);
        // attach registers the channel itself as the source's listener.
        assertSame(channel, source.listener);

        Thread pusher = new Thread(() -> {
            byte[] buffer = new byte[3];
            for (int i = 0; i < 4; i++) {
                // the source reuses its buffer: the channel must keep its own copy
                buffer[0] = (byte) (3 * i);
                buffer[1] = (byte) (3 * i + 1);
                buffer[2] = (byte) (3 * i + 2);
                source.listener.onData(source, buffer, 0, 3);
            }
        });
        pusher.start();
        // Reads run on this thread while the pusher delivers, so the channel's queue carries data
        // between the threads.
        byte[] got = readFully(channel, 12);
        pusher.join();
        for (int i = 0; i < 12; i++) {
            // got[i] == i for 0..11 shows every round arrived in order and that no round was
            // overwritten by a later one.
            assertEquals(i, got[i]);
        }

        // Offset 1, length 2 writes 8 and 9; the single byte 10 follows, and both reach the source
        // in call order.
        channel.write(new byte[] {7, 8, 9}, 1, 2);
        channel.write((byte) 10);
        assertArrayEquals(new byte[] {8, 9, 10}, source.written.toByteArray());
    }

    @Test
    public void closeLetsPendingBytesBeReadThenGivesEndOfStream() throws Exception {
        Source source = new Source();
        ByteBufferChannel channel = ByteBufferChannel.attach(source);
        // Offset 1 and length 4 queue 1, 2, 3 and 200; the leading 0 is skipped.
        source.listener.onData(source, new byte[] {0, 1, 2, 3, (byte) 200}, 1, 4);
        source.listener.onData(source, new byte[] {5}, 0, 1);
        // Close comes after both chunks, so the queued bytes must still be readable.
        source.listener.onClose(source);

        byte[] part = new byte[3];
        // The 3-byte read stops inside the first chunk, leaving 200 for the next read.
        assertEquals(3, channel.read(part, 0, 3));
        assertArrayEquals(new byte[] {1, 2, 3}, part);
        // The byte 200 comes back as 200, not -56, so read returns it unsigned and it can't be
        // mistaken for -1.
        assertEquals(200, channel.read());
        assertEquals(5, channel.read());
        assertEquals(-1, channel.read());
        // Once drained after close, both the single-byte read and the array read report -1.
        assertEquals(-1, channel.read(part, 0, 3));
    }

    @Test
    public void dataAfterTheSourceOpensIsBuffered() throws Exception {
        Source source = new Source();
        ByteBufferChannel channel = ByteBufferChannel.attach(source);
        // onOpen doesn't reset or drop the buffer; data sent after it is still queued.
        source.listener.onOpen(source);
        source.listener.onData(source, new byte[] {4}, 0, 1);
        assertEquals(4, channel.read());
    }
}
