/*
 * Checked exception declared by both EncryptionFactory creation methods; it carries only the
 * underlying cause.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

public class EncryptionFactory$OperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public EncryptionFactory$OperationException(Throwable cause) {
		super(cause);
	}

}
