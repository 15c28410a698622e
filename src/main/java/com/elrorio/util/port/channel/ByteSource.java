/*
 * An endpoint that pushes its bytes and events to ByteListener instances added through
 * addListener.
 */
package com.elrorio.util.port.channel;

public interface ByteSource extends Endpoint {

    void addListener(ByteListener listener) throws WrappedIOException;
}
