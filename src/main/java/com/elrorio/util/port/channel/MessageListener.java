/*
 * Callbacks an AsyncMessageReader uses to report each message and its open, error, close and drain
 * events.
 */
package com.elrorio.util.port.channel;

public interface MessageListener<M> {

    void onMessage(AsyncMessageReader<M> channel, M message);
    void onOpen(AsyncMessageReader<M> channel);
    void onError(AsyncMessageReader<M> channel, Throwable cause);
    void onClose(AsyncMessageReader<M> channel);
    void onDrain(AsyncMessageReader<M> channel);
}
