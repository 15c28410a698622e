/*
 * Base IOException for the channel types. wrap turns any Throwable into one without wrapping a
 * WrappedIOException a second time.
 */
package com.elrorio.util.port.channel;

import java.io.IOException;

public class WrappedIOException extends IOException {

    private static final long serialVersionUID = 4758387160856108206L;

    public WrappedIOException() {
    }

    public WrappedIOException(String s) {
        super(s);
    }

    public WrappedIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrappedIOException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : String.valueOf(cause), cause);
    }

    /**
     * Example: a TimeoutException passed in comes back as the same object, while an
     * IllegalStateException becomes a new WrappedIOException with that cause.
     */
    public static WrappedIOException wrap(Throwable t) {
        if (!(t instanceof WrappedIOException)) {
            return new WrappedIOException(t);
        }
        return (WrappedIOException) t;
    }
}
