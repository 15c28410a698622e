/*
 * Contract for deciding whether a host's public key is acceptable: assertKeyValid returns normally
 * to accept and throws OperationException to reject.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import java.net.InetAddress;
import java.security.PublicKey;

public interface HostKeyVerificationService {

    /**
     * Shared instance that accepts every key.
     */
    HostKeyVerificationService NULL = new NullHostKeyVerificationService();

    public void assertKeyValid(InetAddress host, PublicKey key) throws HostKeyVerificationService$OperationException;

}
