/*
 * IOException subtype for stream failures; constructors taking a Throwable set it with initCause,
 * so the message stays null unless given.
 */
package com.elrorio.util.stream;

import java.io.IOException;

public class StreamException extends IOException {

    public StreamException() {
    }

    public StreamException(String s) {
        super(s);
    }

    public StreamException(String s, Throwable t) {
        super(s);
        initCause(t);
    }

    public StreamException(Throwable t) {
        initCause(t);
    }

}
