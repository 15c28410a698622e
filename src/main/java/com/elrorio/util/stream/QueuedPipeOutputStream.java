/*
 * Exposes the writing side of a QueuedPipe as an OutputStream: writes go to the pipe's write,
 * flush to QueuedPipe.drain and close to the pipe's close.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

public class QueuedPipeOutputStream extends OutputStream {

    private final QueuedPipe target;
    private final byte[] single;

    public QueuedPipeOutputStream(QueuedPipe target) {
        Preconditions.checkNotNull(target);
        this.target = target;
        single = new byte[1];
    }

    @Override
    public void write(int b) throws IOException {
        // Keeps only the low 8 bits of b in the one-byte buffer; write(single) then reaches the
        // bulk write below.
        single[0] = (byte) b;
        write(single);
    }

    @Override
    public void write(byte[] buf, int off, int len) throws IOException {
        target.write(buf, off, len);
    }

    @Override
    public void flush() throws IOException {
        QueuedPipe.drain(target);
    }

    @Override
    public void close() {
        target.close();
    }

}
