/*
 * Carries a password authentication request. The superclass stores the username and service name,
 * and this class stores the password after Checks.notNull. accept dispatches with the callback
 * unchanged to a Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;

/**
 * SSH_MSG_USERAUTH_REQUEST, method "password" (RFC 4252 section 8).
 */
public class SshMsgUserAuthRequestPassword extends SshMsgUserAuthRequest<SshMsgUserAuthRequestPassword.Handler> {

    /**
     * There is no new-password field here; a request that carries one is
     * SshMsgUserAuthRequestNewPassword.
     */
    public final String password;

    public SshMsgUserAuthRequestPassword(String username, String serviceName, String password) {
        super(username, serviceName);
        Checks.notNull(password);
        this.password = password;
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
        void handle(SshMsgUserAuthRequestPassword message, Channel<Message> callback);
    }
}
