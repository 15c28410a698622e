/*
 * Signs bytes with a private key and checks a signature against a public key; either method may
 * throw any exception.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.Signature;

import java.security.PrivateKey;
import java.security.PublicKey;

public interface Signer {

    Signature sign(byte[] input, PrivateKey key) throws Exception;

    void assertSignatureValid(byte[] input, PublicKey key, Signature signature) throws Exception;

}
