package com.elrorio.util.stream;

/**
 * A <code>TransferException</code> is thrown to indicate some transfer-related exception has occurred.
 */
public class TransferException extends Exception {

    /**
     * Constructs new instance of <code>TransferException</code>.
     */
    public TransferException() {
        super();
    }

    /**
     * Constructs new instance of <code>TransferException</code> with specified detail message.
     *
     * @param message detail message to use
     */
    public TransferException(String message) {
        super(message);
    }

    /**
     * Constructs new instance of <code>TransferException</code> with specified detail message and underlying cause.
     *
     * @param message detail message indicating cause
     * @param cause underlying cause of exception
     */
    public TransferException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs new instance of <code>TransferException</code> with given underlying cause.
     *
     * @param cause underlying cause of exception
     */
    public TransferException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

}
