/*
 * A MessageListener whose callbacks all do nothing, so a subclass overrides only the events it
 * needs. Unlike NoOpByteListener, it is public and not final.
 */
package com.elrorio.util.port.channel;

public class MessageListenerAdapter<M> implements MessageListener<M> {

    @Override
    public void onMessage(AsyncMessageReader<M> channel, M message) {}
    @Override
    public void onOpen(AsyncMessageReader<M> channel) {}
    @Override
    public void onError(AsyncMessageReader<M> channel, Throwable cause) {}
    @Override
    public void onClose(AsyncMessageReader<M> channel) {}
    @Override
    public void onDrain(AsyncMessageReader<M> channel) {}
}
