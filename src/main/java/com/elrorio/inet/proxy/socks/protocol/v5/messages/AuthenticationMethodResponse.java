package com.elrorio.inet.proxy.socks.protocol.v5.messages;

/**
 * SOCKS5: method selected by the server (RFC 1928 section 3).
 */
public class AuthenticationMethodResponse extends Message {

    /** Selected method code (X'FF': no acceptable method). */
    public final int method;

    /**
     * Creates response.
     * @param method Selected method code.
     */
    public AuthenticationMethodResponse(int method) {
        this.method = method;
    }

}
