package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;

/**
 * One way of authenticating the client for a service (RFC 4252) over a transport after key exchange.
 */
public interface ClientAuthentication {

    void applyTo(TransportConnection connection, String serviceName) throws Exception;

    /** The server refused the credentials (any answer other than SSH_MSG_USERAUTH_SUCCESS). */
    class InvalidCredentialsException extends Exception {

        private static final long serialVersionUID = -3164927536457513462L;

        public InvalidCredentialsException() {
        }
    }
}
