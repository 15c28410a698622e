/*
 * A WrappedIOException that MessageChannel throws when encoding or flushing a message fails. It
 * has no wrap method, so each construction adds a new layer.
 */
package com.elrorio.util.port.channel;

public class WriteException extends WrappedIOException {

    private static final long serialVersionUID = -4356467152902486156L;

    public WriteException() {
    }

    public WriteException(String message) {
        super(message);
    }

    public WriteException(String message, Throwable cause) {
        super(message, cause);
    }

    public WriteException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : String.valueOf(cause), cause);
    }
}
