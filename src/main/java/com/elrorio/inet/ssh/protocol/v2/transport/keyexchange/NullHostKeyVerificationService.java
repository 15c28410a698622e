/*
 * Verification service that accepts any host and key, null included, by returning without any
 * check; HostKeyVerificationService.NULL holds an instance of it.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import java.net.InetAddress;
import java.security.PublicKey;

final class NullHostKeyVerificationService implements HostKeyVerificationService {

    @Override
    public void assertKeyValid(InetAddress host, PublicKey key) {
        // ignore
    }

}
