/*
 * Carries a keyboard-interactive authentication request. The username and service name go to
 * SshMsgUserAuthRequest, while the language tag and submethods are stored here after null checks.
 * accept passes the message and its unchanged callback to a Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;

/**
 * SSH_MSG_USERAUTH_REQUEST, method "keyboard-interactive" (RFC 4256 section 3.1).
 */
public class SshMsgUserAuthRequestKeyboardInteractive extends SshMsgUserAuthRequest<SshMsgUserAuthRequestKeyboardInteractive.Handler> {

    public final String languageTag;
    /**
     * Held as a single string exactly as given, not split into a list.
     */
    public final String submethods;

    public SshMsgUserAuthRequestKeyboardInteractive(String username, String serviceName, String languageTag, String submethods) {
        super(username, serviceName);
        Checks.notNull(languageTag);
        this.languageTag = languageTag;
        Checks.notNull(submethods);
        this.submethods = submethods;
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
        void handle(SshMsgUserAuthRequestKeyboardInteractive message, Channel<Message> callback);
    }
}
