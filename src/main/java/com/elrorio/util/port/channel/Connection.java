package com.elrorio.util.port.channel;

/**
 * A channel connected to a peer.
 */
public interface Connection<M> extends Channel<M> {
}
