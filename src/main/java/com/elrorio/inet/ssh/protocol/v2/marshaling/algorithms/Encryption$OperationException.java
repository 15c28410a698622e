/*
 * Checked exception declared by Encryption.apply; it carries only the underlying cause.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

public class Encryption$OperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public Encryption$OperationException(Throwable cause) {
		super(cause);
	}

}
