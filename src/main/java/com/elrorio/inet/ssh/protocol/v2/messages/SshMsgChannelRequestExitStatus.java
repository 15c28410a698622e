/*
 * Reports a channel's exit status. The constructor takes no wantReply and always passes false, and
 * accept hands the callback to the Handler as a Sink.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;
import com.elrorio.util.port.channel.Sink;

/**
 * SSH_MSG_CHANNEL_REQUEST "exit-status", never answered (RFC 4254 section 6.10).
 */
public class SshMsgChannelRequestExitStatus extends SshMsgChannelRequest<SshMsgChannelRequestExitStatus.Handler> {

    public final int exitStatus;

    public SshMsgChannelRequestExitStatus(int recipientChannel, int exitStatus) {
        super(recipientChannel, false);
        this.exitStatus = exitStatus;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    /**
     * The callback must also be a Sink; otherwise the cast fails with ClassCastException before
     * dispatch.
     */
    @Override
    public void accept(Handler handler, Channel<Message> callback) {
        handler.handle(this, (Sink<Message>) callback);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgChannelRequestExitStatus message, Sink<Message> callback);
    }
}
