/*
 * Callbacks a ByteSource uses to report data and open, error, close and drain events. NOOP is a
 * shared instance whose callbacks do nothing.
 */
package com.elrorio.util.port.channel;

public interface ByteListener {

    ByteListener NOOP = new NoOpByteListener();

    void onData(ByteSource channel, byte[] buffer, int offset, int length);
    void onOpen(ByteSource channel);
    void onError(ByteSource channel, Throwable cause);
    void onClose(ByteSource channel);
    void onDrain(ByteSource channel);
}
