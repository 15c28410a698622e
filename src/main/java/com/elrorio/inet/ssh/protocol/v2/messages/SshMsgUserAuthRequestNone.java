/*
 * Represents the none authentication request and carries only the username and service name stored
 * by SshMsgUserAuthRequest. accept passes it and the unchanged callback to a Handler, the type
 * that handlerClass reports.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;

/**
 * SSH_MSG_USERAUTH_REQUEST, method "none" (RFC 4252 section 5.2).
 */
public class SshMsgUserAuthRequestNone extends SshMsgUserAuthRequest<SshMsgUserAuthRequestNone.Handler> {

    public SshMsgUserAuthRequestNone(String username, String serviceName) {
        super(username, serviceName);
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
        void handle(SshMsgUserAuthRequestNone message, Channel<Message> callback);
    }
}
