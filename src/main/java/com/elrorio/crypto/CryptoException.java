package com.elrorio.crypto;

/**
 * A failure in key or cipher handling.
 */
public class CryptoException extends Exception {

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
