/*
 * A ByteListener that ignores every callback. It is package-private and final, and
 * ByteListener.NOOP holds one instance of it.
 */
package com.elrorio.util.port.channel;

final class NoOpByteListener implements ByteListener {

    NoOpByteListener() {}

    @Override
    public void onData(ByteSource channel, byte[] buffer, int offset, int length) {}
    @Override
    public void onOpen(ByteSource channel) {}
    @Override
    public void onError(ByteSource channel, Throwable cause) {}
    @Override
    public void onClose(ByteSource channel) {}
    @Override
    public void onDrain(ByteSource channel) {}
}
