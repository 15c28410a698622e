package com.elrorio.inet.proxy.socks.protocol.v5.messages;

/**
 * SOCKS5 reply codes (RFC 1928 section 6).
 */
public enum CommandStatus {

    SUCCEEDED(0x00);

    /** Code as sent on the wire. */
    public final int code;

    CommandStatus(int code) {
        this.code = code;
    }

}
