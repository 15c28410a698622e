package com.elrorio.util;

import java.io.IOException;

/**
 * An exception that carries another exception as its cause.
 */
public interface ExceptionWrapper {

    Throwable getException();

    /** Wraps any error into an IOException (the same instance if it already is one). */
    static IOException wrap(Throwable error) {
        return IoUtils.toIOException(error);
    }
}
