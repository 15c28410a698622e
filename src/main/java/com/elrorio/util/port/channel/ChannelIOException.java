/*
 * An IOException with the four usual constructors plus wrap. wrap returns its argument unchanged
 * if it already is a ChannelIOException and otherwise wraps it.
 */
package com.elrorio.util.port.channel;

import java.io.IOException;

public class ChannelIOException extends IOException {

    public ChannelIOException() {
    }

    public ChannelIOException(String message) {
        super(message);
    }

    public ChannelIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public ChannelIOException(Throwable cause) {
        // Falls back to the cause's toString when the cause has no message, so the message always
        // comes from the cause.
        super(cause.getMessage() != null ? cause.getMessage() : String.valueOf(cause), cause);
    }

    public static ChannelIOException wrap(Throwable t) {
        if (!(t instanceof ChannelIOException)) {
            return new ChannelIOException(t);
        }
        return (ChannelIOException) t;
    }
}
