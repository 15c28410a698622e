package com.elrorio.inet.proxy.socks.protocol.v5.messages;

/**
 * SOCKS5 username/password status (RFC 1929 section 2: X'00' is success, any other value failure).
 */
public enum PasswordAuthenticationStatus {

    SUCCESS(0x00);

    /** Code as sent on the wire. */
    public final int code;

    PasswordAuthenticationStatus(int code) {
        this.code = code;
    }

}
