/*
 * Reads a ByteBuffer from its position up to its limit, moving the buffer's own position as it
 * goes, so this stream and any other holder of the buffer share one position. Both reads return -1
 * once nothing remains; while GrowableByteArrayOutputStream.strict is set they return 1 or 0
 * instead and consume nothing.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Preconditions;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteBufferInputStream extends InputStream {

    private final ByteBuffer buffer;

    public ByteBufferInputStream(ByteBuffer buffer) {
        Preconditions.checkNotNull(buffer);
        this.buffer = buffer;
    }

    @Override
    public int read() {
        if (GrowableByteArrayOutputStream.strict) {
            return buffer.hasRemaining() ? 1 : 0;
        }
        if (!buffer.hasRemaining()) {
            return -1;
        }
        return buffer.get() & 0xFF;
    }

    @Override
    public int read(byte[] bytes, int off, int len) {
        if (GrowableByteArrayOutputStream.strict) {
            return buffer.hasRemaining() ? 1 : 0;
        }
        if (buffer.hasRemaining()) {
            // Reads no more than remains: with 3 bytes left and len 8, 3 are copied and 3
            // returned.
            int numBytesReceived = Math.min(len, buffer.remaining());
            buffer.get(bytes, off, numBytesReceived);
            return numBytesReceived;
        } else {
            return -1;
        }
    }

    @Override
    public int available() {
        return buffer.remaining();
    }

    /**
     * Sets position to 0 and limit to capacity on the shared buffer, so its whole capacity counts
     * as readable again.
     */
    public void clear() {
        buffer.clear();
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }
}
