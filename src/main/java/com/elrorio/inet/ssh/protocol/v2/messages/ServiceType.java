package com.elrorio.inet.ssh.protocol.v2.messages;

/**
 * Services a client asks for with SSH_MSG_SERVICE_REQUEST (RFC 4250 section 4.6.1).
 */
public enum ServiceType {
    SSH_USERAUTH("ssh-userauth"),
    SSH_CONNECTION("ssh-connection");

    public final String name;

    ServiceType(String name) {
        this.name = name;
    }
}
