package com.elrorio.util.port.channel;

/**
 * Opens channels of type T.
 */
public interface Connector<T> {

    T connect() throws ChannelIOException;
}
