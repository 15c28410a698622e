package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.util.List;

/**
 * Makes the ciphers of a session by algorithm name, with keys from a {@link KeyFactory}.
 */
public interface EncryptionFactory {

	List<String> encryptions();

	Encryption clientToServerEncryptionFor(String encryption, KeyFactory keyFactory, EncryptionFactory$Mode mode)
	throws EncryptionFactory$OperationException;

	Encryption serverToClientEncryptionFor(String encryption, KeyFactory keyFactory, EncryptionFactory$Mode mode)
	throws EncryptionFactory$OperationException;

}
