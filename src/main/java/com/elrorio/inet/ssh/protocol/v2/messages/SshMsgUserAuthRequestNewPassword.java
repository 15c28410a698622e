/*
 * Holds a password authentication request that carries both the current password and a new one,
 * each checked with Checks.notNull. accept passes it with the callback unchanged to a Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;

/**
 * SSH_MSG_USERAUTH_REQUEST, method "password" with a new password (RFC 4252 section 8).
 */
public class SshMsgUserAuthRequestNewPassword extends SshMsgUserAuthRequest<SshMsgUserAuthRequestNewPassword.Handler> {

    public final String password;
    /**
     * Kept apart from password so that a handler reads the current and the replacement values by
     * name; this class never compares the two.
     */
    public final String newPassword;

    public SshMsgUserAuthRequestNewPassword(String username, String serviceName, String password, String newPassword) {
        super(username, serviceName);
        Checks.notNull(password);
        this.password = password;
        Checks.notNull(newPassword);
        this.newPassword = newPassword;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, Channel<Message> callback) {
        handler.handle(this, callback);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgUserAuthRequestNewPassword message, Channel<Message> callback);
    }
}
