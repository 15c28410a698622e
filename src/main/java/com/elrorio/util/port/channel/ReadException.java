/*
 * An IOException with the four usual constructors plus wrap. Like ChannelIOException, it extends
 * IOException directly rather than WrappedIOException.
 */
package com.elrorio.util.port.channel;

import java.io.IOException;

public class ReadException extends IOException {

    public ReadException() {
    }

    public ReadException(String message) {
        super(message);
    }

    public ReadException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReadException(Throwable cause) {
        // Falls back to the cause's toString when the cause has no message.
        super(cause.getMessage() != null ? cause.getMessage() : String.valueOf(cause), cause);
    }

    public static ReadException wrap(Throwable t) {
        if (!(t instanceof ReadException)) {
            return new ReadException(t);
        }
        return (ReadException) t;
    }
}
