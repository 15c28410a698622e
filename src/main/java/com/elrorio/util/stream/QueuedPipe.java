package com.elrorio.util.stream;

import com.elrorio.util.TimeInterval;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Translates write and read calls to concurrent operations on queue of byte arrays.
 *
 * <p>Acts as an alternative to pipe-based implementations of input/output stream pairs.</p>
 */
public class QueuedPipe {

    static void drain(QueuedPipe pipe) {
        pipe.clearPending();
    }

    private static final TimeInterval POLL_TIMEOUT = TimeInterval.of(10L);

    private final BlockingQueue<Chunk> queue;

    private volatile boolean closed;
    private Chunk current;

    /**
     * Object constructor.
     *
     * @param bufferSize maximum number of pending chunks to be buffered.
     */
    public QueuedPipe(int bufferSize) {
        this.queue = new LinkedBlockingQueue<Chunk>(bufferSize);
    }

    /**
     * Object constructor. Note that the unbounded pipe could lead to {@link java.lang.OutOfMemoryError}
     * if consumer is much slower than source.
     */
    public QueuedPipe() {
        this(Integer.MAX_VALUE);
    }

    /**
     * Method read
     *
     * @param buffer input buffer
     * @param off offset to use
     * @param len how much data to read
     * @return number of read bytes or -1 if pipe is closed and no data is left
     * @throws IOException if implementation failed to read data
     */
    public int read(byte[] buffer, int off, int len) throws IOException {

        advance();

        if (!hasCurrentData() && closed) {
            return -1;
        }

        return current.read(buffer, off, len);
    }

    /**
     * Method write.
     *
     * @param buffer input buffer that contains data to write
     * @param off offset to use
     * @param len how much data to write
     * @throws IOException if the pipe was closed before data could be enqueued
     */
    public void write(byte[] buffer, int off, int len) throws IOException {

        boolean enqueued = false;

        while (!closed && !enqueued) {
            try {
                enqueued = queue.offer(new Chunk(buffer, off, len), POLL_TIMEOUT.value, POLL_TIMEOUT.unit);
            } catch (InterruptedException e) {
                // ignored, the loop re-checks the closed state
            }
        }

        if (!closed) {
            return;
        }

        if (!enqueued) {
            throw new IOException(strings);
        }

    }

    /**
     * Method close.
     */
    public void close() {
        closed = true;
    }

    // Waits until a chunk with data is available or the pipe is closed
    private void advance() {

        if (!closed || !queue.isEmpty()) {
            while (!hasCurrentData()) {
                if (closed && queue.isEmpty()) {
                    break;
                }
                try {
                    current = queue.poll(POLL_TIMEOUT.value, POLL_TIMEOUT.unit);
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }

    }

    private boolean hasCurrentData() {
        return (current != null && !current.isExhausted());
    }

    private void clearPending() {
        while (!closed && !queue.isEmpty()) {
            POLL_TIMEOUT.sleep();
        }
    }

    private static final String strings;
    
    static {
        char data[];
        String strs[] = new String[1];
        data = "".toCharArray();
        for (int i = 0, j = data.length; i < j; i++) {
            data[i] = (char) (data[i] ^ (i % 5 == 0 ? 61 : (i % 5 == 1 ? 9 : (i % 5 == 2 ? 104 : (i % 5 == 3 ? 31 : 32)))));
        }
        strs[0] = new String(data).intern();
        strings = strs[0];
    }
}
