/*
 * Adapts a caller-owned ByteBuffer to the OutputStream API. Each write puts bytes at the buffer's
 * position, and any failure from put, such as a full buffer, is rethrown through
 * IoUtils.toIOException.
 */
package com.elrorio.util.stream;

import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class ByteBufferOutputStream extends OutputStream {

    private final ByteBuffer buffer;

    public ByteBufferOutputStream(ByteBuffer buffer) {
        Preconditions.checkNotNull(buffer);
        this.buffer = buffer;
    }

    @Override
    public void write(int b) throws IOException {
        try {
            buffer.put((byte) b);
        } catch (Exception e) {
            throw IoUtils.toIOException(e);
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        try {
            buffer.put(b, off, len);
        } catch (Exception e) {
            throw IoUtils.toIOException(e);
        }
    }

    /**
     * Sets position to zero and limit to capacity, so later writes overwrite the old bytes from
     * the start.
     */
    public void reset() {
        buffer.clear();
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }
}
