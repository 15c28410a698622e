/*
 * A checked exception that carries neither a message nor a cause.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

public class Signer$InvalidSignatureException extends Exception {

    private static final long serialVersionUID = 1L;

    public Signer$InvalidSignatureException() {
    }

}
