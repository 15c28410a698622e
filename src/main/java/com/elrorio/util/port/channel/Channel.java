package com.elrorio.util.port.channel;

import com.elrorio.util.port.TransportAddress;

import java.util.Map;

/**
 * An open link between two transport addresses that carries values of type M.
 */
public interface Channel<M> {

    long creationTime();

    TransportAddress localAddress();

    TransportAddress remoteAddress();

    Map<Object,Object> attributes();

    boolean closed();

    void close();
}
