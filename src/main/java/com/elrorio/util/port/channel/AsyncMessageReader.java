/*
 * A message endpoint that hands its messages to MessageListener callbacks added through
 * addListener.
 */
package com.elrorio.util.port.channel;

public interface AsyncMessageReader<M> extends MessageEndpoint<M> {

    void addListener(MessageListener<M> listener) throws WrappedIOException;
}
