/*
 * Pairs one prompt text, which must be non-null, with a flag that says whether the answer typed to
 * it should be echoed.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.util.Checks;

/**
 * One prompt of SSH_MSG_USERAUTH_INFO_REQUEST (RFC 4256 section 3.2).
 */
public class UserAuthInfoRequestPrompt {

    public final String prompt;
    public final boolean echo;

    public UserAuthInfoRequestPrompt(String prompt, boolean echo) {
        Checks.notNull(prompt);
        this.prompt = prompt;
        this.echo = echo;
    }
}
