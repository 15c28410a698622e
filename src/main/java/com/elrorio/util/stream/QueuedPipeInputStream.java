/*
 * Exposes the reading side of a QueuedPipe as an InputStream, with bulk reads and close passed
 * straight to the pipe.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;

public class QueuedPipeInputStream extends InputStream {

    private final QueuedPipe source;
    private final byte[] buffer;

    public QueuedPipeInputStream(QueuedPipe source) {
        Preconditions.checkNotNull(source);
        this.source = source;
        this.buffer = new byte[1];
    }

    @Override
    public int read() throws IOException {

        // Loops because the pipe may hand back 0 bytes; only -1 or a real byte ends it, and the
        // mask turns the signed byte into 0..255.
        while (true) {
            int nBytes = read(buffer, 0, 1);

            if (nBytes == -1) {
                return -1;
            } else if (nBytes != 0) {
                return buffer[0] & 0xFF;
            }
        }
    }

    @Override
    public int read(byte[] bytes, int off, int len) throws IOException {
        return source.read(bytes, off, len);
    }

    @Override
    public void close() {
        source.close();
    }
}
