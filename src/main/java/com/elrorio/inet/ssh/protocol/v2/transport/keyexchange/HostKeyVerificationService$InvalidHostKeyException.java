/*
 * Signals that a host presented a public key the verifier did not accept, and carries that host
 * and key as public fields so a handler can report or record them.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.util.Checks;

import java.net.InetAddress;
import java.security.PublicKey;

public class HostKeyVerificationService$InvalidHostKeyException extends HostKeyVerificationService$OperationException {

    private static final long serialVersionUID = 1361814658990574111L;

    private static final String message = "".intern();

    public final InetAddress host;

    public final PublicKey key;

    /**
     * Both arguments are checked non-null before they are stored, and the class's fixed message
     * goes to the parent constructor.
     */
    public HostKeyVerificationService$InvalidHostKeyException(InetAddress host, PublicKey key) {
        super(message);
        Checks.notNull(host);
        this.host = host;
        Checks.notNull(key);
        this.key = key;
    }

}
