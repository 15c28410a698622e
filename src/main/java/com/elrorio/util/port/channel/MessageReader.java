/*
 * A message endpoint that is read one message of type M at a time through read.
 */
package com.elrorio.util.port.channel;

public interface MessageReader<M> extends MessageEndpoint<M> {
    M read() throws WrappedIOException;
}
