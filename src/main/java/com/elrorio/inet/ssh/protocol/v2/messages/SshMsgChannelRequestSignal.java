/*
 * Carries a signal name for a channel. wantReply is always false because the constructor passes
 * false to the superclass, and accept hands the callback unchanged to a Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;

/**
 * SSH_MSG_CHANNEL_REQUEST "signal", never answered (RFC 4254 section 6.9).
 */
public class SshMsgChannelRequestSignal extends SshMsgChannelRequest<SshMsgChannelRequestSignal.Handler> {

    /**
     * Stored after Checks.notNull; nothing here limits it to a set of known signal names.
     */
    public final String signalName;

    public SshMsgChannelRequestSignal(int recipientChannel, String signalName) {
        super(recipientChannel, false);
        Checks.notNull(signalName);
        this.signalName = signalName;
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
        void handle(SshMsgChannelRequestSignal message, Channel<Message> callback);
    }
}
