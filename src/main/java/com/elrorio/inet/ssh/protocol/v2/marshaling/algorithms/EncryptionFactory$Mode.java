/*
 * Tells an EncryptionFactory whether the cipher it creates encrypts or decrypts.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

public enum EncryptionFactory$Mode {
	ENCRYPTION,
	DECRYPTION
}
