/*
 * Carries a request to open a session channel. The constructor passes the sender channel, initial
 * window size and maximum packet size to SshMsgChannelOpen, and accept hands the message and its
 * unchanged callback to a Handler, the type that handlerClass reports.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;

/**
 * SSH_MSG_CHANNEL_OPEN, channel type "session" (RFC 4254 section 6.1).
 */
public class SshMsgChannelOpenSession extends SshMsgChannelOpen<SshMsgChannelOpenSession.Handler> {

    public SshMsgChannelOpenSession(int senderChannel, long initialWindowSize, int maximumPacketSize) {
        super(senderChannel, initialWindowSize, maximumPacketSize);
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
        void handle(SshMsgChannelOpenSession message, Channel<Message> callback);
    }
}
