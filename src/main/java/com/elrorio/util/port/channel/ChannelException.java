/*
 * A WrappedIOException subtype whose only constructor sets no message or cause.
 */
package com.elrorio.util.port.channel;

public class ChannelException extends WrappedIOException {

    private static final long serialVersionUID = -829334007397425715L;

    public ChannelException() {
    }
}
