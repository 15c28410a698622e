package com.elrorio.inet.proxy.socks.protocol.v5.messages;

import com.elrorio.util.Checks;

/**
 * SOCKS5: username/password request (RFC 1929 section 2).
 */
public class PasswordAuthenticationRequest extends Message {

    /** User name. */
    public final String username;

    /** Password. */
    public final String password;

    /**
     * Creates request.
     * @param username User name.
     * @param password Password.
     */
    public PasswordAuthenticationRequest(String username, String password) {
        Checks.checkNotNull(username);
        this.username = username;
        Checks.checkNotNull(password);
        this.password = password;
    }

}
