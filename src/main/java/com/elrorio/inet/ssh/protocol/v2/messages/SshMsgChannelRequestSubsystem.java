/*
 * Holds the subsystem name requested on a channel; SshMsgChannelRequest keeps the recipient
 * channel and wantReply. accept passes the message with its callback unchanged to a Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;

/**
 * SSH_MSG_CHANNEL_REQUEST "subsystem" (RFC 4254 section 6.5).
 */
public class SshMsgChannelRequestSubsystem extends SshMsgChannelRequest<SshMsgChannelRequestSubsystem.Handler> {

    public final String name;

    public SshMsgChannelRequestSubsystem(int recipientChannel, boolean wantReply, String name) {
        super(recipientChannel, wantReply);
        Checks.notNull(name);
        this.name = name;
    }

    /**
     * Returns the nested Handler, the same type that accept requires, so dispatch by this class
     * and accept agree.
     */
    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, Channel<Message> callback) {
        handler.handle(this, callback);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgChannelRequestSubsystem message, Channel<Message> callback);
    }
}
