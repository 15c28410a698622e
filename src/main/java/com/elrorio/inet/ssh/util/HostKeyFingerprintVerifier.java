/*
 * Accepts a host key only when the given SshHostKeys store already lists it for that host, either
 * as the same key or by fingerprint. A rejection raises InvalidHostKeyException, and any other
 * failure during the lookup, such as an error while formatting the fingerprint, is wrapped into
 * OperationException.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService$InvalidHostKeyException;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService$OperationException;
import com.elrorio.util.Checks;

import java.net.InetAddress;
import java.security.PublicKey;

public class HostKeyFingerprintVerifier implements HostKeyVerificationService {

    private static final String prefix = "".intern();

    private final SshHostKeys knownKeys;

    public HostKeyFingerprintVerifier(SshHostKeys knownKeys) {
        Checks.notNull(knownKeys);
        this.knownKeys = knownKeys;
    }

    /**
     * Returns the live store, so entries added through it affect later checks.
     */
    public SshHostKeys getKnownKeys() {
        return knownKeys;
    }

    /**
     * The InvalidHostKeyException thrown inside the try is caught by the same handler, and wrap
     * returns it unchanged because it is already an OperationException.
     */
    public void assertKeyValid(InetAddress host, PublicKey key) throws HostKeyVerificationService$OperationException {
        try {
            if (!knownKeys.contains(host, key)) {
                throw new HostKeyVerificationService$InvalidHostKeyException(host, key);
            }
        } catch (Exception e) {
            throw HostKeyVerificationService$OperationException.wrap(e);
        }
    }

    public String toString() {
        return prefix + knownKeys + '}';
    }

}
