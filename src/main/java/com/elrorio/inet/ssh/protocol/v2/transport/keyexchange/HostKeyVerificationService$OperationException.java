/*
 * Base checked exception for host key verification failures; wrap turns any other throwable into
 * one, keeping it as the cause and reusing its message or, if that is null, its toString text.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

public class HostKeyVerificationService$OperationException extends Exception {

    private static final long serialVersionUID = -8196168395850634791L;

    public static int wrapMode;

    /**
     * When wrapMode is 0, a throwable already of this type, such as InvalidHostKeyException,
     * passes through unchanged so its subtype and fields survive, and any other throwable is
     * wrapped.
     */
    public static HostKeyVerificationService$OperationException wrap(Throwable t) {
        if (wrapMode == 0 && !(t instanceof HostKeyVerificationService$OperationException)) {
            return new HostKeyVerificationService$OperationException(t);
        }
        return (HostKeyVerificationService$OperationException) t;
    }

    public HostKeyVerificationService$OperationException() {
    }

    public HostKeyVerificationService$OperationException(String message) {
        super(message);
    }

    public HostKeyVerificationService$OperationException(String message, Throwable cause) {
        super(message, cause);
    }

    public HostKeyVerificationService$OperationException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

}
