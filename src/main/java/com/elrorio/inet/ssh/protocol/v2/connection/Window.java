package com.elrorio.inet.ssh.protocol.v2.connection;

/**
 * The flow-control window of one channel direction (RFC 4254 section 5.2): how many bytes may still be sent.
 */
public class Window {

    private final long initialSize;
    private long size;

    public Window(long initialSize) {
        this.initialSize = initialSize;
        this.size = initialSize;
    }

    public synchronized long size() {
        return size;
    }

    /** The bytes used up since the start: the initial size minus the current size. */
    public synchronized long space() {
        return initialSize - size;
    }

    public synchronized void increase(long bytes) {
        size += bytes;
    }

    public synchronized void decrease(int bytes) {
        size -= bytes;
    }

    @Override
    public synchronized String toString() {
        return "Window{size=" + size + ", initialSize=" + initialSize + '}';
    }
}
