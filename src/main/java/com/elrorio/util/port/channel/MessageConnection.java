package com.elrorio.util.port.channel;

/**
 * A connection that carries whole messages.
 */
public interface MessageConnection<M> extends Sink<M> {
}
