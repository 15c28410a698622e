/*
 * Rebuilds a key pair from a key file's bytes and its passphrase, throwing FormatException when
 * they can't be read.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.KeyPair;

public interface KeyPairFormat {

    KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException;
}
