package com.elrorio.inet.proxy.socks.protocol.v5.messages;

/**
 * SOCKS5 authentication methods (RFC 1928 section 3).
 */
public enum AuthenticationMethodType {

    /** No authentication required. */
    NONE(0x00),

    /** Username/password (RFC 1929). */
    PASSWORD(0x02);

    /** Code as sent on the wire. */
    public final int code;

    AuthenticationMethodType(int code) {
        this.code = code;
    }

}
