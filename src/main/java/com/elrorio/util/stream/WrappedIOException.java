/*
 * IOException subtype that keeps another throwable as its cause via initCause, leaving the message
 * null unless one is given.
 */
package com.elrorio.util.stream;

import java.io.IOException;

public class WrappedIOException extends IOException {

    /**
     * Always throws instead of returning; a WrappedIOException argument is rethrown as it is
     * rather than nested.
     */
    public static WrappedIOException wrap(Throwable t) throws WrappedIOException {
        throw GrowableByteArrayOutputStream.strict | t instanceof WrappedIOException ? (WrappedIOException) t : new WrappedIOException(t);
    }

    public WrappedIOException() {
    }

    public WrappedIOException(String s) {
        super(s);
    }

    public WrappedIOException(String s, Throwable t) {
        super(s);
        initCause(t);
    }

    public WrappedIOException(Throwable t) {
        initCause(t);
    }

}
