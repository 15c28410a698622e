/*
 * Turns a push-style ByteSource into a pull-style ByteChannel. As a listener, it copies each
 * incoming chunk into a QueuedPipe, and its read calls take bytes back out of that pipe. Writes,
 * flush, close and endpoint details pass straight through to the source. attach builds the channel
 * and also registers it on the source. The protected constructor does not register it, so an
 * instance made that way gets no onData calls unless it is added as a listener separately.
 */
package com.elrorio.util.port.channel;

import com.elrorio.util.Arguments;
import com.elrorio.util.port.TransportAddress;
import com.elrorio.util.stream.QueuedPipe;

import java.io.IOException;
import java.util.Map;

public class ByteBufferChannel implements ByteChannel, ByteListener {

    private final ByteSource delegate;
    private final QueuedPipe buffer;
    /**
     * Reused by read() for every single-byte read.
     */
    private final byte[] singleByte;

    public static ByteBufferChannel attach(ByteSource delegate) throws WrappedIOException {
        ByteBufferChannel buffered = new ByteBufferChannel(delegate);
        delegate.addListener(buffered);

        return buffered;
    }

    protected ByteBufferChannel(ByteSource delegate) {
        Arguments.checkNotNull(delegate);
        this.delegate = delegate;
        this.buffer = new QueuedPipe();
        this.singleByte = new byte[1];
    }

    @Override
    public long creationTime() {
        return delegate.creationTime();
    }

    @Override
    public TransportAddress localAddress() {
        return delegate.localAddress();
    }

    @Override
    public TransportAddress remoteAddress() {
        return delegate.remoteAddress();
    }

    @Override
    public Map<Object,Object> attributes() {
        return delegate.attributes();
    }

    @Override
    public boolean closed() {
        return delegate.closed();
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public int read() throws WrappedIOException {
        int c;
        // Loops while the pipe reports zero bytes, so the call returns only once it has a byte or
        // -1.
        while ((c = read(singleByte, 0, 1)) == 0) {
            // nothing read yet, try again
        }
        if (c == -1) {
            return -1;
        }

        // Masking gives 0..255, so (byte) 0xFF comes back as 255 rather than -1, which keeps -1
        // free for end of stream.
        return singleByte[0] & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws WrappedIOException {
        try {
            return this.buffer.read(buffer, offset, length);

        } catch (Exception e) {
            // Any failure from the pipe, checked or unchecked, is rethrown as a
            // WrappedIOException.
            throw new WrappedIOException(e);
        }
    }

    @Override
    public void write(byte b) throws WrappedIOException {
        delegate.write(b);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws WrappedIOException {
        delegate.write(buffer, offset, length);
    }

    @Override
    public void flush() throws WrappedIOException {
        delegate.flush();
    }

    @Override
    public void onData(ByteSource source, byte[] buffer, int offset, int length) {
        try {
            // An IOException from the pipe is caught here, so onData never throws it back to the
            // source.
            this.buffer.write(buffer, offset, length);
        } catch (IOException e) {
            // ignore
        }
    }

    @Override
    public void onOpen(ByteSource source) {}

    @Override
    public void onError(ByteSource source, Throwable cause) {}

    @Override
    public void onClose(ByteSource source) {
        // Among the listener callbacks, only close changes state; open, error and drain are
        // ignored.
        buffer.close();
    }

    @Override
    public void onDrain(ByteSource source) {}
}
