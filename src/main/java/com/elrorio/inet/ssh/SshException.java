/*
 * Checked exception for SSH failures that also exposes its cause through
 * ExceptionWrapper.getException.
 */
package com.elrorio.inet.ssh;

import com.elrorio.util.ExceptionWrapper;

public class SshException extends Exception implements ExceptionWrapper {

    private static final long serialVersionUID = 7563401463035256135L;
    
    /**
     * When controlFlag is zero, returns t itself if it is already an SshException and otherwise
     * wraps it in a new one.
     */
    public static SshException wrap(Throwable t) {
        Throwable result = t;
        if (SshEvent.controlFlag == 0) {
            if (!(result instanceof SshException)) {
                return new SshException(t);
            }
            result = t;
        }
        return (SshException)result;
    }
    
    public SshException() {
        super();
    }
    
    public SshException(String message) {
        super(message);
    }
    
    public SshException(String message, Throwable cause) {
        super(message, cause);
    }
    
    /**
     * Uses the cause's message, or its toString when the message is null, so the wrapper's message
     * is taken from the cause.
     */
    public SshException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

    @Override
    public Throwable getException() {
        return getCause();
    }

}
