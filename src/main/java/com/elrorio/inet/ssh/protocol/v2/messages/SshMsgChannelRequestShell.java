/*
 * Represents a shell request for one channel and has no fields beyond the recipient channel and
 * wantReply. accept passes it with the callback unchanged to a Handler, and handlerClass names
 * that Handler type.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;

/**
 * SSH_MSG_CHANNEL_REQUEST "shell" (RFC 4254 section 6.5).
 */
public class SshMsgChannelRequestShell extends SshMsgChannelRequest<SshMsgChannelRequestShell.Handler> {

    public SshMsgChannelRequestShell(int recipientChannel, boolean wantReply) {
        super(recipientChannel, wantReply);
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
        void handle(SshMsgChannelRequestShell message, Channel<Message> callback);
    }
}
