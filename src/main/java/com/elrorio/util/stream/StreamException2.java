package com.elrorio.util.stream;

/**
 * A <code>StreamException2</code> is thrown to indicate some stream-related exception has occurred.
 */
public class StreamException2 extends Exception {

    /**
     * Constructs new instance of <code>StreamException2</code>
     */
    public StreamException2() {
        super();
    }

    /**
     * Constructs new instance of <code>StreamException2</code> with specified message.
     *
     * @param message message to use
     */
    public StreamException2(String message) {
        super(message);
    }

    /**
     * Constructs new instance of <code>StreamException2</code> with specified message and underlying cause.
     *
     * @param message message indicating cause
     * @param cause stream error
     */
    public StreamException2(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs new instance of <code>StreamException2</code> with given underlying cause.
     *
     * @param cause stream error that resulted in this exception
     */
    public StreamException2(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

}
