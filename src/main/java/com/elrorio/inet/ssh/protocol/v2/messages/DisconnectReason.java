package com.elrorio.inet.ssh.protocol.v2.messages;

/**
 * Reason codes of SSH_MSG_DISCONNECT (RFC 4250 section 4.2.2).
 */
public enum DisconnectReason {
    SSH_DISCONNECT_BY_APPLICATION(11);

    public final int code;

    DisconnectReason(int code) {
        this.code = code;
    }
}
