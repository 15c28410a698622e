/*
 * Adapts a connected socket to the byte channel interface, taking the socket's streams once at
 * construction and reading and writing straight through them. Read errors become TimeoutException
 * when the socket's read timeout ran out and go through WrappedIOException.wrap otherwise; every
 * write or flush error becomes WriteException. The reported remote address is held apart from the
 * socket, so it can name something other than the connected peer and be replaced later, while the
 * local address is read from the socket on each call.
 */
package com.elrorio.util.port.socket;

import com.elrorio.util.port.TransportAddress;
import com.elrorio.util.port.channel.ByteChannel;
import com.elrorio.util.port.channel.TimeoutException;
import com.elrorio.util.port.channel.WrappedIOException;
import com.elrorio.util.port.channel.WriteException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A byte channel over a connected socket. A read that runs past the socket's SO_TIMEOUT throws
 * {@link TimeoutException}.
 */
public class SocketByteChannel implements ByteChannel {

    private final Socket socket;
    private final InputStream input;
    private final OutputStream output;
    private final long creationTime;
    private final Map<Object,Object> attributes;
    /**
     * Volatile, so a value set through setRemoteAddress on one thread is seen by remoteAddress()
     * on another.
     */
    private volatile TransportAddress remoteAddress;

    /**
     * @param remoteAddress the address the channel reports as its remote end
     */
    public SocketByteChannel(Socket socket, TransportAddress remoteAddress) throws IOException {
        this.socket = socket;
        // These calls throw if the socket is closed or not connected, so the constructor fails
        // instead of yielding a channel without streams.
        this.input = socket.getInputStream();
        this.output = socket.getOutputStream();
        this.creationTime = System.currentTimeMillis();
        // A synchronized map lets threads share attributes, though iterating over it still needs a
        // lock on the map itself.
        this.attributes = Collections.synchronizedMap(new HashMap<Object,Object>());
        this.remoteAddress = remoteAddress;
    }

    public Socket socket() {
        return socket;
    }

    /**
     * Sets the address reported by {@link #remoteAddress()}, e.g. the target behind a proxy.
     */
    public void setRemoteAddress(TransportAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    @Override
    public long creationTime() {
        return creationTime;
    }

    @Override
    public TransportAddress localAddress() {
        return new TransportAddress(socket.getLocalAddress(), socket.getLocalPort());
    }

    @Override
    public TransportAddress remoteAddress() {
        return remoteAddress;
    }

    @Override
    public Map<Object,Object> attributes() {
        return attributes;
    }

    @Override
    public boolean closed() {
        return socket.isClosed();
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // closed anyway
        }
    }

    @Override
    public int read() throws WrappedIOException {
        try {
            // Gives -1 at end of stream as InputStream does, and waits at most the SO_TIMEOUT when
            // one is set.
            return input.read();
        } catch (IOException e) {
            throw readFailure(e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws WrappedIOException {
        try {
            return input.read(buffer, offset, length);
        } catch (IOException e) {
            throw readFailure(e);
        }
    }

    @Override
    public void write(byte b) throws WrappedIOException {
        try {
            output.write(b);
        } catch (IOException e) {
            throw new WriteException(e);
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws WrappedIOException {
        try {
            output.write(buffer, offset, length);
        } catch (IOException e) {
            throw new WriteException(e);
        }
    }

    @Override
    public void flush() throws WrappedIOException {
        try {
            output.flush();
        } catch (IOException e) {
            throw new WriteException(e);
        }
    }

    @Override
    public String toString() {
        return String.valueOf(socket);
    }

    private static WrappedIOException readFailure(IOException e) {
        // A SocketTimeoutException leaves the socket usable, so it gets its own TimeoutException
        // the caller can tell apart; any other IOException goes through wrap.
        return e instanceof SocketTimeoutException ? new TimeoutException(e) : WrappedIOException.wrap(e);
    }
}
