/*
 * Holds a break request for one channel together with its length, and accept dispatches it with
 * the callback unchanged to a Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;

/**
 * SSH_MSG_CHANNEL_REQUEST "break" (RFC 4335 section 3).
 */
public class SshMsgChannelRequestBreak extends SshMsgChannelRequest<SshMsgChannelRequestBreak.Handler> {

    /**
     * Stored as given: the constructor checks no range, so a zero or negative length is kept
     * unchanged.
     */
    public final int breakLength;

    public SshMsgChannelRequestBreak(int recipientChannel, boolean wantReply, int breakLength) {
        super(recipientChannel, wantReply);
        this.breakLength = breakLength;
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
        void handle(SshMsgChannelRequestBreak message, Channel<Message> callback);
    }
}
