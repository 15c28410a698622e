package com.elrorio.inet.proxy.socks.protocol.v5.messages;

/**
 * SOCKS5: username/password reply (RFC 1929 section 2).
 */
public class PasswordAuthenticationResponse extends Message {

    /** Status (see {@link PasswordAuthenticationStatus}). */
    public final int statusCode;

    /**
     * Creates response.
     * @param status Status code.
     */
    public PasswordAuthenticationResponse(int status) {
        this.statusCode = status;
    }

}
