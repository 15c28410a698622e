package com.elrorio.util.port.channel;

/**
 * A connection that values of type M can be written to.
 */
public interface Sink<M> extends Connection<M> {

    void write(M message) throws WrappedIOException;
}
