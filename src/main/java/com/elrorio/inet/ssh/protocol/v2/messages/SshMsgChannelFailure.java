/*
 * Carries the recipient channel of a channel request failure and hands itself to its Handler in
 * accept. The callback is cast to MessageConnection there, so passing any other Channel throws
 * ClassCastException.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;
import com.elrorio.util.port.channel.MessageConnection;

/**
 * SSH_MSG_CHANNEL_FAILURE (RFC 4254 section 5.4).
 */
public class SshMsgChannelFailure extends Message<SshMsgChannelFailure.Handler> {

    public final int recipientChannel;

    public SshMsgChannelFailure(int recipientChannel) {
        this.recipientChannel = recipientChannel;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, Channel<Message> callback) {
        handler.handle(this, (MessageConnection<Message>) callback);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgChannelFailure message, MessageConnection<Message> callback);
    }
}
