/*
 * Marks authentication as successful. The message has no fields, so the constructor does nothing,
 * and accept passes it with the unchanged callback to the Handler that handlerClass names.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;

/**
 * SSH_MSG_USERAUTH_SUCCESS (RFC 4252 section 5.1).
 */
public class SshMsgUserAuthSuccess extends Message<SshMsgUserAuthSuccess.Handler> {

    public SshMsgUserAuthSuccess() {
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
        void handle(SshMsgUserAuthSuccess message, Channel<Message> callback);
    }
}
