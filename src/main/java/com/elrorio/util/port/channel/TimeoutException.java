/*
 * A WrappedIOException that MessageChannel throws when decoding hits an InterruptedIOException.
 */
package com.elrorio.util.port.channel;

public class TimeoutException extends WrappedIOException {

    private static final long serialVersionUID = 2205265655191868904L;

    public TimeoutException() {
    }

    public TimeoutException(String s) {
        super(s);
    }

    public TimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public TimeoutException(Throwable cause) {
        // Takes the cause's message, or its toString when the message is null.
        super(cause.getMessage() != null ? cause.getMessage() : String.valueOf(cause), cause);
    }
}
